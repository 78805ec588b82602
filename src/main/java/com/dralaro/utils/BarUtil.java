/*
 * Manages the status bar and the on-screen navigation bar for activities and for views added
 * through a WindowManager. The static sCurStatusBarType is detected once by initStatusBarType,
 * which probes the vendor helpers in a fixed order. setStatusBarMode then sends each later
 * text-color change to the helper for that type. initBaseStatusBar, the cover-color getter and the
 * support checks read the same value and compare the constants by their numeric order. Detection
 * should therefore run first, as setStatusBarImmersive does. The navigation-bar methods work on
 * the decor view's system UI flags and its background child, independently of the detected type.
 */
package com.dralaro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.Arrays;
import java.util.List;

/**
 * 用来管理状态栏和虚拟导航栏
 */
public class BarUtil {

    /**
     * 需要隐藏底部导航栏的 {@link android.app.Activity}
     */
    public static List<Class> hideNavigationClasses;
    /**
     * 状态栏 高度缓存
     */
    public static int cachedStatusBarHeight;

    /*
     * 4.4 以下，状态栏默认不支持染色
     */
    public static final int ANDROID_BELOW_KITKAT = 1;

    /**
     * 4.4 以上，6.0 以下，不支持黑白字体切换
     */
    public static final int OTHER = 2;

    /**
     * 纽比-M/6.0 以上
     */
    public static final int NUBIA_ABOVE_M = 3;

    /**
     * 安卓-M/6.0 以上
     */
    public static final int ANDROID_ABOVE_M = 4;

    /**
     * 小米 6.0 以下
     */
    public static final int MIUI_BELOW_M = 5;

    /**
     * 小米-M/6.0 以上
     */
    public static final int MIUI_ABOVE_M = 6;

    /**
     * 魅族
     */
    public static final int FLYME = 7;

    /** 阿里的系统 */
    public static final int YUNOS = 8;

    /**
     * VIVO
     */
    public static final int VIVO = 9;

    /**
     * OPPO
     */
    public static final int OPPO = 10;

    /** 没有被初始化 */
    public static final int NONE = 0;

    /**
     * 当前状态栏的类型
     */
    public static int sCurStatusBarType = NONE;

    /**
     * 设置需要隐藏导航栏的 Activity
     */
    public static void setLstNeedHideNavigation(Class... activities) {
        // Arrays.asList wraps the varargs array as a fixed-size list. Each call replaces the
        // previous set, and a call with no arguments leaves an empty list that matches no
        // activity.
        hideNavigationClasses = Arrays.asList(activities);
    }

    /**
     * Compares the exact runtime class, so a subclass of a listed activity does not match. Returns
     * false until setLstNeedHideNavigation has been called.
     */
    public static boolean isNeedHideNavigation(Activity activity) {
        return hideNavigationClasses != null && hideNavigationClasses.contains(activity.getClass());
    }

    /**
     * 设置透明状态栏
     *
     * @param color 适配状态栏的颜色，如果是图片使用{@link Color#TRANSPARENT}
     */
    public static void initBaseStatusBar(Activity activity, int color) {
        // Returns without changes below API 19 or for a null activity. What follows depends on
        // sCurStatusBarType; while it is still NONE, none of the vendor branches match and only
        // the plain version checks apply.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        if (activity == null) {
            return;
        }

        Window window = activity.getWindow();

        // These three types only get the translucent-status flag, and the transparent-bar setup
        // below is skipped for them.
        if (sCurStatusBarType == MIUI_BELOW_M || sCurStatusBarType == FLYME || sCurStatusBarType == YUNOS) {
            //小米和魅族，全屏且黑色字体
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return;
        }

        // On API 23 and above the color argument is not used and the bar is always transparent.
        // The translucent flags are cleared because setStatusBarColor has no effect while
        // FLAG_TRANSLUCENT_STATUS is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // 适配6.0
            // 注意实际是安卓高版本都工作在此处
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            //设置状态栏底色颜色
            window.setStatusBarColor(Color.TRANSPARENT);
            // 布局延伸到状态栏下，保留已有的状态栏字体模式
            View decorView = window.getDecorView();
            // ORs into the current visibility so that a SYSTEM_UI_FLAG_LIGHT_STATUS_BAR set
            // earlier by setStatusBarMode survives; writing only the two layout flags would drop
            // it.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        } else {
            // API 21 and 22. Here, unlike the branch above, setSystemUiVisibility replaces the
            // whole visibility value, so flags set before this call are cleared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // vivo 且状态栏有颜色时使用半透明状态栏
                if (sCurStatusBarType == VIVO && color != Color.TRANSPARENT) {
                    // Only a VIVO device given a non-transparent color keeps the translucent flag.
                    // Through setStatusBarImmersive, VIVO (9) gets a transparent cover color
                    // because 9 >= ANDROID_ABOVE_M, so that path takes the else branch.
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                            | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                }
                // 布局延伸到状态栏下
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                );
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            } else {
                // API 19 and 20 cannot color the bar, so they only get the translucent flag.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // 4.4 使用半透明状态栏
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                }
            }
        }
    }

    /**
     * 当前安卓处于当前状态栏模式
     */
    public static boolean isStatusBarLightMode(@NonNull Window window) {
        // Reads the SYSTEM_UI_FLAG_LIGHT_STATUS_BAR bit, which is set when the text is dark. Below
        // API 23 the result is false even if a vendor helper darkened the text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
        }

        return false;
    }

    public static void setStatusBarLightMode(@NonNull Activity activity, boolean dark) {
        setStatusBarLightMode(activity.getWindow(), dark);
    }

    /**
     * When dark is true this sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, which gives dark icons for a
     * light bar; when false it clears the bit. No other flag changes, and below API 23 nothing
     * happens. Unlike setStatusBarMode, it ignores sCurStatusBarType.
     */
    public static void setStatusBarLightMode(@NonNull Window window, boolean dark) {
        // Android 6.0 以上可以直接设置状态栏字体样式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int ui = decor.getSystemUiVisibility();
            if (dark) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(ui);

        }
    }

    /**
     * The order matters. setStatusBarMode detects the type first, so initBaseStatusBar and
     * getStatusBarCoverColor see the detected type rather than NONE.
     */
    public static void setStatusBarImmersive(Activity activity, boolean lightMode) {
        setStatusBarMode(activity, lightMode);
        initBaseStatusBar(
                activity,
                getStatusBarCoverColor()
        );
    }

    /**
     * On the first call, with the type still NONE, detection itself applies isLightMode through
     * whichever helper succeeds. Later calls go straight to the helper for the cached type.
     * ANDROID_BELOW_KITKAT, OTHER and YUNOS match no branch, so nothing is changed for them.
     * Returns the current type.
     */
    public static int setStatusBarMode(WindowManager manager, WindowManager.LayoutParams layoutParams, View contentView, boolean isLightMode) {
        if (sCurStatusBarType == NONE) {
            initStatusBarType(manager, layoutParams, contentView, isLightMode);
        } else if (sCurStatusBarType == FLYME) {
            MeizuStatusBar.setLightModeByManager(manager, layoutParams, contentView, isLightMode);
        } else if (sCurStatusBarType == MIUI_BELOW_M || sCurStatusBarType == MIUI_ABOVE_M) {
            MiuiStatusBar.setLightModeByManager(manager, layoutParams, contentView, isLightMode);
        } else if (sCurStatusBarType == OPPO) {
            ColorOsStatusBar.setLightModeByView(contentView, isLightMode);
        } else if (sCurStatusBarType == VIVO || sCurStatusBarType == NUBIA_ABOVE_M || sCurStatusBarType == ANDROID_ABOVE_M) {
            AndroidLightModeHelper.setLightModeByView(contentView, isLightMode);
        }

        return sCurStatusBarType;
    }

    /**
     * Window-based counterpart of the method above. On the first call, initStatusBarType(activity)
     * does the detection and applies dark text while it probes.
     */
    public static int setStatusBarMode(Activity activity, boolean isLightMode) {
        // A null activity leaves everything unchanged and just reports the cached type.
        if (activity == null) {
            return sCurStatusBarType;
        }
        Window window = activity.getWindow();
        // The hide-navigation choice is passed to every vendor helper, so it is applied together
        // with the text color.
        boolean needHideNavigation = isNeedHideNavigation(activity);
        if (sCurStatusBarType == NONE) {
            initStatusBarType(activity);
        } else if (sCurStatusBarType == FLYME) {
            MeizuStatusBar.setLightModeByWindow(window, isLightMode, needHideNavigation);
        } else if (sCurStatusBarType == MIUI_BELOW_M || sCurStatusBarType == MIUI_ABOVE_M) {
            MiuiStatusBar.setLightModeByWindow(window, isLightMode, needHideNavigation);
        } else if (sCurStatusBarType == OPPO) {
            ColorOsStatusBar.setLightModeByWindow(window, isLightMode, needHideNavigation);
        } else if (sCurStatusBarType == VIVO || sCurStatusBarType == NUBIA_ABOVE_M || sCurStatusBarType == ANDROID_ABOVE_M) {
            AndroidLightModeHelper.setLightModeByWindow(window, isLightMode, needHideNavigation);
        }

        return sCurStatusBarType;
    }

    /**
     * 是否支持黑白字体
     */
    public static boolean supportSetStatusBarMode() {
        // Depends on the order of the constants. Types 4 to 10 (ANDROID_ABOVE_M through OPPO)
        // return true; NONE, ANDROID_BELOW_KITKAT, OTHER and NUBIA_ABOVE_M (3) return false.
        return ANDROID_ABOVE_M <= sCurStatusBarType;
    }

    public static int getStatusBarHeight() {
        // Looks up the platform dimen by name and caches the result. A result of 0, when the
        // resource is missing, is not cached, so the lookup repeats on every call until it
        // succeeds.
        if (cachedStatusBarHeight <= 0) {
            int resourceId = Util.getApp().getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                cachedStatusBarHeight = Util.getApp().getResources().getDimensionPixelSize(resourceId);
            }
        }

        return cachedStatusBarHeight;
    }

    public static int getStatusBarCoverColor() {
        // Types 4 to 10 get a fully transparent cover. NONE, ANDROID_BELOW_KITKAT, OTHER and
        // NUBIA_ABOVE_M get translucent black; for example NUBIA_ABOVE_M = 3 < 4 picks the tinted
        // value.
        return sCurStatusBarType >= ANDROID_ABOVE_M ? Color.parseColor("#00000000")
                : Color.parseColor("#33000000");
    }

    /**
     * 是否需要绘制状态栏遮罩
     * {@link #initStatusBarType}
     */
    public static boolean needDrawStatusBarCover() {
        // True for the two types that cannot switch to dark text through supportSetStatusBarMode
        // but still lay out under the bar, so content there needs a darkening cover.
        return OTHER == sCurStatusBarType || NUBIA_ABOVE_M == sCurStatusBarType;
    }

    /**
     * 是否支持沉浸式状态栏
     */
    public static boolean supportStatusBarImmersive() {
        // True for any detected type from OTHER (2) upward. False while the type is still NONE and
        // for ANDROID_BELOW_KITKAT.
        return sCurStatusBarType >= OTHER;
    }

    // API19 才引入这个 flag
    public static void setNavBarVisibility(@NonNull Activity activity, boolean visible) {
        // The Window overload repeats this version check, so both entry points are no-ops below
        // API 19.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }
        setNavBarVisibility(activity.getWindow(), visible);
    }

    public static boolean isNavBarVisible(@NonNull Activity activity) {
        return isNavBarVisible(activity.getWindow());
    }

    public static boolean isNavBarLightMode(@NonNull Activity activity) {
        return isNavBarLightMode(activity.getWindow());
    }

    public static void setNavBarLightMode(@NonNull Activity activity, boolean dark) {
        setNavBarLightMode(activity.getWindow(), dark);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static int getNavBarColor(@NonNull Activity activity) {
        return getNavBarColor(activity.getWindow());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void setNavBarColor(@NonNull Activity activity, @ColorInt int color) {
        setNavBarColor(activity.getWindow(), color);
    }

    /**
     * Unlike getStatusBarHeight, this lookup is not cached. Returns 0 when the platform has no
     * such dimen.
     */
    public static int getNavBarHeight() {
        Resources res = Util.getApp().getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId != 0) {
            return res.getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 沉浸式状态栏下的状态栏高度
     */
    public static int getStatusBarHeightForImmersive() {
        // 支持沉浸式时返回状态栏高度
        return supportStatusBarImmersive() ? getStatusBarHeight() : 0;
    }

    /**
     * 是否支持虚拟导航栏
     */
    public static boolean isSupportNavBar() {
        // From API 17 a navigation bar is inferred from a gap between the real display size and
        // the usable size. For example, real 1080x2340 and usable 1080x2214 gives true. Returns
        // false if the window service is unavailable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager wm = (WindowManager) Util.getApp().getSystemService(Context.WINDOW_SERVICE);
            if (wm == null) {
                return false;
            }
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            return realSize.y != size.y || realSize.x != size.x;
        }

        // Before API 17, an on-screen bar is assumed only when the device reports neither a
        // permanent menu key nor a back key.
        boolean menu = ViewConfiguration.get(Util.getApp()).hasPermanentMenuKey();
        boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !(menu || back);
    }

    public static boolean isNavBarLightMode(@NonNull Window window) {
        // The light-navigation-bar flag exists only from API 26, so earlier versions always report
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) != 0;
        }
        return false;
    }

    /**
     * When dark is true this sets SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, which gives dark navigation
     * icons; when false it clears the bit. Only that bit changes, and below API 26 the method does
     * nothing.
     */
    public static void setNavBarLightMode(@NonNull Window window, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            View decor = window.getDecorView();
            int ui = decor.getSystemUiVisibility();
            if (dark) {
                ui |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            } else {
                ui &= ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            decor.setSystemUiVisibility(ui);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static int getNavBarColor(@NonNull Window window) {
        return window.getNavigationBarColor();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void setNavBarColor(@NonNull Window window, @ColorInt int color) {
        // The flag is added first because the window paints the navigation bar color only while it
        // draws system bar backgrounds itself.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setNavigationBarColor(color);
    }

    public static void setNavBarVisibility(@NonNull Window window, boolean visible) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return;
        }

        // Scans only the decor's direct children for the view whose id entry name is
        // navigationBarBackground. When hidden it becomes INVISIBLE, not GONE, so its layout space
        // is kept.
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        for (int i = 0, count = decorView.getChildCount(); i < count; i++) {
            View child = decorView.getChildAt(i);
            final int id = child.getId();
            if (id != View.NO_ID) {
                String resourceEntryName = Util.getApp().getResources().getResourceEntryName(id);
                if ("navigationBarBackground".equals(resourceEntryName)) {
                    child.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
        int uiFlags = decorView.getSystemUiVisibility();
        // Showing clears all three navigation flags and hiding sets them all. With
        // IMMERSIVE_STICKY, a swipe reveals the bar only temporarily and the hide flag stays set.
        if (visible) {
            uiFlags &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiFlags &= ~View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiFlags &= ~View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else {
            uiFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            uiFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(uiFlags);
    }

    /**
     * The bar counts as visible only if a navigationBarBackground child exists and is VISIBLE and
     * SYSTEM_UI_FLAG_HIDE_NAVIGATION is clear. With no such child the result is false.
     */
    public static boolean isNavBarVisible(@NonNull Window window) {
        boolean isVisible = false;
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        for (int i = 0, count = decorView.getChildCount(); i < count; i++) {
            View child = decorView.getChildAt(i);
            final int id = child.getId();
            if (id != View.NO_ID) {
                String resourceEntryName = Util.getApp().getResources().getResourceEntryName(id);
                if ("navigationBarBackground".equals(resourceEntryName) && child.getVisibility() == View.VISIBLE) {
                    isVisible = true;
                    break;
                }
            }
        }
        if (isVisible) {
            int uiVisibility = decorView.getSystemUiVisibility();
            int hideFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            isVisible = (uiVisibility & hideFlags) == 0;
        }
        return isVisible;
    }

    /**
     * Runs once: any type other than NONE returns at once. Each vendor helper both tests for its
     * platform and applies isLightMode, so the first one to succeed fixes the type and ends the
     * chain. The order of the probes therefore decides the type on a device that more than one of
     * them would accept.
     */
    public static void initStatusBarType(WindowManager manager, WindowManager.LayoutParams layoutParams, View contentView, boolean isLightMode) {
        if (sCurStatusBarType != NONE) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            sCurStatusBarType = ANDROID_BELOW_KITKAT;
        } else if (MeizuStatusBar.setLightModeByManager(manager, layoutParams, contentView, isLightMode)) {
            sCurStatusBarType = FLYME;
        } else if (MiuiStatusBar.setLightModeByManager(manager, layoutParams, contentView, isLightMode)) {
            sCurStatusBarType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? MIUI_ABOVE_M : MIUI_BELOW_M;
        } else if (VivoUtil.isVivo()) {
            sCurStatusBarType = VIVO;
        } else if (ColorOsStatusBar.setLightModeByView(contentView, isLightMode)) {
            sCurStatusBarType = OPPO;

        } else {
            /*
             * android 6.0 以上直接支持
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Fallback on API 23 and above: applies the standard flag, then splits the type by
                // Build.BRAND, so one brand gets NUBIA_ABOVE_M, which needDrawStatusBarCover
                // treats as needing a cover. Below API 23 the type is OTHER.
                AndroidLightModeHelper.setLightModeByView(contentView, isLightMode);

                sCurStatusBarType = "nubia".equalsIgnoreCase(Build.BRAND) ? NUBIA_ABOVE_M : ANDROID_ABOVE_M;
            } else {
                sCurStatusBarType = OTHER;
            }
        }
    }

    /**
     * Same probe order as the manager overload, but against the activity's window, always with
     * dark text (true) and the activity's hide-navigation setting. A null activity or an already
     * detected type returns without changes.
     */
    public static void initStatusBarType(Activity activity) {
        if (activity == null || sCurStatusBarType != NONE) {
            return;
        }
        Window window = activity.getWindow();
        boolean needHideNavigation = isNeedHideNavigation(activity);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            sCurStatusBarType = ANDROID_BELOW_KITKAT;

        } else if (MeizuStatusBar.setLightModeByWindow(window, true, needHideNavigation)) {
            sCurStatusBarType = FLYME;

        } else if (MiuiStatusBar.setLightModeByWindow(window, true, needHideNavigation)) {
            sCurStatusBarType = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? MIUI_ABOVE_M : MIUI_BELOW_M;

        } else if (VivoUtil.isVivo()) {
            sCurStatusBarType = VIVO;

        } else if (ColorOsStatusBar.setLightModeByWindow(window, true, needHideNavigation)) {
            sCurStatusBarType = OPPO;

        }
        /*
         * android 6.0 以上直接支持
         */
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AndroidLightModeHelper.setLightModeByWindow(window, true, needHideNavigation);

                sCurStatusBarType = "nubia".equalsIgnoreCase(Build.BRAND) ? NUBIA_ABOVE_M : ANDROID_ABOVE_M;
            } else {
                sCurStatusBarType = OTHER;
            }
        }
    }

}

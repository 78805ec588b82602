/*
 * Static device and text helpers on top of `Util`: clipboard access, screen brightness reads,
 * baseline math for drawing text, stack trace capture, content width from screen width, navigation
 * bar detection, double-click throttling and simple string checks. Most system reads are wrapped
 * so a failure returns a fallback value instead of throwing. Context comes from
 * `app.permission.ToastUtil.getContext()`. The only mutable state is the `lastClickTime` field
 * used by `isFastClick`.
 */
package app.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.Point;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.dralaro.utils.Util;
import com.brinotro.reader.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;

import app.prefs.ConfigKeys;

/**
 * 常用工具类
 */
public class DeviceUtil2 extends Util {

    /**
     * Time of the last click that `isFastClick` accepted, in ms since the epoch.
     */
    public static long lastClickTime;

    public static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取基线Y偏移量
     * @param textPaint 使用TextPaint来计算字体的高低
     * @param maxHeight 计算Y偏移量的最大高度
     * @return y偏移量
     */
    public static float getBaselineOffset(Paint textPaint, int maxHeight) {
        // Text height is descent minus ascent, with ascent negative. When the text fits it is
        // centered vertically; otherwise the baseline sits just below the top. Example: ascent
        // -30, descent 10 and maxHeight 60 give a height of 40 and an offset of (60-40)/2+30 = 40.
        // A null paint gives 0.
        float offset;
        Paint.FontMetrics fm = (textPaint == null) ? null : textPaint.getFontMetrics();
        float textHeight = (fm == null) ? 0 : fm.descent - fm.ascent;
        if (textHeight == 0) {
            offset = 0;
        } else if (textHeight < maxHeight){
            offset = (maxHeight - textHeight) / 2 - fm.ascent;
        } else {
            offset = -fm.ascent;
        }
        return offset;
    }

    // 获取剪切板内容
    public static CharSequence getClipboardText() {
        CharSequence text = null;
        try {
            ClipboardManager cm = (ClipboardManager) app.permission.ToastUtil.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData cd = (cm != null) ? cm.getPrimaryClip() : null;
            // Only the first clip item is read. `getText` can itself be null for non-text clips,
            // and any failure returns null.
            if (cd != null && cd.getItemCount() > 0) {
                text = cd.getItemAt(0).getText();
            }
        } catch (Throwable e) {
        }
        return text;
    }

    // 拷贝内容到剪切板
    public static void copyToClipboard(CharSequence text) {
        ClipboardManager cm = (ClipboardManager) app.permission.ToastUtil.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(null, text);
        if (cm != null) {
            cm.setPrimaryClip(clip);
        }
    }

    /**
     * 获取屏幕亮度
     */
    public static int getScreenBrightness() {
        int screenBrightness = 128;
        try {
            // 128 is used when the setting is missing or cannot be read.
            screenBrightness = Settings.System.getInt(app.permission.ToastUtil.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        } catch (Exception ignored) {
        }
        return screenBrightness;
    }

    public static int getMaxScreenBrightness() {
        try {
            Resources resources = Resources.getSystem();
            // Reads the platform's configured brightness maximum by resource name. A missing
            // resource has id 0.
            int id = resources.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
            if (id != 0) {
                return resources.getInteger(id);
            }
        } catch (Exception ignored) {
        }
        // 最大亮度默认230
        return 230;
    }

    /**
     * 获取当前是否是自动调节屏幕亮度的模式
     */
    public static boolean isAutoBrightness() {
        boolean isAutoBrightness = false;
        try {
            // This overload throws when the setting is absent, and that case is caught and
            // reported as not automatic.
            int brightnessMode = Settings.System.getInt(app.permission.ToastUtil.getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
            isAutoBrightness = (brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } catch (Exception ignored) {
        }
        return isAutoBrightness;
    }

    /**
     * 判断异常的堆栈信息
     *
     * @param e 异常
     * @return 堆栈信息
     */
    public static String getStackTrace(Throwable e) {
        return getStackTraceText(e, 1000);
    }

    /**
     * The trace of `e` is written, followed by each cause in turn. The combined text is cut to
     * `maxLen` characters, and null input gives an empty string.
     */
    public static String getStackTraceText(Throwable e, int maxLen) {
        if (e == null) {
            return "";
        }

        String trace = "";
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause()) {
                cause.printStackTrace(pw);
            }
            pw.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            FileUtil.close(pw);
        }

        if (sw != null) {
            trace = sw.toString();
        }

        return trace.length() > maxLen ? trace.substring(0, maxLen) : trace;
    }

    public static float getContentWidth(float screenColumnNum){
        return getContentWidthDivided(screenColumnNum, true);
    }

    /**
     * Screen width minus optional 16 dp margins on both sides, divided by the column count.
     * Example: a 1080 px screen with 16 dp = 48 px and 2 columns gives (1080-96)/2 = 492.
     */
    public static float getContentWidthDivided(float screenColumnNum, boolean isHasLeftRight16){
        final int left_and_right = 2;
        return (ScreenUtil.getScreenWidth() - (isHasLeftRight16 ?
                left_and_right * ResourceUtil.getDimen(R.dimen.dp_16) : 0)) / screenColumnNum;
    }

    /**
     * 获取navbar是否显示
     */
    public static boolean hasNavigationBar(Context context) {
        // Compares the usable display height with the real size from `getRealSize`. A null display
        // or a reflection failure leaves the answer true.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display == null){
            return true;
        }
        int displayHeight = display.getHeight();
        int displayWidth = display.getWidth();
        boolean hasNavigationBar = true;
        try {
            Method method = Display.class.getMethod("getRealSize", Point.class);
            Point realSize = new Point();
            method.setAccessible(true);
            method.invoke(display, realSize);
            int realHeight = realSize.y;

            // 仅在高度大于宽度时检测导航栏
            if(displayHeight > displayWidth){
                boolean needTestNavBar = false;
                try {
                    // Once the navigation bar background view has been seen, the flag is persisted
                    // and later calls skip the view lookup.
                    needTestNavBar = ConfigKeys.eventPrefs.getBoolean("NAVIGATIONBAR_EXIST", false);
                    if (!needTestNavBar) {
                        needTestNavBar = AbsAppHelper.getCurActivity().getWindow().getDecorView().findViewById(android.R.id.navigationBarBackground) != null;
                        if (needTestNavBar) {
                            ConfigKeys.eventPrefs.putBoolean("NAVIGATIONBAR_EXIST", true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // In portrait, the bar is reported when the real height exceeds the usable height
                // or the flag is set. Every other path that completes reports no bar, which
                // includes all landscape cases.
                if (realHeight != displayHeight || needTestNavBar) {
                    return hasNavigationBar;
                }
            }
            hasNavigationBar = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }

    /**
     * Returns true for a click 1–499 ms after the last accepted one. Only accepted clicks move
     * `lastClickTime`, so fast repeats do not extend the window. Example: accepted at 1000, then
     * 1300 is fast, then 1600 (600 ms later) is accepted and stored.
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean flag = false;
        if (0 < currentTime - lastClickTime
                && currentTime - lastClickTime < 500L) {
            flag = true;
        } else {
            lastClickTime = currentTime;
        }
        return flag;
    }

    /**
     * 检查字符是否为手机号
     *
     * @param phoneNum 待检测的字符
     * @return 如果是中国的手机号返回true, 否则返回false
     */
    public static boolean isPhoneNumber(String phoneNum) {
        // Only the length of 11 and a leading "1" are checked; the other characters are not.
        if (TextUtils.isEmpty(phoneNum) || phoneNum.length() != 11) {
            return false;
        }
        return phoneNum.startsWith("1");
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }
}

/*
 * Opens a page given by a class or an address, choosing between pushing it onto the current
 * activity's page stack and launching an activity. Page addresses are the fixed prefix plus a
 * class name, looked up through FragmentClient.getClassByName and then Class.forName; http(s)
 * addresses map to the configured web page class. The static setters must run before routing:
 * without a container activity class, any route that cannot be pushed fails. The optional listener
 * sees each route first and may edit its bundle or consume it.
 */
package com.dralaro.framework.model.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.framework.ui.activity.base.AbsBaseActivity;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.framework.ui.fragment.base.model.FragmentClient;
import com.dralaro.framework.ui.fragment.base.model.FragmentManagerWrapper;
import com.dralaro.utils.ActivityUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ReflectUtil;
import com.dralaro.utils.Util;

import java.lang.reflect.Method;

/**
 * 页面路由。页面以类名组成的页面地址标识（{@link #makePageUrl}），http(s) 地址由网页页面类打开。
 * 当前 Activity 是"页面型"Activity（isFragmentPage() 为 true，如首页）时，页面压入它的页面栈；
 * 否则、或参数中 newActivity 为 true 时，启动容器 Activity 承载该页面（intent 的 BUNDLE_KEY_URL 为页面地址）。
 */
public class RouterHelper {
    public static final String TAG = "RouterHelper";
    public static final String PAGE_URL_PREFIX = "dralaro://page/";
    public static final String KEY_URL = "BUNDLE_KEY_URL";
    public static final String KEY_NEW_ACTIVITY = "newActivity";

    /**
     * 传给 {@link RouterListener#onIntercept} 的目标类型
     */
    public static final int TYPE_FRAGMENT = 0;
    public static final int TYPE_WEB = 1;
    public static final int TYPE_ACTIVITY = 2;

    /**
     * Static configuration read at call time by every route, so changing a field affects only
     * later routes.
     */
    public static Class<? extends Activity> containerActivityClass;
    public static Class<? extends AbsBaseFragment> webFragmentClass;
    public static int activityEnterAnim;
    public static boolean trackFragment;
    public static RouterListener routerListener;

    /**
     * 路由前回调，可修改参数；返回 true 表示已自行处理，路由不再继续
     */
    public interface RouterListener {
        boolean onIntercept(Activity activity, int type, Bundle bundle);
    }

    /**
     * 记录经路由打开的页面类（以便按类名重建页面）并输出路由日志
     */
    public static void enableTrackFragment() {
        trackFragment = true;
    }

    public static void setContainerActivityClass(Class<? extends Activity> cls) {
        containerActivityClass = cls;
    }

    public static void setWebFragmentClass(Class<? extends AbsBaseFragment> cls) {
        webFragmentClass = cls;
    }

    /**
     * 启动容器 Activity 时的进入动画
     */
    public static void setActivityEnterAnim(int anim) {
        activityEnterAnim = anim;
    }

    public static void setRouterListener(RouterListener listener) {
        routerListener = listener;
    }

    /**
     * The address is PAGE_URL_PREFIX followed by the fully qualified class name, which
     * getPageClass later cuts back out.
     */
    public static String makePageUrl(Class<?> cls) {
        return PAGE_URL_PREFIX + cls.getName();
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * 页面地址对应的类；不是页面地址或类不存在时返回 null
     */
    public static Class<?> getPageClass(String url) {
        if (url == null || !url.startsWith(PAGE_URL_PREFIX)) {
            return null;
        }
        String name = url.substring(PAGE_URL_PREFIX.length());
        // Anything after the first question mark is dropped, so a query string on a page address
        // does not change the class looked up.
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        // FragmentClient.getClassByName is tried before Class.forName.
        Class<?> cls = FragmentClient.getClassByName(name);
        if (cls != null) {
            return cls;
        }
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            LogUtil.e(TAG, "getPageClass, no class " + name);
            return null;
        }
    }

    /**
     * 按地址创建页面：http(s) 地址创建网页页面（参数 BUNDLE_KEY_URL 为该地址），页面地址创建对应类的页面。
     * 参数为 bundle 的副本。无法解析时返回 null。
     */
    public static AbsBaseFragment getFragment(String url, Bundle bundle) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The caller's bundle is copied, so adding the web address to the arguments leaves it
        // unchanged.
        Bundle args = bundle == null ? new Bundle() : new Bundle(bundle);
        Class<?> cls;
        if (isHttpUrl(url)) {
            cls = webFragmentClass;
            args.putString(KEY_URL, url);
        } else {
            cls = getPageClass(url);
        }
        // A resolved class that is not an AbsBaseFragment, such as an activity, cannot be pushed
        // and gives null.
        if (cls == null || !AbsBaseFragment.class.isAssignableFrom(cls)) {
            return null;
        }
        try {
            AbsBaseFragment fragment = (AbsBaseFragment) cls.newInstance();
            fragment.setArguments(args);
            if (trackFragment) {
                FragmentClient.registerClass(cls.getName(), cls);
            }
            return fragment;
        } catch (Exception e) {
            LogUtil.e(TAG, "getFragment, " + cls.getName() + ", " + e);
            return null;
        }
    }

    public static boolean startActivityOrFragment(Class<?> cls) {
        return startActivityOrFragmentForResult(cls, null, -1);
    }

    public static boolean startActivityOrFragment(Class<?> cls, Bundle bundle) {
        return startActivityOrFragmentForResult(cls, bundle, -1);
    }

    public static boolean startActivityOrFragment(String url) {
        return startActivityOrFragmentForResult(url, null, -1);
    }

    public static boolean startActivityOrFragment(String url, Bundle bundle) {
        return startActivityOrFragmentForResult(url, bundle, -1);
    }

    /**
     * 打开页面类；类为 Activity 时直接启动它（bundle 作为 extras）
     *
     * @param requestCode 大于 0 时页面关闭后把结果交回：压栈时交给下面的页面（onFragmentResult），
     *                    新开 Activity 时经 onActivityResult 交回当前 Activity
     */
    public static boolean startActivityOrFragmentForResult(Class<?> cls, Bundle bundle, int requestCode) {
        if (cls == null) {
            return false;
        }
        // Activity classes skip the page stack and are started directly, with the listener told
        // TYPE_ACTIVITY.
        if (Activity.class.isAssignableFrom(cls)) {
            return startActivity(cls, bundle, requestCode);
        }
        if (trackFragment) {
            FragmentClient.registerClass(cls.getName(), cls);
        }
        return startActivityOrFragmentForResult(makePageUrl(cls), bundle, requestCode);
    }

    public static boolean startActivityOrFragmentForResult(String url, Bundle bundle, int requestCode) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // An address that resolves to nothing fails before the listener is called or anything is
        // started.
        if (!isHttpUrl(url) && getPageClass(url) == null) {
            return false;
        }
        Activity curActivity = AbsAppHelper.getCurActivity();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The bundle is never null here, so the listener can put extras into it and they reach the
        // pushed page or the intent.
        if (routerListener != null && routerListener.onIntercept(curActivity, isHttpUrl(url) ? TYPE_WEB : TYPE_FRAGMENT, bundle)) {
            return true;
        }
        if (trackFragment) {
            LogUtil.i(TAG, "open " + url + " from " + (curActivity == null ? "null" : curActivity.getClass().getSimpleName()));
        }

        boolean newActivity = bundle.getBoolean(KEY_NEW_ACTIVITY, false);
        // Pushing needs three things: no newActivity flag, a current activity that reports
        // isFragmentPage, and a page stack that accepts new layers; otherwise control falls
        // through to the container activity.
        if (!newActivity && isFragmentPage(curActivity)) {
            FragmentManagerWrapper wrapper = ((AbsBaseActivity) curActivity).getFragmentManagerWrapper();
            if (wrapper != null && wrapper.isEnableAddLayer()) {
                AbsBaseFragment fragment = getFragment(url, bundle);
                if (fragment == null) {
                    return false;
                }
                // Only positive request codes are stored; the -1 passed by the shorter overloads
                // means no result is expected.
                if (requestCode > 0) {
                    fragment.setRequestCode(requestCode);
                }
                wrapper.startFragment(fragment);
                return true;
            }
        }

        if (containerActivityClass == null) {
            LogUtil.e(TAG, "no container activity for " + url);
            return false;
        }
        // With no current activity the application context is used, and launch then adds
        // FLAG_ACTIVITY_NEW_TASK, which starting from a non-activity context requires.
        Context context = curActivity != null ? curActivity : Util.getApp();
        Intent intent = new Intent(context, containerActivityClass);
        intent.putExtras(bundle);
        intent.putExtra(KEY_URL, url);
        return launch(curActivity, intent, requestCode);
    }

    /**
     * Follows the address route for activity classes: the listener may consume the route, then the
     * bundle becomes the intent's extras.
     */
    private static boolean startActivity(Class<?> cls, Bundle bundle, int requestCode) {
        Activity curActivity = AbsAppHelper.getCurActivity();
        if (bundle == null) {
            bundle = new Bundle();
        }
        if (routerListener != null && routerListener.onIntercept(curActivity, TYPE_ACTIVITY, bundle)) {
            return true;
        }
        Intent intent = new Intent(curActivity != null ? curActivity : Util.getApp(), cls);
        intent.putExtras(bundle);
        return launch(curActivity, intent, requestCode);
    }

    /**
     * Returns false only when starting throws, for example when no activity matches the intent.
     */
    private static boolean launch(Activity curActivity, Intent intent, int requestCode) {
        try {
            if (curActivity == null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Util.getApp().startActivity(intent);
                return true;
            }
            // requestCode applies only when there is a current activity; the application-context
            // path above starts without a result.
            if (requestCode > 0) {
                curActivity.startActivityForResult(intent, requestCode);
            } else {
                curActivity.startActivity(intent);
            }
            // A zero animation leaves the system's default transition.
            if (activityEnterAnim != 0) {
                ActivityUtil.overridePendingTransition(curActivity, activityEnterAnim, 0);
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "launch, " + e);
            return false;
        }
    }

    /**
     * 当前 Activity 是否为"页面型"：自身承载页面栈并声明 isFragmentPage() 为 true，且未在关闭
     */
    public static boolean isFragmentPage(Activity activity) {
        if (!(activity instanceof AbsBaseActivity) || activity.isFinishing()) {
            return false;
        }
        // Resolved by name through ReflectUtil and invoked with no arguments; a missing method, an
        // exception, or any result other than Boolean.TRUE all count as false.
        Method method = ReflectUtil.getMethod(activity.getClass(), "isFragmentPage");
        if (method == null) {
            return false;
        }
        try {
            return Boolean.TRUE.equals(method.invoke(activity));
        } catch (Exception e) {
            return false;
        }
    }
}

/*
 * Routes key, touch, back, activity-result and lifecycle events to a FragmentManagerWrapper first,
 * and falls back to the platform behaviour only when the wrapper does not consume them. The
 * wrapper is created in the constructor and finished in onPostCreate, so the fragment stack exists
 * before any callback arrives. Split-screen state lives in static fields shared by every instance;
 * it is refreshed on window focus, on multi-window change, and by a delayed check after
 * configuration changes. The app-wide current activity is registered through AbsAppHelper on
 * create, resume and activity result, and cleared on destroy only if it still points to this
 * instance.
 */
package com.dralaro.framework.ui.activity.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.framework.model.HandlerHelper;
import com.dralaro.framework.model.PageKeyHelper;
import com.dralaro.framework.ui.fragment.base.Fragment;
import com.dralaro.framework.ui.fragment.base.model.FragmentManagerWrapper;
import com.dralaro.utils.ActivityUtil;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ReflectUtil;

import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * Activity基类，将按键、触摸和生命周期事件分发给FragmentManagerWrapper
 */
public class AbsBaseActivity extends AppCompatActivity implements FragmentManagerWrapper.FragmentManagerWrapperDelegate, Handler.Callback {
    public static final String TAG = "AbsBaseActivity";

    /**
     * Built in the constructor and returned by getFragmentManagerWrapper; every forwarded event
     * and lifecycle step goes to this object.
     */
    public FragmentManagerWrapper mFragmentManager;
    /**
     * True from onStop until the next onStart; onDestroy resets it to false.
     */
    public boolean mIsStoped;
    public HandlerHelper mHandlerHelper;
    /**
     * Static, so the reflective lookup result is shared by all activities; sIsDrawMethodInit stays
     * true even when the lookup found nothing, so the lookup is never retried.
     */
    public static Method sDrawDuringWindowsAnimatingMethod;
    public static boolean sIsDrawMethodInit = false;
    /**
     * Cached split-screen flags; isInMultiWindowBottom reads sIsInMultiWindowMode, so the mode
     * must be stored before the bottom flag is recomputed.
     */
    public static boolean sIsInMultiWindowMode = false;
    public static boolean sIsInMultiWindowBottom = false;
    /**
     * Set after the first focus-driven onCustomMultiWindowChanged call, so that notification
     * happens once across all instances.
     */
    public static boolean sIsMultiWindowModeInit = false;

    public AbsBaseActivity() {
        super();
        // getWindowAnimationsResId runs inside the constructor, before subclass field
        // initialisers, so an override should return a constant rather than read instance fields.
        mFragmentManager = new FragmentManagerWrapper(this,getWindowAnimationsResId());
    }

    /**
     * Hook run in onCreate after super.onCreate and current-activity registration, but before the
     * immersive status bar is applied.
     */
    public void beforeOnCreate() {

    }

    // 子类返回窗口动画资源ID
    public int getWindowAnimationsResId() {
        return 0;
    }

    /**
     * findViewById is overridden, so with a fragment on the stack the view is added to the top
     * fragment's root, which must then be a ViewGroup for the cast to succeed.
     */
    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        ((ViewGroup)findViewById(android.R.id.content)).addView(view, params);
    }

    @NonNull
    public HandlerHelper createHandlerHelper() {
        return new HandlerHelper(this);
    }

    public JSONObject createPageKeys(Object... keys) {
        return PageKeyHelper.create(keys);
    }

    /**
     * 判断是否处于分屏模式
     */
    public boolean customIsInMultiWindow() {
        LogUtil.i(TAG, "customIsInMultiWindow");
        //大于android api 24 以上才有的接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LogUtil.i(TAG, "greater than API 24: " + isInMultiWindowMode());
            return isInMultiWindowMode();
        } else {
            return false;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The wrapper gets the event first; returning true stops the normal activity dispatch
        // entirely.
        if (getFragmentManagerWrapper() != null && getFragmentManagerWrapper().dispatchKeyEvent(event)) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getFragmentManagerWrapper() != null && getFragmentManagerWrapper().dispatchTouchEvent(event)) {
            return true;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public View findViewById(int id) {
        // Requests for the content id return the top fragment's view, so callers treat the visible
        // fragment as the activity content; with an empty stack the normal lookup is used.
        if (id == android.R.id.content) {
            if (getFragmentManagerWrapper() != null && getFragmentManagerWrapper().getTopFragment() != null) {
                return getFragmentManagerWrapper().getTopFragment().getView();
            }
        }

        if (getParent() != null) {
            return super.findViewById(id);
        } else {
            return super.findViewById(id);
        }
    }

    public void finishWithoutAnimation() {
        super.finish();
        // Zero enter and exit resources suppress the transition; this must follow finish to apply
        // to it.
        ActivityUtil.overridePendingTransition(this, 0, 0);
    }

    @Override
    public FragmentManagerWrapper getFragmentManagerWrapper() {
        return mFragmentManager;
    }

    /**
     * Default has no page keys; subclasses override to identify the page.
     */
    public JSONObject getPageKeys() {
        return null;
    }

    public String getPageName() {
        return null;
    }

    @NonNull
    public Handler getHandler() {
        // Prefers the top fragment's handler so posted work follows the visible fragment;
        // otherwise the activity's lazily created handler is used.
        if (getFragmentManagerWrapper() != null && getFragmentManagerWrapper().getTopFragment() != null
                && getFragmentManagerWrapper().getTopFragment().getHandler() != null) {
            return getFragmentManagerWrapper().getTopFragment().getHandler();
        } else {
            return getHandlerHelper().getHandler();
        }
    }

    public HandlerHelper getHandlerHelper() {
        if (mHandlerHelper == null) {
            mHandlerHelper = createHandlerHelper();
        }
        return mHandlerHelper;
    }

    public String getPrePageInfo() {
        return PageKeyHelper.getPageInfo(AbsBaseActivity.this);
    }

    public int getStatusBarBgColor() {
        return BarUtil.getStatusBarCoverColor();
    }

    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            // The inflater's mContext field is set to this activity by reflection, so views
            // inflated through it get this activity as their context.
            LayoutInflater layoutInflater = (LayoutInflater) super.getSystemService(name);
            layoutInflater.cloneInContext(this);
            ReflectUtil.setField(layoutInflater, "mContext", this);
            return layoutInflater;
        }
        return super.getSystemService(name);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Consumes nothing by default, so the Handler falls back to its own handleMessage.
        return false;
    }

    /**
     * 是否在分屏模式
     */
    public boolean isInMultiWindow() {
        // Same check as customIsInMultiWindow without logging; below API 24 it is always false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? isInMultiWindowMode() : false;
    }

    /**
     * 是否在分屏模式的下边
     */
    public boolean isInMultiWindowBottom() {
        boolean isInMultiWindowBottom = false;
        // A window whose decor view starts lower than the status bar height is taken as the bottom
        // pane; with a 72px status bar, a top at 1100 gives true and a top at 0 gives false.
        if (sIsInMultiWindowMode) {
            int[] location = new int[2];
            getWindow().getDecorView().getLocationOnScreen(location);
            LogUtil.i("sIsInMultiWindowBottom", "sIsInMultiWindowBottom location[1]:" + location[1] + " getStatusBarHeight:" + BarUtil.getStatusBarHeight());
            if (location[1] > BarUtil.getStatusBarHeight()) {
                isInMultiWindowBottom = true;
            }
        }
        return isInMultiWindowBottom;
    }

    public boolean isEnableGuesture() {
        return true;
    }

    public final boolean isStatusBarImmersive() {
        // Both the subclass opt-in and device support must hold.
        return isSupportStatusBarImmersive() && BarUtil.supportStatusBarImmersive();
    }

    public boolean isStatusBarDarkStatus() {
        return true;
    }

    public boolean isStoped() {
        return mIsStoped;
    }

    public boolean isSupportStatusBarImmersive() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Registers this activity as current before result handlers run, then lets the wrapper see
        // the result before super dispatches it.
        setCurAcvitity();
        if (getFragmentManagerWrapper() != null) {
            getFragmentManagerWrapper().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 通过反射让窗口动画期间也继续绘制，方法只查找一次
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (!sIsDrawMethodInit) {
                sDrawDuringWindowsAnimatingMethod = ReflectUtil.getMethod(getWindow().getDecorView().getParent().getClass(), "setDrawDuringWindowsAnimating", boolean.class);
                sIsDrawMethodInit = true;
            }
            try {
                if (sDrawDuringWindowsAnimatingMethod != null) {
                    sDrawDuringWindowsAnimatingMethod.invoke(getWindow().getDecorView().getParent(), true);
                }
            } catch (Throwable e) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // If the wrapper handles back, nothing else happens; otherwise the default back handling
        // runs and any exception it throws is printed instead of crashing.
        if (getFragmentManagerWrapper() != null && getFragmentManagerWrapper().onBackPress()) {

        } else {
            try {
                super.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.i(TAG, "onConfigurationChanged");
        if (getFragmentManagerWrapper() != null) {
            // The top fragment is notified before the activity's own handling.
            Fragment fragment = getFragmentManagerWrapper().getTopFragment();
            if (fragment != null) {
                fragment.onConfigurationChanged(newConfig);
            }
        }

        super.onConfigurationChanged(newConfig);

        //延时200ms后重新判断是否处于分屏的下边
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                sIsInMultiWindowBottom = isInMultiWindowBottom();
            }
        }, 200);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order: register as current, run the subclass hook, then apply the immersive status bar.
        setCurAcvitity();
        beforeOnCreate();
        // 设置沉浸模式
        if (isStatusBarImmersive()) {
            BarUtil.setStatusBarImmersive(this, isStatusBarDarkStatus());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The wrapper is torn down after the activity's own destroy; clearCurActivity leaves
        // another activity's registration untouched.
        if (getFragmentManagerWrapper() != null) {
            getFragmentManagerWrapper().onDestroy();
        }
        mIsStoped = false;
        clearCurActivity();
    }

    @Override
    public void onEnterAnimationComplete() {
        super.onEnterAnimationComplete();
        // Only a lone root fragment is told the entry animation ended; with zero or several
        // fragments none is notified.
        if (getFragmentManagerWrapper() != null
                && getFragmentManagerWrapper().getFragmentCount() == 1) {
            getFragmentManagerWrapper().getTopFragment().onEnterAnimationComplete();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (getFragmentManagerWrapper() != null && getFragmentManagerWrapper().onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (getFragmentManagerWrapper() != null && getFragmentManagerWrapper().onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        LogUtil.i(TAG, "onMultiWindowModeChanged sIsInMultiWindowMode:" + isInMultiWindowMode);
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        AbsBaseActivity.sIsInMultiWindowMode = isInMultiWindowMode;
        sIsInMultiWindowBottom = isInMultiWindowBottom();
        onCustomMultiWindowChanged(isInMultiWindowMode);
        getFragmentManagerWrapper().onMultiWindowModeChanged(isInMultiWindowMode);
    }

    /**
     * 分屏模式改变时调用
     */
    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {

    }

    @Override
    public void onPause() {
        super.onPause();
        if (getFragmentManagerWrapper() != null) {
            getFragmentManagerWrapper().onPause();
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Only a top-level activity finishes wrapper setup and gesture state; an activity embedded
        // in a parent skips both.
        if (getParent() == null) {
            mFragmentManager.onPostCreate();
            mFragmentManager.setGestureEnable(isEnableGuesture());
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers on every resume, so returning to this activity makes it current again.
        setCurAcvitity();
        if (getFragmentManagerWrapper() != null) {
            getFragmentManagerWrapper().onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getFragmentManagerWrapper() != null) {
            getFragmentManagerWrapper().onStart();
        }
        mIsStoped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getFragmentManagerWrapper() != null) {
            getFragmentManagerWrapper().onStop();
        }
        mIsStoped = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        //获得焦点时刷新分屏状态，首次时通知分屏模式
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sIsInMultiWindowMode = customIsInMultiWindow();
            sIsInMultiWindowBottom = isInMultiWindowBottom();
            if (!sIsMultiWindowModeInit) {
                onCustomMultiWindowChanged(customIsInMultiWindow());
                sIsMultiWindowModeInit = true;
            }
        }
    }

    /**
     * Reapplies the immersive settings, for use after something else has altered the status bar.
     */
    public void resetStatusBar() {
        if (isStatusBarImmersive()) {
            BarUtil.setStatusBarImmersive(this, isStatusBarDarkStatus());
        }
    }

    /**
     * Embedded child activities are never registered; only activities without a parent become
     * current.
     */
    public void setCurAcvitity() {
        if (getParent() == null) {
            AbsAppHelper.setCurActivity(this);
        }
    }

    public void setGestureEnable(boolean enable) {
        mFragmentManager.setGestureEnable(enable);
    }

    @Override
    public void startActivity(Intent intent) {
        // PageKeyHelper records page info against the intent before launch; any Throwable,
        // including a failed launch, is logged and swallowed, so callers see no error.
        try {
            PageKeyHelper.onStartActivity(this, intent);
            super.startActivity(intent);
        } catch (Throwable e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Delegates to the three-argument overload so page info is recorded on this path too.
        startActivityForResult(intent, requestCode, null);
    }

    @Override
    public ComponentName startService(Intent intent) {
        // A null intent returns null without calling super; if starting fails, the intent's
        // explicit component is returned, which is null for an implicit intent.
        if (intent == null) {
            return null;
        }

        try {
            return super.startService(intent);
        } catch (Exception e) {
            return intent.getComponent();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        try {
            PageKeyHelper.onStartActivity(this, intent);
            super.startActivityForResult(intent, requestCode, options);
        } catch (Throwable e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    private void clearCurActivity() {
        // Clears only if this activity is still current, so an activity that registered itself
        // since then keeps its place.
        if (AbsAppHelper.getCurActivity() == this) {
            AbsAppHelper.setCurActivity(null);
        }
    }
}

/*
 * Base activity that ties the Android lifecycle to app-wide helpers: startup checks, an optional
 * grayscale window filter, the player's pending fragment, toasts, and payment and welfare results.
 * Subclasses override the isFragmentPage and isImmersive hooks. A fragment page turns off the
 * swipe gesture, hands back presses to its fragment stack first, and otherwise uses a press-twice
 * exit built from backPressCount, a delayed reset Runnable and the main handler. The loading
 * dialog and dialog manager are created on first use, and the loading dialog is released in
 * onDestroy.
 */
package com.dralaro.reader.base.activity;

import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.framework.ui.activity.base.AbsBaseActivity;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.utils.LogUtil;
import com.brinotro.reader.R;

import analytics.SwitchConfig;

import analytics.AnalyticsHelper;

import app.bookstore.util.WelfareManager;

import app.dialog.DialogManager;

import app.dialog.LoadingDialog;

import app.splash.SplashHelper;

import app.permission.ToastUtil;

import app.startup.AppInitializer;

import reader.audio.control.PlayerController;

import app.ui.TopActivityUtil;

import app.fee.FeeHelper;

public class BaseActivity extends AbsBaseActivity {
    /**
     * Counts back presses toward exit; reset to zero by exitRunnable after the delay and whenever
     * a fragment page pauses.
     */
    public int backPressCount;
    public Runnable exitRunnable;
    public LoadingDialog taskHelper;

    public DialogManager readerHelper;

    public boolean isFragmentPage() {
        return false;
    }

    public String getPageTag() {
        return null;
    }

    public boolean isImmersive() {
        return false;
    }

    @Override
    public boolean isEnableGuesture() {
        // Fragment pages never get the gesture, whatever the superclass allows.
        return !isFragmentPage() && super.isEnableGuesture();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored before the app has started: relaunch from the launcher and kill this process
        if (savedInstanceState != null && !AppInitializer.isStarted()  && AbsAppHelper.getCurActivity() == null) {
            // With no launch intent, creation falls through to the normal path below.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                super.finish();
                // Calls super.finish directly, so the overriding finish with its splash and result
                // handling is skipped; the return keeps super.onCreate from running.
                android.os.Process.killProcess(android.os.Process.myPid());
                return;
            }
        }
        AppInitializer.startAppIfReady();
        // Runs before super.onCreate; with init true and the switch off it returns without
        // touching the decor view.
        setGrayscale(true);
        super.onCreate(savedInstanceState);
        if (isImmersive()) {
            AnalyticsHelper.trackPageShow();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        AppInitializer.startAppIfReady();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onResume() {
        super.onResume();
        PlayerController.dispatchPendingFragment();
    }


    @Override
    public void onBackPressed() {
        if (isFragmentPage()) {
            // A missing wrapper, or a fragment stack that does not consume the press, falls back
            // to the press-twice exit.
            if (getFragmentManagerWrapper() == null || !getFragmentManagerWrapper().onBackPress()) {
                handleBackPress();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isFragmentPage()) {
            // Leaving the page resets the count and cancels the pending reset, so a single press
            // before leaving does not count as the first of two after returning.
            backPressCount = 0;
            getHandler().removeCallbacks(getExitRunnable());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only released if getTaskHelper ever created it.
        if (taskHelper != null) {
            taskHelper.releaseDialog();
        }
        ToastUtil.onActivityDestroyed();
    }

    public LoadingDialog getTaskHelper() {
        if (taskHelper == null) {
            taskHelper = new LoadingDialog(this);
        }
        return taskHelper;
    }

    public DialogManager getReaderHelper() {
        if (readerHelper == null) {
            readerHelper = new DialogManager();
        }
        return readerHelper;
    }

    /**
     * Press back twice within one second to exit.
     */
    public void handleBackPress() {
        // First press: count 1, toast, reset scheduled in 1000 ms. A second press before the
        // reset: count 2, reset cancelled, exit. Once the reset has run the count is 0 again, so
        // the next press is a first press.
        backPressCount++;
        if (backPressCount == 1) {
            ToastUtil.showToast(R.string.app_exist);
            getHandler().postDelayed(getExitRunnable(), 1000);
        } else {
            getHandler().removeCallbacks(getExitRunnable());
            ToastUtil.exitApp();
        }
    }

    @Override
    public void setCurAcvitity() {
        // Q is API 29; below it the activity always registers as current.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 on, only register this activity as current when it is on top
            if (TopActivityUtil.isActivityOnTop(this)) {
                super.setCurAcvitity();
            }
        } else {
            super.setCurAcvitity();
        }
    }

    /**
     * One Runnable is reused so removeCallbacks can match the instance that was posted; a new
     * object each time would never be removed.
     */
    private Runnable getExitRunnable() {
        if (exitRunnable == null) {
            exitRunnable = new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            };
        }
        return exitRunnable;
    }

    @Override
    public void finish() {
        // Runs on every finish of this activity, before the result is set.
        SplashHelper.startSplash(this);
        // When exactly one fragment is hosted, its result code and data become the activity's
        // result.
        if (getFragmentManagerWrapper().getFragmentCount() == 1) {
            AbsBaseFragment fragment = getFragmentManagerWrapper().getTopFragment();
            setResult(fragment.getResultCode(), fragment.getResultData());
        }
        super.finish();
    }

    @Override
    public int getWindowAnimationsResId() {
        return R.style.windowAnimationsForPushLeftIn;
    }

    /**
     * 用于实现灰显控制
     *
     * @param init 是否是首次调用
     */
    public void setGrayscale(boolean init) {
        // With init false and the switch off, the else branch clears a grey layer applied earlier;
        // with it on, a zero-saturation color filter on a hardware layer renders the whole window
        // in gray.
        boolean isGrayscaleEnabled = SwitchConfig.isPageGreyEnabled();
        if (!isGrayscaleEnabled && init) return;
        if (isGrayscaleEnabled) {
            Paint greyPaint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0f);
            greyPaint.setColorFilter(new ColorMatrixColorFilter(cm));
            getWindow().getDecorView().setLayerType(View.LAYER_TYPE_HARDWARE, greyPaint);
            LogUtil.i("页面灰显", "开启，init=" + init);
        } else {
            getWindow().getDecorView().setLayerType(View.LAYER_TYPE_NONE, null);
            LogUtil.i("页面灰显", "关闭");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to the fee handler and then to the welfare popup with its request
        // code, whatever the code.
        FeeHelper.onOrderResult(requestCode, resultCode, data);
        WelfareManager.showWelfarePopup(requestCode);
    }
}

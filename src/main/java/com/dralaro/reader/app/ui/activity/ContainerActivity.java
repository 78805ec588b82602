/*
 * Hosts one routed fragment full-screen, choosing it from the "BUNDLE_KEY_URL" extra and the
 * intent bundle through RouterHelper. onCreate reads the animation and gesture options from the
 * intent, and finish then uses them to pick the exit transition. When asked through the intent, it
 * also finishes the activity held in the static pendingFinishActivity after a short delay.
 */
package com.dralaro.reader.app.ui.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import app.home.helper.HomeTabHelper;

import app.splash.SplashHelper;

import com.dralaro.framework.model.route.RouterHelper;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.framework.ui.widget.WrapNoSaveStateFrameLayout;
import com.dralaro.reader.base.activity.BaseActivity;
import com.dralaro.utils.ActivityUtil;
import com.brinotro.reader.R;

public class ContainerActivity extends BaseActivity {

    public static final String KEY_FULL_SCREEN_CONTENT = "isFullScreenContent";
    public static final String KEY_SHOW_FINISH_ANIM = "isShowFinishAnim";
    public static final String KEY_NEED_ACTIVITY_DESTROY = "needActivityDestroy";
    /**
     * Another screen sets this static field; it is only read and cleared in finishPendingActivity.
     */
    public static Activity pendingFinishActivity;
    public boolean enableGesture = true;
    public boolean showFinishAnim = true;
    public boolean fullScreenContent = true;
    public boolean needActivityDestroy;
    public boolean needBusinessGesture = true;

    @Override
    public void finish() {
        super.finish();
        // The transition depends on state: with no home flag set, it uses anim_none; with
        // showFinishAnim false, it uses no animation; otherwise it slides right, using exitAnimRes
        // unless that is -1.
        if (!HomeTabHelper.isHomeFlagSet()) {
            ActivityUtil.overridePendingTransition(this, R.anim.anim_none, R.anim.anim_none);
        } else if (!showFinishAnim) {
            ActivityUtil.overridePendingTransition(this, 0, 0);
        } else {
            ActivityUtil.overridePendingTransition(this, R.anim.push_right_in,
                    exitAnimRes == -1 ? R.anim.push_right_out : exitAnimRes);
        }
    }

    @Override
    public boolean isEnableGuesture() {
        // A showing splash ad turns off the back gesture whatever enableGesture says.
        if (SplashHelper.hasSplashAd()) {
            return false;
        } else {
            return enableGesture;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFinishAnim = getIntent().getBooleanExtra(KEY_SHOW_FINISH_ANIM, true);
        fullScreenContent = getIntent().getBooleanExtra(KEY_FULL_SCREEN_CONTENT, true);
        needActivityDestroy = getIntent().getBooleanExtra(KEY_NEED_ACTIVITY_DESTROY, false);
        WrapNoSaveStateFrameLayout rootContainer = new WrapNoSaveStateFrameLayout(this);
        setContentView(rootContainer);

        Bundle bundle = getIntent().getExtras();
        final String url = getIntent().getStringExtra("BUNDLE_KEY_URL");
        if (!TextUtils.isEmpty(url)) {
            // Example: a URL ending in "?isEnableGuesture=false" disables the gesture, and a
            // missing parameter keeps it true. A bundle key of the same name, checked below, takes
            // priority over the URL.
            enableGesture = Uri.parse(url).getBooleanQueryParameter("isEnableGuesture", true);
        }
        // -1 is the marker that tells finish to fall back to push_right_out.
        exitAnimRes = -1;
        if (bundle != null) {
            if (bundle.containsKey("activityExitAnim")) {
                exitAnimRes = bundle.getInt("activityExitAnim", exitAnimRes);
            }
            if (bundle.containsKey("isEnableGuesture")) {
                enableGesture = bundle.getBoolean("isEnableGuesture", true);
            }
        }
        AbsBaseFragment fragment = RouterHelper.getFragment(url, bundle);
        if (null == fragment) {
            // With no fragment for the URL the activity closes at once, but finishPendingActivity
            // below still runs.
            finish();
        } else {
            getFragmentManagerWrapper().startFragment(fragment, rootContainer);
        }

        finishPendingActivity();

    }

    private void finishPendingActivity() {
        if (needActivityDestroy && pendingFinishActivity != null) {
            delayHandler = getHandler();
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The static field is read again when the runnable runs, because it may have
                    // been cleared during the 600 ms wait.
                    Activity activity = pendingFinishActivity;
                    if (activity == null) {
                        return;
                    }
                    // This activity is made opaque only for the time the pending activity is being
                    // finished with no animation, then it is made translucent again.
                    ActivityUtil.convertActivityFromTranslucent(ContainerActivity.this);
                    activity.finish();
                    ActivityUtil.overridePendingTransition(activity, 0, 0);
                    pendingFinishActivity = null;
                    ActivityUtil.convertActivityToTranslucent(ContainerActivity.this);
                }
            }, 600);
        }
    }

    public int exitAnimRes;

    /**
     * Set true in onStop and false in onStart, so it reports whether the activity is currently
     * stopped.
     */
    public boolean stopped;

    public Handler delayHandler;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        stopped = false;

    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

}

/*
 * Hosts the home screen. It makes a MainTabFrameLayout its content, starts a MainTabFragment in
 * it, and routes launch and new intents to tab selection, app exit, push handling and scheme
 * handling. onCreate finishes any other instance recorded in the static topActivity, records
 * itself, then calls handleIntent with isCreate true. onNewIntent replaces the stored intent and
 * calls handleIntent with false. The window is switched to opaque before launching other
 * activities and on pause.
 */
package com.dralaro.reader.homeframe.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import analytics.HostManager;
import analytics.SchemeHandler;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import reader.audio.control.PlayerController;
import app.bookshelf.sync.BookShelfManager;
import reader.persist.AppLeaveTimer;
import push.PushManager;
import app.reading.helper.ReadingUiHelper;
import app.reward.ReaderRewardHelper;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.base.activity.BaseActivity;
import com.dralaro.reader.homeframe.model.MainTabConfig;
import com.dralaro.reader.homeframe.ui.fragment.MainTabFragment;
import com.dralaro.reader.homeframe.ui.widget.MainTabFrameLayout;
import com.dralaro.utils.ActivityUtil;
import com.dralaro.utils.BarUtil;
import com.umeng.message.UmengNotifyClick;
import com.umeng.message.entity.UMessage;

import java.lang.ref.WeakReference;

/**
 * @description 首页
 */
public class HomeActivity extends BaseActivity {
    /**
     * 退出应用标记
     */
    public static final String EXTRA_EXIT_APP = "exit_app";

    /**
     * 选中Tab标记
     */
    public static final String EXTRA_TAB_POSITION = "tab_position";

    /**
     * 选中Tab的频道标记
     */
    public static final String EXTRA_CHANNEL_KEY = "channel_key";

    /**
     * 清空堆栈
     */
    public static final String EXTRA_CLEAR_TOP = "clearTop";

    /**
     * Set to true in each onCreate.
     */
    public static boolean isAlive;
    /**
     * Weak reference to the most recently created home instance, so an older instance can be
     * finished without keeping it from being collected.
     */
    public static WeakReference<BaseActivity> topActivity;
    /**
     * Reset to false in each onCreate.
     */
    public static boolean hasPendingRestart;

    public MainTabFragment mainTabFragment;
    public MainTabFrameLayout mainTabLayout;

    /**
     * 友盟推送点击回调，目前用来处理自定义消息回调。
     */
    public final UmengNotifyClick messageClickListener = new UmengNotifyClick() {
        // Forwards only messages with a raw payload to the push manager; a null message or one
        // without raw data is ignored.
        @Override
        public void onMessage(final UMessage msg) {
            // 处理自定义消息回调
            if (msg != null && msg.getRaw() != null) {
                PushManager.handleCustomMessage(msg);
            }
        }
    };

    /**
     * Finishes the activity kept in ToastUtil.curActivity and clears the field, so a second call
     * does nothing. Called after the layout reports a draw and on each new intent.
     */
    private void finishPreviousActivity() {
        if (ToastUtil.curActivity != null) {
            ToastUtil.curActivity.finish();
            ToastUtil.curActivity = null;
        }
    }

    /**
     * 将当前Activity从半透明转为不透明
     */
    private void convertFromTranslucentCompat() {
        ActivityUtil.convertActivityFromTranslucent(this);
    }

    /**
     * Steps run in order: exit flag, then tab or clear-top flags, then the push click callback,
     * then launch/scheme routing, then the clipboard check. The exit flag finishes this activity,
     * posts the exit call to run later on the handler, and returns early, skipping every later
     * step.
     */
    private void handleIntent(Intent intent, boolean isCreate) {
        // 处理标记位
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle.getBoolean(EXTRA_EXIT_APP)) {
                finish();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.exitApp();
                    }
                });
                return;
            }
            // A missing tab extra reads as -1, meaning no tab request. For example, tab_position 2
            // re-enables the tab bar, calls the wrapper's clearTop, then selects tab 2 with the
            // optional channel key.
            int tabPosition = bundle.getInt(EXTRA_TAB_POSITION, -1);
            if (tabPosition > -1) {
                mainTabFragment.setTabLayoutEnabled(true);
                getFragmentManagerWrapper().clearTop(true);
                selectTab(tabPosition, bundle.getString(EXTRA_CHANNEL_KEY, null));
            }
            else if (bundle.getBoolean(EXTRA_CLEAR_TOP, false)) {
                getFragmentManagerWrapper().clearTop(true);
            }
        }

        // The push callback reads getIntent(). On the new-intent path, onNewIntent has already
        // stored the new intent with setIntent, so both paths see the current intent.
        if (isCreate) {
            messageClickListener.onCreate(this, getIntent());
        }
        else {
            messageClickListener.onNewIntent(getIntent());
        }

        // Scheme handling runs only when the push manager reports that it did not handle the
        // intent.
        if (!PushManager.handleLaunchIntent(intent)) {
            SchemeHandler.handleSchemeIntent(intent);
        }

        ReaderRewardHelper.checkClipboardAsync();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isFragmentPage() {
        return true;
    }

    @Override
    public Handler getHandler() {
        // Uses the top fragment's handler when one exists, so runnables such as the exit call run
        // there; otherwise it falls back to the activity's own handler.
        if (getFragmentManagerWrapper() == null || getFragmentManagerWrapper().getTopFragment() == null) {
            return super.getHandler();
        }
        return getFragmentManagerWrapper().getTopFragment().getHandler();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
        }
        return super.handleMessage(msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Orientation is fixed to portrait before super.onCreate runs.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        // When launched with the fromActivityWeb extra, the window is made opaque at once.
        if (getIntent().getBooleanExtra("fromActivityWeb", false)) {
            convertFromTranslucentCompat();
        }
        isAlive = true;
        hasPendingRestart = false;
        mainTabLayout = new MainTabFrameLayout(this);
        mainTabLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(mainTabLayout);
        // When the layout reports it has drawn, waits 20 ms and then finishes the previously
        // tracked activity, so the earlier screen stays until this one is visible.
        mainTabLayout.setDrawCallback(new MainTabFrameLayout.DrawCallback() {
            @Override
            public void onDrawn() {
                mainTabLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finishPreviousActivity();
                    }
                }, 20);
            }
        });

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Transparent window background and no decor background, leaving all drawing to the tab
        // layout's content.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().getDecorView().setBackgroundDrawable(null);
        mainTabFragment = new MainTabFragment();
        // The main tab fragment must exist before handleIntent runs, because tab selection calls
        // into mainTabFragment.
        getFragmentManagerWrapper().startFragment(mainTabFragment, mainTabLayout);

        // Only one home instance is kept: any other live instance recorded earlier is finished
        // before this one is recorded.
        if (topActivity != null && topActivity.get() != null && topActivity.get() != this) {
            //noinspection ConstantConditions
            topActivity.get().finish();
        }
        topActivity = new WeakReference<>(this);

        handleIntent(getIntent(), true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if it still points at this instance, so a newer
        // instance's record survives this one's destruction.
        if (topActivity != null && topActivity.get() == this) {
            topActivity = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before handleIntent, because the push callback there reads
        // getIntent().
        setIntent(intent);
        BarUtil.setStatusBarMode(this, true);
        finishPreviousActivity();
        AbsAppHelper.setCurActivity(this);
        handleIntent(intent, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        convertFromTranslucentCompat();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // savedInstanceState is null on a fresh start rather than a restore; only then are
        // restoreLeavingBook and cancelSleepTimer called.
        if (savedInstanceState == null) {
            // 非后台恢复操作进入首页
            AppLeaveTimer.restoreLeavingBook();
            PlayerController.cancelSleepTimer();
        }

        HostManager.verifyHost();
        ReadingUiHelper.initBookmarkStyle();
        ReadingUiHelper.initReadingUtil();
        AbsAppHelper.setCurActivity(this);
        BookShelfManager.refreshTfBooks();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void setCurAcvitity() {
        super.setCurAcvitity();
        // Replaces the router's weak home reference when it is absent, cleared, or points at
        // another instance.
        if (AppRouter.homeActivityRef == null || AppRouter.homeActivityRef.get() == null ||
                AppRouter.homeActivityRef.get() != this) {
            AppRouter.homeActivityRef = new WeakReference<>(this);
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Makes the window opaque before every launch; the same is done in startActivityForResult.
        convertFromTranslucentCompat();
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        convertFromTranslucentCompat();
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * 切换到某个Tab
     *
     * @param tabPosition tab 的 index
     */
    public void selectTab(int tabPosition, String channelKey) {
        // Indexes outside 0 to tab count minus one are ignored, as is any call made before
        // mainTabFragment exists.
        if (tabPosition >= 0 && tabPosition < MainTabConfig.getTabs().size()) {
            if (mainTabFragment != null) {
                mainTabFragment.switchToTab(tabPosition);
                Message msg = Message.obtain();
                // 选中频道消息
                msg.what = 5;
                msg.obj = channelKey;
                // mainTabFragment.getHandler returns the current tab fragment's handler, so the
                // channel key message reaches the tab just switched to.
                mainTabFragment.getHandler().sendMessage(msg);
            }
        }
    }
}

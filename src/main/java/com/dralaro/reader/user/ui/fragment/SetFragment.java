/*
 * Builds a settings screen entirely in code, as a title bar over a scroll view whose vertical list
 * holds menu rows and a logout button. Most rows open another screen through AppRouter. The others
 * act in place: saving the reading preference through LoginHelper, flipping a per-user audio flag
 * in USER_STORE, clearing cached files on a background executor, or confirming logout. The audio
 * flag key is built from the current user name, so each account keeps its own value, and
 * handleMessage can reload it. onResume shows the logout button only to users who are not guests.
 */
package com.dralaro.reader.user.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import account.VipUtil;
import analytics.UserEventTracker;
import app.api.AppConstants;
import app.api.AppPaths;
import app.executor.AsyncExecutor;
import app.login.LoginHelper;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import app.theme.ThemeUtil;
import app.ui.FileHelper;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.user.ui.view.MenuWithIcon;
import com.dralaro.reader.user.ui.view.MenuWithPag;
import com.dralaro.reader.user.ui.view.MenuWithSwitch;
import com.dralaro.reader.user.ui.view.MenuWithText;
import com.dralaro.reader.widget.titlebar.TitleBar;
import com.dralaro.reader.widget.widget.BKNScrollView;
import ui.dialog.DialogCallback;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.io.File;

/**
 * @description: 设置页面
 */
public class SetFragment extends BaseFragment {

    public MenuWithPag readPreferenceMenu;
    public MenuWithSwitch audioWifiMenu;
    public MenuWithText clearCacheMenu;
    public TextView logoutButton;
    /** 切换男频/女频请求进行中时为false，防止重复调用接口 */
    public boolean canToggleGender = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));

        int titleBarHeight = ResourceUtil.getDimen(R.dimen.titlebar_height);
        TitleBar titleBar = new TitleBar(getContext());
        titleBar.setId(R.id.id_common_titlebar);
        view.addView(titleBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarHeight));

        BKNScrollView scrollView = new BKNScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Pushes the list below the title bar, plus the status bar when immersive; for example, a
        // 48 px title bar with a 24 px status bar gives 72.
        params.topMargin = titleBarHeight + (isStatusBarImmersive() ? BarUtil.getStatusBarHeight() : 0);
        view.addView(scrollView, params);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setPadding(AppConstants.PAGE_PADDING_HORIZONTAL, AppConstants.DP_8, AppConstants.PAGE_PADDING_HORIZONTAL, AppConstants.DP_24);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 账号安全
        MenuWithIcon menuAccountSafe = new MenuWithIcon(context, ResourceUtil.getString(R.string.account_safe), true, false);
        contentLayout.addView(menuAccountSafe);
        // 隐私设置
        MenuWithIcon menuPrivacy = new MenuWithIcon(context, ResourceUtil.getString(R.string.setup_privacy), false, true);
        contentLayout.addView(menuPrivacy);
        // 切换男频/女频
        contentLayout.addView(readPreferenceMenu = new MenuWithPag(context, ResourceUtil.getString(R.string.read_preference), "pag/boygirl/boy_girl_status_switch_set.pag", ResourceUtil.getDimen(R.dimen.dp_62), ResourceUtil.getDimen(R.dimen.dp_24), isFemaleMode(), true, false));
        // WIFI环境自动播放
        audioWifiMenu = new MenuWithSwitch(context, ResourceUtil.getString(R.string.audio_wifi_menu_title), false, false);
        // Key is the fixed prefix plus the user name; the switch defaults to off when nothing is
        // stored for that user.
        audioWifiMenu.setChecked(ConfigKeys.USER_STORE.getBoolean("USER_PLAY_AUDIO_IN_4G_NET_ALWAYS_" + VipUtil.getUserName(), false));
        contentLayout.addView(audioWifiMenu);
        // 消息通知
        MenuWithIcon menuMessageNotify = new MenuWithIcon(context, ResourceUtil.getString(R.string.msg_notify_label), false, true);
        contentLayout.addView(menuMessageNotify);
        // 关于
        MenuWithIcon menuAbout = new MenuWithIcon(context, ResourceUtil.getString(R.string.about_app), true, false);
        contentLayout.addView(menuAbout);
        // 清除缓存
        contentLayout.addView(clearCacheMenu = new MenuWithText(context, ResourceUtil.getString(R.string.clear_cache), false, true));
        // Fills the row's text right away by calling getCacheSize on this thread.
        refreshCacheSize();
        // 退出登录
        logoutButton = new TextView(getContext());
        logoutButton.setBackgroundResource(R.drawable.shape_bg_contentcard_radius_18);
        logoutButton.setGravity(Gravity.CENTER);
        logoutButton.setTextColor(ResourceUtil.getColor(R.color.BranColor_Main_D));
        logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_1);
        logoutButton.setText(ResourceUtil.getString(R.string.logout));
        // -1 is MATCH_PARENT, so the button spans the content width.
        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(-1, ResourceUtil.getDimen(R.dimen.common_item_line_height));
        btnParams.topMargin = AppConstants.DP_16;
        contentLayout.addView(logoutButton, btnParams);

        // 各种监听事件
        menuAccountSafe.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                AppRouter.openAccountSafety();
            }
        });
        menuPrivacy.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                AppRouter.openPrivacySettings();
            }
        });
        readPreferenceMenu.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // Order matters: network check first, then the in-flight guard. The flag is
                // cleared only after both pass and is reset in both callbacks, so a failed save
                // lets the user retry.
                if (NetUtil.isInvalid()) {
                    ToastUtil.showToast(R.string.common_net_error);
                    return;
                }
                if (!canToggleGender) {
                    return;
                }
                canToggleGender = false;
                // The event label is chosen from readPreferenceMenu.canPlay() before the request
                // is sent.
                UserEventTracker.trackHomeClick(readPreferenceMenu.canPlay() ? "切换女频" : "切换男频");
                LoginHelper.savePreference(new LoginHelper.LoginCallback() {
                    @Override
                    public void onError(String errorText) {
                        ToastUtil.showToast(errorText);
                        canToggleGender = true;
                    }

                    @Override
                    public void onSuccess() {
                        // The switch animation plays only on success; on error it stays unchanged
                        // and the error text is shown as a toast.
                        readPreferenceMenu.play();
                        canToggleGender = true;
                    }
                }, null);
            }
        });
        audioWifiMenu.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // Writes the inverted flag to the per-user key and sets the switch to match, so
                // storage and UI stay in step.
                if (audioWifiMenu.isChecked()) {
                    ConfigKeys.USER_STORE.putBoolean("USER_PLAY_AUDIO_IN_4G_NET_ALWAYS_" + VipUtil.getUserName(), false);
                    audioWifiMenu.setChecked(false);
                } else {
                    ConfigKeys.USER_STORE.putBoolean("USER_PLAY_AUDIO_IN_4G_NET_ALWAYS_" + VipUtil.getUserName(), true);
                    audioWifiMenu.setChecked(true);
                }
            }
        });
        menuMessageNotify.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                AppRouter.openUpdateNotify();
            }
        });
        clearCacheMenu.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                clearCache();
            }
        });
        menuAbout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                AppRouter.openAbout();
            }
        });
        logoutButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                ToastUtil.showConfirmDialog(ResourceUtil.getString(R.string.logout_tips), new DialogCallback() {
                    @Override
                    public void onClick(int buttonID, Object info) {
                        // Only button ID 11 clears the account cache, hides the logout button and
                        // opens login; any other button does nothing here.
                        if (buttonID == 11) {
                            VipUtil.clearCache();
                            logoutButton.setVisibility(View.GONE);
                            AppRouter.openLogin();
                        }
                    }
                });
            }
        });
        return view;
    }

    /** 清除缓存 */
    private void clearCache() {
        // The in-progress toast shows at once and the deletion runs on the shared executor. The
        // success toast and size refresh are posted back to the UI thread because they touch
        // views.
        UserEventTracker.trackHomeClick("清除缓存");
        ToastUtil.showToast(R.string.clear_cache_handing);
        AsyncExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String tempDir = AppPaths.getTmpDir();
                // The temp directory, theme cache and image cache are cleared one after another on
                // the worker thread.
                FileUtil.deleteDir(new File(tempDir));
                ThemeUtil.clearCache();
                ToastUtil.clearImageCache();
                ToastUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(R.string.clear_cache_success);
                        // Recomputes the size from the same two sources, so the row shows what
                        // remains after deletion.
                        refreshCacheSize();
                    }
                });
            }
        });
    }

    /** 刷新缓存大小 */
    private void refreshCacheSize() {
        clearCacheMenu.setText(getCacheSize());
    }

    /** 获取缓存大小 */
    private String getCacheSize() {
        // Total is the temp directory size plus the theme cache size, formatted by
        // FileHelper.formatSize.
        long size = FileUtil.getDirSize(AppPaths.getTmpDir());
        long themeSize = ThemeUtil.getCacheSize();
        return FileHelper.formatSize(size + themeSize);
    }

    private boolean isFemaleMode() {
        // TextUtils.equals accepts null, so a missing pay type counts as not female mode.
        return TextUtils.equals(VipUtil.getPayType(), "1");
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.read_menu_setting);
    }

    @Override
    public String getPageName() {
        return "设置";
    }

    @Override
    public void onResume() {
        super.onResume();
        // 刷新退出登录按钮
        if (VipUtil.isGuest()) {
            logoutButton.setVisibility(View.GONE);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch (msg.what) {
            case 1012:
                // Message 1012 can only turn the switch on: a checked switch is left alone, and an
                // unchecked one reloads the per-user flag from storage.
                if (!audioWifiMenu.isChecked()) {
                    audioWifiMenu.setChecked(ConfigKeys.USER_STORE.getBoolean("USER_PLAY_AUDIO_IN_4G_NET_ALWAYS_" + VipUtil.getUserName(), false));
                }
                handled = true;
                break;
        }
        // Messages not handled here fall through to the base class.
        return handled || super.handleMessage(msg);
    }
}

/*
 * Builds a debug screen that shows the current server environment, device identifiers, channel,
 * app id and the minutes since the last rewarded video, and lets a tester change those settings.
 * Views are looked up and wired once in initViews, which onCreateView calls. The environment radio
 * buttons write to TestConfig as soon as they are tapped. The submit button compares that stored
 * value with the isHuiduMode snapshot and also checks the typed channel and version. Any detected
 * change ends in TestConfig.deleteTestConfig and an app restart; otherwise a not-changed toast is
 * shown.
 */
package com.dralaro.reader.app.ui.fragment;

import android.graphics.drawable.VectorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import account.VipUtil;
import app.sdk.AppInfo;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import app.config.DeviceInfo2;
import app.config.TestConfig;
import app.prefs.ConfigKeys;
import app.permission.ToastUtil;
import app.ui.DeviceUtil2;

public class TestConfigFragment extends BaseFragment {

    /**
     * Environment flag read from TestConfig when the views are built. It is not updated afterwards
     * and is the baseline submit uses to tell whether a radio tap switched the environment.
     */
    public boolean isHuiduMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null root, so the layout is not attached here; it is returned for the
        // fragment to place.
        ViewGroup view  = (ViewGroup) inflater.inflate(R.layout.fragment_test_config, null);
        initViews(view);
        return view;
    }

    private void initViews(@NonNull ViewGroup view) {
        // Taken first because the environment label and both radio buttons' checked states below
        // depend on it.
        isHuiduMode = TestConfig.isTestUrlHuidu();
        TextView url = view.findViewById(R.id.test_config_url);
        url.setText(ResourceUtil.getString(isHuiduMode ? R.string.not_formal : R.string.formal));

        // 显示 oaid，点击复制
        TextView oaidTextView = view.findViewById(R.id.n5);
        oaidTextView.setText("oaid    " + AppInfo.getSessionId());
        oaidTextView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Copies the value read again at click time, not the label text, so the "oaid"
                // prefix is not copied.
                DeviceUtil2.copyToClipboard(AppInfo.getSessionId());
                ToastUtil.showToast(ResourceUtil.getString(R.string.share_copy_success));
            }
        });
        // 显示 android id，点击复制
        TextView androidIdTextView = view.findViewById(R.id.n7);
        androidIdTextView.setText("AndroidID   " + DeviceInfo2.androidId);
        androidIdTextView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Same pattern as the oaid row: the raw androidId goes to the clipboard, without
                // the label prefix.
                DeviceUtil2.copyToClipboard(DeviceInfo2.androidId);
                ToastUtil.showToast(ResourceUtil.getString(R.string.share_copy_success));
            }
        });

        TextView rewardAdTime = view.findViewById(R.id.time);
        rewardAdTime.setText(getLastRewardAdTimeText());
        rewardAdTime.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Rewinds the stored last-view time to one hour ago, under a key prefixed with the
                // current user name, so the refreshed label reads 60 minutes.
                long newTime = System.currentTimeMillis() - DateUtils.HOUR_IN_MILLIS;
                ConfigKeys.USER_STORE.putLong(VipUtil.getUserName() + "_USER_LAST_SHOW_REWARD_AD_TIME", newTime);
                rewardAdTime.setText(getLastRewardAdTimeText());
            }
        });

        TextView channel = view.findViewById(R.id.test_config_channel);
        channel.setText(AppInfo.getChannel());

        TextView appVersion = view.findViewById(R.id.test_config_app_version);
        appVersion.setText(AppInfo.getAppId());

        RadioButton formal = view.findViewById(R.id.test_config_url_formal);
        // Both buttons take opposite checked states from the same snapshot, so exactly one starts
        // checked.
        formal.setChecked(!isHuiduMode);
        formal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persists the choice immediately; nothing is restarted until submit finds a
                // change.
                TestConfig.setTestUrlHuidu(false);
            }
        });

        RadioButton huidu = view.findViewById(R.id.test_config_url_huidu);
        huidu.setChecked(isHuiduMode);
        huidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestConfig.setTestUrlHuidu(true);
            }
        });

        EditText edtChannel = view.findViewById(R.id.test_config_channel_et);
        EditText edtAppVersion = view.findViewById(R.id.test_config_app_version_et);

        TextView submit = view.findViewById(R.id.test_config_submit);
        submit.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                String newChannel = edtChannel.getText().toString().trim();
                String newAppVersion = edtAppVersion.getText().toString().trim();
                // Radio taps have already written TestConfig, so a difference from the snapshot
                // means the environment was switched on this screen.
                boolean envChanged = isHuiduMode != TestConfig.isTestUrlHuidu();
                boolean changed = envChanged;
                // Both updates always run, even once a change is already known, so the trimmed
                // channel and version are each handed to TestConfig; either returning true marks
                // the form as changed.
                if (TestConfig.updateTestChannelId(newChannel)) {
                    changed = true;
                }
                if (TestConfig.updateTestAppVersion(newAppVersion)) {
                    changed = true;
                }
                if (changed) {
                    // 环境发生变化时清除缓存
                    if (envChanged) {
                        // The cache is cleared only for an environment switch, not for a channel
                        // or version change alone.
                        VipUtil.clearCache();
                    }
                    TestConfig.deleteTestConfig(); // 删除测试配置
                    ToastUtil.restartApp();
                } else {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.config_not_change));
                }
            }
        });

        ImageView iconClearChannel = view.findViewById(R.id.iv_close_channel);
        ImageView iconClearVersion = view.findViewById(R.id.iv_close_version);
        // One drawable instance is set on both clear icons.
        VectorDrawable clear = ImageUtil.getVectorDrawable(R.drawable.ic_close,ResourceUtil.getColor(R.color.Text_40));
        iconClearChannel.setImageDrawable(clear);
        iconClearVersion.setImageDrawable(clear);
         iconClearChannel.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                edtChannel.setText("");
            }
        });
        iconClearVersion.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                edtAppVersion.setText("");
            }
        });
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.test_environment_config);
    }

    private String getLastRewardAdTimeText() {
        // Reads the same per-user key that the time label's click writes; 0 is the default when
        // nothing is stored, which selects the never-watched text.
        long lastShowTime = ConfigKeys.USER_STORE.getLong(VipUtil.getUserName()
                        + "_USER_LAST_SHOW_REWARD_AD_TIME",
                0L);
        if (lastShowTime == 0) {
            return "当前设备从未观看过激励视频";
        }
        // Divides elapsed milliseconds by 60 and then by 1000 with integer division, giving whole
        // minutes: 7,200,000 ms becomes 120,000 and then 120.
        long timeInSeconds = (System.currentTimeMillis() - lastShowTime) / 60 / DateUtils.SECOND_IN_MILLIS;
        return "距上次观看激励视频已过去   " + (int) timeInSeconds + "    分钟";
    }
}

/*
 * Runs the preference page, where the user picks boy ("1") or girl ("2") after an intro PAG
 * animation. Picking hides the choices and plays a gender-specific exit animation, right away if
 * the intro has ended, otherwise from the intro's end listener. The exit then leads to a looping
 * loading animation while LoginHelper.savePreference uploads the choice. On success the page fades
 * and opens the home tab with the launching intent. On failure it shows an error panel whose retry
 * restarts the loading and the upload. The outAnimDone flag lets only one of the exit-end listener
 * and a 700 ms fallback start the loading.
 */
package com.dralaro.reader.login.ui.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;

import com.dralaro.reader.base.activity.BaseActivity;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;
import com.brinotro.reader.databinding.ActivityChoiceBoyGirlBinding;

import app.anim.AnimatorEndListener;
import app.listener.PagAnimationAdapter;
import app.login.LoginHelper;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.ui.AnimUtil;

import org.libpag.PAGFile;
import org.libpag.PAGScaleMode;
import org.libpag.PAGView;

/**
 * 选择男女的页面
 */
public class ChoiceBoyGirlActivity extends BaseActivity {
    public ActivityChoiceBoyGirlBinding binding;
    public PAGFile pagFile;
    /**
     * This holds "1" or "2" once chosen and is null before any choice.
     */
    public String gender;
    public boolean outAnimDone = false; // 是否播放完了出场动画
    public Intent intent; // 启动本页的 intent

    // 入场动画监听
    public final PAGView.PAGViewListener inAnimListener = new PagAnimationAdapter() {
        @Override
        public void onAnimationEnd(PAGView pagView) {
            // The intro is held on its last frame.
            binding.pagViewIn.setProgress(1.0);

            // 已选择性别时播放出场动画
            if (!TextUtils.isEmpty(gender)) {
                playOutAnimation();
            }

            // The listener is removed after its first end, so a later end cannot start the exit
            // animation again.
            binding.pagViewIn.removeListener(inAnimListener);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_choice_boy_girl);
        int height = ScreenUtil.getScreenHeight();
        int width = ScreenUtil.getScreenWidth();
        // 按屏幕尺寸调整男女选项区域的高度和位置
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.viewBoy.getLayoutParams();
        // For example, on a 1000x2000 screen each option is 500 tall. The boy option's top is
        // (1000-500)+80 = 580 and the girl option's top is 1080, so the two options stack around
        // the vertical middle.
        params.height = width / 2;
        params.topMargin = (height / 2 - width / 2) + (height / 25);
        binding.viewBoy.setLayoutParams(params);
        params = (RelativeLayout.LayoutParams) binding.viewGirl.getLayoutParams();
        params.height = width / 2;
        params.topMargin = height / 2 + height / 25;

        // 错误提示与女生选项顶部对齐
        params = (RelativeLayout.LayoutParams) binding.llError.getLayoutParams();
        params.topMargin = height / 2 + height / 25;

        BarUtil.setStatusBarImmersive(this, true);

        intent = getIntent(); // 跳转首页时传入
        // The scale modes and click listeners are set before the intro starts playing.
        setScaleModes();
        bindClicks();
        playInAnimation();
    }

    @Override
    public String getPageName() {
        return "偏好选择";
    }

    private void setScaleModes() {
        binding.pagViewIn.setScaleMode(PAGScaleMode.Zoom);
        binding.pagViewOut.setScaleMode(PAGScaleMode.Zoom);
    }

    private void bindClicks() {
        binding.viewBoy.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // After a choice, both options are GONE, so this check drops any further boy taps.
                if (binding.viewBoy.getVisibility() == View.GONE) {
                    return;
                }
                onGenderSelected("1");
            }
        });
        binding.viewGirl.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                onGenderSelected("2");
            }
        });
        // 错误之后重试
        binding.tvRetry.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // When the network is unavailable, only the error text changes. Otherwise a valid
                // gender restarts the loading animation, which sends the upload again.
                if (NetUtil.isInvalid()) {
                    binding.tvError.setText(ResourceUtil.getString(R.string.common_net_error));
                    return;
                }
                // 已选择性别时重新加载
                if (TextUtils.equals(gender, "1") || TextUtils.equals(gender, "2")) {
                    playLoadingAnimation();
                    binding.llError.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 上传性别偏好
     */
    private void requestChoice(String gender) {
        // On success the page leaves with the exit fade. On error the message is shown and
        // hideLoading stops the loop and shows the retry panel.
        LoginHelper.savePreference(new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                exitWithAnimation();
            }

            @Override
            public void onError(String msg) {
                binding.tvError.setText(msg);
                hideLoading();
            }
        }, gender);
    }

    /**
     * All choices and texts are hidden so a second choice cannot be made.
     */
    private void onGenderSelected(String gender) {
        this.gender = gender;

        binding.viewBoy.setVisibility(View.GONE);
        binding.viewGirl.setVisibility(View.GONE);
        binding.tvTitle.setVisibility(View.GONE);
        binding.tvInfo.setVisibility(View.GONE);

        // 入场动画已结束则直接播放出场动画，否则在入场动画结束时播放
        if (!binding.pagViewIn.isPlaying()) {
            playOutAnimation();
            binding.pagViewIn.removeListener(inAnimListener);
        }
    }

    private void exitWithAnimation() {
        animateAndNavigate();
    }

    private void playInAnimation() {
        pagFile = PAGFile.Load(ToastUtil.getContext().getAssets(), "pag/boygirl/boy_girl_in_page.pag");
        binding.pagViewIn.setComposition(pagFile);
        binding.pagViewIn.addListener(inAnimListener);
        binding.pagViewIn.play();
    }

    /**
     * 播放出场动画
     */
    private void playOutAnimation() {
        // Gender "1" selects the boy file; any other value selects the girl file.
        pagFile = PAGFile.Load(ToastUtil.getContext().getAssets(), TextUtils.equals(gender, "1") ? "pag/boygirl/boy_out_page.pag" : "pag/boygirl/girl_out_page.pag");
        binding.pagViewOut.setComposition(pagFile);
        binding.pagViewOut.setProgress(0);
        binding.pagViewOut.addListener(new PagAnimationAdapter() {
            @Override
            public void onAnimationEnd(PAGView pagView) {
                // If the 700 ms fallback has already started loading, this end callback only
                // removes itself.
                if (outAnimDone) {
                    binding.pagViewOut.removeListener(this);
                    return;
                }
                outAnimDone = true;
                binding.pagViewOut.removeListener(this);
                binding.pagViewOut.setProgress(1.0);
                playLoadingAnimation();
            }

            @Override
            public void onAnimationUpdate(PAGView pagView) {
                super.onAnimationUpdate(pagView);
                // 出场动画开始后隐藏入场动画
                if (pagView.getProgress() > 0.01 && binding.pagViewIn.getVisibility() == View.VISIBLE) {
                    runOnUiThread(() -> {
                        binding.pagViewIn.setVisibility(View.GONE);
                    });
                }
            }
        });
        binding.pagViewOut.play();
        System.currentTimeMillis();
        // 700ms 后出场动画既未结束也未在播放，就直接进入加载
        binding.pagViewOut.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!outAnimDone && !binding.pagViewOut.isPlaying()) {
                    outAnimDone = true;
                    binding.pagViewOut.setProgress(1.0);
                    playLoadingAnimation();
                }
            }
        }, 700);
    }

    private void playLoadingAnimation() {
        // The loading loops with no end, and a new upload is sent every time this runs.
        pagFile = PAGFile.Load(ToastUtil.getContext().getAssets(), TextUtils.equals(gender, "1") ? "pag/boygirl/boy_loading.pag" : "pag/boygirl/girl_loading.pag");
        binding.pagViewLoading.setVisibility(View.VISIBLE);
        binding.pagViewLoading.setComposition(pagFile);
        binding.pagViewLoading.setRepeatCount(ValueAnimator.INFINITE);
        binding.pagViewLoading.play();
        requestChoice(gender);
    }

    /**
     * 出错之后需要做的关闭处理
     */
    private void hideLoading() {
        // The loading is rewound to 0 so a retry starts from the first frame.
        binding.llError.setVisibility(View.VISIBLE);
        binding.pagViewLoading.stop();
        binding.pagViewLoading.setProgress(0);
        binding.pagViewLoading.setVisibility(View.GONE);
    }

    private void animateAndNavigate() {
        // The exit view dims to 0.3 alongside the loading view's fade. Navigation waits for the
        // end of the loading view's 150 ms fade.
        AnimUtil.animateAlphaSimple(binding.pagViewOut, 150, 1, 0.3f);
        AnimUtil.animateAlpha(binding.pagViewLoading, 150, new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 标记是否是偏好设置页跳转的
                if (intent != null) {
                    // The launching intent gets the "boyGirlActivity" flag and is passed on to the
                    // home tab opened at index 0.
                    intent.putExtra("boyGirlActivity", 1);
                }
                AppRouter.openHomeTab(0, null, intent);
                overridePendingTransition(R.anim.anim_none, R.anim.anim_none);
            }
        }, 1, 0.3f);
    }

    public boolean isDefaultBehaviorEnabled() {
        return false;
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }
}

/*
 * Shows the outcome of a payment order: a looping loading animation while the presenter polls,
 * then an animated success or failure view with buttons. initViews binds the views only when the
 * presenter holds an order id, then runs resetViews and starts polling. playResultAnimation fades
 * the loading layout out and fades the title, description and buttons in, reading the presenter's
 * extra and amount for the text. The left button returns the presenter's message and a success
 * flag to the calling screen, and the retry button resets the views and polls again. The animator
 * set is kept in a field so either button can stop it first.
 */
package com.dralaro.reader.fee.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.fee.FeeHelper;

import fee.presenter.RechargeResultPresenter;

import reader.ad.FloatCardDrawables;

/**
 * 充值结果页面
 */
public class RechargeResultFragment extends BaseFragment<RechargeResultPresenter> {

    // 传递支付响应订单id
    public static final String ORDER_ID_KEY = "BUNDLE_ORDER_ID";
    // 标题
    public TextView titleView;
    // Loading布局
    public ViewGroup loadingLayout;
    // 配合lottie 制作出来的loading效果
    public LottieAnimationView loadingAnimation;
    // 结果布局
    public ViewGroup resultLayout;
    // 配合lottie 制作出来的成功和失败：√ 和 ×效果
    public LottieAnimationView resultAnimation;
    // 描述
    public TextView descView;
    // 按钮布局
    public ViewGroup btnLayout;
    // 左侧按钮：成功时为完成，失败时为取消
    public TextView cancelButton;
    // 右侧按钮：重试按钮
    public TextView retryButton;

    // 动画组合集合
    public AnimatorSet animatorSet;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is inflated with a null parent, so any layout parameters set on the layout's
        // root element are not applied.
        View contentView = inflater.inflate(R.layout.fragment_recharge_result, null);
        // 初始化视图
        initViews(contentView);
        return contentView;
    }

    /**
     * Back presses are consumed, so within this class the left button, which calls finish, is the
     * only way out.
     */
    @Override
    public boolean onBackPress() {
        // 物理键不可手动返回
        return true;
    }

    @Override
    public String getPageName() {
        return "充值结果页";
    }

    /**
     * 取消页面动画
     */
    private void cancelAnimatorSet() {
        // animatorSet stays null until the first result animation, and only a running set is
        // cancelled.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    /**
     * 初始化布局
     */
    private void initViews(View contentView) {
        // 没有订单时不初始化
        if (!mPresenter.hasOrderId()) {
            // Without an order id every view field stays null and polling never starts, so
            // resetViews and playResultAnimation must not run in that case.
            return;
        }

        // 小部件的绑定
        // 标题
        titleView = contentView.findViewById(R.id.recharge_result_title);
        // loading布局
        loadingLayout = contentView.findViewById(R.id.recharge_result_layout_loading);
        // The Lottie views are looked up inside their own layouts, not across the whole content
        // view.
        loadingAnimation = loadingLayout.findViewById(R.id.recharge_result_lottie_loading);
        // 结果布局
        resultLayout = contentView.findViewById(R.id.recharge_result_layout_result);
        resultAnimation = resultLayout.findViewById(R.id.recharge_result_lottie_result);
        descView = resultLayout.findViewById(R.id.recharge_result_desc);
        // 按钮部分
        btnLayout = contentView.findViewById(R.id.recharge_result_btn_layout);
        cancelButton = btnLayout.findViewById(R.id.recharge_result_btn_cancel);
        retryButton = btnLayout.findViewById(R.id.recharge_result_btn_retry);

        // 加载loading lottie动画
        loadingAnimation.setAnimation("lottie/fee/fee_loading.json");
        // 重复次数
        loadingAnimation.setRepeatCount(Integer.MAX_VALUE);
        // 重复模式
        loadingAnimation.setRepeatMode(LottieDrawable.RESTART);

        // 左侧按钮的点击事件
        cancelButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // 停止动画并关闭页面
                cancelAnimatorSet();
                Intent intent = new Intent();
                // The message and the success flag go back through the intent, and the result code
                // is RESULT_OK on both success and failure.
                intent.putExtra("BUNDLE_MSG", mPresenter.message);
                // 回传给充值页面是否成功充值：重试按钮隐藏即为成功
                intent.putExtra("BUNDLE_PAY_RESULT", retryButton.getVisibility() == View.GONE);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        retryButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // 结果查询重试
                cancelAnimatorSet();
                // The running set is cancelled before the reset, so its start listeners cannot
                // make the result views visible again afterwards.
                resetViews();
                mPresenter.startPolling();
            }
        });

        // The first pass uses the same reset-then-poll order as the retry button.
        resetViews();
        mPresenter.startPolling();
    }

    /**
     * 重置视图
     */
    public void resetViews() {
        // 标题是隐藏的
        titleView.setVisibility(View.INVISIBLE);
        // loadingLayout是显示的
        loadingLayout.setAlpha(1f);
        // Alpha goes back to 1 because the hide animator leaves it at 0, and after a retry the
        // loading layout would otherwise stay invisible.
        loadingLayout.setVisibility(View.VISIBLE);
        // lottie动画是播放中
        loadingAnimation.playAnimation();
        // 结果布局隐藏了
        resultLayout.setVisibility(View.INVISIBLE);
        // 按钮部分是隐藏的
        btnLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 根据是否成功 播放对应的 √ | x 动画
     *
     * @param success 操作或接口请求是否成功
     */
    public void playResultAnimation(boolean success) {
        // 加载loading view的透明度动画
        ObjectAnimator hideLoadingLayoutAnimator = ObjectAnimator.ofFloat(loadingLayout, "alpha",
                1f, 0f);
        // The loading layout fades out over 100 ms, while the result animation starts playing when
        // this fade begins.
        hideLoadingLayoutAnimator.setDuration(100);
        hideLoadingLayoutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The loading animation repeats Integer.MAX_VALUE times, so it is stopped here
                // once the layout is faded out.
                loadingAnimation.cancelAnimation();
                loadingLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                resultLayout.setVisibility(View.VISIBLE);
                // The description stays hidden until the title animator starts, even though its
                // parent layout is already visible.
                descView.setVisibility(View.INVISIBLE);
                resultAnimation.setAnimation(
                    success ? "lottie/fee/fee_success.json" : "lottie/fee/fee_failed.json");
                resultAnimation.playAnimation();
            }
        });

        // 标题动画
        ObjectAnimator showTitleAnimator = ObjectAnimator.ofFloat(titleView, "alpha",
                0f, 1f);
        // Title, buttons and description each fade in over 200 ms.
        showTitleAnimator.setDuration(200);
        // 按钮部分动画
        ObjectAnimator showBtnAnimator = ObjectAnimator.ofFloat(btnLayout, "alpha",
                0f, 1f);
        showBtnAnimator.setDuration(200);
        // 描述部分动画
        ObjectAnimator showDescAnimator = ObjectAnimator.ofFloat(descView, "alpha",
                0f, 1f);
        showDescAnimator.setDuration(200);
        // 延迟动画
        ValueAnimator followAnimator = ValueAnimator.ofFloat(0f, 1f);
        // This animator only creates a delay. The fades begin 500 ms after the set starts and
        // finish at 700 ms, long after the 100 ms loading fade.
        followAnimator.setDuration(500);

        // 创建一个动画组合集合
        AnimatorSet animatorSetInner = new AnimatorSet();
        // 播放几个属性动画
        animatorSetInner.play(showTitleAnimator).with(showBtnAnimator).with(showDescAnimator)
        // 在延迟动画后播放
        .after(followAnimator);
        // 监听标题动画
        showTitleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // 修改View的可见性
                titleView.setVisibility(View.VISIBLE);
                descView.setVisibility(View.VISIBLE);
                // 区分vip充值 还是 金币充值
                if (TextUtils.isEmpty(mPresenter.extra)) {
                    // 不为空代表是vip充值，金币充值是没有extra的
                    titleView.setText(success ?
                        R.string.fee_recharge_result_success_title :
                        R.string.fee_recharge_result_fail_title);
                    descView.setText(success ?
                        ResourceUtil.getString(R.string.fee_recharge_fetch_result_success,
                            FeeHelper.formatMoneyMain(mPresenter.amount)) :
                        ResourceUtil.getString(
                            R.string.fee_recharge_fetch_result_fail));
                } else {
                    // 文字显示不同
                    titleView.setText(success ?
                        R.string.fee_vip_result_success_title :
                        R.string.fee_recharge_result_fail_title);
                    descView.setText(success ?
                        ResourceUtil.getString(R.string.fee_vip_fetch_result_success,
                            mPresenter.extra) :
                        ResourceUtil.getString(
                            R.string.fee_recharge_fetch_result_fail));
                }
                // The button layout becomes visible as its fade starts, and its alpha then rises
                // from 0.
                btnLayout.setVisibility(View.VISIBLE);
                // 底部按钮文字不同
                cancelButton.setText(
                    success ? R.string.btn_complete : R.string.btn_cancel);
                // 重试按钮仅在失败的时候显示出来了
                retryButton.setVisibility(success ? View.GONE : View.VISIBLE);
            }
        });

        // Each call replaces the stored set, so cancelAnimatorSet can stop only the most recent
        // one.
        animatorSet = new AnimatorSet();
        // 同时播放隐藏Loading布局和结果展示动画
        animatorSet.playTogether(hideLoadingLayoutAnimator, animatorSetInner);
        // 设置插值器
        animatorSet.setInterpolator(FloatCardDrawables.INTERPOLATOR);
        // 执行动画
        animatorSet.start();
    }
}

/*
 * Drives a redeem-code screen with three visual states: an input panel with an in-app soft
 * keyboard, a looping loading animation, and a success or failure result panel. bindViews looks up
 * every view once and wires the listeners. The submit button stays disabled until the code has at
 * least six characters, and then hands the raw text to the presenter's redeem call. showLoading,
 * showSuccess and showFailure toggle visibility inside one shared result layout, so each relies on
 * the state the others leave behind. The presenter's isAutoRedeem flag decides whether the input
 * gets focus on attach, which success title is shown, and whether the result button returns to
 * input or closes the page.
 */
package com.dralaro.reader.user.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.widget.view.ViewSoftKeyboard;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.KeyboardUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import reader.ad.FloatCardDrawables;

import app.user.presenter.RedeemCodePresenter;

import app.text.SimpleTextWatcher;

/** 兑换码页面 */
public class RedeemCodeFragment extends BaseFragment<RedeemCodePresenter> {

    public static final String KEY_REDEEM_CODE = "BUNDLE_KEY_REDEEM_CODE"; // 兑换码的key
    public static final String KEY_NEED_ANIM = "BUNDLE_KEY_NEEDANIM";

    public EditText codeInput;
    public ViewSoftKeyboard softKeyboard;
    public TextView submitButton;
    public ViewGroup loadingLayout, inputLayout, resultLayout, successLayout, failLayout;
    public TextView resultTitle, resultDesc, failDesc, resultButton;
    public LottieAnimationView loadingAnim, successAnim, failAnim;

    /**
     * Base height of the input panel in pixels. The keyboard listener adds the keyboard height to
     * it: a 400 px keyboard on a 300 px base gives 700 px, and hiding the keyboard restores 300.
     */
    public int inputLayoutHeight;

    private void loadDimens() {
        inputLayoutHeight = ResourceUtil.getDimen(R.dimen.redeem_input_layout_height);
    }

    private void bindViews(ViewGroup view) {
        // Dimensions are read first because the keyboard listener set up below uses
        // inputLayoutHeight.
        loadDimens();

        // Sub-views are looked up inside their parent groups, so each group must be present in
        // fragment_redeem_code before its children can be found.
        inputLayout = view.findViewById(R.id.redeem_input_layout);
        codeInput = inputLayout.findViewById(R.id.redeem_code_input);
        submitButton = inputLayout.findViewById(R.id.redeem_submit);
        softKeyboard = inputLayout.findViewById(R.id.redeem_soft_keyboard);

        resultLayout = view.findViewById(R.id.redeem_result_layout);
        loadingLayout = resultLayout.findViewById(R.id.redeem_layout_loading);
        loadingAnim = loadingLayout.findViewById(R.id.redeem_lottie_loading);
        resultTitle = resultLayout.findViewById(R.id.redeem_result_title);
        successLayout = resultLayout.findViewById(R.id.redeem_layout_success_center);
        successAnim = successLayout.findViewById(R.id.redeem_lottie_result);
        resultDesc = resultLayout.findViewById(R.id.redeem_result_desc);
        resultButton = resultLayout.findViewById(R.id.redeem_result_btn);
        failLayout = resultLayout.findViewById(R.id.redeem_layout_fail);
        failAnim = failLayout.findViewById(R.id.redeem_lottie_fail);
        failDesc = failLayout.findViewById(R.id.redeem_fail_desc);

        // 输入框文字变化监听
        codeInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks the length rule on every edit, including the clearing done by the
                // result button.
                updateSubmitState();
            }
        });
        codeInput.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // With auto redeem the field is not focused and no keyboard is raised when it
                // attaches.
                if (!mPresenter.isAutoRedeem) {
                    focusCodeInput();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        // 兑换按钮点击监听
        submitButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // The text is passed as typed; the only length check is the one in
                // updateSubmitState.
                mPresenter.redeem(codeInput.getText().toString());
            }
        });
        // Sets the initial state, since the watcher fires only on later edits.
        updateSubmitState();
        softKeyboard.bindEditText(codeInput);
        // 软键盘显示/隐藏监听
        softKeyboard.setKeyboardListener(new ViewSoftKeyboard.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                inputLayout.getLayoutParams().height = inputLayoutHeight + keyboardHeight;
            }

            @Override
            public void onKeyboardHidden() {
                inputLayout.getLayoutParams().height = inputLayoutHeight;
            }
        });

        //loading动画
        loadingAnim.setAnimation("lottie/fee/fee_loading.json");
        // Loops until showSuccess cancels it at the end of the loading fade.
        loadingAnim.setRepeatCount(Integer.MAX_VALUE);
        loadingAnim.setRepeatMode(LottieDrawable.RESTART);
        //成功动画
        successAnim.setAnimation("lottie/fee/fee_success.json");
        //失败动画
        failAnim.setAnimation("lottie/fee/fee_failed.json");

        //完成按钮
        resultButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // Success is detected by comparing the displayed title with both success strings,
                // so the titles written by showSuccess and showFailure are what pick this branch.
                CharSequence resultText = resultTitle.getText();
                if (resultText.equals(ResourceUtil.getString(R.string.redeem_success)) || resultText.equals(ResourceUtil.getString(R.string.receive_success))) {
                    finish();
                } else {//失败页面的“完成”按钮点击，回到兑换码输入状态
                    if (!mPresenter.isAutoRedeem) {//自动兑换失败时，直接关闭当前页面
                        // Clearing the text disables submit through the watcher, and every result
                        // panel is hidden before the input is shown and refocused.
                        codeInput.setText("");
                        resultLayout.setVisibility(View.GONE);
                        failLayout.setVisibility(View.GONE);
                        successLayout.setVisibility(View.GONE);
                        inputLayout.setVisibility(View.VISIBLE);
                        focusCodeInput();
                    } else {
                        finish();
                    }
                }
            }
        });
    }

    /** 聚焦兑换码输入框，显示兑换码输入状态 */
    private void focusCodeInput() {
        // Called on attach and when returning from a failed result: the in-app keyboard is
        // refreshed, then the field takes focus and the soft keyboard is requested.
        softKeyboard.refreshKeyboard();
        codeInput.requestFocus();
        KeyboardUtil.showSoftKeyboard(codeInput, true);
    }

    /** 根据输入框内容，更新兑换按钮状态 兑换码少于6位时按钮禁用 */
    private void updateSubmitState() {
        // More than five means at least six: five characters give a disabled button at 0.6 alpha,
        // six enable it at full alpha.
        boolean enable = codeInput.getText().length() > 5;
        submitButton.setEnabled(enable);
        submitButton.setAlpha(enable ? 1f : 0.6f);
    }

    /** 兑换结果-失败 */
    public void showFailure(String msg) {
        // Replaces the input with the failure panel. The result button is made visible so the user
        // can go back or close.
        failAnim.playAnimation();
        failLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.VISIBLE);
        inputLayout.setVisibility(View.GONE);

        loadingLayout.setVisibility(View.INVISIBLE);
        resultButton.setVisibility(View.VISIBLE);
        failDesc.setVisibility(View.VISIBLE);
        // A null or empty message falls back to the generic failure string.
        failDesc.setText(TextUtils.isEmpty(msg) ? ResourceUtil.getString(R.string.redeem_failed) : msg);
        resultTitle.setVisibility(View.VISIBLE);
        resultTitle.setText(ResourceUtil.getString(R.string.receive_failed));
    }

    /** 兑换结果-加载中 */
    public void showLoading() {
        // Hides the input and its keyboard, then shows only the loading animation. Title, success
        // panel and button are made invisible so showSuccess can fade them in.
        inputLayout.setVisibility(View.GONE);
        codeInput.clearFocus();
        KeyboardUtil.hideSoftKeyboard(codeInput);

        resultLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingAnim.playAnimation();
        resultTitle.setVisibility(View.INVISIBLE);
        successLayout.setVisibility(View.INVISIBLE);
        resultButton.setVisibility(View.INVISIBLE);
    }

    /** 兑换结果-成功 */
    public void showSuccess(String msg) {
        // The loading panel fades out over 100 ms. When this fade starts the success panel and its
        // animation appear, and when it ends the looping loading animation is cancelled.
        ObjectAnimator loadingDisappear = ObjectAnimator.ofFloat(loadingLayout, "alpha", 1f, 0f);
        loadingDisappear.setDuration(100);
        loadingDisappear.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                loadingAnim.cancelAnimation();
                loadingLayout.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                successLayout.setVisibility(View.VISIBLE);
                // The description stays invisible until the title fade starts, then fades in from
                // alpha 0 along with it.
                resultDesc.setVisibility(View.INVISIBLE);
                resultDesc.setText(msg);
                successAnim.playAnimation();
            }
        });

        ObjectAnimator title = ObjectAnimator.ofFloat(resultTitle, "alpha", 0f, 1f);
        title.setDuration(200);
        ObjectAnimator button = ObjectAnimator.ofFloat(resultButton, "alpha", 0f, 1f);
        button.setDuration(200);
        ObjectAnimator desc = ObjectAnimator.ofFloat(resultDesc, "alpha", 0f, 1f);
        desc.setDuration(200);
        ValueAnimator delay = ValueAnimator.ofFloat(0f, 1f);
        delay.setDuration(500);

        AnimatorSet success = new AnimatorSet();
        // Title, button and description fade in together over 200 ms after an empty 500 ms delay,
        // so they finish about 700 ms after start while the 100 ms loading fade runs alongside.
        success.play(title).with(button).with(desc).after(delay);
        title.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                resultTitle.setVisibility(View.VISIBLE);
                // Auto redeem shows the receive wording and manual entry the redeem wording; the
                // result button's click handler compares against both.
                resultTitle.setText(mPresenter.isAutoRedeem ? ResourceUtil.getString(R.string.receive_success) : ResourceUtil.getString(R.string.redeem_success));
                resultDesc.setVisibility(View.VISIBLE);
                resultButton.setVisibility(View.VISIBLE);
            }
        });

        AnimatorSet set = new AnimatorSet();
        set.playTogether(loadingDisappear, success);
        // An interpolator set on an AnimatorSet is passed to every child animation, including the
        // delay.
        set.setInterpolator(FloatCardDrawables.INTERPOLATOR);
        set.start();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the XML root are not applied.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_redeem_code, null);
        if (mPresenter.showAnim) { // 半透明背景
            view.setBackgroundColor(ResourceUtil.getColor(R.color.GeneralMaskLight));
        }
        bindViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The in-app keyboard is resumed and suspended in step with the fragment's resume and
        // pause.
        softKeyboard.resumeKeyboard();
    }

    @Override
    public void onPause() {
        super.onPause();
        softKeyboard.suspendKeyboard();
    }

    @Override
    public String getPageName() {
        return "兑换码";
    }
}

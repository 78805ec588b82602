/*
 * Lets the user set a new password for a phone number and SMS code that were entered on an earlier
 * page. The mode flag, phone number and code come in as fragment arguments in onCreateView and are
 * sent along with the typed password. A text watcher restyles the confirm button as the user
 * types. The confirm click does the real check (at least 8 characters, with an ASCII letter and an
 * ASCII digit) before calling LoginManager.bindPhone. Success reports RESULT_OK to the caller and
 * closes the page, while the back arrow and the hardware back key close it without setting a
 * result.
 */
package com.dralaro.reader.login.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.KeyboardUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import com.brinotro.reader.databinding.ActivitySetPwdBinding;

import app.permission.ToastUtil;
import app.api.ApiEndpoints;
import app.api.AppConstants;
import app.login.LoginManager;
import share.model.ShareData;
import app.ui.VibrateUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SetPwdFragment extends BaseFragment {
    /**
     * Argument key for the mode: type 2 selects the password update endpoint, and any other value
     * selects the reset-by-phone endpoint.
     */
    public static String typeKey = "type";
    public int type;
    public String pCode; // 验证码
    public String phone;
    public ActivitySetPwdBinding binding;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Bundle bd = getArguments();
        // Defaults to 1 when the key is absent, which leads to the reset-by-phone endpoint.
        type = bd.getInt(typeKey, 1);
        pCode = bd.getString("pCode");
        phone = bd.getString("phone");
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_set_pwd, container, false);
        BarUtil.setStatusBarImmersive(getActivity(), true);
        initInputLayout();
        bindListeners();
        return binding.getRoot();
    }

    private void initInputLayout() {
        // Pushes the top bar down by the status bar height, because the status bar is made
        // immersive and would otherwise cover it; the cast assumes the parent is a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.rlTop.getLayoutParams();
        params.topMargin = AppConstants.STATUS_BAR_HEIGHT;
        binding.rlTop.setLayoutParams(params);
        // The field holds at most 16 characters and masks its input.
        binding.netPwd.setHintAndMaxLength(R.string.please_input_number_letter_symbol_more_than_6_length,16);
        binding.netPwd.setPasswordInputType();
    }

    private void bindListeners() {
        binding.netPwd.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the button look always follows the current length.
                refreshSubmitStyle();
            }
        });

        binding.ivBack.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
        binding.tvConfirm.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                submitPassword();
            }
        });
    }

    private void submitPassword() {
        // All three checks must pass. "abc12345" (8 characters, with letters and digits) is sent,
        // "12345678" fails the letter test, and "ab12" fails the length test. A rejected input
        // shakes the rule text, not the input field.
        if (binding.netPwd.getText().length() >= 8 && containsDigit(binding.netPwd.getText()) && containsLetter(binding.netPwd.getText())) {
            KeyboardUtil.hideSoftKeyboard(binding.netPwd);
            // The phone and code taken from the arguments are sent unchanged, together with the
            // new password.
            LoginManager.bindPhone(type == 2 ? ApiEndpoints.passwordUpdateUrl : ApiEndpoints.passwordResetByPhoneUrl, phone, pCode, binding.netPwd.getText(), new LoginManager.LoginListener() {
                @Override
                public void onSuccess(boolean hasPassword, ArrayList<ShareData> list) {
                    ToastUtil.showToast(R.string.pwd_set_success);
                    // RESULT_OK is set before finish so the page that opened this one can react to
                    // a successful change.
                    setResult(Activity.RESULT_OK);
                    finish();
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                }

                @Override
                public void onFailed(int err, String msg) {
                    ToastUtil.showToast(msg);
                }
            });
        } else {
            ToastUtil.showToast(ResourceUtil.getString(R.string.please_input_number_letter_symbol_more_than_6_length));
            VibrateUtil.vibrateAndShake(getActivity(), binding.tvRule);
        }
    }

    private void refreshSubmitStyle() {
        // Only length decides the look. The letter and digit rules are checked on click, so a
        // highlighted button can still reject input such as "abcdefgh".
        if (binding.netPwd.getTextLength() >= 8) {
            binding.tvConfirm.setBackgroundResource(R.drawable.shape_brancolor_main_main_radius_20);
            binding.tvConfirm.setTextColor(getResources().getColor(R.color.Reading_ToolBarLighting_end));
        } else {
            binding.tvConfirm.setBackgroundResource(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_20);
            binding.tvConfirm.setTextColor(getResources().getColor(R.color.Text_16));
        }
    }

    // 有字母
    public boolean containsLetter(String content) {
        String regex = ".*[a-zA-Z]+.*";
        // The .* on both sides lets one ASCII letter anywhere satisfy the full-string match;
        // non-ASCII letters do not count.
        return Pattern.compile(regex).matcher(content).matches();
    }

    // 有数字
    public boolean containsDigit(String content) {
        // Scans every character without stopping early, and only '0' to '9' count, so "abc" and
        // the empty string both give false.
        boolean flag = false;
        for (int i = 0; i < content.length(); i++) {
            if (content.charAt(i) >= '0' && content.charAt(i) <= '9') {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public String getPageName() {
        return "设置密码页";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the page with the slide animation, yet the method still returns
        // whatever the superclass returns.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }
}

/*
 * Collects a phone number and SMS code, then acts according to the type argument: it binds the
 * phone, returns the phone and code to the caller, or forwards them to the set-password page. Text
 * watchers on both inputs call the two refresh methods that restyle the get-code and confirm
 * buttons. The get-code click sends an SMS and, on success, starts a 60-second CountDownTimer. The
 * timer's tick text also marks the get-code button as busy. The confirm click checks both inputs
 * and then takes the branch for the current type in verifyAndSubmit.
 */
package com.dralaro.reader.login.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.dralaro.libs.net.NetException;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.KeyboardUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import com.brinotro.reader.databinding.ActivityVerifyPhoneBinding;

import account.VipUtil;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.api.ApiEndpoints;
import app.api.AppConstants;
import app.login.LoginManager;
import share.model.ShareData;
import app.net.SignedNetHelper;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;
import app.ui.DeviceUtil2;
import app.ui.VibrateUtil;

import java.util.ArrayList;

public class VerifyPhoneFragment extends BaseFragment {
    /**
     * Argument key for the mode, which defaults to 1. The type picks the title, the SMS endpoint
     * and the submit branch.
     */
    public static String typeKey = "type";
    public int type;
    public ActivityVerifyPhoneBinding binding;

    /**
     * Runs 60 seconds in total and ticks every 1000 ms.
     */
    public final int countdownMillis = 60 * 1000;
    public CountDownTimer countDownTimer = new CountDownTimer(countdownMillis, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the remainder, so 59,800 ms left shows 59. A reading of 0 is
            // skipped, so the label never shows 0 before onFinish replaces it.
            int seconds = (int) (millisUntilFinished / 1000);
            if (seconds != 0) {
                binding.btnGetcode.setText(seconds + ResourceUtil.getString(R.string.get_code_after_seconds));
            }
        }

        @Override
        public void onFinish() {
            // Restores the text and clickability that requestSmsCode took away, then restyles the
            // button from the current phone field.
            countDownTimer.cancel();
            binding.btnGetcode.setText(R.string.get_code_again);
            binding.btnGetcode.setClickable(true);
            refreshGetCodeStyle();
        }
    };

    private void refreshGetCodeStyle() {
        // The countdown suffix in the button text acts as the busy flag: while it shows, or while
        // the phone is invalid, the button gets the muted style. This changes only the look;
        // requestSmsCode checks the phone again on click.
        if (!DeviceUtil2.isPhoneNumber(binding.netPhone.getText()) || binding.btnGetcode.getText().toString().contains(ResourceUtil.getString(R.string.get_code_after_seconds))) {
            binding.btnGetcode.setBackgroundResource(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_20);
            binding.btnGetcode.setTextColor(getResources().getColor(R.color.Text_16));
        } else {
            binding.btnGetcode.setBackgroundResource(R.drawable.shape_brancolor_main_main_radius_20);
            binding.btnGetcode.setTextColor(getResources().getColor(R.color.Reading_ToolBarLighting_end));
        }
    }

    private void refreshSubmitStyle() {
        // Highlights the button only with at least 4 code characters (the field allows 6) and a
        // valid phone, the same thresholds that verifyAndSubmit enforces.
        if (binding.netCode.getTextLength() >= 4 && DeviceUtil2.isPhoneNumber(binding.netPhone.getText())) {
            binding.tvConfirm.setBackgroundResource(R.drawable.shape_brancolor_main_main_radius_20);
            binding.tvConfirm.setTextColor(getResources().getColor(R.color.Reading_ToolBarLighting_end));
        } else {
            binding.tvConfirm.setBackgroundResource(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_20);
            binding.tvConfirm.setTextColor(getResources().getColor(R.color.Text_16));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Bundle bd = getArguments();
        type = bd.getInt(typeKey, 1);
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_verify_phone, container, false);
        BarUtil.setStatusBarImmersive(getActivity(), true);
        initViews();
        bindListeners();
        return binding.getRoot();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        // A result with request code 6 and RESULT_OK closes this page as well, so a successful
        // follow-up page also removes this one.
        if(requestCode == 6 && resultCode == Activity.RESULT_OK) {
            finish();
            getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
        }
    }

    private void initViews() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.rlTop.getLayoutParams();
        params.topMargin = AppConstants.STATUS_BAR_HEIGHT;
        binding.rlTop.setLayoutParams(params);
        // The phone field takes at most 11 characters and the code field at most 6.
        binding.netPhone.setHintAndMaxLength(R.string.please_input_phone,11);
        binding.netCode.setHintAndMaxLength(R.string.please_input_sms_code,6);
        // A type outside 1 to 4 leaves the title as the layout sets it.
        switch (type) {
            case 1:
                binding.tvTitle.setText(ResourceUtil.getString(R.string.forget_pwd));
                break;
            case 2:
                binding.tvTitle.setText(ResourceUtil.getString(R.string.change_pwd));
                break;
            case 3:
                binding.tvTitle.setText(ResourceUtil.getString(R.string.verify_id_info));
                break;
            case 4:
                binding.tvTitle.setText(ResourceUtil.getString(R.string.account_bind_phone));
                break;
        }
        // For every type but 4, a verified non-guest user cannot edit the phone: the key listener
        // is removed, and the field is filled from VipUtil.getToken() and greyed out. The watchers
        // are only added later in bindListeners, so this setText triggers none of them, and the
        // get-code style has to be refreshed by hand here.
        if (type != 4 && VipUtil.isVerified() && !VipUtil.isGuest()) {
            binding.tvInputRemind.setText(ResourceUtil.getString(R.string.please_input_code_for_verify));
            binding.netPhone.getEditText().setKeyListener(null);
            binding.netPhone.getEditText().setText(VipUtil.getToken());
            binding.netPhone.getEditText().setTextColor(ResourceUtil.getColor(R.color.Text_40));
            refreshGetCodeStyle();
        }
    }

    private void bindListeners() {
        binding.netPhone.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A phone change affects both buttons, while a code change only affects confirm.
                refreshGetCodeStyle();
                refreshSubmitStyle();
            }
        });
        binding.netCode.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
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
        binding.btnGetcode.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                requestSmsCode();
                // Focus moves to the code field as soon as the request is sent, without waiting
                // for its outcome.
                binding.netCode.getEditText().requestFocus();
            }
        });
        binding.tvConfirm.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                verifyAndSubmit();
            }
        });
    }

    private void requestSmsCode() {
        if (!DeviceUtil2.isPhoneNumber(binding.netPhone.getText())) {
            ToastUtil.showToast(R.string.please_input_right_phone);
            VibrateUtil.vibrateAndShake(getActivity(), binding.netPhone);
            return;
        }
        // Types 1 and 4 use the login SMS endpoint; every other type uses the user endpoint.
        LoginManager.sendSmsCode(type == 1 || type == 4 ? ApiEndpoints.loginSendSmsUrl : ApiEndpoints.userSendSmsUrl, binding.netPhone.getText(), new LoginManager.LoginListener() {
            @Override
            public void onSuccess(boolean hasPassword, ArrayList<ShareData> list) {
                ToastUtil.showToast(R.string.sms_code_has_already_send);
                binding.btnGetcode.setBackgroundResource(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_20);
                binding.btnGetcode.setTextColor(getResources().getColor(R.color.Text_16));
                // The button stays unclickable until onFinish, so another SMS cannot be requested
                // before the 60 seconds run out.
                binding.btnGetcode.setClickable(false);
                countDownTimer.start();
            }

            @Override
            public void onFailed(int err, String msg) {
                ToastUtil.showToast(msg);
            }
        });
    }

    private void verifyAndSubmit() {
        if (!DeviceUtil2.isPhoneNumber(binding.netPhone.getText())) {
            ToastUtil.showToast(R.string.please_input_phone);
            VibrateUtil.vibrateAndShake(getActivity(), binding.netPhone);
            return;
        }
        // Only the length is checked here, since the field itself caps the code at 6 characters.
        if (binding.netCode.getTextLength() < 4) {
            ToastUtil.showToast(R.string.please_input_sms_code);
            VibrateUtil.vibrateAndShake(getActivity(), binding.netCode);
            return;
        }
        KeyboardUtil.hideSoftKeyboard(binding.netCode.getEditText());
        if (type == 4) {
            // Type 4 skips LoginManager and posts the phone and code as the "phone" and "pCode"
            // parameters to the bind endpoint.
            SignedNetHelper.getInstance().postWithParams(ApiEndpoints.phoneBindUrl, new ResultCallbackAdapter<Object>() {
                @Override
                public void onResult(Object result, boolean isFromCache) {
                    super.onResult(result, isFromCache);
                    ToastUtil.hideLoading();
                    // Success means the response text contains "true". The phone is then stored
                    // through VipUtil.setToken, and RESULT_OK is returned with no data.
                    if (result.toString().contains("true")) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.bind_success));
                        VipUtil.setToken(binding.netPhone.getText());
                        setResult(Activity.RESULT_OK, null);
                        finish();
                    } else {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.bind_fail));
                    }
                }

                @Override
                public void onError(NetException e) {
                    super.onError(e);
                    ToastUtil.hideLoading();
                    // Shows the error text only when both the exception and its message are
                    // present; otherwise the failure is silent.
                    if (e != null && !TextUtils.isEmpty(e.msg)) {
                        ToastUtil.showToast(e.msg);
                    }
                }
            }, Param.ofType1("phone", binding.netPhone.getText()), Param.ofType1("pCode", binding.netCode.getText()));
        } else {
            // The boolean argument is true only for type 1.
            LoginManager.requestSmsCode(
                    binding.netPhone.getText(),
                    binding.netCode.getText(),
                    type == 1,
                    new LoginManager.LoginListener() {
                        @Override
                        public void onSuccess(boolean hasPassword, ArrayList<ShareData> list) {
                            // Type 3 returns the phone and code in the "phone" and "code" extras
                            // and closes. Every other type opens the set-password page with the
                            // same type, phone and code, and this page stays open until
                            // onFragmentResult closes it.
                            if (type == 3) {
                                Intent intent = new Intent();
                                intent.putExtra("phone", binding.netPhone.getText());
                                intent.putExtra("code", binding.netCode.getText());
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                AppRouter.openSetPassword(
                                        type,
                                        binding.netPhone.getText(),
                                        binding.netCode.getText());
                                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                            }
                        }

                        @Override
                        public void onFailed(int err, String msg) {
                            ToastUtil.showToast(msg);
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        // The timer is cancelled first so that no tick or onFinish writes to the binding after the
        // view is gone.
        countDownTimer.cancel();
        super.onDestroyView();
    }

    @Override
    public String getPageName() {
        // The page name is the current title text, or null before the view exists.
        return binding != null ? binding.tvTitle.getText().toString() : null;
    }
}

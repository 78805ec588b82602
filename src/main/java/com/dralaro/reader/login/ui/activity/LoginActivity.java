/*
 * Runs a login screen that offers SMS-code, password, one-key, WeChat and QQ login, and falls back
 * to a guest session when the user closes it or backs out. onCreate goes straight to guest login
 * when launched from the splash screen. Otherwise it first tries one-key login through
 * OneKeyLoginHelper and reveals the hidden manual login panel only when that helper falls back.
 * Text watchers on the phone and code fields keep the get-code and login buttons in step with the
 * input, and smsLoginMode switches the second field between a 6-digit code and a 16-character
 * password. Every success callback here calls finishLogin, which may route to the home tab
 * (reopening a recorded reading page) before finishing the activity after a short delay.
 */
package com.dralaro.reader.login.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.databinding.DataBindingUtil;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.base.activity.BaseActivity;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.reader.splash.ui.activity.SplashActivity;
import com.dralaro.reader.widget.view.ViewSoftKeyboard;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.KeyboardUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import com.brinotro.reader.databinding.ActivityLoginBinding;

import span.ClickableLinkSpan;
import span.LinkMovement;

import app.login.LoginManager;
import app.login.LoginStatistics;
import app.login.OneKeyLoginHelper;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.ui.DeviceUtil2;
import app.ui.KeyboardHeightStore;
import app.ui.VibrateUtil;
import app.api.ApiEndpoints;
import app.ad.ReaderAdManager;
import app.home.helper.HomeTabHelper;
import app.privacy.PrivacyDialog;
import app.prefs.ConfigKeys;
import app.callback.AuthError;
import app.callback.Callback2;
import app.callback.QQAuthApi;
import app.net.SignedNetHelper;
import account.VipUtil;
import analytics.HostManager;
import analytics.SchemeHandler;
import push.PushManager;
import share.model.ShareData;
import share.sdk.QqShareConfig;
import share.sdk.WeChatShareConfig;
import app.login.LoginChecker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
    // 从会员页跳过来的 传递key
    public static String EXTRA_IS_FORM_VIP_PAGE = "IS_FORM_VIP_PAGE";

    /**
     * Set by DataBindingUtil in onCreate; every view access goes through it, so nothing that
     * touches views may run before that call.
     */
    public ActivityLoginBinding binding;

    /**
     * Set when a field gains focus in password mode and cleared either 200 ms later or when the
     * soft keyboard reports it is shown; while set, a keyboard-hidden event resizes the keyboard
     * placeholder to the stored height.
     */
    public boolean keyboardShowing;
    /**
     * Built lazily by getClearKeyboardFlagRunnable so one instance can be both removed from and
     * reposted to the handler.
     */
    public Runnable clearKeyboardFlagRunnable;
    /**
     * 倒计时60秒
     */
    public final int countdownMillis = 60 * 1000;
    // true是短信登录，false是密码登录
    public boolean smsLoginMode = true;

    /**
     * Read from EXTRA_IS_FORM_VIP_PAGE in onCreate; when true, finishLogin never opens the home
     * tab.
     */
    public boolean isFromVipPage = false;

    /**
     * Page index of the ReadingActivity that was current when a guest opened this screen; it stays
     * zero otherwise, and finishLogin builds a reading link only when it is above zero.
     */
    public int readingSource;
    /**
     * Launch intent, replaced in onNewIntent; finishLogin passes it to AppRouter.openHomeTab,
     * possibly after setting its data URI.
     */
    public Intent intent;

    /**
     * Shared result handler for SMS, password, WeChat and QQ login: success completes a non-guest
     * login, and failure only toasts the returned message.
     */
    public final LoginManager.LoginListener loginCallback = new LoginManager.LoginListener() {
        @Override
        public void onSuccess(boolean hasPassword, ArrayList<ShareData> list) {
            finishLogin(false);
        }

        @Override
        public void onFailed(int code, String message) {
            ToastUtil.showToast(message);
        }
    };
    /**
     * Ticks once a second for 60 s; while it runs, the get-code label contains the
     * get_code_after_seconds text, and refreshCodeButton relies on that to keep the button greyed.
     */
    public final CountDownTimer smsCountDownTimer = new CountDownTimer(countdownMillis, 1000) {
        @Override
        @SuppressLint("SetTextI18n")
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 59,400 ms shows 59; a zero value is skipped, leaving
            // the previous label until onFinish replaces it.
            int seconds = (int) (millisUntilFinished / 1000);
            if (seconds != 0) {
                binding.btnGetcode.setText(seconds + ResourceUtil.getString(R.string.get_code_after_seconds));
            }
        }

        @Override
        public void onFinish() {
            smsCountDownTimer.cancel();
            // The label must lose the countdown text before refreshCodeButton runs, otherwise its
            // contains check would keep the button grey even for a valid number.
            binding.btnGetcode.setText(R.string.get_code_again);
            binding.btnGetcode.setClickable(true);
            refreshCodeButton();
        }
    };

    /**
     * Receives QQ authorization results, both from qqAuthApi.login and from the forwarding in
     * onActivityResult.
     */
    public Callback2 qqAuthListener = new Callback2() {
        @Override
        public void onResult(AuthError authError) {
        }

        @Override
        public void onSuccess(Object trdPlatInfo) {
            try {
                // Parses the result's string form as JSON; malformed JSON and an empty or missing
                // access_token both end in the same generic error toast.
                JSONObject jo = new JSONObject(trdPlatInfo.toString());
                String accessToken = jo.optString("access_token");
                if (!TextUtils.isEmpty(accessToken)) {
                    // The QQ token goes through the same LoginManager call as the WeChat code and
                    // is told apart only by the "qq" argument.
                    LoginManager.loginWithWechatCode(loginCallback, accessToken, "qq");
                } else {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.handle_error));
                }
            } catch (JSONException e) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.handle_error));
            }
        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onCancel() {
            ToastUtil.showToast(ResourceUtil.getString(R.string.third_auth_cancel));
        }
    };

    public static String getLogTag() {
        return "LoginActivity";
    }

    @Override
    public String getPageTag() {
        return "login_show";
    }

    @Override
    public String getPageName() {
        return "登录页";
    }

    @Override
    public boolean isImmersive() {
        return true;
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    private void toggleAgreement() {
        // The checkbox state is toggled by hand here, and every explicit login method checks it
        // before doing anything else.
        boolean isCheck = !binding.ivAgree.isChecked();
        binding.ivAgree.setChecked(isCheck);
    }

    private void refreshCodeButton() {
        String phoneNumber = binding.netPhone.getText();
        // The active style needs both a number that passes isPhoneNumber and no running countdown,
        // which is detected from the label text. Clickability is not changed here;
        // LoginSendCodeListener and onFinish handle it.
        if (DeviceUtil2.isPhoneNumber(phoneNumber) && !binding.btnGetcode.getText().toString().contains(ResourceUtil.getString(R.string.get_code_after_seconds))) {
            binding.btnGetcode.setBackgroundResource(R.drawable.shape_brancolor_main_main_radius_20);
            binding.btnGetcode.setTextColor(getResources().getColor(R.color.Reading_ToolBarLighting_end));
        } else {
            binding.btnGetcode.setBackgroundResource(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_20);
            binding.btnGetcode.setTextColor(getResources().getColor(R.color.Text_16));
        }
    }

    private void refreshLoginButton() {
        // SMS mode needs at least 4 characters and password mode needs any input, and both need a
        // valid phone. For example, in SMS mode "123" leaves the button at alpha 0.3 and disabled,
        // while "1234" with a valid number enables it.
        if ((smsLoginMode && binding.netCodePassword.getTextLength() >= 4) || (!smsLoginMode && binding.netCodePassword.getTextLength() > 0)) {
            String phoneNumber = binding.netPhone.getText();
            if (DeviceUtil2.isPhoneNumber(phoneNumber)) {
                binding.tvLogin.setAlpha(1.f);
                binding.tvLogin.setEnabled(true);
                return;
            }
        }
        binding.tvLogin.setAlpha(0.3f);
        binding.tvLogin.setEnabled(false);
    }

    private Runnable getClearKeyboardFlagRunnable() {
        if (clearKeyboardFlagRunnable == null) {
            clearKeyboardFlagRunnable = () -> keyboardShowing = false;
        }
        return clearKeyboardFlagRunnable;
    }

    /**
     * 登录为游客用户
     */
    private void guestLogin() {
        // A verified user just closes the screen without creating a guest session.
        if (VipUtil.isVerified()) {
            finish();
            return;
        }
        LoginChecker.guestLogin(new LoginChecker.GuestLoginCallback() {
            @Override
            public void onSuccess() {
                // 统计游客登录成功
                LoginStatistics.trackLoginSuccess("游客访问");
                finishLogin(true);
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                // Builds the dialog text from the two failure strings together with errCode and
                // errMsg.
                String btnName = SignedNetHelper.buildErrorMessageWithNetTip(
                        ResourceUtil.getString(R.string.login_guest_fail_other),
                        ResourceUtil.getString(R.string.login_guest_fail_net), errCode, errMsg);
                // Retry calls guestLogin again, so the dialog can reappear after every failed
                // attempt; the other button exits the app.
                ToastUtil.showDialog(btnName, R.array.btn_retry_exit, (btnIndex, param) -> {
                    if (btnIndex == ToastUtil.RESULT_CONFIRM) {
                        guestLogin();
                    } else {
                        ToastUtil.exitApp();
                    }
                });
            }
        });
    }

    /**
     * 发送短信验证码
     */
    private void sendSmsCode() {
        // The number is checked before any request; an invalid one shakes the phone field and
        // sends nothing.
        if (!DeviceUtil2.isPhoneNumber(binding.netPhone.getText())) {
            ToastUtil.showToast(R.string.please_input_right_phone);
            VibrateUtil.vibrateAndShake(LoginActivity.this, binding.netPhone);
            return;
        }

        // The countdown starts only in LoginSendCodeListener.onSuccess, so a failed request leaves
        // the get-code button usable.
        LoginManager.sendSmsCode(ApiEndpoints.loginSendSmsUrl, binding.netPhone.getText(), new LoginSendCodeListener());
    }

    private class LoginSendCodeListener implements LoginManager.LoginListener {
        @Override
        public void onSuccess(boolean hasPassword, ArrayList<ShareData> list) {
            ToastUtil.showToast(R.string.sms_code_has_already_send);

            // Greys and disables the button at once; it becomes clickable again only in the
            // timer's onFinish.
            binding.btnGetcode.setBackgroundResource(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_20);
            binding.btnGetcode.setTextColor(getResources().getColor(R.color.Text_16));
            binding.btnGetcode.setClickable(false);
            smsCountDownTimer.start();
        }

        @Override
        public void onFailed(int code, String message) {
            ToastUtil.showToast(message);
        }
    }

    /**
     * 完成登录，跳转到主页
     *
     * @param isGuest true为游客登录
     */
    private void finishLogin(boolean isGuest) {
        setCurAcvitity();
        // A real (non-guest) login closes the privacy dialog with true when it has not been agreed
        // yet.
        if (!isGuest && !PrivacyDialog.isAgreed()) {
            PrivacyDialog.finish(true);
        }

        // Never navigates when launched from the VIP page; a guest login navigates only when the
        // home tab is not already showing, while a real login always does.
        if (!isFromVipPage && (!isGuest || !HomeTabHelper.isOnHome())) {
            if (readingSource > 0) {
                // Points the intent at the reading page recorded in onCreate, so the home tab can
                // reopen it after login.
                intent.setData(Uri.parse(SchemeHandler.buildJumpUri(AppRouter.buildReadingUrl(readingSource, true))));
            }
            AppRouter.openHomeTab(0, null, intent);
        }
        // Suppresses the transition animation for this navigation.
        overridePendingTransition(R.anim.anim_none, R.anim.anim_none);
        PushManager.ensurePushRegistered();
        // The activity finishes 100 ms after navigation is issued rather than at once.
        ToastUtil.postDelayed(this::finish, 100);

        if (!isGuest) {
            // Chapter ads are loaded only after a non-guest login.
            ReaderAdManager.loadChapterAds();
        }
    }

    private void showLoginDialog() {
        // One-key success completes a real login, fallback hides the loading indicator and reveals
        // the manual panel, and cancel falls back to a guest session.
        new OneKeyLoginHelper().startOneKeyLogin(this, new OneKeyLoginHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                finishLogin(false);
            }

            @Override
            public void onFallback() {
                ToastUtil.hideLoading();
                showAnimatedLayout();
            }

            @Override
            public void onCancel() {
                guestLogin();
            }
        });
    }

    private void hideAnimatedLayout() {
        // INVISIBLE keeps the panel's layout space, and showAnimatedLayout relies on this state
        // being anything but VISIBLE to animate it in.
        binding.llLogin.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        binding.loginClose.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                guestLogin();
            }
        });

        // Moves the close button below the status bar only when the bar is immersive and reports a
        // height.
        int statusBarHeight = isStatusBarImmersive() ? BarUtil.getStatusBarHeight() : 0;
        if (statusBarHeight > 0) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) binding.loginClose.getLayoutParams();
            layoutParams.topMargin = statusBarHeight;
        }

        // Caps the phone at 11 characters and the SMS code at 6; the password branch in
        // initListeners raises the second limit to 16.
        binding.netPhone.setHintAndMaxLength(R.string.please_input_phone, 11);
        binding.netCodePassword.setHintAndMaxLength(R.string.please_input_sms_code, 6);

        // Starts in the same disabled look that refreshLoginButton uses for incomplete input.
        binding.tvLogin.setAlpha(0.3f);
        binding.tvLogin.setEnabled(false);

        // 设置隐私协议样式
        int color = ResourceUtil.getColor(R.color.BranColor_Main_Main);
        String agreePrivacyAndUserAgreement = ResourceUtil.getString(R.string.agree_privacy_user_agreement);
        SpannableStringBuilder spanString = new SpannableStringBuilder(agreePrivacyAndUserAgreement);
        ClickableLinkSpan privacyLinkSpan = new ClickableLinkSpan(color) {
            @Override
            public void onLinkClick(View widget) {
                KeyboardUtil.hideSoftKeyboard(binding.netCodePassword);
                AppRouter.openPrivacyPolicy();
            }
        };
        privacyLinkSpan.setUnderline(false);
        // Character ranges 2 to 8 and 9 to 15 (end exclusive) of the agreement string become
        // links, so changing that string's wording must keep these offsets aligned.
        spanString.setSpan(privacyLinkSpan, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ClickableLinkSpan userAgreementLinkSpan = new ClickableLinkSpan(color) {
            @Override
            public void onLinkClick(View widget) {
                KeyboardUtil.hideSoftKeyboard(binding.netCodePassword);
                AppRouter.openUserAgreement();
            }
        };
        userAgreementLinkSpan.setUnderline(false);
        spanString.setSpan(userAgreementLinkSpan, 9, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        binding.tvAgree.setText(spanString);
        // LinkMovement is set so taps on the spans reach onLinkClick.
        binding.tvAgree.setMovementMethod(new LinkMovement());

        binding.viewSoftKeyBoard.bindEditTextAndView(binding.netCodePassword.getEditText(), binding.netPhone.getEditText());

        binding.loginMethodWx.setIconAndText(R.drawable.ic_wx, ResourceUtil.getString(R.string.wechat));
        binding.loginMethodQq.setIconAndText(R.drawable.ic_qq, ResourceUtil.getString(R.string.qq));
        // The config flag defaults to true; when false, the password option is hidden entirely, so
        // the screen stays in SMS mode.
        boolean register = ConfigKeys.SYSTEM_HIGH_STORE.getBoolean("CONFIG_SWITCH_ACCOUNT_REGISTER", true);
        if (!register) {
            // 屏蔽用户名密码登录
            binding.loginMethodPwd.setVisibility(View.GONE);
        } else {
            binding.loginMethodPwd.setIconAndText(R.drawable.ic_suo, ResourceUtil.getString(R.string.login_method_pwd));
        }

        // The manual panel stays hidden until the one-key helper falls back or a new intent
        // arrives.
        hideAnimatedLayout();
    }

    public static void startForResult(Activity activity, boolean isFromVipPage) {
        if (activity != null) {
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra(EXTRA_IS_FORM_VIP_PAGE, isFromVipPage);
            // Launches with request code 22; the enter animation slides up from the bottom only
            // when the home tab is showing.
            activity.startActivityForResult(intent, 22);
            int enter = HomeTabHelper.isOnHome() ? R.anim.push_bottom_in : R.anim.anim_none;
            activity.overridePendingTransition(enter, R.anim.anim_none);
        }
    }

    public static void start(Activity activity) {
        startForResult(activity, false);
    }

    /**
     * 腾讯QQ登录
     */
    private void loginWithQq() {
        if (!binding.ivAgree.isChecked()) {
            ToastUtil.showToast(R.string.please_agree_agreement_first);
            VibrateUtil.vibrateAndShake(LoginActivity.this, binding.llAgreement);
            return;
        }
        // Closes the privacy dialog with true before contacting the QQ SDK, after the agreement
        // check has passed.
        PrivacyDialog.finish(true);
        QQAuthApi qqAuthApi = QqShareConfig.createTencent();
        // The install check uses the application context of ToastUtil's current activity, not this
        // activity.
        if (!qqAuthApi.isQQInstalled(ToastUtil.getCurrentActivity().getApplicationContext())) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.qq_not_support_uninstall));
            return;
        }

        // The result comes back through onActivityResult into qqAuthListener.
        qqAuthApi.login(this, "all", qqAuthListener);
    }

    /**
     * 短信验证码登录
     */
    private void loginBySmsCode() {
        if (!binding.ivAgree.isChecked()) {
            ToastUtil.showToast(R.string.please_agree_agreement_first);
            VibrateUtil.vibrateAndShake(LoginActivity.this, binding.llAgreement);
            return;
        }

        if (!DeviceUtil2.isPhoneNumber(binding.netPhone.getText())) {
            ToastUtil.showToast(R.string.please_input_phone);
            VibrateUtil.vibrateAndShake(LoginActivity.this, binding.netPhone);
            return;
        }

        // Uses the same 4-character minimum as refreshLoginButton.
        if (binding.netCodePassword.getTextLength() < 4) {
            ToastUtil.showToast(R.string.please_input_sms_code);
            VibrateUtil.vibrateAndShake(LoginActivity.this, binding.netCodePassword);
            return;
        }

        // 可以登录
        LoginManager.loginWithSms(binding.netPhone.getText(), binding.netCodePassword.getText(), loginCallback);
    }

    /**
     * 微信登录
     */
    private void loginWithWechat() {
        if (!binding.ivAgree.isChecked()) {
            ToastUtil.showToast(R.string.please_agree_agreement_first);
            VibrateUtil.vibrateAndShake(LoginActivity.this, binding.llAgreement);
            return;
        }

        PrivacyDialog.finish(true);

        // 判断当前手机是否安装微信
        if (!WeChatShareConfig.createAndRegisterApi().isWXAppInstalled()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.fee_wx_not_support_uninstall));
            return;
        }

        // The WeChat code does not return here; it arrives later as message 1014 in handleMessage.
        LoginManager.sendWechatAuth();
    }

    private void initListeners() {

        // Reacts only in password mode, flagging a keyboard change for the next 200 ms.
        View.OnFocusChangeListener onFocusChangeListener = (v, hasFocus) -> {
            if (!smsLoginMode && hasFocus) {
                keyboardShowing = true;
                // Removing before reposting keeps a single pending reset, timed 200 ms after the
                // most recent focus gain.
                getHandler().removeCallbacks(getClearKeyboardFlagRunnable());
                getHandler().postDelayed(getClearKeyboardFlagRunnable(), 200);
            }
        };
        binding.netPhone.getEditText().setOnFocusChangeListener(onFocusChangeListener);
        binding.netCodePassword.getEditText().setOnFocusChangeListener(onFocusChangeListener);
        binding.viewSoftKeyBoard.setKeyboardListener(new ViewSoftKeyboard.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {
                keyboardShowing = false;
            }

            @Override
            public void onKeyboardHidden() {
                if (keyboardShowing) {
                    // Only a hide event that comes while the flag is still set resizes the
                    // placeholder.
                    binding.viewSoftKeyBoard.getLayoutParams().height = KeyboardHeightStore.getHeight();
                }
            }
        });
        binding.netPhone.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Phone edits affect both buttons, while edits to the code or password field only
                // affect the login button.
                refreshCodeButton();
                refreshLoginButton();
            }
        });

        binding.netCodePassword.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshLoginButton();
            }
        });

        binding.ivAgree.setOnClickListener(v -> toggleAgreement());
        binding.btnGetcode.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // 统计获取验证码按钮点击
                LoginStatistics.trackButtonClick("获取验证码");

                sendSmsCode();
            }
        });

        binding.tvForgetPwd.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openVerifyPhone(1);
            }
        });

        binding.tvLogin.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Hides the keyboard before dispatching on the current mode.
                KeyboardUtil.hideSoftKeyboard(binding.netCodePassword.getEditText());

                LoginStatistics.trackButtonClick("登录");

                if (smsLoginMode) {
                    loginBySmsCode();
                } else {
                    loginByPassword();
                }
            }
        });

        binding.loginMethodWx.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                loginWithWechat();
            }
        });

        binding.loginMethodQq.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                loginWithQq();
            }
        });

        binding.loginMethodPwd.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Each tap switches mode and swaps the title, icon, hint, length limit and input
                // type, so the two branches must stay mirror images.
                if (smsLoginMode) {
                    LoginStatistics.trackButtonClick("账号密码登录");
                    smsLoginMode = false;
                    binding.btnGetcode.setVisibility(View.GONE);
                    binding.tvForgetPwd.setVisibility(View.VISIBLE);
                    binding.tvTitle.setText(ResourceUtil.getString(R.string.login_by_password));
                    binding.loginMethodPwd.setIconAndText(R.drawable.ic_phone, ResourceUtil.getString(R.string.login_method_code));
                    binding.netCodePassword.setHintAndMaxLength(R.string.please_input_pwd, 16);
                    binding.netCodePassword.setPasswordInputType();
                } else {
                    LoginStatistics.trackButtonClick("验证码登录");
                    smsLoginMode = true;
                    binding.btnGetcode.setVisibility(View.VISIBLE);
                    binding.tvForgetPwd.setVisibility(View.INVISIBLE);
                    binding.tvTitle.setText(ResourceUtil.getString(R.string.login_by_sms_code));
                    binding.loginMethodPwd.setIconAndText(R.drawable.ic_suo, ResourceUtil.getString(R.string.login_method_pwd));
                    binding.netCodePassword.setHintAndMaxLength(R.string.please_input_sms_code, 6);
                    binding.netCodePassword.setNumberInputType();
                }
                // Clearing on every switch keeps an SMS code from being sent as a password; the
                // change also fires the watcher, which disables the login button again.
                binding.netCodePassword.getEditText().setText("");
            }
        });
    }

    private void showAnimatedLayout() {
        // Animates only when the panel is not yet visible, so repeated calls such as onNewIntent
        // do not replay the slide-in.
        if (binding.llLogin.getVisibility() != View.VISIBLE) {
            binding.llLogin.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.push_bottom_in);
            binding.llLogin.startAnimation(anim);
        }
    }

    private void loginByPassword() {
        if (!binding.ivAgree.isChecked()) {
            ToastUtil.showToast(R.string.please_agree_agreement_first);
            VibrateUtil.vibrateAndShake(LoginActivity.this, binding.llAgreement);
            return;
        }
        if (!DeviceUtil2.isPhoneNumber(binding.netPhone.getText())) {
            ToastUtil.showToast(R.string.please_input_phone);
            VibrateUtil.vibrateAndShake(LoginActivity.this, binding.netPhone);
            return;
        }

        // Password mode requires only that the field is non-empty.
        if (binding.netCodePassword.getTextLength() == 0) {
            ToastUtil.showToast(R.string.please_input_pwd);
            VibrateUtil.vibrateAndShake(LoginActivity.this, binding.netCodePassword);
            return;
        }
        // 可以登录
        LoginManager.loginWithPassword(binding.netPhone.getText(), binding.netCodePassword.getText(), loginCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 记录当前阅读页，登录后用于跳转
        if (VipUtil.isGuest() && AbsAppHelper.getCurActivity() instanceof ReadingActivity) {
            readingSource = ((ReadingActivity) AbsAppHelper.getCurActivity()).getPageIndex();
        }

        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_login);
        BarUtil.setStatusBarImmersive(this, true);
        initView();
        initListeners();
        intent = getIntent();

        // The close button stays hidden on the splash path and is shown only when the one-key
        // dialog is offered.
        binding.loginClose.setVisibility(View.INVISIBLE);

        if (intent != null) {
            isFromVipPage = intent.getBooleanExtra(EXTRA_IS_FORM_VIP_PAGE, false);
        }

        // 从启动页跳转过来，跳过弹窗
        if (intent != null && intent.getBooleanExtra(SplashActivity.isFormSplashPageExtra, false)) {
            // A splash launch skips the one-key dialog and goes straight to guest login.
            guestLogin();
        } else {
            showLoginDialog();
            binding.loginClose.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer stops ticks from touching the views after this activity is gone.
        smsCountDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;

        switch (msg.what) {
            case 1014:
                // 第三方登录结果
                handled = true;
                // Message 1014 carries the WeChat authorization code in obj; any other message is
                // passed on to super.
                LoginManager.loginWithWechatCode(loginCallback, msg.obj.toString(), "wechat");
                break;
            default:
                break;
        }

        return handled || super.handleMessage(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Keeps the newest intent so finishLogin routes with it, then makes sure the manual panel
        // is shown.
        this.intent = intent;
        showAnimatedLayout();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs HostManager.verifyHost after creation completes.
        HostManager.verifyHost();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ登录回调
        if (requestCode == 11101) {
            // Only request code 11101 is forwarded to QQAuthApi with qqAuthListener; every code
            // still reaches super.
            QQAuthApi.handleActivityResult(requestCode, resultCode, data, qqAuthListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Away from the home tab, back is offered to the fragment wrapper first and then to
        // handleBackPress; on the home tab an unhandled back starts a guest session instead of
        // just closing.
        if (!HomeTabHelper.isOnHome()) {
            if (getFragmentManagerWrapper() == null || !getFragmentManagerWrapper().onBackPress()) {
                handleBackPress();
            }
        } else if (getFragmentManagerWrapper() == null || !getFragmentManagerWrapper().onBackPress()) {
            guestLogin();
        }
    }
}

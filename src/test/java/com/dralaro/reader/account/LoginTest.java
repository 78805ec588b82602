/*
 * Exercises LoginActivity's sign-in paths: SMS code, password, guest from splash, and the WeChat
 * and QQ buttons, plus the agreement line a guest sees. Each test opens the activity through
 * Steps.start, fills the binding's fields, taps, and then checks the toast, the started
 * HomeActivity and VipUtil's cached session. The @Before method leaves nobody signed in, so every
 * path starts from the signed-out form.
 */
package com.dralaro.reader.account;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import com.brinotro.reader.R;
import com.brinotro.reader.databinding.ActivityLoginBinding;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.login.ui.activity.LoginActivity;
import com.dralaro.reader.splash.ui.activity.SplashActivity;
import com.dralaro.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import account.VipUtil;
import app.account.Account;
import app.privacy.PrivacyDialog;

import static com.dralaro.reader.account.Steps.PASSWORD;
import static com.dralaro.reader.account.Steps.PHONE;
import static com.dralaro.reader.account.Steps.SMS;
import static com.dralaro.reader.account.Steps.tap;
import static com.dralaro.reader.account.Steps.toastShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class LoginTest {

    /**
     * Agrees to privacy and drops the cached account first, so VipUtil.isVerified is false until a
     * test signs in.
     */
    @Before
    public void signedOut() {
        PrivacyDialog.finish(true);
        VipUtil.clearCache();
        Steps.fresh();
    }

    /**
     * Goes through Steps.start, which makes the activity report itself on top of the task list
     * before it becomes current.
     */
    private static LoginActivity openLogin(Intent intent) {
        return Steps.start(LoginActivity.class, intent);
    }

    /**
     * A bare intent with no extras opens the ordinary form rather than the splash path.
     */
    private static Intent loginIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
    }

    // log in: SMS code (one-key is unavailable, so the form shows)
    @Test
    public void smsCodeLogsTheTestUserInAndOpensHome() {
        ActivityLoginBinding b = openLogin(loginIntent()).binding;
        assertEquals(View.VISIBLE, b.llLogin.getVisibility());

        b.netPhone.getEditText().setText(PHONE);
        tap(b.btnGetcode);
        assertTrue(toastShown(ResourceUtil.getString(R.string.sms_code_has_already_send)));
        b.netCodePassword.getEditText().setText(SMS);
        tap(b.tvLogin);
        // The agreement check comes before any sign-in, so the session must stay unverified.
        assertTrue("refused until the agreement is ticked", toastShown(ResourceUtil.getString(R.string.please_agree_agreement_first)));
        assertFalse(VipUtil.isVerified());

        tap(b.ivAgree);
        tap(b.tvLogin);
        assertNotNull("home opened", Steps.nextStarted(HomeActivity.class));
        // u10001 is the backend test user that owns PHONE.
        assertEquals("u10001", VipUtil.getUserName());
        assertEquals(PHONE, Account.getInstance().phone);
        assertFalse(VipUtil.isGuest());
    }

    // log in, as a guest meets it (Mine -> 设置 -> 账号与安全): one-key sign-in is asked through its SDK, which
    // has no carrier account, so the form shows; the agreement line links the two titles
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void aGuestGetsTheFormWhoseAgreementLinksAreTheTitles() {
        Steps.tapToAccountSafety(AppTestSupport.startHome());
        // Builds the LoginActivity from the intent the app itself started, then settles so that
        // the agreement text gets a width.
        ActivityLoginBinding b = ((LoginActivity) AppTestSupport.build(Steps.nextStarted(LoginActivity.class))).binding;
        AppTestSupport.settle(500);
        assertTrue("the form shows", b.llLogin.isShown() && b.tvAgree.getWidth() > 0);
        Spanned agree = (Spanned) b.tvAgree.getText();
        // Reads every clickable span over the whole agreement line: there must be exactly two,
        // each covering a bracketed title.
        ClickableSpan[] links = agree.getSpans(0, agree.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        assertEquals("《隐私政策》", agree.subSequence(agree.getSpanStart(links[0]), agree.getSpanEnd(links[0])).toString());
        assertEquals("《用户协议》", agree.subSequence(agree.getSpanStart(links[1]), agree.getSpanEnd(links[1])).toString());
    }

    // log in: password
    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() {
        ActivityLoginBinding b = openLogin(loginIntent()).binding;
        tap(b.loginMethodPwd);
        // Switching to the password method hides the get-code button, so only the typed password
        // is sent.
        assertEquals(View.GONE, b.btnGetcode.getVisibility());
        tap(b.ivAgree);
        b.netPhone.getEditText().setText(PHONE);
        b.netCodePassword.getEditText().setText("wrong999");
        tap(b.tvLogin);
        assertTrue(toastShown("密码错误"));
        assertFalse(VipUtil.isVerified());

        b.netCodePassword.getEditText().setText(PASSWORD);
        tap(b.tvLogin);
        assertNotNull("home opened", Steps.nextStarted(HomeActivity.class));
        assertEquals("u10001", VipUtil.getUserName());
    }

    // log in: guest, from the splash page
    @Test
    public void fromSplashAGuestAccountIsMadeAndHomeOpens() {
        // The splash extra makes login create a guest account and go straight home, without the
        // form.
        openLogin(loginIntent().putExtra(SplashActivity.isFormSplashPageExtra, true));
        assertNotNull("home opened", Steps.nextStarted(HomeActivity.class));
        assertTrue(VipUtil.isVerified());
        assertTrue(VipUtil.isGuest());
        // The backend record for the new user name must also be flagged as a guest.
        assertTrue(AppTestSupport.backend().user(VipUtil.getUserName()).guest);
    }

    // log in: WeChat and QQ report unavailable, and nobody is signed in
    @Test
    public void weChatAndQqReportUnavailable() {
        ActivityLoginBinding b = openLogin(loginIntent()).binding;
        // The agreement is ticked first, so the toasts below come from the unavailable apps and
        // not from the agreement check.
        tap(b.ivAgree);
        tap(b.loginMethodWx);
        assertTrue(toastShown(ResourceUtil.getString(R.string.fee_wx_not_support_uninstall)));
        tap(b.loginMethodQq);
        assertTrue(toastShown(ResourceUtil.getString(R.string.qq_not_support_uninstall)));
        assertFalse(VipUtil.isVerified());
    }
}

/*
 * Drives the account-safety pages end to end under Robolectric: changing the password, deleting an
 * account, the unbound-login rows, binding a phone to a guest, and sending a guest to login. Each
 * test signs in through Steps, opens a page through AppRouter or by taps, then waits with
 * Steps.top for each fragment to reach the top of the stack before it types into that fragment's
 * binding. Results are checked against the in-memory test backend's user records, the cached
 * account and the last toast. Tests that change a shared backend record put it back in a finally
 * block so that later tests start from the same data.
 */
package com.dralaro.reader.account;

import android.content.Intent;
import android.view.View;

import com.brinotro.reader.R;
import com.brinotro.reader.databinding.ActivityLoginBinding;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.login.ui.activity.LoginActivity;
import com.dralaro.reader.login.ui.fragment.SetPwdFragment;
import com.dralaro.reader.login.ui.fragment.VerifyPhoneFragment;
import com.dralaro.reader.user.ui.fragment.AccountSafetyFragment;
import com.dralaro.reader.user.ui.fragment.SetFragment;
import com.dralaro.reader.user.ui.fragment.UnRegisterFragment;
import com.dralaro.utils.ResourceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import account.VipUtil;
import app.account.Account;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.privacy.PrivacyDialog;
import backend.Backend;

import static com.dralaro.reader.account.Steps.PASSWORD;
import static com.dralaro.reader.account.Steps.PHONE;
import static com.dralaro.reader.account.Steps.SMS;
import static com.dralaro.reader.account.Steps.clickable;
import static com.dralaro.reader.account.Steps.tap;
import static com.dralaro.reader.account.Steps.toastShown;
import static com.dralaro.reader.account.Steps.touch;
import static com.dralaro.reader.account.Steps.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Runs every test on one fixed screen size and density, so the text and row lookups below find
 * laid-out views.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AccountSafetyTest {

    @Before
    public void clean() {
        // Resets the app's statics (the Application, the current activity and the started-activity
        // list) as a new process would have them.
        Steps.fresh();
    }

    /** Sends the code on the verify-phone page and confirms it (a finger's taps). */
    private static void verifyPhone(VerifyPhoneFragment verify) {
        // touch idles 600 ms past the quick-click guard before the tap, so a second tap made soon
        // after is not swallowed.
        touch(verify.binding.btnGetcode);
        assertTrue(toastShown(ResourceUtil.getString(R.string.sms_code_has_already_send)));
        // SMS is the fixed code shared through Steps, and it is typed only after the send toast
        // confirms a code was requested.
        verify.binding.netCode.getEditText().setText(SMS);
        touch(verify.binding.tvConfirm);
    }

    // account safety: change password (settings -> account safety -> verify phone -> set password)
    @Test
    public void changePasswordVerifiesThePhoneAndStoresTheNewPassword() {
        Backend.User user = AppTestSupport.backend().getTestUser();
        Steps.logInTestUser();
        Steps.startHome();
        try {
            AppRouter.openSettings();
            tap(clickable(top(SetFragment.class).getView(), ResourceUtil.getString(R.string.account_safe)));
            View safety = top(AccountSafetyFragment.class).getView();
            // PHONE 13800000000 is shown with its first two and last two digits kept and the other
            // seven masked, giving "+86 13*******00".
            assertTrue("the bound phone is shown masked", AppTestSupport.texts(safety).contains("+86 13*******00"));

            tap(clickable(safety, ResourceUtil.getString(R.string.change_pwd)));
            VerifyPhoneFragment verify = top(VerifyPhoneFragment.class);
            assertEquals("the phone is filled in", PHONE, verify.binding.netPhone.getText());
            verifyPhone(verify);

            SetPwdFragment setPwd = top(SetPwdFragment.class);
            setPwd.binding.netPwd.getEditText().setText("abcdefgh");
            touch(setPwd.binding.tvConfirm);
            assertTrue("a password without a digit is refused, the refusal states the rule",
                    toastShown("请输入8-16位密码，须包含数字和字母"));
            // The refused attempt must leave the backend record holding the original PASSWORD.
            assertEquals(PASSWORD, user.password);

            setPwd.binding.netPwd.getEditText().setText("newpass123");
            touch(setPwd.binding.tvConfirm);
            assertTrue(toastShown(ResourceUtil.getString(R.string.pwd_set_success)));
            assertEquals("newpass123", user.password);
            // Polls for up to 5 s, because the page closes only after the success toast.
            assertTrue("back on account safety", AppTestSupport.idleUntil(() -> ToastUtil.getTopFragment() instanceof AccountSafetyFragment, 5000));
        } finally {
            // The backend user object outlives this test, so the password is restored even when an
            // assertion fails.
            user.password = PASSWORD;
        }
    }

    // account safety: delete the account (verify identity, confirm, account gone, login opens; the phone then
    // signs in as a new account)
    @Test
    public void deletingTheAccountEndsTheSessionAndOpensLogin() {
        String phone = "13900000047"; // a new account (SMS sign-in): the test user stays
        PrivacyDialog.finish(true);
        AppTestSupport.signInByPhone(phone);
        String name = VipUtil.getUserName();
        Steps.startHome();
        AppRouter.openAccountSafety();
        tap(clickable(top(AccountSafetyFragment.class).getView(), ResourceUtil.getString(R.string.unregister_account)));
        tap(clickable(top(UnRegisterFragment.class).getView(), ResourceUtil.getString(R.string.unregister)));
        verifyPhone(top(VerifyPhoneFragment.class));
        // Waits for the deletion page to be back on top after verification, before the
        // confirmation dialog is answered.
        top(UnRegisterFragment.class);
        Steps.answerDialog(ResourceUtil.getString(R.string.btn_ok));

        assertTrue(toastShown(ResourceUtil.getString(R.string.unregister_success)));
        // A successful deletion also clears the signed-in state.
        assertFalse(VipUtil.isVerified());
        Intent login = Steps.nextStarted(LoginActivity.class);
        assertNotNull("login opened", login);

        ActivityLoginBinding b = ((LoginActivity) AppTestSupport.build(login)).binding;
        b.netPhone.getEditText().setText(phone);
        touch(b.btnGetcode);
        b.netCodePassword.getEditText().setText(SMS);
        touch(b.ivAgree);
        touch(b.tvLogin);
        // Polls for up to 8 s until the session is verified and no longer a guest.
        assertTrue(AppTestSupport.idleUntil(() -> VipUtil.isVerified() && !VipUtil.isGuest(), 8000));
        // The account created at sign-in must carry a user name other than the deleted one.
        assertNotEquals("the phone signs in as a new account", name, VipUtil.getUserName());
    }

    // account safety as the test user reaches it: WeChat and QQ (not bound) read 未绑定, and the deletion page
    // reads as a notice
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void unboundRowsAndTheDeletionNoticeRead() {
        Steps.logInTestUser();
        Steps.tapToAccountSafety(AppTestSupport.startHome());
        View safety = top(AccountSafetyFragment.class).getView();
        // frequency counts exact text matches, so exactly two rows must read 未绑定.
        assertEquals(2, java.util.Collections.frequency(AppTestSupport.texts(safety), "未绑定"));
        AppTestSupport.tap(AppTestSupport.findText(safety, ResourceUtil.getString(R.string.unregister_account)));
        View notice = top(UnRegisterFragment.class).getView();
        // A non-zero height proves the heading has been laid out, not merely created.
        assertTrue(notice.isShown() && AppTestSupport.findText(notice, "账号注销须知").getHeight() > 0);
        assertTrue(AppTestSupport.findTextContaining(notice, "无法恢复").isShown());
    }

    // account safety: bind a phone to a guest account
    @Test
    public void aGuestBindsAPhoneAndIsNoLongerAGuest() {
        Steps.logInGuest();
        // Keeps the guest's backend record so the bound phone can be checked on the server side.
        Backend.User guest = AppTestSupport.backend().user(VipUtil.getUserName());
        Steps.startHome();
        try {
            AppRouter.openVerifyPhone(4);
            VerifyPhoneFragment verify = top(VerifyPhoneFragment.class);
            verify.binding.netPhone.getEditText().setText("13900000001");
            verifyPhone(verify);
            assertTrue(toastShown(ResourceUtil.getString(R.string.bind_success)));
            // The phone is checked in both stores: the backend record and the cached Account.
            assertEquals("13900000001", guest.phone);
            assertEquals("13900000001", Account.getInstance().phone);
            assertFalse(VipUtil.isGuest());
        } finally {
            // Puts the shared guest record back to unbound, whatever the asserts did.
            guest.phone = "";
            guest.guest = true;
        }
    }

    // account safety is for signed-in accounts: a guest is sent to login
    @Test
    public void aGuestIsSentToLoginInsteadOfAccountSafety() {
        Steps.logInGuest();
        Steps.startHome();
        // Clears earlier starts, so the login found below is the one opened by openAccountSafety.
        AppTestSupport.clearStarted();
        AppRouter.openAccountSafety();
        assertNotNull(Steps.nextStarted(LoginActivity.class));
        // The redirect must not also push the safety page.
        assertFalse(ToastUtil.getTopFragment() instanceof AccountSafetyFragment);
    }
}

/*
 * Two tests of the redeem page against the test backend, each logged in with PayPages.host()
 * called first. One puts a share text holding the code on the clipboard and calls
 * checkClipboardRedeem, which must open a RedeemCodeFragment showing "兑换码无效" and empty the
 * clipboard. The other opens the page through AppRouter, types the code, submits it, and checks
 * that the result button returns to the input.
 */
package com.dralaro.reader.pay;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.brinotro.reader.R;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.user.ui.fragment.RedeemCodeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.permission.AppRouter;

import app.reward.ReaderRewardHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The class-level Config gives both tests the same screen qualifiers.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class RedeemCodeTest {

    // redeem: a brinotro#code# on the clipboard opens the redeem page with that code, the backend refuses it, the clipboard is cleared
    @Test
    public void clipboardCodeOpensRedeemPageAndShowsTheRefusal() throws Exception {
        PayPages.loginTestUser();
        PayPages.host();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The code sits inside other text, so the check has to find the brinotro#…# pattern within
        // it.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "分享 brinotro#AB12CD# 快来"));

        Activity page = PayPages.open(ReaderRewardHelper::checkClipboardRedeem, 2000);
        assertNotNull("no redeem page opened", page);
        assertTrue(ChapterOrderTest.topFragment(page) instanceof RedeemCodeFragment);
        assertTrue(PayPages.texts(page).toString(), PayPages.texts(page).contains("兑换码无效"));
        // String.valueOf turns a null text into "null", so this passes only if the clip now holds
        // empty text.
        assertEquals("", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
    }

    // redeem: a typed code sent with the 兑换 button shows the backend's refusal, and 完成 goes back to the input
    @Test
    public void typedCodeIsSentByTheButtonAndRefused() throws Exception {
        PayPages.loginTestUser();
        PayPages.host();
        Activity page = PayPages.open(AppRouter::openRedeemCode, 1000);
        assertNotNull("no redeem page opened", page);
        ((EditText) page.findViewById(R.id.redeem_code_input)).setText("AB12CD");
        AppTestSupport.tap(page.findViewById(R.id.redeem_submit));
        // Gives the backend's refusal time to arrive before the page text is read.
        PayPages.settle(1500);
        assertTrue(PayPages.texts(page).toString(), PayPages.texts(page).contains("兑换码无效"));
        AppTestSupport.tap(page.findViewById(R.id.redeem_result_btn));
        // isShown is true only if the input and all its ancestors are visible.
        assertTrue("back to the input", page.findViewById(R.id.redeem_code_input).isShown());
    }
}

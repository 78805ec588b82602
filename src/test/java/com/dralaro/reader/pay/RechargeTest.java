/*
 * Drives a recharge end to end against the test backend: the test user starts at a zero balance,
 * the recharge page opens, the 3000 gear is picked, and each of two pay buttons creates an order
 * that the top fragment's presenter holds in orderId. The second order's id goes in a Bundle to
 * RechargeResultFragment, which polls it and reports failure; once the backend marks it paid, a
 * retry reports success and the balance becomes 3000. waitPolling moves both the settle clock and
 * the main looper so the page's polling timers fire.
 */
package com.dralaro.reader.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.brinotro.reader.R;
import com.dralaro.framework.ui.activity.base.AbsBaseActivity;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.fee.ui.fragment.RechargeResultFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import app.permission.AppRouter;
import fee.presenter.RechargePresenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class RechargeTest {

    // recharge: gears shown, Alipay (stand-in) and WeChat pay creates an order that stays unpaid; the result page says so until the order is paid
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void wechatRechargeStaysUnpaidUntilTheOrderIsMarkedPaid() throws Exception {
        PayPages.loginTestUser();
        // A zero start means the final balance of 3000 can only come from this order.
        AppTestSupport.backend().setBalance(PayPages.USER, 0);
        Activity page = PayPages.open(() -> AppRouter.openRecharge(false), 1500);
        assertNotNull("openRecharge started no page", page);
        assertTrue(PayPages.texts(page).toString(), PayPages.texts(page).containsAll(Arrays.asList("3000", "书币", "代金券", "支付宝支付", "微信支付")));

        // findTextContaining returns the text view, so the loop climbs to its first clickable
        // ancestor, the gear's tappable card.
        View gear = AppTestSupport.findTextContaining(page.getWindow().getDecorView(), "3000");
        while (!gear.isClickable()) {
            gear = (View) gear.getParent();
        }
        AppTestSupport.tap(gear);
        // The presenter is read after the gear tap, from whichever fragment is on top, and its
        // orderId is what the waits below poll.
        RechargePresenter<?> presenter = (RechargePresenter<?>) ((AbsBaseActivity) page).getFragmentManagerWrapper().getTopFragment().mPresenter;
        AppTestSupport.tap(page.findViewById(R.id.recharge_submit_alipay_layout));
        assertTrue("no Alipay order", AppTestSupport.idleUntil(() -> presenter.orderId != null && !presenter.orderId.isEmpty(), 5000));
        // The result of this wait is ignored; the next assertEquals reports the toast actually
        // shown.
        AppTestSupport.idleUntil(() -> AppTestSupport.lastToast().contains("下单失败"), 3000);
        assertEquals("the Alipay stand-in leaves the order unpaid", "下单失败", AppTestSupport.lastToast());
        // Kept so the next wait needs a new id; otherwise the old order would satisfy it at once.
        String alipayOrder = presenter.orderId;
        AppTestSupport.settle(600); // the next tap comes after the pay guard's 500 ms (wall clock)
        AppTestSupport.tap(page.findViewById(R.id.recharge_submit_wx_layout));
        assertTrue("no order was created", AppTestSupport.idleUntil(() -> presenter.orderId != null && !presenter.orderId.isEmpty()
                && !presenter.orderId.equals(alipayOrder), 5000));
        AppTestSupport.idleUntil(() -> AppTestSupport.lastToast().contains("未安装微信"), 3000);
        assertEquals("未安装微信", AppTestSupport.lastToast());
        // Neither order was paid, so the balance is still 0.
        assertEquals(0, AppTestSupport.backend().getTestUser().balance);

        String orderId = presenter.orderId;
        Bundle bundle = new Bundle();
        bundle.putString("BUNDLE_ORDER_ID", orderId);
        Activity result = PayPages.open(() -> AppRouter.startNotFullscreen(RechargeResultFragment.class, 22, bundle, true, false), 300);
        assertNotNull(result);
        waitPolling();
        assertTrue(PayPages.texts(result).toString(), PayPages.texts(result).contains("充值失败"));
        assertFalse(PayPages.texts(result).contains("充值成功"));

        // Marking the order paid alone changes nothing on screen; only the retry tap starts a new
        // round of polling that can see it.
        AppTestSupport.backend().markOrderPaid(orderId);
        result.findViewById(R.id.recharge_result_btn_retry).performClick();
        waitPolling();
        assertTrue(PayPages.texts(result).toString(), PayPages.texts(result).contains("充值成功"));
        assertEquals(3000, AppTestSupport.backend().getTestUser().balance);
    }

    /** Lets the result page poll its order until it gives up (10 s) or finds it paid. */
    private static void waitPolling() {
        // 14 rounds of 250 ms settle plus 1 s of looper time give 14 s on the looper clock, past
        // the page's 10 s limit.
        for (int i = 0; i < 14; i++) {
            AppTestSupport.settle(250);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Lets the last poll's answer reach the views before their texts are read.
        AppTestSupport.settle(300);
    }
}

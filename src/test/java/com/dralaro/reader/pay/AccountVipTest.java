package com.dralaro.reader.pay;

import android.app.Activity;
import android.view.View;

import com.brinotro.reader.R;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.user.ui.fragment.OrderRecordFragment;
import com.dralaro.utils.ResourceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import account.VipUtil;
import app.fee.FeeHelper;
import app.permission.AppRouter;
import fee.presenter.RechargePresenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class AccountVipTest {

    // my account: the balance the backend holds is shown, and the order record opens from it
    @Test
    public void myAccountShowsBalanceAndOpensOrderRecord() throws Exception {
        PayPages.loginTestUser();
        AppTestSupport.signInByPhone("13900000046"); // a new account: the chapter it buys below stays unpaid for u10001
        AppTestSupport.settle(1000); // the sign-in's own account refresh comes back first
        AppTestSupport.backend().setBalance(VipUtil.getUserName(), 250);
        VipUtil.refreshAccount();
        assertTrue(AppTestSupport.idleUntil(() -> VipUtil.getBalanceValue() == 250, 5000));

        Activity account = PayPages.open(AppRouter::openMyAccount, 800);
        assertNotNull("openMyAccount started no page", account);
        assertTrue(PayPages.texts(account).toString(), PayPages.texts(account).containsAll(Arrays.asList("250", "书币", "代金券")));
        AppTestSupport.tap(account.findViewById(R.id.iv_info)); // the voucher help icon opens its tip
        PayPages.settle(1000);
        assertTrue(AppTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("代金券说明"));
        ShadowDialog.getLatestDialog().dismiss();

        Activity host = PayPages.host(); // a chapter bought with coins (锦书难托's second) is listed under 书籍 and opens its detail
        Activity sheet = PayPages.open(() -> FeeHelper.loadFeeInfo(false, 1003, 2, null, false, false), 1500);
        sheet.findViewById(R.id.order_submit_layout).performClick();
        PayPages.settle(1000);
        AppTestSupport.close(sheet, host);
        host.finish();
        AppTestSupport.close(host, account);
        Activity records = PayPages.open(() -> account.findViewById(R.id.account_order_record_layout).performClick(), 1500);
        assertNotNull("no order record page", records);
        Activity detail = PayPages.open(() -> AppTestSupport.tap(AppTestSupport.findText(records.getWindow().getDecorView(), "锦书难托")), 1500);
        assertTrue(PayPages.texts(detail).toString(), PayPages.texts(detail).contains("第二章 回信"));
        assertTrue(ChapterOrderTest.topFragment(records) instanceof OrderRecordFragment);
        assertTrue(PayPages.texts(records).toString(), PayPages.texts(records).containsAll(Arrays.asList("书籍", "视频", "打赏详情", "其他")));
    }

    // VIP: the VIP page lists the VIP gears; with no paid order the user has no active VIP and no VIP record
    @Test
    public void vipPageListsGearsAndUnpaidUserHasNoVip() throws Exception {
        PayPages.loginTestUser();
        Activity vip = PayPages.open(AppRouter::openVip, 1500);
        assertNotNull("openVip started no page", vip);
        assertTrue(PayPages.texts(vip).toString(), PayPages.texts(vip).contains("月卡"));
        int[] card = new int[2];
        ((View) AppTestSupport.findText(vip.getWindow().getDecorView(), "月卡").getParent()).getLocationInWindow(card);
        assertEquals("the first gear card sits at the page margin", ResourceUtil.getDimen(R.dimen.dp_16), card[0]);
        assertTrue(PayPages.texts(vip).toString(), PayPages.texts(vip).contains("开通前请阅读《会员服务协议》"));
        assertFalse(VipUtil.isVipType(5));

        Activity records = PayPages.open(AppRouter::openVipRecord, 1500);
        assertNotNull("openVipRecord started no page", records);
        assertTrue(PayPages.texts(records).toString(), PayPages.texts(records).contains("暂无开通记录"));
    }

    // a paid VIP: a new account (SMS sign-in) taps Mine → 立即开通 → 月卡 → 微信支付; once the server has the
    // order paid, Mine and the VIP page show the VIP with its end date, not as expired (the app reads "vip" as a boolean)
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void aPaidVipShowsItsEndDateOnMineAndTheVipPage() throws Exception {
        HomeActivity home = AppTestSupport.startHome();
        AppTestSupport.signInByPhone("13900000045");
        View root = home.getWindow().getDecorView();
        AppTestSupport.tap(AppTestSupport.tab(root, "我的"));
        AppTestSupport.settle(1000);
        AbsBaseFragment vip = AppTestSupport.open(() -> AppTestSupport.tap(AppTestSupport.findText(root, "立即开通")));
        PayPages.settle(1500);
        AppTestSupport.tap(AppTestSupport.findText(vip.getView(), "月卡"));
        AppTestSupport.tap(AppTestSupport.findText(vip.getView(), "微信支付"));
        RechargePresenter<?> presenter = (RechargePresenter<?>) vip.mPresenter;
        assertTrue("an order", AppTestSupport.idleUntil(() -> presenter.orderId != null && !presenter.orderId.isEmpty(), 5000));
        AppTestSupport.backend().markOrderPaid(presenter.orderId);
        home.onBackPressed();
        PayPages.settle(3000);
        String end = VipUtil.getVipExpireDate(5) + " 到期";
        assertTrue(AppTestSupport.texts(root).toString(), AppTestSupport.texts(root).containsAll(Arrays.asList("月卡", end, "继续开通")));
        AbsBaseFragment again = AppTestSupport.open(() -> AppTestSupport.tap(AppTestSupport.findText(root, "继续开通")));
        PayPages.settle(1500);
        assertTrue(AppTestSupport.texts(again.getView()).toString(), AppTestSupport.texts(again.getView()).contains(end));
    }
}

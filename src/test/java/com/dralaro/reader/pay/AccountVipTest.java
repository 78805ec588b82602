package com.dralaro.reader.pay;

import android.app.Activity;

import com.brinotro.reader.R;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.user.ui.fragment.OrderRecordFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import account.VipUtil;
import app.permission.AppRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class AccountVipTest {

    // J19 my account: the balance the backend holds is shown, and the order record opens from it
    @Test
    public void myAccountShowsBalanceAndOpensOrderRecord() throws Exception {
        PayPages.loginTestUser();
        AppTestSupport.backend().setBalance(PayPages.USER, 250);
        VipUtil.refreshAccount();
        assertTrue(AppTestSupport.idleUntil(() -> VipUtil.getBalanceValue() == 250, 5000));

        Activity account = PayPages.open(AppRouter::openMyAccount, 800);
        assertNotNull("openMyAccount started no page", account);
        assertTrue(PayPages.texts(account).toString(), PayPages.texts(account).contains("250"));

        Activity records = PayPages.open(() -> account.findViewById(R.id.account_order_record_layout).performClick(), 1500);
        assertNotNull("no order record page", records);
        assertTrue(ChapterOrderTest.topFragment(records) instanceof OrderRecordFragment);
    }

    // J18 VIP: the VIP page lists the VIP gears; with no paid order the user has no active VIP and no VIP record
    @Test
    public void vipPageListsGearsAndUnpaidUserHasNoVip() throws Exception {
        PayPages.loginTestUser();
        Activity vip = PayPages.open(AppRouter::openVip, 1500);
        assertNotNull("openVip started no page", vip);
        assertTrue(PayPages.texts(vip).toString(), PayPages.texts(vip).contains("月卡"));
        assertFalse(VipUtil.isVipType(5));

        Activity records = PayPages.open(AppRouter::openVipRecord, 1500);
        assertNotNull("openVipRecord started no page", records);
        assertTrue(PayPages.texts(records).toString(), PayPages.texts(records).contains("暂无开通记录"));
    }
}

package com.dralaro.reader.pay;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.ad.ui.fragment.ADWelfareFragment;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.homeframe.ui.widget.MainTabItemView;
import com.brinotro.reader.R;
import com.dralaro.reader.world.ui.view.SignTaskCenterView;
import com.dralaro.reader.world.ui.view.SignTaskTailView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import account.VipUtil;
import analytics.SwitchConfig;
import app.bookstore.util.WelfareManager;
import app.fee.FeeHelper;

import app.permission.AppRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class WelfareTest {

    // welfare: a finished new-user task opens the receive sheet naming the task and its reward
    @Test
    public void finishedTaskOpensReceiveSheet() throws Exception {
        PayPages.loginTestUser();
        PayPages.host();
        Activity sheet = PayPages.open(() -> AppRouter.showWelfareTask(PayPages.USER, 7, "50", "阅读10分钟"), 1500);
        assertNotNull("no receive sheet", sheet);
        assertTrue(PayPages.texts(sheet).toString(), PayPages.texts(sheet).contains("50"));
        assertTrue(PayPages.texts(sheet).toString(), PayPages.texts(sheet).toString().contains("阅读10分钟"));
    }

    // welfare: a new guest's World tab shows the new-user area with its countdown (天 小时 分 秒) and sign-in days; a
    // day sends the guest to sign in, and an account newly made by an SMS sign-in signs in for day 1 there (its receive
    // sheet's 确定 closes it), which the backend then counts, and takes the first task (领取任务), which it then answers
    // as in progress
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newUserSignsInForADayFromTheWorldTab() throws Exception {
        HomeActivity home = AppTestSupport.startHome();
        View root = home.getWindow().getDecorView();
        AppTestSupport.tap(find(root, MainTabItemView.class, "书城"));
        assertTrue("the welfare area shows", AppTestSupport.idleUntil(() -> find(root, SignTaskCenterView.class, null) != null, 8000));
        assertTrue(AppTestSupport.texts(root).toString(), AppTestSupport.texts(root).containsAll(Arrays.asList("新人福利", "会员1天", "书券50", "天", "小时", "分", "秒")));
        AppTestSupport.clearStarted();
        AppTestSupport.draw(root);
        AppTestSupport.tap(find(root, SignTaskCenterView.class, null));
        assertTrue(String.valueOf(AppTestSupport.nextStarted(3000)).contains("LoginActivity"));

        AppTestSupport.signInByPhone("13900000021"); // a phone the backend has no account for
        assertTrue(AppTestSupport.idleUntil(WelfareManager::isNewUser, 8000));
        // a user's pause: the day row's scroll to today ends by the next frame, which Robolectric may not draw here (a
        // touch on a scrolling row only stops it)
        PayPages.settle(1000);
        AppTestSupport.draw(root);
        SignTaskCenterView day1 = find(root, SignTaskCenterView.class, null);
        assertNotEquals("today's card stands apart from the board", home.getColor(R.color.BranColor_Main_L3),
                AppTestSupport.fillColor(day1.container));
        AppTestSupport.clearStarted();
        AppTestSupport.tap(day1);
        Activity sheet = AppTestSupport.build(AppTestSupport.nextStarted(3000)); // the receive sheet: 确定 closes it
        AppTestSupport.settle(1500);
        assertNotNull("push already on", AppTestSupport.findText(sheet.getWindow().getDecorView(), "已开启通知，新章节第一时间提醒"));
        AppTestSupport.tap(AppTestSupport.findText(sheet.getWindow().getDecorView(), "确定"));
        assertTrue(sheet.isFinishing());
        assertEquals(1, AppTestSupport.backend().user(VipUtil.getUserName()).checkInDays);
        assertTrue(day1.item.signed);

        SignTaskTailView task = find(root, SignTaskTailView.class, null); // the first task's 领取任务 takes it
        assertEquals("领取任务", task.actionButton.getText().toString());
        AppTestSupport.tap(task.actionButton);
        AppTestSupport.settle(1000);
        assertEquals("任务进行中", task.actionButton.getText().toString());
        assertEquals(0, (int) AppTestSupport.backend().user(VipUtil.getUserName()).tasks.get("read"));
    }

    // welfare: with the server's ad mode on, a book in the ad channel opens its order sheet on the 看广告 tab; its ad
    // row finds no ad (a toast, no loading left), and 福利中心 opens the welfare centre, where 签到 earns read coupons
    // that 阅读券记录 lists
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void adWelfareSignInEarnsReadCoupons() throws Exception {
        AppTestSupport.backend().setSwitch("ad_mode", 1);
        try {
            PayPages.loginTestUser();
            SwitchConfig.fetchConfig();
            assertTrue(AppTestSupport.idleUntil(SwitchConfig::isReadAdEnabled, 5000));
            PayPages.host();
            Activity sheet = PayPages.open(() -> FeeHelper.loadFeeInfo(false, 1003, 2, null, false, false), 1500);
            assertTrue(PayPages.texts(sheet).toString(), PayPages.texts(sheet).contains("看广告解锁本章"));
            int[] card = new int[2], tabs = new int[2];
            sheet.findViewById(R.id.order_content_layout).getLocationInWindow(card);
            sheet.findViewById(R.id.ll_title).getLocationInWindow(tabs);
            assertEquals("the card runs up behind the tabs and the strip", card[1], tabs[1]);
            assertTrue("the strip's words stand inside its pill", sheet.findViewById(R.id.order_ad_desc_ad).getLeft() > 0);
            assertEquals("the 购买 tab's own words", "使用书币即可解锁", ((android.widget.TextView) sheet.findViewById(R.id.order_ad_desc_buy)).getText().toString());
            AppTestSupport.tap(sheet.findViewById(R.id.order_jump_ad_reward_layout));
            PayPages.settle(1000);
            assertEquals("请稍后再看下一个广告", AppTestSupport.lastToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            Activity page = PayPages.open(() -> AppTestSupport.tap(sheet.findViewById(R.id.order_jump_ad_welfare)), 1500);
            View root = page.getWindow().getDecorView();
            ADWelfareFragment welfare = (ADWelfareFragment) AppTestSupport.topFragment(page);
            assertNotEquals("签到 stands apart from its block", AppTestSupport.fillColor(welfare.signContainer),
                    AppTestSupport.fillColor(welfare.signButton));
            AppTestSupport.tap(AppTestSupport.findText(root, "签到"));
            PayPages.settle(1000);
            assertTrue(PayPages.texts(page).toString(), PayPages.texts(page).containsAll(Arrays.asList("已签到", "阅读券 x2")));
            assertEquals("我的阅读券", String.valueOf(AppTestSupport.backend().getTestUser().readCoupon), welfare.couponMenu.valueView.getText().toString());
            AppTestSupport.tap(welfare.couponMenu.iconView); // the help icon opens its tip
            PayPages.settle(1000);
            assertTrue(AppTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("阅读券说明"));
            ShadowDialog.getLatestDialog().dismiss();
            Activity record = PayPages.open(() -> AppTestSupport.tap(AppTestSupport.findText(root, "阅读券记录")), 1500);
            assertTrue(PayPages.texts(record).toString(), PayPages.texts(record).containsAll(Arrays.asList("签到领阅读券", "+2")));
        } finally {
            AppTestSupport.backend().setSwitch("ad_mode", 0);
            SwitchConfig.fetchConfig();
            AppTestSupport.idleUntil(() -> !SwitchConfig.isReadAdEnabled(), 5000);
        }
    }

    /** The first shown view of the type under v (a home tab: with that label), or null. */
    static <T extends View> T find(View v, Class<T> type, String tabLabel) {
        if (type.isInstance(v) && v.isShown() && (tabLabel == null || tabLabel.equals(((MainTabItemView) v).label))) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, tabLabel);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

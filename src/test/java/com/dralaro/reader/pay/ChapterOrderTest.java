/*
 * Robolectric tests of the chapter payment sheets. Each test signs in u10001 through PayPages,
 * sets its coin balance on the test backend, puts a plain host activity in front, then calls the
 * app's fee or reader entry point and checks which fragment tops the activity that call started.
 * The first test sets no coins and loads an unpaid chapter in the reader. The second walks the
 * chapter order, batch and recharge pages without coins, then buys with coins and checks each
 * charge as a change in the backend balance. It then adds episodes to the backend's book data and
 * prices typed counts on the batch page.
 */
package com.dralaro.reader.pay;

import android.app.Activity;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.brinotro.reader.R;
import com.dralaro.framework.ui.activity.base.AbsBaseActivity;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.fee.ui.fragment.BatchOrderFragment;
import com.dralaro.reader.fee.ui.fragment.ChapterOrderFragment;
import com.dralaro.reader.fee.ui.fragment.RechargeFragment;
import com.dralaro.reader.fee.ui.fragment.ShortVIPFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.download2.Observable;
import app.download2.Observer;
import app.download3.TaskHelper;
import app.fee.FeeHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The screen qualifiers set here apply to both tests in the class.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ChapterOrderTest {

    // pay for chapters: the reader's load of an unpaid chapter opens the order sheet (short VIP) and does not download it
    @Test
    public void readerLoadOfUnpaidChapterOpensOrderSheet() throws Exception {
        PayPages.loginTestUser();
        // A zero balance means the user has no coins to pay for the chapter.
        AppTestSupport.backend().setBalance(PayPages.USER, 0);
        // The returned activity is not used; the test only needs it registered as the current
        // activity.
        PayPages.host();
        // Records each success flag the observer gets; it stays empty if the observer is not
        // called before the wait ends.
        List<Boolean> ended = new ArrayList<>();
        Activity sheet = PayPages.open(() -> TaskHelper.startReadChapter(1001, 3, false, false, new Observer() {
            @Override
            public void update(Observable o, boolean success, Object args) {
                ended.add(success);
            }
        }), 1500);
        assertNotNull("no order sheet opened", sheet);
        assertTrue(topFragment(sheet) instanceof ShortVIPFragment);
        assertTrue(PayPages.texts(sheet).toString(), PayPages.texts(sheet).contains("月卡"));
        // Passes when no result arrived or the first one was a failure, so the chapter was not
        // delivered.
        assertTrue(ended.isEmpty() || !ended.get(0));
    }

    // pay for chapters: a chapter order (and its batch page) with no coins sends the user to recharge; with coins it buys the chapter,
    // and a batch page buys its chapters
    @Test
    @SuppressWarnings("unchecked")
    public void chapterOrderNeedsCoinsThenBuysTheChapter() throws Exception {
        PayPages.loginTestUser();
        AppTestSupport.backend().setBalance(PayPages.USER, 0);
        PayPages.host();
        // A one-element array, because the anonymous callback can only capture effectively final
        // locals.
        String[] token = new String[1];
        FeeHelper.OrderCallback callback = new FeeHelper.OrderCallback() {
            @Override
            public void onSuccess(int chapterId, String t, String url) {
                token[0] = t;
            }

            @Override
            public void onError(int errorType) {
            }
        };
        // Opens book 1003 at chapter 2, which the sheet lists as 第二章 回信.
        Activity sheet = PayPages.open(() -> FeeHelper.loadFeeInfo(false, 1003, 2, callback, false, false), 1500);
        assertNotNull("no order sheet opened", sheet);
        assertTrue(topFragment(sheet) instanceof ChapterOrderFragment);
        assertTrue(PayPages.texts(sheet).toString(), PayPages.texts(sheet).contains("第二章 回信"));

        Activity batch = PayPages.open(() -> AppTestSupport.tap(sheet.findViewById(R.id.order_jump_batch_order)), 1500);
        assertTrue("the batch page opens", topFragment(batch) instanceof BatchOrderFragment);
        assertTrue(PayPages.texts(batch).toString(), PayPages.texts(batch).contains("立即充值"));
        assertTrue("the batch amounts are labelled", PayPages.texts(batch).containsAll(java.util.Arrays.asList("余额", "需支付：", "还差")));
        // With zero coins the batch submit opens the recharge page instead of buying.
        Activity batchRecharge = PayPages.open(() -> AppTestSupport.tap(batch.findViewById(R.id.batch_order_submit)), 500);
        assertTrue(topFragment(batchRecharge) instanceof RechargeFragment);
        // Each page is finished and closed back to the one under it, so the chapter sheet is in
        // front again before its own submit.
        batchRecharge.finish();
        AppTestSupport.close(batchRecharge, batch);
        batch.finish();
        AppTestSupport.close(batch, sheet);

        Activity recharge = PayPages.open(() -> AppTestSupport.tap(sheet.findViewById(R.id.order_submit_layout)), 500);
        assertNotNull("no recharge page after a submit without coins", recharge);
        assertTrue(topFragment(recharge) instanceof RechargeFragment);
        recharge.finish();

        // The balance is raised before the sheet is loaded again, so the new fee load sees 100
        // coins.
        AppTestSupport.backend().setBalance(PayPages.USER, 100);
        // The old sheet is finished and a new host is set as current activity, because the next
        // sheet needs one.
        sheet.finish();
        PayPages.settle(300);
        PayPages.host();
        Activity again = PayPages.open(() -> FeeHelper.loadFeeInfo(false, 1003, 2, callback, false, false), 1500);
        assertNotNull(again);
        again.findViewById(R.id.order_submit_layout).performClick();
        PayPages.settle(1500);
        // 100 - 85: the backend charged 15 coins for chapter 2 of book 1003.
        assertEquals(85, AppTestSupport.backend().getTestUser().balance);

        PayPages.host();
        Activity episode = PayPages.open(() -> FeeHelper.loadFeeInfo(false, 1004, 2, callback, false, false), 1500);
        Activity episodes = PayPages.open(() -> AppTestSupport.tap(episode.findViewById(R.id.order_jump_batch_order)), 1500);
        AppTestSupport.tap(episodes.findViewById(R.id.batch_order_submit));
        PayPages.settle(1500);
        // 85 - 75: one episode of book 1004 cost 10 coins.
        assertEquals("the batch page buys 星河电台's episode", 75, AppTestSupport.backend().getTestUser().balance);

        // with three more paid episodes, 星河电台's batch page lowered to 2 takes 3 again (up to its 3 unpaid) and prices it
        Map<String, Object> book = ReflectionHelpers.callInstanceMethod(AppTestSupport.backend(), "bookData",
                ReflectionHelpers.ClassParameter.from(int.class, 1004));
        List<Map<String, Object>> eps = (List<Map<String, Object>>) book.get("chapters");
        for (int id = 3; id <= 5; id++) {
            // Each new episode is a copy of the entry at index 1 with only its id changed, so the
            // copied entry is left as it was.
            Map<String, Object> ep = new HashMap<>(eps.get(1));
            ep.put("id", id);
            eps.add(ep);
        }
        PayPages.host();
        // The sheet opens at episode 3, one of the added unpaid episodes.
        Activity sheet3 = PayPages.open(() -> FeeHelper.loadFeeInfo(false, 1004, 3, callback, false, false), 1500);
        BatchOrderFragment more = (BatchOrderFragment) topFragment(
                PayPages.open(() -> AppTestSupport.tap(sheet3.findViewById(R.id.order_jump_batch_order)), 1500));
        // The tap focuses the custom count field before text is committed into it.
        AppTestSupport.tap(more.chapterCountFourEdit);
        // At 10 coins an episode (see the 85 to 75 charge), 2 episodes give 20 and 3 give 30.
        assertEquals("2 episodes are priced", "20", type(more, "2"));
        assertEquals("3 episodes are priced", "30", type(more, "3"));
        assertEquals("3", more.chapterCountFourEdit.getText().toString());
    }

    /** Types a count over the selected custom count, as the keyboard does; the price shown once its answer came. */
    private static String type(BatchOrderFragment page, String count) {
        // An input connection from the field itself, so the text takes the soft keyboard's path
        // and the field's watchers fire.
        InputConnection keyboard = page.chapterCountFourEdit.onCreateInputConnection(new EditorInfo());
        // Selects the whole current count, so the commit replaces it instead of inserting next to
        // it.
        keyboard.setSelection(0, page.chapterCountFourEdit.length());
        keyboard.commitText(count, 1);
        // Leaves time for the price request to come back before the price text is read.
        PayPages.settle(600);
        return page.priceText.getText().toString();
    }

    /**
     * Shared by other test classes in this package. The activity must be an AbsBaseActivity, or
     * the cast throws.
     */
    static Object topFragment(Activity activity) {
        return ((AbsBaseActivity) activity).getFragmentManagerWrapper().getTopFragment();
    }
}

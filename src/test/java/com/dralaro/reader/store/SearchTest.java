/*
 * Drives the search page under Robolectric, starting from a home screen that Store.home prepares
 * and reaching SearchFragment through a router link. Each search sets the keyword in the input
 * field and clicks the search button. It then waits on the results list alone until the expected
 * strings appear. The first test clears the stored search history beforehand, so the records it
 * later reads hold only its own keywords. Between searches it advances the main looper by 600 ms
 * so that the next programmatic click is not swallowed.
 */
package com.dralaro.reader.store;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.world.database.SearchRecord;
import com.dralaro.reader.world.ui.fragment.SearchFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.permission.AppRouter;
import history.SearchHistoryStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class SearchTest {

    /**
     * Asserts the top fragment's type before the cast, so a wrong page fails with that fragment's
     * description rather than a ClassCastException.
     */
    private static SearchFragment openSearch(HomeActivity home) {
        AppRouter.jump("dralaro://native/book/search");
        AbsBaseFragment top = AppTestSupport.topFragment(home);
        assertTrue(String.valueOf(top), top instanceof SearchFragment);
        return (SearchFragment) top;
    }

    /**
     * Store.waitTexts gives up after 8 s and still returns whatever texts are there, so every
     * caller asserts on the returned list again.
     */
    private static List<String> search(SearchFragment page, String keyword, String... wanted) {
        page.binding.etSearchKey.setText(keyword);
        page.binding.tvSearch.performClick();
        return Store.waitTexts(page.recyclerView, wanted);
    }

    // search: hot words and the search ranking first, then a typed keyword finds its books and is kept in history
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the exact title's card blurs its cover's pixels
    public void searchShowsHotWordsAndRankingThenFindsBooksAndKeepsHistory() {
        // Without this, history left over from other tests would add names and break the exact
        // "[青木]" comparison below.
        SearchHistoryStore.clear();
        HomeActivity home = Store.home(1);
        SearchFragment page = openSearch(home);
        List<String> texts = Store.waitTexts(page.getView(), "山海", "城南", "锦书", "热搜榜", "01", "山海行记");
        assertTrue(texts.toString(), Store.has(texts, "山海", "城南", "锦书", "热搜榜", "05", "归途短剧"));
        assertFalse("an audio book on the ranking would open in the text reader", texts.contains("星河电台"));
        View card = page.getRankBookLayout().getChildAt(0);
        Rect shown = new Rect();
        // The card counts as whole only if some part of it is visible and its visible rect is
        // exactly as wide as the card.
        assertTrue("the ranking card shows whole", card.getGlobalVisibleRect(shown) && shown.width() == card.getWidth());

        texts = search(page, "青木", "山海行记", "锦书难托");
        // Texts are gathered only under the results list, so the hot words and ranking shown above
        // it cannot satisfy these checks.
        assertTrue(texts.toString(), Store.has(texts, "山海行记", "锦书难托") && !texts.contains("城南旧事录"));
        assertTrue("the author once in a row: " + texts, texts.contains("• 186字 • 连载中"));
        List<String> names = new ArrayList<>();
        for (SearchRecord r : SearchHistoryStore.getRecords()) {
            names.add(r.name);
        }
        assertEquals("[青木]", names.toString());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // a user's pause: the quick-click guard reopens
        search(page, "锦书难托", "加入书架", "立即阅读"); // an exact title: the book's card, its two buttons side by side
        int[] add = new int[2], read = new int[2];
        AppTestSupport.findText(page.recyclerView, "加入书架").getLocationOnScreen(add);
        AppTestSupport.findText(page.recyclerView, "立即阅读").getLocationOnScreen(read);
        // Equal screen y with the read button further right means the two buttons sit side by
        // side, not stacked.
        assertTrue(add[1] == read[1] && read[0] > add[0]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppTestSupport.tap(page.binding.ivDeleteKey); // the input's clear mark: the history comes back, newest first
        assertEquals("[锦书难托, 青木]", AppTestSupport.texts(page.binding.flowLayoutHistory).toString());
    }

    // search: a keyword that matches nothing shows the empty state naming it, and no books
    @Test
    public void keywordWithoutMatchShowsEmptyState() {
        HomeActivity home = Store.home(1);
        SearchFragment page = openSearch(home);
        Store.waitTexts(page.getView(), "热搜榜");
        // The wanted string is the empty-state message with the keyword embedded, so this waits
        // for that state to appear rather than for any books.
        List<String> texts = search(page, "无此书名", "暂未找到无此书名的相关内容");
        assertTrue(texts.toString(), texts.contains("暂未找到无此书名的相关内容"));
        assertFalse(texts.toString(), texts.contains("山海行记") || texts.contains("城南旧事录"));
    }
}

/*
 * Two shelf tests that edit rows through BookShelfManager and then watch HomeActivity's shelf tab,
 * selected with selectTab(1, ""). The first seeds book 1001 as one chapter read with a stored max
 * of 1, waits for the shelf to refresh the row from the backend, then checks the unread badge and
 * dot, the tap that starts ReadingActivity, and a long-press delete after confirmation. The second
 * seeds book 1002 with the default cover and a zero check time, so opening the shelf swaps in the
 * backend's cover and stamps the time.
 */
package com.dralaro.reader.reading;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.bookshelf.model.bean.db.BookShelf;
import com.dralaro.reader.bookshelf.ui.widget.BookShelfItemVIew;
import com.dralaro.reader.bookshelf.ui.widget.BookShelfLayout;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.read.ui.activity.ReadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import app.bookshelf.sync.BookShelfManager;
import app.prefs.ConfigKeys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class BookShelfTest {

    // bookshelf: a book added to the shelf is listed, gets its update badge and dot from maxChapterId, and edit mode removes it
    @Test
    public void shelfListsAddedBookUpdatesBadgeAndRemovesIt() throws Exception {
        HomeActivity home = AppTestSupport.startHome();
        // Deleting first makes addBook a fresh insert, so it returns 1 whatever earlier tests left
        // behind.
        BookShelfManager.deleteBook(1001);
        assertEquals(1, BookShelfManager.addBook(1001, "山海行记", "", 1, false, false, 0));
        BookShelf row = BookShelfManager.queryByBookId(1001);
        row.currentChapterCount = 1;      // one chapter read, the server knows 3
        // A stored max of 1, below the backend's 3, is what lets the refresh see new chapters.
        row.int_extra_params2 = 1;
        BookShelfManager.updateShelf(row);

        home.selectTab(1, "");
        assertTrue("shelf lists the book", AppTestSupport.idleUntil(() -> ReadingTestSupport.shows(home, "山海行记"), 8000));
        assertTrue("maxChapterId marks an update", AppTestSupport.idleUntil(() -> {
            BookShelf r = BookShelfManager.queryByBookId(1001);
            return r.int_extra_params1 == 1 && r.int_extra_params2 == 3;
        }, 8000));
        assertEquals(3, BookShelfManager.queryByBookId(1001).totalChapterCount);
        // 3 chapters in total minus 1 read gives "2章未读".
        assertTrue("badge shows the unread count", AppTestSupport.idleUntil(() -> ReadingTestSupport.shows(home, "2章未读"), 4000));

        BookShelfItemVIew item = null;
        // There is no break, so the last matching item view wins.
        for (BookShelfItemVIew v : ReadingTestSupport.views(home.getWindow().getDecorView(), BookShelfItemVIew.class)) {
            if ("山海行记".contentEquals(v.nameView.getText())) {
                item = v;
            }
        }
        assertNotNull(item);
        // A width above 0 shows the dot was laid out, not just marked visible.
        assertTrue("the update dot shows", item.redTipView.isShown() && item.redTipView.getWidth() > 0);
        ReadingTestSupport.clearStarted();
        item.performClick();
        Intent open = ReadingTestSupport.nextStarted(4000);
        assertNotNull("a tap opens the book", open);
        assertEquals(ReadingActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1001, open.getIntExtra("bookId", 0));

        // The long press enters edit mode with this book selected, which the count text then
        // reflects.
        item.performLongClick();
        AppTestSupport.settle(200);
        BookShelfLayout layout = ReadingTestSupport.views(home.getWindow().getDecorView(), BookShelfLayout.class).get(0);
        Spanned count = (Spanned) layout.titleView.selectedCountView.getText(); // 已选1本, the count in bold
        // The first bold span must cover exactly the selected count, "1".
        StyleSpan bold = count.getSpans(0, count.length(), StyleSpan.class)[0];
        assertEquals("1", count.subSequence(count.getSpanStart(bold), count.getSpanEnd(bold)).toString());
        layout.bottomView.deleteView.performClick();
        AppTestSupport.settle(200);
        View ok = ReadingTestSupport.findText(home, "确定");
        assertNotNull("remove asks for confirmation", ok);
        ok.performClick();
        // Waits on the database row first and then, below, on the views that follow it.
        assertTrue("the row is gone", AppTestSupport.idleUntil(() -> !BookShelfManager.isOnShelf(1001), 8000));
        assertTrue("the shelf no longer shows it", AppTestSupport.idleUntil(() -> !ReadingTestSupport.shows(home, "山海行记"), 4000));
    }

    // bookshelf: a book still on the default cover gets the backend's cover when the shelf opens (once a day)
    @Test
    public void defaultCoverIsReplacedFromBackend() throws Exception {
        // set before the app starts: the shelf page checks when it is made, a second after Home opens or on its tab
        BookShelfManager.deleteBook(1002);
        // DEFAULT_COVER is the cover value the shelf check is expected to replace.
        BookShelfManager.addBook(1002, "城南旧事录", DEFAULT_COVER, 0, false, false, 0);
        // A zero last-check time makes the once-a-day cover check due on this launch.
        ConfigKeys.SYSTEM_NORMAL_STORE.putLong("BOOKSHELF_BOOK_COVER_DEFAULT_CHECK_TIME", 0L);
        HomeActivity home = AppTestSupport.startHome();

        home.selectTab(1, "");
        assertTrue("cover replaced", AppTestSupport.idleUntil(
                () -> BookShelfManager.queryByBookId(1002).coverUrl.endsWith("res/cover/1002.png"), 8000));
        // A nonzero value shows the check stamped its run time.
        assertTrue(ConfigKeys.SYSTEM_NORMAL_STORE.getLong("BOOKSHELF_BOOK_COVER_DEFAULT_CHECK_TIME", 0L) > 0);
        // Removes the row so later tests don't find it.
        BookShelfManager.deleteBook(1002);
    }

    private static final String DEFAULT_COVER = "https://chapter.example/book/1/4ac62cc6950c481485981d916b553cfd.jpg";
}

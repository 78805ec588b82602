/*
 * Robolectric tests of browse history, each starting from a signed-in HomeActivity. The first two
 * record a read book, viewed posts and viewed boards by opening them through the router. They then
 * open Mine's history page and check the 作品, 帖子 and 圈子 tabs, including that board rows and board
 * names open the right board. The third test seeds a post record and a book record under the same
 * id 1001. It deletes the book in the shelf's history edit mode through the confirm dialog and
 * checks that only the book's record goes.
 */
package com.dralaro.reader.mine;

import android.app.Dialog;
import android.view.View;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.dralaro.reader.bookshelf.ui.fragment.BookShelfFragment;
import com.dralaro.reader.bookshelf.ui.widget.BookShelfLayout;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.reader.user.ui.fragment.BrowseHistoryFragment;
import com.dralaro.reader.user.ui.fragment.MineFragment;
import com.dralaro.reader.world.ui.fragment.TalkDetailFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.permission.AppRouter;
import browse.BrowseHistoryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class BrowseHistoryTest {

    // browse history: a book read, a post and a board viewed are listed under Mine -> 阅读历史 (作品, 帖子, 圈子); the board row opens it again
    @Test
    public void readBookViewedPostAndBoardListedInHistory() {
        HomeActivity home = Mine.home();
        // Opening the reader records the book in history; the test waits up to 60 seconds for the
        // book to open before moving on.
        AppTestSupport.open(() -> AppRouter.startReadingChapter(1001, 1));
        ReadingActivity reader = (ReadingActivity) AbsAppHelper.getCurActivity();
        assertTrue("book shown", AppTestSupport.idleUntil(() -> reader.fragment.readEngine.isBookOpened(), 60000));
        // Waiting for each page's text makes sure each detail page has loaded, so that the view
        // can be recorded, before the next page is opened.
        Mine.shows(AppTestSupport.open(() -> AppRouter.openTopicDetail("p2")).getView(), "欢迎大家来看看");
        Mine.shows(AppTestSupport.open(() -> AppRouter.openTalkDetail("t2")).getView(), "读书日常");

        MineFragment mine = Mine.mineTab(home);
        // The second entry of Mine's menu list opens the history page.
        BrowseHistoryFragment history = (BrowseHistoryFragment) AppTestSupport.open(() -> Mine.tap(mine.menuList.get(1)));
        Mine.shows(history.tabPageView.getPage(0), "山海行记");
        Mine.tap(Mine.tab(history.tabPageView, 1));
        Mine.shows(history.tabPageView.getPage(1), "新书《锦书难托》上架了");
        Mine.tap(Mine.tab(history.tabPageView, 2));
        // row climbs from the board's text to the nearest ancestor with a click listener, so the
        // tap hits the whole row.
        View board = Mine.row(Mine.shows(history.tabPageView.getPage(2), "#读书日常"), "#读书日常");
        TalkDetailFragment again = (TalkDetailFragment) AppTestSupport.open(() -> Mine.tap(board));
        // The board reopened from history must be t2, the board viewed above.
        assertEquals("t2", again.topicId);
    }

    // history of a post: its row names the author by nickname and shows its board by name; a tap on the board opens it
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void viewedPostRowShowsItsBoardAndOpensIt() {
        HomeActivity home = Mine.home();
        Mine.shows(AppTestSupport.open(() -> AppRouter.openTopicDetail("p1")).getView(), "独眼船家");
        MineFragment mine = Mine.mineTab(home);
        BrowseHistoryFragment history = (BrowseHistoryFragment) AppTestSupport.open(() -> Mine.tap(mine.menuList.get(1)));
        Mine.tap(Mine.tab(history.tabPageView, 1));
        // The nested waits require both the post's text and the author's nickname to appear in the
        // 帖子 page.
        View posts = Mine.shows(Mine.shows(history.tabPageView.getPage(1), "渡口那一章写得真好"), "夜读人");
        TalkDetailFragment board = (TalkDetailFragment) AppTestSupport.open(() -> AppTestSupport.tap(AppTestSupport.findText(posts, "山海行记书友圈")));
        assertEquals("t1", board.topicId);
        home.onBackPressed(); // the board plays an endless loader: frames, not idle
        // The loop waits for the history page to be on top again, within 3 seconds.
        assertTrue(AppTestSupport.frames(() -> AppTestSupport.topFragment(home) == history, 3000));
        Mine.shows(history.titleBar, "浏览历史");
        AppTestSupport.tap(history.titleBar.leftView);
        // The left view of the title bar must take the user off the history page.
        assertTrue("the back arrow leaves 阅读历史", AppTestSupport.idleUntil(() -> AppTestSupport.topFragment(home) != history, 3000));
    }

    // the shelf's 浏览历史: a finger removes a read book in edit mode; its row goes and a post viewed under the same id stays
    @Test
    public void shelfHistoryRemovesTheBookAndKeepsAPostOfTheSameId() {
        HomeActivity home = Mine.home();
        // Records a post under id "1001" and a book under the same number, so the deletion below
        // must tell the two records apart by type.
        BrowseHistoryManager.saveTalkHistory("1001", "", "同号的帖子", "", "", "", "");
        BrowseHistoryManager.saveResource(1001, "山海行记", "", 2);
        home.selectTab(1, "");
        // The shelf tab's fragment and its view may be created later than the tab switch, so both
        // are awaited before the layout is read.
        assertTrue(AppTestSupport.idleUntil(() -> home.mainTabFragment.tabSlots[1].fragment instanceof BookShelfFragment
                && ((BookShelfFragment) home.mainTabFragment.tabSlots[1].fragment).getView() != null, 5000));
        BookShelfLayout layout = ((BookShelfFragment) home.mainTabFragment.tabSlots[1].fragment).shelfLayout;
        AppTestSupport.tap(layout.titleView.historyTitleView);
        // Waiting for the book's row first ensures the history list has loaded before 编辑 is looked
        // up inside the same layout.
        AppTestSupport.tap(AppTestSupport.findText(Mine.shows(layout, "山海行记"), "编辑"));
        AppTestSupport.tap(Mine.row(layout, "山海行记"));
        AppTestSupport.tap(layout.bottomView.deleteView);
        // The delete button shows a confirmation dialog; the deletion goes ahead only after 确定 is
        // tapped in the latest dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppTestSupport.tap(AppTestSupport.findText(dialog.getWindow().getDecorView(), "确定"));
        // Type 2 matches the value passed when the book was saved, so this waits for the book's
        // record to be removed.
        assertTrue("the book's row is gone", AppTestSupport.idleUntil(() -> BrowseHistoryManager.findRecord(2, "1001") == null, 8000));
        assertNotNull("the post of the same id stays", BrowseHistoryManager.findRecord(3, "1001"));
        // The record going is not enough; the shown list must also drop the book's row.
        assertTrue("the list no longer shows it", AppTestSupport.idleUntil(() -> AppTestSupport.findTextContaining(layout, "山海行记") == null, 4000));
    }
}

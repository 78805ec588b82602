/*
 * Loads four kinds of browsing history from BrowseHistoryManager (works, posts, talks and other
 * records) and shows each in its own tab page. Every loader follows the same two steps: read and
 * tag the records on AsyncExecutor's background thread, then switch to the UI thread with
 * ToastUtil.runOnUiThread to fill page 0, 1, 2 or 3 of the fragment's tabPageView. Each record
 * gets a viewType from 1 to 4 that matches its tab. A null list marks the page as empty, while an
 * empty list leaves the page untouched.
 */
package app.user.presenter;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.user.ui.fragment.BrowseHistoryFragment;
import com.dralaro.reader.widget.view.BasePageRecyclerView;

import app.executor.AsyncExecutor;
import app.permission.ToastUtil;
import app.bookshelf.sync.BookShelfManager;
import app.recycler.ListItem;
import app.ugc.UgcBeanParser;
import browse.BookBrowseItem;
import history.HistoryPostBean;
import history.HistoryTalkBean;
import browse.BrowseHistoryManager;

import java.util.ArrayList;
import java.util.List;

public class BrowseHistoryPresenter extends FragmentPresenter<BrowseHistoryFragment> {
    /**
     * Reads recent work records off the main thread; the per-item shelf lookup also runs here, so
     * n records mean n isOnShelf calls before anything is shown.
     */
    public void loadWorksHistory() {
        AsyncExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<BookBrowseItem> listRecords = BrowseHistoryManager.getRecentRecords();

                if (listRecords != null) {
                    for (BookBrowseItem item : listRecords) {
                        item.inShelf = BookShelfManager.isOnShelf(item.bookId);
                        item.viewType = 1;
                    }
                }

                ToastUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have detached while the background read ran; this check
                        // keeps getView() from being used after that.
                        if (!isViewAttached()) {
                            return;
                        }
                        BasePageRecyclerView pageView = getView().tabPageView.getPage(0);
                        // There are three outcomes: null shows the empty state, a non-empty list
                        // is displayed, and an empty list falls through with no call, so the page
                        // keeps whatever it already shows.
                        if (listRecords == null) {
                            pageView.setEmptyState(true);
                        }
                        else if (listRecords.size() > 0) {
                            // Only the final record is flagged as last; for example, with 5
                            // records index 4 gets isLastItem.
                            listRecords.get(listRecords.size() - 1).isLastItem = true;
                            // The records are copied into a new list typed as ListItem so that
                            // showItems accepts them; every loader passes true here.
                            pageView.showItems(new ArrayList<ListItem>(listRecords), true);
                        }
                    }
                });
            }
        });
    }

    public void loadPostsHistory() {
        AsyncExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Post records come from listTalkRecords and go to page 1; their HTML digest is
                // converted to plain spanned text here, off the UI thread.
                List<HistoryPostBean> records = BrowseHistoryManager.listTalkRecords();
                if (records != null) {
                    for (HistoryPostBean recordBean : records) {
                        recordBean.plainContent = UgcBeanParser.htmlToPlainSpanned(recordBean.digest);
                        recordBean.viewType = 2;
                    }
                }
                ToastUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        BasePageRecyclerView pageView = getView().tabPageView.getPage(1);
                        if (records == null) {
                            pageView.setEmptyState(true);
                        }
                        else if (records.size() > 0) {
                            records.get(records.size() - 1).isLastItem = true;
                            pageView.showItems(new ArrayList<ListItem>(records), true);
                        }
                    }
                });
            }
        });
    }

    public void loadTalkHistory() {
        AsyncExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Talk records come from listTextRecords and only need a viewType; they go to page
                // 2.
                List<HistoryTalkBean> records = BrowseHistoryManager.listTextRecords();
                if (records != null) {
                    for (HistoryTalkBean recordBean : records) {
                        recordBean.viewType = 3;
                    }
                }
                ToastUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        BasePageRecyclerView pageView = getView().tabPageView.getPage(2);
                        if (records == null) {
                            pageView.setEmptyState(true);
                        }
                        else if (records.size() > 0) {
                            records.get(records.size() - 1).isLastItem = true;
                            pageView.showItems(new ArrayList<ListItem>(records), true);
                        }
                    }
                });
            }
        });
    }

    public void loadVideoHistory() {
        AsyncExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Same flow as loadWorksHistory, including the per-item shelf check, but using
                // listOtherRecords, viewType 4 and page 3.
                List<BookBrowseItem> listRecords = BrowseHistoryManager.listOtherRecords();

                if (listRecords != null) {
                    for (BookBrowseItem item : listRecords) {
                        item.inShelf = BookShelfManager.isOnShelf(item.bookId);
                        item.viewType = 4;
                    }
                }

                ToastUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        BasePageRecyclerView pageView = getView().tabPageView.getPage(3);
                        if (listRecords == null) {
                            pageView.setEmptyState(true);
                        }
                        else if (listRecords.size() > 0) {
                            listRecords.get(listRecords.size() - 1).isLastItem = true;
                            pageView.showItems(new ArrayList<ListItem>(listRecords), true);
                        }
                    }
                });
            }
        });
    }

}

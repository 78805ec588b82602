/*
 * Drives a fragment that shows either the shelf books or the recent browse history in one adapter,
 * chosen by isShelfMode. refreshList rebuilds the adapter items from the local shelf or history
 * stores. In shelf mode it then asks the server for each book's newest chapter id until one fetch
 * has completed, and merges the answer into the items and stored shelf rows through
 * updateChapterCount. Selection flags live on the list items themselves and are recounted by
 * updateSelectionState. Batch actions work on the selected ids, then refresh without scrolling and
 * leave edit mode.
 */
package bookshelf.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.api.ApiEndpoints;
import app.audio.ChapterCatalog;
import browse.BrowseHistoryManager;
import callback.SuccessCallback;
import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.bookshelf.model.bean.db.BookShelf;
import com.dralaro.reader.bookshelf.ui.fragment.BookShelfFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import browse.BookBrowseItem;
import app.recycler.ListItem;
import app.config3.DisplayMode;
import model2.BookShelfItem;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import org.json.JSONArray;
import org.json.JSONObject;
import net.ellazo.Param;
import reader.ReadEngine;
import app.bookshelf.sync.BookShelfManager;
import app.permission.AppRouter;
import app.permission.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class BookShelfPresenter extends FragmentPresenter<BookShelfFragment> {

    public boolean isHistoryLoading;

    // whether to scroll to top on refresh
    public boolean shouldScrollTop = true;

    // whether to show shelf (true) or history (false)
    public boolean isShelfMode = true;

    public @Override void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Shows a loading toast, then either clears the selected books from the shelf store or deletes
     * them from browse history, depending on the mode. Only when the async store call reports
     * success does it hide the toast, refresh in place and leave edit mode. In shelf mode the id
     * list can contain -99, because selectAll flags the placeholder too.
     */
    public void removeSelectedWithConfirm() {
        List<Integer> ids = getSelectedBookIds();
        ToastUtil.showLoading(ResourceUtil.getString(R.string.common_handing));
        if (isShelfMode) {
            BookShelfManager.clearPlayChaptersAsync(ids, new SuccessCallback() {
                @Override
                public void onSuccess() {
                    ToastUtil.hideLoading();
                    // Cleared before refreshList so the list keeps its scroll position after the
                    // removal; refreshList reads this flag but never resets it.
                    shouldScrollTop = false;
                    refreshList();
                    exitEditMode();
                }
            });
        } else {
            BrowseHistoryManager.deleteBatchAsync(ids, new SuccessCallback() {
                @Override
                public void onSuccess() {
                    ToastUtil.hideLoading();
                    shouldScrollTop = false;
                    refreshList();
                    exitEditMode();
                }
            });
        }
    }

    // enter edit mode
    public void enterEditMode() {
        // Updates the shared DisplayMode before touching the view, then has the fragment move its
        // shelf controls and switches the title bar to its editing state for the current list
        // type.
        DisplayMode.getInstance().setSecondMode();
        BookShelfFragment ft = getView();
        ft.moveShelfToBottom();
        ft.shelfLayout.titleView.setMode(isShelfMode, true);
    }

    // exit edit mode
    public void exitEditMode() {
        // selectAll(false) clears every item's flag and also repaints the list and counters, so no
        // selection carries into the next edit session.
        DisplayMode.getInstance().setFirstMode();
        BookShelfFragment ft = getView();
        ft.removeShelfView();
        selectAll(false);
        ft.shelfLayout.titleView.setMode(isShelfMode, false);
    }

    // fetch latest progress from server once (shelf mode)
    public boolean hasLoadedRemote = false;

    /**
     * The bookIds argument is a comma-separated id string. Each result entry is read with optInt,
     * so a missing field becomes 0. A result that arrives after the view is detached, or an error,
     * leaves hasLoadedRemote false, so the next shelf refresh asks again. The adapter is redrawn
     * only when at least one item changed.
     */
    public void requestRemoteProgress(String bookIds) {
        final String TAG = "CCC";
        String url = ApiEndpoints.maxChapterIdUrl;
        SignedNetHelper.getInstance().getFromNet(url, new TaggedLogCallback<JSONArray>(TAG) {
            @Override
            public void onError(NetException e) {
                super.onError(e);
            }

            @Override
            public void onResult(JSONArray result, boolean fromCache) {
                super.onResult(result, fromCache);
                if (!isViewAttached()) {
                    return;
                }
                hasLoadedRemote = true;
                boolean updated = false;
                for (int i = 0; i < result.length(); i++) {
                    JSONObject item = result.optJSONObject(i);
                    int bookId = item.optInt("bookId");
                    int maxChapterId = item.optInt("maxChapterId");
                    if (updateChapterCount(bookId, maxChapterId)) {
                        if (!updated) {
                            updated = true;
                        }
                    }
                }
                if (updated) {
                    BookShelfFragment ft = getView();
                    ft.shelfLayout.adapter.notifyDataSetChanged();
                }

            }
        }, Param.ofType1("bookIds", bookIds));
    }

    /**
     * Merges a server max chapter id into the first adapter item with this bookId, mirrors the
     * change into its stored BookShelf row, and returns whether anything changed. If the item has
     * no known latest chapter, it is first seeded from the audio catalog or the reader engine.
     * Example: local 12 and server 15 give latestChapterId 15, totalCount +3 and flag 1, with
     * hasUpdate set only if progress is above 0. Local 15 and server 15 store flag 0 and return
     * true.
     */
    private boolean updateChapterCount(int bookId, int maxChapterId) {
        boolean updated = false;
        List<ListItem> list = getView().shelfLayout.adapter.getItems();
        for (ListItem item : list) {
            BookShelfItem shelfItem = (BookShelfItem) item;
            if (bookId != shelfItem.bookId) {
                continue;
            }
            int oldRead = -1;
            if (shelfItem.latestChapterId <= 0) {
                if (shelfItem.isAudio()) {
                    oldRead = ChapterCatalog.readLastChapterId(bookId);
                } else {
                    oldRead = ReadEngine.getLastChapterId(bookId);
                }
                if (oldRead > 0) {
                    shelfItem.latestChapterId = oldRead;
                    if (oldRead >= maxChapterId) {
                        shelfItem.hasUpdate = false;
                        BookShelf bookShelf = BookShelfManager.getBookShelf(bookId);
                        if (bookShelf != null) {
                            bookShelf.int_extra_params1 = 0;
                            bookShelf.int_extra_params2 = shelfItem.latestChapterId;
                            BookShelfManager.updateShelf(bookShelf);
                        }
                        updated = true;
                    }
                }
            }

            // Adds only the chapters beyond the known latest one, so a repeated call with the same
            // max adds nothing.
            if (shelfItem.latestChapterId < maxChapterId) {
                shelfItem.totalCount += maxChapterId - shelfItem.latestChapterId;
                shelfItem.latestChapterId = maxChapterId;
                shelfItem.hasUpdate = shelfItem.progress > 0;

                BookShelf bookShelf = BookShelfManager.getBookShelf(bookId);
                if (bookShelf != null) {
                    bookShelf.int_extra_params1 = 1;
                    bookShelf.int_extra_params2 = maxChapterId;
                    bookShelf.totalChapterCount = shelfItem.totalCount;
                    BookShelfManager.updateShelf(bookShelf);
                }
                updated = true;
            }
            break;
        }

        return updated;
    }

    // refresh list
    public void refreshList() {
        // While DisplayMode is not enabled, nothing is rebuilt and the current items stay on
        // screen.
        DisplayMode mode = DisplayMode.getInstance();
        if (!mode.enabled) {
            return;
        }

        if (shouldScrollTop) {
            // A scroll failure is printed and ignored so the rebuild below still runs.
            try {
                getView().shelfLayout.recyclerView.scrollToPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The adapter's own list is cleared in place. It stays empty on the empty-state branches;
        // the non-empty branches replace it with a fresh copy.
        List<ListItem> list = getView().shelfLayout.adapter.getItems();
        list.clear();
        if (isShelfMode) {
            List<BookShelfItem> shelfList = BookShelfManager.getShelfItems();
            // The -99 placeholder is appended only when there is at least one real book, so an
            // empty shelf reaches the empty state. getSelectedIdsString and updateSelectionState
            // skip the placeholder by that id.
            if (shelfList.size() > 0) {
                // trailing placeholder item, marked by id -99
                BookShelfItem delItem = new BookShelfItem();
                delItem.bookId = -99;
                shelfList.add(delItem);
            }
            if (shelfList.size() > 0) {
                getView().shelfLayout.adapter.setItems(new ArrayList<>(shelfList));
                getView().shelfLayout.pageView.setEmptyState(false);
            } else {
                getView().shelfLayout.pageView.setEmptyText(ResourceUtil.getString(R.string.bookshelf_empty_tip));
                getView().shelfLayout.pageView.getCompositeView().setEmptyAction(ResourceUtil.getString(R.string.bookshelf_goto_world), true, () -> AppRouter.openHomeTab(0));
                getView().shelfLayout.pageView.setEmptyState(shelfList.size() == 0);
            }

            // fetch remote progress once
            if (!hasLoadedRemote) {
                // This collects up to 60 ids from every shelf item now in the adapter, selected or
                // not. An empty result marks the fetch as done so it is not retried.
                String ids = getSelectedIdsString();
                if (!TextUtils.isEmpty(ids)) {
                    requestRemoteProgress(ids);
                } else {
                    hasLoadedRemote = true;
                }
            }
        } else {
            // Merges both record lists, tolerating null from either, and sorts them by browseTime
            // with the newest first.
            List<BookBrowseItem> recentRecords = BrowseHistoryManager.getRecentRecords();
            List<BookBrowseItem> otherRecords = BrowseHistoryManager.listOtherRecords();
            List<BookBrowseItem> fusion = new ArrayList<>();
            if (recentRecords != null) {
                fusion.addAll(recentRecords);
            }
            if (otherRecords != null) {
                fusion.addAll(otherRecords);
            }

            Collections.sort(fusion, new Comparator<BookBrowseItem>() {
                @Override
                public int compare(BookBrowseItem o1, BookBrowseItem o2) {
                    return Long.compare(o2.browseTime, o1.browseTime);
                }
            });

            List<BookBrowseItem> newList = new ArrayList<>();
            String lastKey = "";
            for (BookBrowseItem browseItem : fusion) {
                // check exists in bookshelf
                BookShelf one = BookShelfManager.queryByBookId(browseItem.bookId);
                browseItem.inShelf = one != null;
                if (browseItem.inShelf) {
                    browseItem.readChapterCount = one.currentChapterCount;
                    browseItem.chapterCount = one.totalChapterCount;
                    browseItem.finished = one.isFinish;
                    boolean hasUpdate = browseItem.readChapterCount > 0 && one.int_extra_params1 == 1;
                    browseItem.hasUpdate = hasUpdate;
                }
                browseItem.viewType = 2;
                // A date header is shown only when dateKey differs from the previous record's, so
                // records from the same date group under one header.
                browseItem.showHeader = !TextUtils.equals(browseItem.dateKey, lastKey);
                lastKey = browseItem.dateKey;

                newList.add(browseItem);
            }

            // Only the 20 most recent records are kept, and each older one is deleted from history
            // asynchronously. For example, 23 records show 20 and queue 3 deletions.
            if (newList.size() > 20) {
                for (int k = 20; k < newList.size(); k++) {
                    BrowseHistoryManager.deleteByResIdAsync(newList.get(k).bookId);
                }
                newList = newList.subList(0, 20);
            }

            if (newList.size() > 0) {
                getView().shelfLayout.adapter.setItems(new ArrayList<>(newList));
                getView().shelfLayout.pageView.setEmptyState(false);
            } else {
                getView().shelfLayout.pageView.setEmptyText(ResourceUtil.getString(R.string.browse_history_no));
                getView().shelfLayout.pageView.getCompositeView().setEmptyAction(ResourceUtil.getString(R.string.bookshelf_goto_world), true, () -> AppRouter.openHomeTab(0));
                getView().shelfLayout.pageView.setEmptyState(newList.size() == 0);
            }
        }
    }

    /**
     * Returns the first selected item in adapter order, or null if none is selected. Every item is
     * cast to BookShelfItem, so this is only valid in shelf mode.
     */
    public BookShelfItem getSelectedItem() {
        List<ListItem> list = getView().shelfLayout.adapter.getItems();
        if ((list != null) && !list.isEmpty()) {
            Iterator<ListItem> iterator = list.iterator();
            while (iterator.hasNext()) {
                BookShelfItem item = (BookShelfItem) iterator.next();
                if (item.selected) {
                    return item;
                }
            }
        }
        return null;
    }


    public void openBookAt(int bookId, String name) {
        AppRouter.startReading(bookId, name);
    }

    // select or deselect all items
    public void selectAll(boolean isSelectedAll) {
        // Flags are set in place, with the cast chosen by the current mode, so the adapter must
        // hold items that match isShelfMode.
        List<ListItem> list = getView().shelfLayout.adapter.getItems();
        for (ListItem item : list) {
            if (isShelfMode) {
                BookShelfItem shelf = (BookShelfItem) item;
                shelf.selected = isSelectedAll;
            } else {
                BookBrowseItem bb = (BookBrowseItem) item;
                bb.selected = isSelectedAll;
            }
        }

        refreshSelectionUi();
    }

    public void refreshSelectionUi() {
        updateSelectionState();
        BookShelfFragment ft = getView();
        ft.shelfLayout.adapter.notifyDataSetChanged();
    }

    // build a comma-separated string of up to 60 shelf book ids
    public String getSelectedIdsString() {
        List<ListItem> list = getView().shelfLayout.adapter.getItems();
        StringBuilder ids = new StringBuilder();
        // Counts down so the loop stops after 60 ids, keeping the query bounded. The placeholder
        // is skipped and does not count.
        int idx = 60;
        for (ListItem item : list) {
            BookShelfItem shelf = (BookShelfItem) item;
            if (shelf.bookId == -99) {
                continue;
            }
            if (!TextUtils.isEmpty(ids)) {
                ids.append(",");
            }
            ids.append(shelf.bookId);
            idx -= 1;
            if (idx <= 0) {
                break;
            }
        }

        return ids.toString();
    }

    public List<Integer> getSelectedBookIds() {
        List<ListItem> list = getView().shelfLayout.adapter.getItems();
        List<Integer> ids = new ArrayList<>();
        if ((list == null) || list.isEmpty()) {
            return ids;
        }
        for (ListItem item : list) {
            if (isShelfMode) {
                BookShelfItem shelf = (BookShelfItem) item;
                if (shelf.selected) {
                    ids.add(shelf.bookId);
                }
            } else {
                BookBrowseItem bb = (BookBrowseItem) item;
                if (bb.selected) {
                    ids.add(bb.bookId);
                }
            }
        }
        return ids;
    }

    // add the selected history items to the shelf
    public void deleteSelected() {
        // Runs synchronously. Each selected history book that is not already on the shelf is added
        // to it, and shelved ones are skipped, so no duplicates are created. The list then
        // refreshes in place and edit mode ends.
        List<BookBrowseItem> list = getSelectedHistoryItems();
        ToastUtil.showLoading(ResourceUtil.getString(R.string.common_handing));
        for (int i = 0; i < list.size(); i++) {
            BookBrowseItem item = list.get(i);
            if (BookShelfManager.isOnShelf(item.bookId)) {
                continue;
            }
            BookShelfManager.addBookQuick(item.bookId, item.bookName, item.coverUrl, false, item.bookType);
        }

        ToastUtil.hideLoading();
        shouldScrollTop = false;
        refreshList();
        exitEditMode();
    }

    /**
     * In shelf mode every item is skipped, so the result is empty. Otherwise it returns the
     * flagged history item objects themselves.
     */
    public List<BookBrowseItem> getSelectedHistoryItems() {
        List<ListItem> list = getView().shelfLayout.adapter.getItems();
        List<BookBrowseItem> ids = new ArrayList<>();
        if ((list == null) || list.isEmpty()) {
            return ids;
        }
        for (ListItem item : list) {
            if (isShelfMode) {
                continue;
            }
            BookBrowseItem bb = (BookBrowseItem) item;
            if (bb.selected) {
                ids.add(bb);
            }
        }
        return ids;
    }

    /**
     * The -99 placeholder is left out of the count in shelf mode. Select-all shows when the count
     * equals the list size minus that placeholder: 5 books plus the placeholder, all 5 selected,
     * gives 5 == 6 - 1.
     */
    public void updateSelectionState() {
        List<ListItem> list = getView().shelfLayout.adapter.getItems();
        int selectedNum = 0;
        for (ListItem item : list) {
            if (isShelfMode) {
                BookShelfItem shelf = (BookShelfItem) item;
                if (shelf.bookId == -99) {
                    continue;
                }
                if (shelf.selected) {
                    selectedNum += 1;
                }
            } else {
                BookBrowseItem bb = (BookBrowseItem) item;
                if (bb.selected) {
                    selectedNum += 1;
                }
            }
        }

        getView().shelfLayout.titleView.setSelectAllText(selectedNum == (list.size() - (isShelfMode ? 1 : 0)));
        getView().shelfLayout.bottomView.updateButtons(isShelfMode, selectedNum);
        getView().shelfLayout.titleView.setSelectedCount(selectedNum);

    }
}

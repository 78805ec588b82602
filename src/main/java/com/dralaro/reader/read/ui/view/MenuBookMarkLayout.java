/*
 * Shows a book's bookmarks in the catalogue-style menu list, taken either from a local store or
 * from a server. showWithChapter and showWithBook pick the mode by setting isLocal and bookId and
 * pass both to the highlight panel; loadBookMarks then fills the list for that mode. cancelLoading
 * stops a pending server fetch and makes any late result be dropped. Every successful load path
 * ends in updateBookMarks, which turns records into sorted list items and refreshes the count
 * label, while an adapter observer keeps that label in step when rows are removed.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.publish.ReadCatalogPresenter;
import app.publish.ReadPresenter;

import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.reader.read.model.bean.db.ReadBookMarkInfo;
import com.dralaro.reader.read.ui.holder.MenuBookMarkHolder;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;

import menuitem.BookMarkItem;
import app.recycler.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import reader.ReadEngine;

import reader.ad.BookMarkHelper;

public class MenuBookMarkLayout extends MenuCatalogueSetItem {
    /**
     * Handle of the server fetch in flight, or null when none is pending; cancelRequest cancels it
     * and clears it.
     */
    public AbsNetHelper.RequestHandle request;
    public int bookId;
    /**
     * Set by cancelLoading and cleared at the start of each loadBookMarks; a server result that
     * arrives while it is true is ignored.
     */
    public boolean isPaused;
    /**
     * True after showWithBook and false after showWithChapter; loadBookMarks uses it to choose
     * between the local query and the server fetch.
     */
    public boolean isLocal;

    public MenuBookMarkLayout(Context context) {
        super(context);
    }

    public MenuBookMarkLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuBookMarkLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MenuBookMarkLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initContent() {
        titleText.setText(ResourceUtil.getString(R.string.read_menu_bookmark));
        listView.setEmptyText(ResourceUtil.getString(R.string.read_bookmark_empty));
        // Binds rows of view type 2 with MenuBookMarkHolder.
        registerHolder(2, MenuBookMarkHolder.class);
        // This observer reacts only to removals, so deleting rows updates the count and hides the
        // arrow once the list is empty; full reloads set the label in updateBookMarks instead.
        listView.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                int count = getItemCount();
                if (count == 0) {
                    arrowIcon.setVisibility(INVISIBLE);
                }
                countText.setText(ResourceUtil.getString(R.string.read_count_format_size, count));
            }
        });
    }

    /**
     * Server mode. A null presenter falls back to book id 0, and pull-to-refresh reloads the marks.
     */
    public void showWithChapter(ReadCatalogPresenter presenter, MenuHighLightBookMark highLightBookMark) {
        isLocal = false;
        bindPresenter(presenter);
        bookId = presenter == null ? 0 : presenter.bookId;
        if (highLightBookMark != null) {
            highLightBookMark.setData(false, bookId, listView, null);
        }
        listView.setRefreshListener(new BasePageView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBookMarks();
            }
        });
    }

    /**
     * Local mode: the same binding as showWithChapter, but the read engine is passed to the
     * highlight panel and no refresh listener is installed.
     */
    public void showWithBook(ReadPresenter presenter, ReadEngine readEngine, MenuHighLightBookMark highLightBookMark) {
        isLocal = true;
        bindPresenter(presenter);
        bookId = presenter == null ? 0 : presenter.bookId;
        if (highLightBookMark != null) {
            highLightBookMark.setData(true, bookId, listView, readEngine);
        }
    }

    /**
     * Guests always get an empty list. Local mode queries synchronously. Server mode first cancels
     * any earlier request so that only one fetch is pending at a time.
     */
    public void loadBookMarks() {
        isPaused = false;
        if (VipUtil.isGuest()) {
            updateBookMarks(null);
        } else if (isLocal) {
            List<ReadBookMarkInfo> bookmarks = BookMarkHelper.queryActiveMarks(bookId);
            updateBookMarks(bookmarks);
        } else {
            cancelRequest();
            request = BookMarkHelper.fetchServerMarks(bookId, true, new BookMarkHelper.SyncCallback() {
                @Override
                public void onResult(boolean success, List<ReadBookMarkInfo> mergedMarks) {
                    // Checked when the result arrives, because cancelLoading may run after the
                    // request has started.
                    if (isPaused) {
                        // 暂停加载，不需要更新数据
                    } else if (success) {
                        updateBookMarks(mergedMarks);
                    } else {
                        // A failed fetch releases the list instead of filling it, and the count
                        // label is left as it was.
                        releaseList();
                    }
                }

                @Override
                public void onMarksChanged() {
                }
            });
        }
    }

    /**
     * Null or empty input gives null items, which clears the list. Otherwise each record becomes a
     * BookMarkItem, with a null mId mapped to -1, and the items are sorted by BookMarkItem's
     * natural ordering.
     */
    private void updateBookMarks(List<ReadBookMarkInfo> bookMarks) {
        List<BookMarkItem> items = null;
        if (bookMarks != null && bookMarks.size() > 0) {
            items = new ArrayList<>(bookMarks.size());
            for (ReadBookMarkInfo markInfo : bookMarks) {
                BookMarkItem item = new BookMarkItem(markInfo.mId == null ? -1 : markInfo.mId, markInfo.mChapterId, markInfo.mReadPosition, markInfo.mChapterName, markInfo.mQuotedContent, markInfo.mCreateTime);
                items.add(item);
            }
            Collections.sort(items);
        }
        setItems(items == null ? null : new ArrayList<ListItem>(items), true);
        expand();

        countText.setText(ResourceUtil.getString(R.string.read_count_format_size, getItemCount()));
    }

    /**
     * Pausing before cancelling means that even a callback already in progress sees isPaused and
     * skips the update.
     */
    public void cancelLoading() {
        isPaused = true;
        cancelRequest();
    }

    private void cancelRequest() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }
}

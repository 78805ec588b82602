/*
 * Provides the single delete action of a popup menu shown over a bookmark in a list. setData binds
 * the list, book id, engine listener and the isCloud mode, and showMenu records which bookmark,
 * key and chapter are targeted and places the menu. The delete item asks for confirmation before
 * acting. On confirm, cloud mode removes the bookmark and list row directly, while the other mode
 * first posts a delete request and removes them on success. Cancel, dismiss or a failed request
 * only rebinds the row.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.reading.helper.ReadingUiHelper;

import com.dralaro.libs.net.NetException;
import com.dralaro.reader.read.ui.widget.HighLightMenuView;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.recycler.ListItem;

import app.net.SignedNetHelper;
import app.net.ToastCallback;

import net.ellazo.Param;

import app.api.ApiEndpoints;

import menuitem.BookMarkItem;

import reader.ad.BookMarkHelper;
import reader.ad.ReadConfig;

import reader.ReadEngine;

import ui.dialog.DialogCallback;

import java.util.List;

public class MenuHighLightBookMark extends HighLightMenuView {
    public boolean isCloud;
    public long bookmarkId;
    public int chapterId;
    public String keys;
    public int bookId;
    public BasePageRecyclerView bookmarkRecyclerView;
    public ReadEngine bookmarkListener;

    /**
     * Must run before any delete, because removal reads bookmarkRecyclerView without a null check;
     * isCloud selects the delete path.
     */
    public void setData(boolean isCloud, int bookId, BasePageRecyclerView bookmarkRecyclerView, ReadEngine bookmarkListener) {
        this.isCloud = isCloud;
        this.bookId = bookId;
        this.bookmarkRecyclerView = bookmarkRecyclerView;
        this.bookmarkListener = bookmarkListener;
    }

    public void showMenu(long bookmarkId, String keys, int chapterId, int x, int y, boolean isShowInDown) {
        this.bookmarkId = bookmarkId;
        this.keys = keys;
        this.chapterId = chapterId;
        // getWidth is 0 before the first layout, so the screen width is used instead, e.g. 1080 on
        // a 1080 px-wide screen.
        int width = getWidth();
        if (width == 0) {
            width = ScreenUtil.getScreenWidth();
        }
        super.showAt(x, y, isShowInDown, 0, width, true);
    }

    public MenuHighLightBookMark(@NonNull Context context) {
        super(context);
    }

    public MenuHighLightBookMark(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuHighLightBookMark(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MenuHighLightBookMark(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void initMenuItems() {
        super.initMenuItems();
        showMenu(ResourceUtil.getString(R.string.btn_delete), new MenuListener() {
            @Override
            public void onItemClick(int position) {
                ReadingUiHelper.showConfirmDialog(ResourceUtil.getString(R.string.read_delete_bookmark_confirm_tips), new DialogCallback() {
                    @Override
                    public void onClick(int buttonIndex, Object data) {
                        // The position is found by bookmark id when the button is pressed; if the
                        // bookmark is gone nothing happens, and any non-delete button just rebinds
                        // the row.
                        int itemPosition = findBookmarkPosition();
                        if (itemPosition >= 0) {
                            if (buttonIndex == 11) {
                                // 删除按钮
                                if (isCloud) {
                                    removeBookmarkItem(itemPosition);
                                } else {
                                    requestDeleteBookmark(itemPosition);
                                }
                            } else {
                                bookmarkRecyclerView.getAdapter().notifyItemChanged(itemPosition);
                            }
                        }
                    }
                });
            }

            @Override
            public void onDismiss() {
                // Rebinding the row, if it is still listed, lets it redraw after the menu closes.
                int position = findBookmarkPosition();
                if (position >= 0) {
                    bookmarkRecyclerView.getAdapter().notifyItemChanged(position);
                }
            }
        });
    }

    /**
     * Posts bookId and keys to the delete endpoint. Success removes the row at the position
     * captured when the request began. Failure runs ToastCallback's own error handling, given
     * failTips, then rebinds that row.
     */
    private void requestDeleteBookmark(final int position) {
        String failTips = ResourceUtil.getString(R.string.delete_fail);
        SignedNetHelper.getInstance().setProgressState(true, null, isCloud && ReadConfig.isNightMode());
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.bookMarkDeleteUrl, new ToastCallback<Object>(failTips) {
            @Override
            public void onResult(Object response, boolean isFromLocal) {
                removeBookmarkItem(position);
            }

            @Override
            public void onError(NetException netException) {
                super.onError(netException);
                bookmarkRecyclerView.getAdapter().notifyItemChanged(position);
            }
        }, Param.ofType1("bookId", String.valueOf(bookId)), Param.ofType1("keys", keys));
    }

    /**
     * A linear scan comparing each item's id with bookmarkId, casting every item to BookMarkItem.
     * It returns -1 when there is no list, no items or no match.
     */
    private int findBookmarkPosition() {
        if (bookmarkRecyclerView != null) {
            List<ListItem> bookmarkItems = bookmarkRecyclerView.getItems();
            if (bookmarkItems != null) {
                int count = bookmarkItems.size();
                for (int pos = 0; pos < count; pos++) {
                    BookMarkItem bookmark = (BookMarkItem) bookmarkItems.get(pos);
                    if (bookmark.id == bookmarkId) {
                        return pos;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Cloud: deletes by id and tells the listener the id and chapter id. Otherwise: deletes
     * locally by key only when the id is positive. Once the list is empty, the empty view is
     * shown.
     */
    private void removeBookmarkItem(int position) {
        if (isCloud) {
            BookMarkHelper.deleteMark(bookmarkId);
            if (bookmarkListener != null) {
                bookmarkListener.onBookmarkDeleted(bookmarkId, chapterId);
            }
        } else if (bookmarkId > 0) {
            BookMarkHelper.deleteMarkByKey(bookmarkId);
        }
        // The backing list shrinks before notifyItemRemoved so the adapter count matches. Once it
        // reaches zero, the empty state is shown.
        bookmarkRecyclerView.getItems().remove(position);
        bookmarkRecyclerView.getAdapter().notifyItemRemoved(position);

        if (bookmarkRecyclerView.getItems().size() == 0) {
            bookmarkRecyclerView.setEmptyState(true);
        }
    }
}

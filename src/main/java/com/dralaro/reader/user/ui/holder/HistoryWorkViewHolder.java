/*
 * Binds a recently browsed book or audio work to a ChapterRelationBookItemView. Tapping the row
 * opens the work's detail page, while the action button opens the work if it is already on the
 * bookshelf or adds it there otherwise.
 */
package com.dralaro.reader.user.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import browse.BookBrowseItem;

import app.permission.AppRouter;

import app.bookshelf.sync.BookShelfManager;

/**
 * 最近浏览的作品
 */
public class HistoryWorkViewHolder extends BaseHolder<ChapterRelationBookItemView, BookBrowseItem> {

    public HistoryWorkViewHolder(@NonNull ChapterRelationBookItemView itemView) {
        super(itemView);
    }

    @Override
    public void bindData(BookBrowseItem item, int position) {
        view.bindBook(item);
        view.updateBackground(item.isLastItem, position == 0);
        view.actionButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // 如果书以及在
                if (item.inShelf) {
                    // 确定类型
                    switch (item.bookType) {
                        // Only TYPE_BOOK and TYPE_AUDIO have a route here; any other bookType
                        // makes the button do nothing while the item is shelved.
                        case BookBrowseItem.TYPE_BOOK:
                            AppRouter.startReading(item.bookId);
                            break;
                        case BookBrowseItem.TYPE_AUDIO:
                            AppRouter.playAudio(item.bookId);
                            break;
                    }
                } else {
                    // 加入书架
                    int result = BookShelfManager.addBookQuick(item.bookId, item.bookName, item.coverUrl, true, item.bookType);
                    // 设置按钮文本
                    if (result == 1) {
                        // A result of 1 is the only case that changes state. inShelf is set on the
                        // item, so the next tap goes to the switch above, and the label switches
                        // to the open-book text.
                        item.inShelf = true;
                        view.actionButton.setText(ResourceUtil.getString(R.string.browse_history_open_book));
                    }
                }
            }
        });
        // 查看详情
        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openBookDetail(item.bookId);
            }
        });
    }
}

/*
 * Binds a recently watched video to a ChapterRelationBookItemView. The action button either plays
 * the video or first adds it to the bookshelf, while a tap anywhere else on the row plays it.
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
 * 最近观看视频
 */
public class HistoryVideoViewHolder extends BaseHolder<ChapterRelationBookItemView, BookBrowseItem> {

    public HistoryVideoViewHolder(@NonNull ChapterRelationBookItemView itemView) {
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
                    // The video is already on the shelf, so the button acts as play, the same as
                    // tapping the row.
                    AppRouter.playVideo(item.bookId);
                } else {
                    // 加入书架
                    int result = BookShelfManager.addBookQuick(item.bookId, item.bookName, item.coverUrl, true, item.bookType);
                    // 设置按钮文本
                    if (result == 1) {
                        // Only a result of 1 marks the item as shelved and relabels the button;
                        // any other result leaves both unchanged, so the next tap tries adding
                        // again. The flag is written on the item, so a later bind of the same item
                        // starts shelved.
                        item.inShelf = true;
                        view.actionButton.setText(ResourceUtil.getString(R.string.play_now_history));
                    }
                }
            }
        });
        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.playVideo(item.bookId);
            }
        });
    }
}

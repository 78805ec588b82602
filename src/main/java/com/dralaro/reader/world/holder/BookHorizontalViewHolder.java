/*
 * Holder that binds a TopicGroupItem by passing it and the holder's presenter to
 * BookHorizontalItemView.bindData.
 */
package com.dralaro.reader.world.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.TopicGroupItem;

/**
 * 横排书籍卡片的holder
 */
public class BookHorizontalViewHolder extends BaseHolder<BookHorizontalItemView, TopicGroupItem> {
    public BookHorizontalViewHolder(@NonNull BookHorizontalItemView itemView) {
        super(itemView);
    }

    @Override
    public void bindData(TopicGroupItem data, int position) {
        view.bindData(data, presenter);
    }

    /**
     * Opts this holder into BaseHolder's data-change check by returning true.
     */
    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }
}

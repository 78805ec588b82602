/*
 * Holder that binds a PairListItem by passing it and the holder's presenter to the
 * BookDetailSinglePicItemView.
 */
package com.dralaro.reader.world.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.PairListItem;

/**
 * 书籍详情页单图推荐的holder
 */
public class BookDetailSinglePicVIewHolder extends BaseHolder<BookDetailSinglePicItemView, PairListItem> {
    public BookDetailSinglePicVIewHolder(@NonNull BookDetailSinglePicItemView itemView) {
        super(itemView);
    }

    @Override
    public void bindData(PairListItem item, int position) {
        view.bind(item, presenter);
    }
}

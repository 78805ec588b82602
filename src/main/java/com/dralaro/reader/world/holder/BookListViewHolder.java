/*
 * Recycler holder that hands each BookInfo straight to its BookListItemView, which does all the
 * rendering; the row position plays no part in binding.
 */
package com.dralaro.reader.world.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.model.BookInfo;

/**
 * 分类/标签书单条目的holder
 */
public class BookListViewHolder extends BaseHolder<BookListItemView, BookInfo> {
    public BookListViewHolder(@NonNull BookListItemView itemView) {
        super(itemView);
    }

    @Override
    public void bindData(BookInfo data, int position) {
        view.bind(data);
    }
}

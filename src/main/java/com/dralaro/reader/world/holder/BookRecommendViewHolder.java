/*
 * Wraps a BookRecommendItemView and passes each BookEntryItem to it, together with the holder's
 * presenter when that is a WorldPresenter and null otherwise.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.BookEntryItem;

import app.book.presenter.WorldPresenter;

/**
 * 书籍推荐
 */
public class BookRecommendViewHolder extends BaseHolder<BookRecommendItemView, BookEntryItem> {

    public BookRecommendViewHolder(@NonNull BookRecommendItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
    }

    @Override
    public void bindData(BookEntryItem item, int position) {
        // A presenter of any other type becomes null, so the header is bound without a presenter.
        view.bindData(item, presenter instanceof WorldPresenter ? (WorldPresenter) presenter : null);
    }

    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }

}

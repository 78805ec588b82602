/*
 * Connects WorldBookItemView to the shared recycler holder. Each bound BookCardItem goes straight
 * to the view's bind, with the holder's presenter passed only if it is a WorldPresenter and null
 * otherwise; the position index is not passed on.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.BookCardItem;

import app.book.presenter.WorldPresenter;

public class WorldBookViewHolder extends BaseHolder<WorldBookItemView, BookCardItem> {

    public WorldBookViewHolder(@NonNull WorldBookItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View rootView) {
        super.onInitView(rootView);
    }

    @Override
    public void bindData(BookCardItem data, int index) {
        view.bind(data, presenter instanceof WorldPresenter ? (WorldPresenter) presenter : null);
    }

    @Override
    public boolean shouldCheckDataChange() {
        // Answers true for every item, whatever the data.
        return true;
    }
}

/*
 * Binds a BookRow to LongTailVideoItemView. The presenter is passed only when it is a
 * WorldPresenter; any other presenter becomes null, which turns off click tracking in the view but
 * still allows playback.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.book.model.BookRow;

import app.book.presenter.WorldPresenter;

public class LongTailVideoViewHolder extends BaseHolder<LongTailVideoItemView, BookRow> {

    public LongTailVideoViewHolder(@NonNull LongTailVideoItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View convertView) {
        super.onInitView(convertView);
    }

    @Override
    public void bindData(BookRow item, int position) {
        // The position is not used; the row's contents depend only on the BookRow.
        view.bindData(item, presenter instanceof WorldPresenter ? (WorldPresenter) presenter : null);
    }
}

/*
 * Holder for the ranking card that passes the section data to BookRankItemView with the holder's
 * presenter, cast to WorldPresenter when it is one and null otherwise, so the view must accept a
 * missing presenter.
 */
package com.dralaro.reader.world.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.book.presenter.WorldPresenter;
import app.feed.SectionGroupItem;

/**
 * 排行榜卡片的holder
 */
public class BookRankViewHolder extends BaseHolder<BookRankItemView, SectionGroupItem> {
    public BookRankViewHolder(@NonNull BookRankItemView itemView) {
        super(itemView);
    }

    @Override
    public void bindData(SectionGroupItem data, int position) {
        view.bindData(data, presenter instanceof WorldPresenter ? (WorldPresenter) presenter : null);
    }
}

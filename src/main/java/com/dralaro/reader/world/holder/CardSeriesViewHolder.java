/*
 * Binds a BookCard to a CardSeriesItemView through bindSeries each time the holder is bound, and
 * reports itself as full-span; onInitView adds nothing beyond the base holder.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.card.ui.view.CardSeriesItemView;

import model.BookCard;

/**
 * 卡片Card item
 */
public class CardSeriesViewHolder extends BaseHolder<CardSeriesItemView, BookCard> {

    public CardSeriesViewHolder(@NonNull CardSeriesItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }


    @Override
    public void bindData(BookCard data, int position) {
        view.bindSeries(data);
    }

    @Override
    public boolean isFullSpan() {
        return true;
    }
}

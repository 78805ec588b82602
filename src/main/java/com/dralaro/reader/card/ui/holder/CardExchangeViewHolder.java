/*
 * Adapts CardExchangeItemView to the list's holder base, passing each CardExchange, its position
 * and the presenter (as the tap listener) to the view's bind.
 */
package com.dralaro.reader.card.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import q1.CardExchange;

import r1.CardExchangeListener;

/**
 * 兑换列表条目ViewHolder
 */
public class CardExchangeViewHolder extends BaseHolder<CardExchangeItemView, CardExchange> {
    public CardExchangeViewHolder(@NonNull CardExchangeItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(CardExchange data, int position) {
        // The cast needs the holder's presenter to implement CardExchangeListener; any other
        // presenter makes binding throw ClassCastException.
        view.bind(data, position, (CardExchangeListener)presenter);
    }

    public boolean isItemClickable() {
        return false;
    }
}

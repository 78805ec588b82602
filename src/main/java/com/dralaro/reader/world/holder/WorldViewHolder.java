/*
 * Recycler view holder that binds each BookCardItem by passing it to its WorldItemView's bind
 * method, ignoring the position, and answers true when the base holder asks shouldCheckDataChange.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import app.feed.BookCardItem;

import com.dralaro.reader.base.recyclerview.BaseHolder;

public class WorldViewHolder extends BaseHolder<WorldItemView, BookCardItem> {

    public WorldViewHolder(@NonNull WorldItemView view) {
        super(view);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
    }

    @Override
    public void bindData(BookCardItem data, int position) {
        view.bind(data);
    }

    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }
}

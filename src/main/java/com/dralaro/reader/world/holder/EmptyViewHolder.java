/*
 * Holder that passes each FlagItem and the holder's presenter to EmptyItemView, which sizes itself
 * from the item and uses the presenter to route touches.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.FlagItem;

public class EmptyViewHolder extends BaseHolder<EmptyItemView, FlagItem> {


    public EmptyViewHolder(@NonNull EmptyItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);

    }

    @Override
    public void bindData(FlagItem data, int position) {
        view.bindData(data,presenter);
    }
}

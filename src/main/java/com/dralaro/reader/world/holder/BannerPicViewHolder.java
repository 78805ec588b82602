/*
 * Recycler holder that passes each PairListItem and the holder's presenter to its
 * BannerPicItemView, and returns true from shouldCheckDataChange.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import app.feed.PairListItem;

import com.dralaro.reader.base.recyclerview.BaseHolder;

public class BannerPicViewHolder extends BaseHolder<BannerPicItemView, PairListItem> {

    public BannerPicViewHolder(@NonNull BannerPicItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(PairListItem data, int position) {
        view.bindData(data, presenter);
    }

    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }
}

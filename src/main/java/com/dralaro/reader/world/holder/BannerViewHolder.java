/*
 * Recycler holder that hands each ImageListItem to its BannerItemView; the adapter position and
 * the presenter are not used, and shouldCheckDataChange returns true.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import app.feed.ImageListItem;

import com.dralaro.reader.base.recyclerview.BaseHolder;

/**
 * 书城的通用Banner holder
 */
public class BannerViewHolder extends BaseHolder<BannerItemView, ImageListItem> {

    public BannerViewHolder(@NonNull BannerItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(ImageListItem data, int position) {
        view.bindData(data);
    }

    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }
}

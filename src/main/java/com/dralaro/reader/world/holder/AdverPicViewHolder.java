/*
 * Recycler holder that hands each ReplyItem, together with the holder's presenter, to its
 * AdverPicItemView; the adapter position is not used.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import app.feed.ReplyItem;

import com.dralaro.reader.base.recyclerview.BaseHolder;

/**
 * 携带广告信息图片Holder
 */
public class AdverPicViewHolder extends BaseHolder<AdverPicItemView, ReplyItem> {

    public AdverPicViewHolder(@NonNull AdverPicItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(ReplyItem data, int position) {
        view.bindData(data, presenter);
    }
}

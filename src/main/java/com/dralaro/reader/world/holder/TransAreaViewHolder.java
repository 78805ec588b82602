/*
 * Recycler holder that passes each TagGroupItem straight to TransAreaItemView.bindData and answers
 * true to shouldCheckDataChange for every entity.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.TagGroupItem;

public class TransAreaViewHolder extends BaseHolder<TransAreaItemView, TagGroupItem> {

    public TransAreaViewHolder(@NonNull TransAreaItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
    }

    @Override
    public void bindData(TagGroupItem entity, int position) {
        this.view.bindData(entity);
    }

    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }
}

/*
 * Holds a TallPicItemView and hands each SimpleTextItem to its bindItem; the position is not used.
 */
package com.dralaro.reader.world.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.SimpleTextItem;

public class TallPicViewHolder extends BaseHolder<TallPicItemView, SimpleTextItem> {

    public TallPicViewHolder(@NonNull TallPicItemView view) {
        super(view);
    }

    @Override
    public void bindData(SimpleTextItem data, int pos) {
        view.bindItem(data);
    }
}

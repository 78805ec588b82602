/*
 * Recycler holder that passes each LinkGroupItem and the holder's presenter, without a cast, to
 * its HotTalkItemView; the position argument is not used.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.LinkGroupItem;

public class HotTalkViewHolder extends BaseHolder<HotTalkItemView, LinkGroupItem> {

    public HotTalkViewHolder(@NonNull HotTalkItemView view) {
        super(view);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(LinkGroupItem item, int position) {
        HotTalkItemView hotTalkItemView = view;
        hotTalkItemView.bindData(item, presenter);
    }

    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }
}

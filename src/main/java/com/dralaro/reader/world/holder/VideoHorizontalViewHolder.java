/*
 * Recycler holder that binds a TopicGroupItem through VideoHorizontalItemView and hands over its
 * presenter, so clicks are tracked according to the presenter's type. It returns true from the
 * base class's shouldCheckDataChange hook for every item.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.TopicGroupItem;

public class VideoHorizontalViewHolder extends BaseHolder<VideoHorizontalItemView, TopicGroupItem> {
    public VideoHorizontalViewHolder(@NonNull VideoHorizontalItemView view) {
        super(view);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(TopicGroupItem data, int position) {
        view.bindData(data, presenter);
    }

    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }

}

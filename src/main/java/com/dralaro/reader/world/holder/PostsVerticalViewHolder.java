/*
 * Adapter holder that forwards each TopicListItem, together with the presenter when it fits, to
 * its PostsVerticalItemView.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import app.feed.TopicListItem;
import com.dralaro.reader.base.recyclerview.BaseHolder;
import app.book.presenter.WorldPresenter;

public class PostsVerticalViewHolder extends BaseHolder<PostsVerticalItemView, TopicListItem> {

    public PostsVerticalViewHolder(@NonNull PostsVerticalItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View convertView) {
        super.onInitView(convertView);
    }


    @Override
    public void bindData(TopicListItem data, int position) {
        // The presenter is passed only when it is a WorldPresenter; any other presenter type
        // reaches the view as null.
        view.bindData(data, (presenter instanceof WorldPresenter) ? (WorldPresenter) presenter : null);
    }


    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }
}

/*
 * Recycler holder that pairs a TopicDetailItemView with a TalkInfo: binding hands the entity
 * straight to the view, and the init and presenter overrides only call the base class.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.TalkInfo;

public class TopicDetailViewHolder extends BaseHolder<TopicDetailItemView, TalkInfo> {

    public TopicDetailViewHolder(@NonNull TopicDetailItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
    }

    @Override
    public void setPresenter(FragmentPresenter presenter) {
        super.setPresenter(presenter);
    }

    @Override
    public void bindData(TalkInfo entity, int position) {
        this.view.bindData(entity);
    }
}

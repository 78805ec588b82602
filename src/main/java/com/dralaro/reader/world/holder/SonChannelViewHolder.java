/*
 * Holds a SonChannelItemView and binds each ChapterListItem with the holder's presenter. It clears
 * the expanded flag first, so tab loads from a recycled view pass false. shouldCheckDataChange
 * returns true, and the onInitView and setPresenter overrides only call super.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.ChapterListItem;

public class SonChannelViewHolder extends BaseHolder<SonChannelItemView, ChapterListItem> {

    public SonChannelViewHolder(@NonNull SonChannelItemView view) {
        super(view);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void setPresenter(FragmentPresenter presenter) {
        super.setPresenter(presenter);
    }

    @Override
    public void bindData(ChapterListItem data, int index) {
        view.setExpanded(false);
        view.bindData(data, presenter);
    }

    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }
}

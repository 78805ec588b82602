/*
 * Recycler holder that passes each SectionGroupItem to NoCoverBookTagItemView.bindData together
 * with the holder's presenter, narrowed to WorldPresenter.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import app.feed.SectionGroupItem;
import app.book.presenter.WorldPresenter;

import com.dralaro.reader.base.recyclerview.BaseHolder;

/**
 * 无封面书籍列表
 *
 */
public class NoCoverBookTagViewHolder extends BaseHolder<NoCoverBookTagItemView, SectionGroupItem> {

    public NoCoverBookTagViewHolder(@NonNull NoCoverBookTagItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(SectionGroupItem data, int position) {
        // A presenter of any other type, or none at all, is passed as null instead of being cast.
        this.view.bindData(data, presenter instanceof WorldPresenter ? (WorldPresenter) presenter : null);
    }

    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }
}

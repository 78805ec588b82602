/*
 * Recycler holder that binds a SectionGroupItem to its HasCoverBookTagItemView along with the
 * holder's presenter.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.book.presenter.WorldPresenter;

import app.feed.SectionGroupItem;

public class HasCoverBookTagViewHolder extends BaseHolder<HasCoverBookTagItemView, SectionGroupItem> {

    public HasCoverBookTagViewHolder(@NonNull HasCoverBookTagItemView view) {
        super(view);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(SectionGroupItem item, int position) {
        HasCoverBookTagItemView hasCoverBookTagItemView = view;
        // A presenter that is not a WorldPresenter becomes null instead of being cast, so no
        // ClassCastException is thrown and the view receives null.
        WorldPresenter worldPresenter = presenter instanceof WorldPresenter ? (WorldPresenter) presenter : null;
        hasCoverBookTagItemView.bindData(item, worldPresenter);
    }

    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }
}

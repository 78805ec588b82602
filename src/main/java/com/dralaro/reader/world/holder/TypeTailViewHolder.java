/*
 * Recycler holder that passes each BooleanItem straight to TypeTailItemView.bind. Its onInitView
 * and setPresenter overrides only call the base class, and binding does not use the presenter.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.BooleanItem;

public class TypeTailViewHolder extends BaseHolder<TypeTailItemView, BooleanItem> {
    public TypeTailViewHolder(@NonNull TypeTailItemView view) {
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
    public void bindData(BooleanItem data, int position) {
        view.bind(data);
    }

}

/*
 * Recycler holder that hands each FilterTypeData to its FilterTypeItemView together with the
 * holder's presenter.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.book.presenter.TypeDetailPresenter;

import app.feed.FilterTypeData;

public class FilterTypeViewHolder extends BaseHolder<FilterTypeItemView, FilterTypeData>{

    public FilterTypeViewHolder(@NonNull FilterTypeItemView view) {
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
    public void bindData(FilterTypeData data, int position) {
        // The stored presenter is cast to TypeDetailPresenter, so this holder must be given one;
        // any other presenter type makes the cast throw ClassCastException. The position argument
        // is not used.
        TypeDetailPresenter presenter = (TypeDetailPresenter) this.presenter;
        view.bindData(data, presenter);
    }

    @Override
    public boolean shouldCheckDataChange() { return true; }
}

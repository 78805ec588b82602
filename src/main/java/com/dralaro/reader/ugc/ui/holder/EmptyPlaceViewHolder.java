/*
 * Holds a blank CommonCompositeView for an empty list slot; bindData does nothing, so the row only
 * ever shows its state at creation.
 */
package com.dralaro.reader.ugc.ui.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.widget.view.CommonCompositeView;

import app.items.EmptyItem;

public class EmptyPlaceViewHolder extends BaseHolder<CommonCompositeView, EmptyItem> {
    public EmptyPlaceViewHolder(@NonNull CommonCompositeView view) {
        super(view);
    }

    @Override
    public void bindData(EmptyItem data, int position) {

    }
}

/*
 * Recycler holder that forwards each section to its FollowItemView, which handles card reuse;
 * onInitView only defers to the base class.
 */
package com.dralaro.reader.find.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.model.SectionData;

public class FollowViewHolder extends BaseHolder<FollowItemView, SectionData> {

    public FollowViewHolder(@NonNull FollowItemView view) {
        super(view);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
    }

    @Override
    public void bindData(SectionData data, int position) {
        view.bindData(data);
    }
}

/*
 * Recycler holder that shows a TagItem through a TypeListTypeView; it sets the view's
 * non-highlighted style once at creation and rebinds both tag cells on each bindData.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.TagItem;

public class TypeListTypeHolder extends BaseHolder<TypeListTypeView, TagItem> {

    public TypeListTypeHolder(@NonNull TypeListTypeView view) {
        super(view);
    }

    @Override
    public void onInitView(View itemView) {
        view.setHighlight(false);
    }

    @Override
    public void bindData(TagItem data, int position) {
        view.bind(data);
    }

}

/*
 * Holder for a row of category tags: onInitView applies the row's background and padding instead
 * of calling the base method, and bindData passes each TagItem to the view.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.TagItem;

public class TypeListTagHolder extends BaseHolder<TypeListTagView, TagItem> {

    public TypeListTagHolder(@NonNull TypeListTagView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View view) {
        this.view.applyBackground();
    }

    @Override
    public void bindData(TagItem entity, int position) {
        this.view.bindData(entity);
    }
}

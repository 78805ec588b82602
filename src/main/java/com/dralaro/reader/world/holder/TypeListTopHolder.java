/*
 * Holder that binds a KeyValueListItem into a TypeListTopView together with the presenter
 * inherited from BaseHolder, and answers true to shouldCheckDataChange for every entity.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.KeyValueListItem;

/**
 * 分类Top
 */
public class TypeListTopHolder extends BaseHolder<TypeListTopView, KeyValueListItem> {

    public TypeListTopHolder(@NonNull TypeListTopView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
    }

    @Override
    public void bindData(KeyValueListItem entity, int position) {
        this.view.bindData(entity, presenter);
    }

    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }
}

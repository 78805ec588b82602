/*
 * Holder that binds a TagItem into a TypeListCenterView by setting only its title text; all
 * styling is fixed when the view is built.
 */
package com.dralaro.reader.world.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.TagItem;

public class TypeListCenterHolder extends BaseHolder<TypeListCenterView, TagItem> {

    public TypeListCenterHolder(@NonNull TypeListCenterView itemView) {
        super(itemView);
    }

    @Override
    public void bindData(TagItem entity, int position) {
        this.view.setTitle(entity.title);
    }
}

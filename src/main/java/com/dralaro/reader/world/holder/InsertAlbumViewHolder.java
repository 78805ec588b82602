/*
 * Skin-aware holder for the album card that only supplies the skin key "insertAlbum" to its
 * SkinBaseHolder base; binding is left to the base class and InsertAlbumItemView.
 */
package com.dralaro.reader.world.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.skin.ui.holder.SkinBaseHolder;
import com.dralaro.reader.world.bean.InsertAlbumBean;

/**
 * 书籍详情页插画（作品集）卡片的holder
 */
public class InsertAlbumViewHolder extends SkinBaseHolder<InsertAlbumItemView, InsertAlbumBean> {
    public InsertAlbumViewHolder(@NonNull InsertAlbumItemView itemView) {
        super(itemView);
    }

    @Override
    public String getSkinKey() {
        return "insertAlbum";
    }
}

/*
 * Holder for BookDetailHeadSmallView that only supplies the fixed skin key "bookHeader" to
 * SkinBaseHolder and leaves binding to the base class.
 */
package com.dralaro.reader.world.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.skin.ui.holder.SkinBaseHolder;

import app.feed.AlbumHeaderItem;

/**
 * 书籍详情页小图头部视图的holder
 **/
public class BookDetailSmallViewHolder extends SkinBaseHolder<BookDetailHeadSmallView, AlbumHeaderItem> {
    public BookDetailSmallViewHolder(@NonNull BookDetailHeadSmallView itemView) {
        super(itemView);
    }

    @Override
    public String getSkinKey() {
        return "bookHeader";
    }
}

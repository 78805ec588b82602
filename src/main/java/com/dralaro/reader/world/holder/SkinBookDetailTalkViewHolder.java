/*
 * Skin-aware holder for a BookDetailTalkItemView showing LinkGroupItem data, whose skin lookup key
 * is always "hotTalk".
 */
package com.dralaro.reader.world.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.skin.ui.holder.SkinBaseHolder;

import app.feed.LinkGroupItem;

public class SkinBookDetailTalkViewHolder extends SkinBaseHolder<BookDetailTalkItemView, LinkGroupItem> {

    public SkinBookDetailTalkViewHolder(@NonNull BookDetailTalkItemView view) {
        super(view);
    }

    @Override
    public String getSkinKey() {
        return "hotTalk";
    }
}

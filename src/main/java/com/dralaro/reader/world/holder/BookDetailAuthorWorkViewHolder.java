/*
 * Binds a BookDetailAuthorWorkItemView to TopicGroupItem rows in a skinned list, identified by the
 * skin key "authorWork".
 */
package com.dralaro.reader.world.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.skin.ui.holder.SkinBaseHolder;

import app.feed.TopicGroupItem;

public class BookDetailAuthorWorkViewHolder extends SkinBaseHolder<BookDetailAuthorWorkItemView, TopicGroupItem> {

    public BookDetailAuthorWorkViewHolder(@NonNull BookDetailAuthorWorkItemView v) {
        super(v);
    }

    @Override
    public String getSkinKey() {
        return "authorWork";
    }
}

/*
 * Holder that puts a BookDetailActorItemView in the list for BookDetailActor data, reporting
 * "actor" as its skin key.
 */
package com.dralaro.reader.world.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.skin.ui.holder.SkinBaseHolder;

import i6.BookDetailActor;

public class BookDetailActorViewHolder extends SkinBaseHolder<BookDetailActorItemView, BookDetailActor> {

    public BookDetailActorViewHolder(@NonNull BookDetailActorItemView itemView) {
        super(itemView);
    }

    @Override
    public String getSkinKey() {
        return "actor";
    }
}

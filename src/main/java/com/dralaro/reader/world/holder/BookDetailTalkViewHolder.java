package com.dralaro.reader.world.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.skin.ui.holder.SkinBaseHolder;

import app.feed.LinkGroupItem;

/**
 * 书评页相关聊书的holder
 */
public class BookDetailTalkViewHolder extends SkinBaseHolder<BookDetailTalkItemView, LinkGroupItem> {
    public BookDetailTalkViewHolder(@NonNull BookDetailTalkItemView view) {
        super(view);
    }

    @Override
    public String getSkinKey() {
        return "hotTalk";
    }
}

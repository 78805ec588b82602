/*
 * Recycler holder for FirstChapterContentItemView with CountItem data; its only behaviour of its
 * own is returning the fixed skin key "hotTalk".
 */
package com.dralaro.reader.world.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.skin.ui.holder.SkinBaseHolder;

import app.feed.CountItem;

public class FirstChapterContentViewHolder extends SkinBaseHolder<FirstChapterContentItemView, CountItem> {

    public FirstChapterContentViewHolder(@NonNull FirstChapterContentItemView view) {
        super(view);
    }

    @Override
    public String getSkinKey() {
        return "hotTalk";
    }
}

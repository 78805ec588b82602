/*
 * Holds a recommended-books card view for the list and reports a fixed skin key.
 */
package com.dralaro.reader.world.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.skin.ui.holder.SkinBaseHolder;

import app.feed.TopicGroupItem;

/**
 * 书籍详情页推荐书籍卡片的holder
 */
public class BookDetailHorizontalViewHolder extends SkinBaseHolder<BookDetailHorizontalItemView, TopicGroupItem> {
    public BookDetailHorizontalViewHolder(@NonNull BookDetailHorizontalItemView itemView) {
        super(itemView);
    }

    @Override
    public String getSkinKey() {
        // Returns the same constant for every instance.
        return "bookRecommend";
    }
}

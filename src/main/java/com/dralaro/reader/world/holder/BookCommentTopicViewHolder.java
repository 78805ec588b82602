/*
 * Binds a BookCommentTopicView to TalkPublishItem rows in a skinned list, under the skin key
 * "bookComment".
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.skin.ui.holder.SkinBaseHolder;

import app.feed.TalkPublishItem;

public class BookCommentTopicViewHolder extends SkinBaseHolder<BookCommentTopicView, TalkPublishItem> {

    public BookCommentTopicViewHolder(@NonNull BookCommentTopicView v) {
        super(v);
    }

    @Override
    public String getSkinKey() {
        return "bookComment";
    }

    @Override
    public void onInitView(View v) {
        // Only delegates to the base holder; view setup happens in the item view's recycleItem.
        super.onInitView(v);
    }
}

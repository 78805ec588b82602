package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.LinkGroupItem;

/**
 * 书评页相关聊书的holder. The book comments page's presenter is not a BasePresenter (no skin styles), so the rows
 * are built and bound here without a style.
 */
public class BookDetailTalkViewHolder extends BaseHolder<BookDetailTalkItemView, LinkGroupItem> {
    public BookDetailTalkViewHolder(@NonNull BookDetailTalkItemView view) {
        super(view);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
        view.bindPresenter(null, presenter);
    }

    @Override
    public void bindData(LinkGroupItem itemData, int pos) {
        view.bindItem(null, itemData);
    }
}

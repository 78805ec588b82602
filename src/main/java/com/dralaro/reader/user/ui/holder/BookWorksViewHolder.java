/*
 * A holder that wraps an AuthorWorksView. Its bindData does nothing, so binding leaves the view
 * exactly as initView set it up.
 */
package com.dralaro.reader.user.ui.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.recycler.ListItem;

public class BookWorksViewHolder extends BaseHolder<AuthorWorksView, ListItem> {

    public BookWorksViewHolder(@NonNull AuthorWorksView itemView) {
        super(itemView);
    }

    @Override
    public void bindData(ListItem bean, int position) {
    }
}

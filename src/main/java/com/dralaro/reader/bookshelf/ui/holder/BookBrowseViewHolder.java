/*
 * Binds a BookBrowseItem to its view, passing the holder's presenter and a flag that is true only
 * for the item at position 0.
 */
package com.dralaro.reader.bookshelf.ui.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.bookshelf.ui.view.BookBrowseItemView;

import browse.BookBrowseItem;

public class BookBrowseViewHolder extends BaseHolder<BookBrowseItemView, BookBrowseItem> {
    public BookBrowseViewHolder(@NonNull BookBrowseItemView bookBrowseItemView) {
        super(bookBrowseItemView);
    }

    @Override
    public void bindData(BookBrowseItem model, int position) {
        this.view.bind(this.presenter, model, position == 0);
    }
}

/*
 * Wraps the large book-detail header in a list holder, handing it the presenter at init and each
 * AlbumHeaderItem at bind.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.AlbumHeaderItem;

/**
 * 书籍详情页大图头部视图的holder
 **/
public class BookDetailLargeViewHolder extends BaseHolder<BookDetailHeadLargeView, AlbumHeaderItem> {

    public BookDetailLargeViewHolder(@NonNull BookDetailHeadLargeView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View convertView) {
        super.onInitView(convertView);
        view.setPresenter(presenter);
    }

    @Override
    public void bindData(AlbumHeaderItem item, int position) {
        // The position is ignored; the view receives only the item.
        view.bindData(item);
    }
}

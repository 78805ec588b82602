/*
 * Recycler holder that binds a CardGroupItem into an AuthorListItemView, passing the presenter
 * only when it is a WorldPresenter.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import app.feed.CardGroupItem;
import app.book.presenter.WorldPresenter;

import com.dralaro.reader.base.recyclerview.BaseHolder;

public class AuthorListViewHolder extends BaseHolder<AuthorListItemView, CardGroupItem> {
    public AuthorListViewHolder(@NonNull AuthorListItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(CardGroupItem data, int position) {
        // Any other presenter type arrives as null, which bindAuthors forwards to
        // ContentCardUtil.bindHeader.
        view.bindAuthors(data, presenter instanceof WorldPresenter ? (WorldPresenter) presenter : null);
    }

    @Override
    public boolean shouldCheckDataChange() {
        // Returns true for this holder, as both banner holders also do.
        return true;
    }
}

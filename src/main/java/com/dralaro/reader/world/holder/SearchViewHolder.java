/*
 * Holds a SearchItemView and binds each BookInfo through bindRankItem.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.model.BookInfo;

import app.book.presenter.RankListPresenter;

public class SearchViewHolder extends BaseHolder<SearchItemView, BookInfo> {

    public SearchViewHolder(@NonNull SearchItemView view) {
        super(view);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(BookInfo data, int index) {
        // Only a RankListPresenter is passed on; any other presenter becomes null, which makes a
        // click report a search result click.
        view.bindRankItem(data, index, presenter instanceof RankListPresenter ? (RankListPresenter) presenter : null);
    }
}

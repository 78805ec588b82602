/*
 * Adapter holder that passes each BookInfo, its position and the holder's presenter, cast to
 * RankListPresenter, to LastMonthChampionItemView.bind, which does all the view work.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.model.BookInfo;

import app.book.presenter.RankListPresenter;

/**
 * 上月冠军书籍列表的 ViewHolder
 */
public class LastMonthChampionViewHolder extends BaseHolder<LastMonthChampionItemView, BookInfo> {
    public LastMonthChampionViewHolder(@NonNull LastMonthChampionItemView view) {
        super(view);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(BookInfo bookInfo, int position) {
        // The cast needs the adapter's presenter to be a RankListPresenter or null; the zero-based
        // position is reported by the view as position + 1.
        view.bind(bookInfo, position, (RankListPresenter) presenter);
    }
}

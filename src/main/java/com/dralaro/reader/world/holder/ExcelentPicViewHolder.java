/*
 * Holder that forwards each TopicCardItem to ExcelentPicItemView, passing the presenter only when
 * it is a WorldPresenter and null otherwise; it answers true to the data-change check.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.book.presenter.WorldPresenter;
import app.feed.TopicCardItem;

public class ExcelentPicViewHolder extends BaseHolder<ExcelentPicItemView, TopicCardItem> {


    public ExcelentPicViewHolder(@NonNull ExcelentPicItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);

    }

    @Override
    public void bindData(TopicCardItem data, int position) {
        view.bindData(data, presenter instanceof WorldPresenter ? (WorldPresenter) presenter : null);
    }

    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }
}

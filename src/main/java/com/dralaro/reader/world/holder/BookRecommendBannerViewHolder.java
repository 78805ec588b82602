/*
 * Wraps a BookRecommendBannerItemView, hooks it to the holder's presenter once at init, and hands
 * each SectionItem to it.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.feed.SectionItem;

/**
 * 书籍推荐 BANNER
 */
public class BookRecommendBannerViewHolder extends BaseHolder<BookRecommendBannerItemView, SectionItem> {

    public BookRecommendBannerViewHolder(@NonNull BookRecommendBannerItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);

        // This runs after base init so that the presenter the base sets up can receive the banner
        // as its lifecycle listener.
        this.view.bindPresenter(presenter);
    }

    @Override
    public void bindData(SectionItem itemData, int position) {
        view.bindData(itemData);
    }
}

/*
 * Binds a ContentData to a RecommendTalkGodItemView, then has ContentCardUtil style the card for
 * its list index, passing in the item's divider view.
 */
package com.dralaro.reader.find.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.model.ContentData;

import app.ui.card.ContentCardUtil;

/**
 * 大神
 */
public class RecommendTalkGodViewHolder extends BaseHolder<RecommendTalkGodItemView, ContentData> {

    public RecommendTalkGodViewHolder(@NonNull RecommendTalkGodItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(ContentData data, int index) {
        // The view's own bind runs before the card background is applied for this index.
        view.bindData(data);
        ContentCardUtil.applyCardBackground(this, data, index, view.getDividerView());
    }

    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }
}

/*
 * Binds one talk history entry to a HistoryTalkItemView and opens that talk's detail page by
 * talkId when the row is tapped.
 */
package com.dralaro.reader.user.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.utils.ClickUtil;

import history.HistoryTalkBean;

import app.permission.AppRouter;

/**
 * 想法历史记录
 */
public class HistoryTalkViewHolder extends BaseHolder<HistoryTalkItemView, HistoryTalkBean> {

    public HistoryTalkViewHolder(@NonNull HistoryTalkItemView itemView) {
        super(itemView);
    }

    @Override
    public void bindData(HistoryTalkBean item, int position) {
        view.setData(item);
        // Position 0 marks the first row, while the last-row flag comes from the item itself, so
        // the card's shape depends on both the adapter position and the data.
        view.setCardBackground(item.isLastItem, position == 0);
        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openTalkDetail(item.talkId);
            }
        });
    }
}

/*
 * Adapts a RangeItem into a ReplyTagView. onInitView switches the view to night colours when the
 * presenter is a ChapterTopicListPresenter in night mode, and bindData maps the item's fields onto
 * the view.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.items.RangeItem;
import app.reply.ChapterTopicListPresenter;

public class ReplyTagViewHolder extends BaseHolder<ReplyTagView, RangeItem> {

    public ReplyTagViewHolder(@NonNull ReplyTagView view) {
        super(view);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);

        if (presenter instanceof ChapterTopicListPresenter && ((ChapterTopicListPresenter) presenter).isNightMode()) {
            view.setNightMode();
        }
    }

    @Override
    public void bindData(RangeItem data, int position) {
        // name is the title, index the count, offset the book-ring id and length the ring count.
        view.bindData(data.name, data.index, data.offset, data.length);

        // Position 1 takes the bottom style and every other position the top style; in both, count
        // 1 selects the inset style, and count 5 then clears the background.
        if (position == 1) {
            view.setBottomCardStyle(data.count == 1);
        } else {
            view.setCardStyle(data.count == 1);
        }

        if (data.count == 5) {
            view.setBackground(null);
        }
    }

}

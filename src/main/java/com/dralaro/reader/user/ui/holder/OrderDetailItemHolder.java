/*
 * Binds one order detail row (purchase type, optional chapter title, amount, time) into an
 * XML-inflated card and sends a tap to audio playback, video playback or the chapter reader.
 * onInitView finds the views and installs one click listener. bindData then stores the item in
 * orderItem, and the listener reads that field at tap time, so a recycled holder acts on the item
 * it currently shows.
 */
package com.dralaro.reader.user.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseXmlHolder;
import com.dralaro.reader.base.recyclerview.HolderLayoutId;
import com.dralaro.utils.ClickUtil;
import com.brinotro.reader.R;

import app.permission.AppRouter;

import app.ui.card.ContentCardUtil;

import record.OrderDetailItem;

@HolderLayoutId(R.layout.item_order_detail)
public class OrderDetailItemHolder extends BaseXmlHolder<OrderDetailItem> {
    public TextView typeView;
    public TextView chapterView;
    public TextView moneyView;
    public TextView timeView;
    public View dividerView;

    /**
     * Written only by bindData and read by the click listener. It stays null until the first
     * non-null bind, so a tap before then does nothing.
     */
    public OrderDetailItem orderItem;

    public OrderDetailItemHolder(@NonNull ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
        typeView = itemView.findViewById(R.id.order_detail_type);
        chapterView = itemView.findViewById(R.id.order_detail_chapter);
        moneyView = itemView.findViewById(R.id.order_detail_money);
        timeView = itemView.findViewById(R.id.order_detail_time);
        dividerView = itemView.findViewById(R.id.order_detail_divider);

        itemView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (orderItem != null) {
                    // Audio is checked before video, so an item with both flags opens the audio
                    // player. An item with neither flag opens the chapter reader.
                    if (orderItem.isAudio) {
                        AppRouter.playAudio(orderItem.bookId, orderItem.chapterId, true);
                    } else if (orderItem.isVideo) {
                        AppRouter.playVideo(orderItem.bookId, orderItem.chapterId);
                    } else {
                        AppRouter.startReadingChapter(orderItem.bookId, orderItem.chapterId);
                    }
                }
            }
        });
    }

    @Override
    public void bindData(OrderDetailItem item, int position) {
        // A null item returns before anything is written, leaving the previous item's texts and
        // orderItem in place.
        if (item == null) {
            return;
        }

        orderItem = item;

        ContentCardUtil.applyCardBackground(this, item, position, dividerView);
        // TextUtils.isEmpty treats null and an empty title alike; either one removes the chapter
        // line from the layout with GONE.
        if (TextUtils.isEmpty(item.title)) {
            chapterView.setVisibility(View.GONE);
        } else {
            chapterView.setVisibility(View.VISIBLE);
            chapterView.setText(item.title);
        }
        typeView.setText(item.buyTypeDesc);
        moneyView.setText(item.amountText);
        timeView.setText(item.time);
    }
}

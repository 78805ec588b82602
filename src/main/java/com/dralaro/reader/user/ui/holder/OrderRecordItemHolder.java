/*
 * Shows one purchased book (cover, name, amount, last update time) as a card row and opens that
 * book's order details on tap. bindData copies the item's id and audio/video flags into holder
 * fields. The click listener, created once in onInitView, reads those fields when tapped, so a
 * recycled holder opens the book it currently shows.
 */
package com.dralaro.reader.user.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseXmlHolder;
import com.dralaro.reader.base.recyclerview.HolderLayoutId;
import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.AppRouter;

import app.ui.card.ContentCardUtil;

import record.OrderBookItem;

@HolderLayoutId(R.layout.item_order_record)
public class OrderRecordItemHolder extends BaseXmlHolder<OrderBookItem> {
    /**
     * Holds 0, and both flags hold false, until the first non-null bind. A tap before then passes
     * those defaults to openOrderDetail.
     */
    public int bookId;
    public BookCoverView coverView;
    public TextView bookNameView;
    public TextView moneyView;
    public TextView timeView;
    public View dividerView;
    public boolean isAudio = false;
    public boolean isVideo = false;

    public OrderRecordItemHolder(@NonNull ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
        coverView = itemView.findViewById(R.id.order_record_bookcover);
        bookNameView = itemView.findViewById(R.id.order_record_bookname);
        moneyView = itemView.findViewById(R.id.order_record_money);
        timeView = itemView.findViewById(R.id.order_record_time);
        dividerView = itemView.findViewById(R.id.order_record_divider);
        // The cover width is set once per holder in onInitView, not on each bind.
        coverView.setCoverWidth(ResourceUtil.getDimen(R.dimen.dp_54));
        itemView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openOrderDetail(bookId, isAudio, isVideo);
            }
        });
    }

    @Override
    public void bindData(OrderBookItem item, int position) {
        // A null item skips the whole bind, so the fields keep the previous book and a tap opens
        // that book's details.
        if (item == null) {
            return;
        }

        bookId = item.id;
        isAudio = item.isAudio;
        isVideo = item.isVideo;

        // isAudio has just been copied from the item, so this passes the item's own flag.
        coverView.setImageWithIcon(item.cover, isAudio);
        ContentCardUtil.applyCardBackground(this, item, position, dividerView);
        bookNameView.setText(item.name);
        moneyView.setText(item.getMoneyText());
        timeView.setText(item.updateTime);
    }

}

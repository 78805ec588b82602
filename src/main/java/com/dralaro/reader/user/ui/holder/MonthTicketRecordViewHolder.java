/*
 * Fills one row of a month ticket record list from the item_month_ticket_record layout. onInitView
 * finds and bolds the text views, and bindData sets the texts. Using the presenter's type and
 * last-position check, bindData also shows the ticket count and styles the last row as the card's
 * rounded bottom.
 */
package com.dralaro.reader.user.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseXmlHolder;
import com.dralaro.reader.base.recyclerview.HolderLayoutId;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import userbean.MonthTicketItem;

import app.api.AppConstants;

import app.user.presenter.MonthTicketRecordPresenter;

@HolderLayoutId(R.layout.item_month_ticket_record)
public class MonthTicketRecordViewHolder extends BaseXmlHolder<MonthTicketItem> {
    public TextView  titleView;
    public TextView  descView;
    public TextView  dateView;
    public TextView  ticketCountView;
    public ViewGroup ticketLayout;
    public View      dividerView;

    public MonthTicketRecordViewHolder(@NonNull ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    @Override
    public void onInitView(View convertView) {
        super.onInitView(convertView);
        titleView = convertView.findViewById(R.id.tv_record_title);
        // setFakeBoldText on each paint draws the title, the tv_piao label and the count in
        // synthetic bold without changing the typeface.
        titleView.getPaint().setFakeBoldText(true);
        descView = convertView.findViewById(R.id.tv_record_desc);
        dateView = convertView.findViewById(R.id.tv_record_date);
        ticketCountView = convertView.findViewById(R.id.tv_record_ticket_count);
        ticketLayout = convertView.findViewById(R.id.ll_record_ticket);
        TextView titlePiao = convertView.findViewById(R.id.tv_piao);
        titlePiao.getPaint().setFakeBoldText(true);
        ticketCountView.getPaint().setFakeBoldText(true);
        dividerView = convertView.findViewById(R.id.v_line);
    }

    @Override
    public void bindData(MonthTicketItem item, int position) {
        titleView.setText(item.title);
        dateView.setText(item.time);
        // The description is shown only when it is non-empty. Both branches set visibility, so a
        // reused holder does not keep the previous row's state.
        if (!TextUtils.isEmpty(item.desc)) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(item.desc);
        } else {
            descView.setVisibility(View.GONE);
        }
        // Only a presenter type of 1 shows the ticket count from item.num; for other types this
        // method leaves the ticket layout's visibility as it is.
        if (((MonthTicketRecordPresenter) presenter).type == 1) {
            ticketLayout.setVisibility(View.VISIBLE);
            ticketCountView.setText(String.valueOf(item.num));
        }
        // 最后一个item
        if (((MonthTicketRecordPresenter) presenter).isLastPosition(position)) {
            // The last row gets DP_12 bottom padding and the rounded-bottom drawable, and loses
            // its divider. The else branch restores the flat colour, zero padding and divider, so
            // a holder reused for a middle row looks normal again.
            view.setPadding(0, 0, 0, AppConstants.DP_12);
            view.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_bottom_radius_18));
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
            view.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
            view.setPadding(0, 0, 0, 0);
        }
    }
}

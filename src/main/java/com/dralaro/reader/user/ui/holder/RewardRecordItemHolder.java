/*
 * Fills one reward record row from an XML layout with its description, time and amount text, then
 * applies the shared card background for its list position.
 */
package com.dralaro.reader.user.ui.holder;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseXmlHolder;
import com.dralaro.reader.base.recyclerview.HolderLayoutId;
import com.dralaro.reader.widget.view.CommonDividedLine;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.brinotro.reader.R;

import app.ui.card.ContentCardUtil;

import record.OrderRecordItem;

@HolderLayoutId(R.layout.item_reward_record)
public class RewardRecordItemHolder extends BaseXmlHolder<OrderRecordItem> {
    public BKNTextView titleView;
    public BKNTextView timeView;
    public BKNTextView amountView;
    public CommonDividedLine dividerView;

    public RewardRecordItemHolder(@NonNull ViewGroup parent, int layoutId) {
        super(parent, layoutId);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);

        titleView = itemView.findViewById(R.id.tv_reward_record_title);
        timeView = itemView.findViewById(R.id.tv_reward_record_time);
        amountView = itemView.findViewById(R.id.tv_reward_record_amount);
        dividerView = itemView.findViewById(R.id.reward_record_dline);
    }

    @Override
    public void bindData(OrderRecordItem data, int position) {
        titleView.setText(data.description);
        timeView.setText(data.time);
        amountView.setText(data.amountText);
        ContentCardUtil.applyCardBackground(this, data, position, dividerView);
    }
}

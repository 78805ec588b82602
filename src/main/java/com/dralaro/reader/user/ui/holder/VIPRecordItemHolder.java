/*
 * Copies a VipRecordItem's name, amount and time into the three text views of VIPRecordItemView
 * without any formatting, so each value is shown exactly as the item holds it.
 */
package com.dralaro.reader.user.ui.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.user.model.VipRecordItem;

/**
 * 会员开通记录条目
 */
public class VIPRecordItemHolder extends BaseHolder<VIPRecordItemView, VipRecordItem> {
    public VIPRecordItemHolder(@NonNull VIPRecordItemView itemView) {
        super(itemView);
    }

    @Override
    public void bindData(VipRecordItem item, int position) {
        view.nameView.setText(item.name);
        view.amountView.setText(item.amount);
        view.timeView.setText(item.time);
    }
}

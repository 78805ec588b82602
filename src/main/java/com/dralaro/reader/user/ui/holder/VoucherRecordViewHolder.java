/*
 * Holder that binds a voucher record to a VoucherRecordView: it first applies the shared card
 * background for the item's position, passing the row's divider along, and then lets the view fill
 * in texts and colors.
 */
package com.dralaro.reader.user.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.ui.card.ContentCardUtil;

import bean.VoucherBean;

public class VoucherRecordViewHolder extends BaseHolder<VoucherRecordView, VoucherBean> {

    public VoucherRecordViewHolder(@NonNull VoucherRecordView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(VoucherBean data, int position) {
        ContentCardUtil.applyCardBackground(this, data, position, view.dividerView);
        view.bind(data, position);
    }
}

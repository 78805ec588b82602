/*
 * Recycler holder that passes each RoleFansInfo to its RoleFansSingleItemView's bind; the position
 * is not used.
 */
package com.dralaro.reader.role.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import w3.RoleFansInfo;

public class RoleFansSingleViewHolder extends BaseHolder<RoleFansSingleItemView, RoleFansInfo> {

    public RoleFansSingleViewHolder(@NonNull RoleFansSingleItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View parent) {
        super.onInitView(parent);
    }

    @Override
    public void bindData(RoleFansInfo info, int position) {
        view.bind(info);
    }

    public boolean isEnabled() {
        // Returns false for every fan row, whereas RoleDetailViewHolder returns true.
        return false;
    }
}

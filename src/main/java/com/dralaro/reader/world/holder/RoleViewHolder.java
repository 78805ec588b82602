/*
 * Holds one RoleItemView and forwards each RoleData to its bindData.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import i6.RoleData;

public class RoleViewHolder extends BaseHolder<RoleItemView, RoleData> {

    public RoleViewHolder(@NonNull RoleItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(final RoleData data, int position) {
        view.bindData(data);
    }

    @Override
    public boolean isFullSpan() {
        return true;
    }
}

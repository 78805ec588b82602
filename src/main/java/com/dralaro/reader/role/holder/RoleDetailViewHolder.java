/*
 * Recycler holder that fills a RoleDetailItemView from the item and the holder's presenter, then,
 * when that presenter is a RoleListPresenter, reports the holder, item and position to it.
 */
package com.dralaro.reader.role.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import presenter.RoleListPresenter;


import w3.RoleDetailInfo;

public class RoleDetailViewHolder extends BaseHolder<RoleDetailItemView, RoleDetailInfo> {

    public RoleDetailViewHolder(@NonNull RoleDetailItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View parent) {
        super.onInitView(parent);
    }

    @Override
    public void bindData(RoleDetailInfo info, int position) {
        // The row is bound first, so the list presenter's onBind sees a filled row.
        view.bind(info, presenter);
        if (presenter instanceof RoleListPresenter) {
            ((RoleListPresenter) presenter).onBind(RoleDetailViewHolder.this, info, position, null);
        }
    }

    public boolean isEnabled() {
        return true;
    }
}

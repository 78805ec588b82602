/*
 * Adapts AddressListItemView to the list's holder base: bindData forwards each AddressInfo and the
 * holder's presenter to the view's bind, which does all rendering and click handling.
 */
package com.dralaro.reader.card.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import q1.AddressInfo;

/**
 * 地址列表条目ViewHolder
 */
public class AddressListViewHolder extends BaseHolder<AddressListItemView, AddressInfo> {
    public AddressListViewHolder(@NonNull AddressListItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(AddressInfo data, int position) {
        view.bind(data, presenter);
    }

    /**
     * Row-level clicks are reported as off because the item view installs its own click listeners.
     */
    public boolean isItemClickable() {
        return false;
    }
}

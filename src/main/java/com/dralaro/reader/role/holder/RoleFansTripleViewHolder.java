/*
 * Wraps RoleFansTripleItemView as a list holder that reports itself as not clickable, does nothing
 * on item clicks, and passes each bind to the view's bindData without using the position.
 */
package com.dralaro.reader.role.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import w3.RoleFansTripleData;

public class RoleFansTripleViewHolder extends BaseHolder<RoleFansTripleItemView, RoleFansTripleData> {

    public RoleFansTripleViewHolder(@NonNull RoleFansTripleItemView itemView) {
        super(itemView);
    }

    public boolean isItemClickable() {
        return false;
    }

    public void onItemClick(View view) {
    }

    @Override
    public void bindData(RoleFansTripleData item, int pos) {
        view.bindData(item);
    }
}

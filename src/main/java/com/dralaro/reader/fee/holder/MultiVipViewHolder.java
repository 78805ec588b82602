/*
 * Recycler holder that passes each BookGroupItem to its MultiVipContentView together with the
 * presenter. shouldCheckDataChange returns true, and binding is skipped when the presenter is not
 * a VipMultiPresenter, so the view keeps its previous content.
 */
package com.dralaro.reader.fee.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.view.item.BookGroupItem;

import fee.presenter.VipMultiPresenter;

public class MultiVipViewHolder extends BaseHolder<MultiVipContentView, BookGroupItem> {
    public MultiVipViewHolder(@NonNull MultiVipContentView view) {
        super(view);
    }

    @Override
    public void onInitView(View v) {
        super.onInitView(v);
    }

    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }

    @Override
    public void bindData(BookGroupItem data, int position) {
        if (presenter instanceof VipMultiPresenter) {
            view.bindData((VipMultiPresenter) presenter, data);
        }
    }

}

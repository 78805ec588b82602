/*
 * Recycler view holder that passes each FansUserInfo row to its TicketFansListUserItemView
 * together with the holder's presenter, which it casts to RewardFansPresenter.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.recyclerview.BaseHolder;

import i6.FansUserInfo;

import presenter.RewardFansPresenter;

public class TicketFansListUserHolder extends BaseHolder<TicketFansListUserItemView, FansUserInfo> {

    public TicketFansListUserHolder(@NonNull TicketFansListUserItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
    }

    @Override
    public void setPresenter(FragmentPresenter presenter) {
        super.setPresenter(presenter);
    }

    @Override
    public void bindData(FansUserInfo data, int position) {
        // The cast assumes that the presenter set through setPresenter is a RewardFansPresenter;
        // any other presenter type throws ClassCastException here.
        view.bindData(data, (RewardFansPresenter) presenter);
    }
}

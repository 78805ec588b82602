/*
 * Binds a preset RewardBean to a RewardItemView. The card is marked chosen only when the bean is
 * the very object the RewardPresenter returns as selected, and clicks are forwarded to the
 * presenter.
 */
package com.dralaro.reader.user.ui.holder;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import j5.RewardBean;

import presenter.RewardPresenter;

public class RewardViewHolder extends BaseHolder<RewardItemView, RewardBean> {

    public RewardViewHolder(@NonNull RewardItemView itemView) {
        super(itemView);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void bindData(RewardBean data, int pos) {
        view.bindData(data);
        RewardPresenter p = (RewardPresenter) presenter;
        boolean choose = data == p.getSelectedReward();
        view.updateChooseState(choose);

        // The presenter is cast again at click time, so the click uses the holder's current
        // presenter.
        view.setOnClickListener(v -> ((RewardPresenter) presenter).onRewardClick(data));
    }
}

/*
 * Recycler holder that hands each bound GiftBoard to NUserSignTaskItemView.setSignData, so each
 * bind starts both sign-in and task requests and the countdown again; the view ignores a null
 * GiftBoard.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import app.feed.GiftBoard;

import com.dralaro.reader.base.recyclerview.BaseHolder;

/**
 * 新用户任务/签到
 */
public class NUserSignTaskViewHolder extends BaseHolder<NUserSignTaskItemView, GiftBoard> {

    public NUserSignTaskViewHolder(@NonNull NUserSignTaskItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(GiftBoard data, int position) {
        view.setSignData(data);
    }

    @Override
    public boolean shouldCheckDataChange() {
        return true;
    }
}

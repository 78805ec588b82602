/*
 * Holder for the top-three fans entry. It passes the RewardFansInfo, a true flag and its presenter
 * to the view's own bindData. The init and presenter overrides only call their super versions.
 */
package com.dralaro.reader.user.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.world.holder.Reward1st2nd3rdView;

import i6.RewardFansInfo;

public class RewardFansList123Holder extends BaseHolder<Reward1st2nd3rdView, RewardFansInfo> {

    public RewardFansList123Holder(@NonNull Reward1st2nd3rdView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View contentView) {
        super.onInitView(contentView);
    }

    @Override
    public void setPresenter(FragmentPresenter presenter) {
        super.setPresenter(presenter);
    }

    @Override
    public void bindData(RewardFansInfo data, int pos) {
        view.bindData(data, true, presenter);
    }
}

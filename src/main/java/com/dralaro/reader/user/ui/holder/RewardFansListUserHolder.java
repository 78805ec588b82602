/*
 * Binds one fan entry to a single-user row by copying its fields into a FansUserInfo.User. It then
 * picks the row background by whether the entry is the last item.
 */
package com.dralaro.reader.user.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.world.ui.view.TicketFansSingleUserView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import i6.FansUserInfo;
import i6.RewardFansInfo;

public class RewardFansListUserHolder extends BaseHolder<TicketFansSingleUserView, RewardFansInfo.User> {

    public RewardFansListUserHolder(@NonNull TicketFansSingleUserView itemView) {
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
    public void bindData(RewardFansInfo.User data, int pos) {
        // The eighth argument is pos + 3, so position 0 passes 3 and position 1 passes 4.
        FansUserInfo.User user = new FansUserInfo.User(data.userId, data.nickName, data.avatar, data.rewardAmount,
                data.fansLevel, data.avatarFrame, data.medal, pos+3, data.isSelf);
        // Only the last row gets the drawable with rounded bottom corners. Other rows get the
        // plain card colour, which also overwrites a rounded background left on a recycled row.
        if (data.isLastItem) {
            view.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_bottom_radius_18));
        } else {
            view.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        }
        view.bindData(user, presenter);
    }
}

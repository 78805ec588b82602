/*
 * Binds a FollowItemBean through bindFollow, so the row shows targetUserName. Tapping the row
 * opens that user's home page. Tapping the follow button checks the network first, then either
 * follows at once or asks for confirmation before unfollowing. Both actions go to FollowPresenter
 * with the item and its position.
 */
package com.dralaro.reader.user.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.user.presenter.FollowPresenter;
import userbean.FollowItemBean;

/**
 * 我的关注-用户列表条目
 */
public class UserViewHolder extends BaseHolder<UserFollowItemView, FollowItemBean> {

    public UserViewHolder(@NonNull UserFollowItemView view) {
        super(view);
    }

    @Override
    public void bindData(FollowItemBean item, int pos) {
        view.bindFollow(item, pos);
        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openUserHome(item.targetUserName);
            }
        });
        view.followView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Stops with a toast before any presenter call when NetUtil reports the network as
                // invalid.
                if (NetUtil.isInvalid()) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                    return;
                }
                // 状态 3、4 未关注：直接关注，其余状态确认后取消关注
                if (item.followState == 3 || item.followState == 4) {
                    ((FollowPresenter) presenter).followUser(item, pos);
                } else {
                    ToastUtil.showConfirmDialog(ResourceUtil.getString(R.string.follow_cancel_tip, item.name),
                            (buttonId, clickView) -> {
                                // Only button id 11 from the confirmation dialog cancels the
                                // follow; any other id leaves the follow state unchanged.
                                if (buttonId == 11) {
                                    ((FollowPresenter) presenter).cancelFollowUser(item, pos);
                                }
                            });
                }
            }
        });
    }
}

/*
 * Binds a follower row and handles both its follow button and a click on the row. The follow
 * button checks the network first, then either follows at once or asks for confirmation before
 * unfollowing. In both cases it turns on the progress indicator and passes the item and its
 * position to FansPresenter. A click anywhere else on the row opens that user's home page.
 */
package com.dralaro.reader.user.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.ToastUtil;

import userbean.FollowItemBean;

import app.permission.AppRouter;

import app.user.presenter.FansPresenter;

import app.net.SignedNetHelper;

public class FansViewHolder extends BaseHolder<UserFollowItemView, FollowItemBean> {
    public FansViewHolder(@NonNull UserFollowItemView itemView) {
        super(itemView);
    }

    @Override
    public void bindData(FollowItemBean item, int position) {
        view.bind(item, position);
        // The listeners are replaced on every bind, so clicks act on this binding's item and
        // position.
        view.followView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Without a valid network, only a toast is shown; no dialog opens and no request
                // is sent.
                if (NetUtil.isInvalid()) {
                    ToastUtil.showToast(R.string.common_net_error);
                } else {
                    // The progress indicator is turned on just before a follow or unfollow
                    // request is sent.
                    // 状态 3、4 时直接关注，其余状态先确认再取消关注
                    if (item.followState == 3 || item.followState == 4) {
                        SignedNetHelper.getInstance().setProgress(true, "");
                        ((FansPresenter) presenter).followUser(item, position);
                    } else {
                        // The confirmation text includes the user's name through
                        // follow_cancel_tip.
                        ToastUtil.showConfirmDialog(ResourceUtil.getString(R.string.follow_cancel_tip, item.name),
                                (which, dialog) -> {
                                    // Only the choice coded 11 unfollows; any other choice does
                                    // nothing.
                                    if (which == 11) {
                                        SignedNetHelper.getInstance().setProgress(true, "");
                                        ((FansPresenter) presenter).unfollowUser(item, position);
                                    }
                                }, null);
                    }
                }
            }
        });

        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openUserHome(item.userId);
            }
        });
    }
}

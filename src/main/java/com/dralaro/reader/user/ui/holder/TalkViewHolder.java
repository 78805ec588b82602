/*
 * Connects a FollowItemBean to a TalkItemView and handles its two taps. A tap on the row opens the
 * topic detail page. A tap on the follow button follows, or unfollows after a confirmation,
 * through the holder's presenter. Every bindData creates fresh listeners that capture that call's
 * item and pos, replacing the previous ones.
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

import userbean.FollowItemBean;

import app.user.presenter.FollowPresenter;

public class TalkViewHolder extends BaseHolder<TalkItemView, FollowItemBean> {

    public TalkViewHolder(@NonNull TalkItemView view) {
        super(view);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
        // Runs once when the holder is set up, not on each bind.
        view.refreshTopicIcon();
    }

    @Override
    public void bindData(FollowItemBean item, int pos) {
        view.bind(item, pos);
        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openTalkDetail(item.talkId);
            }
        });
        view.followView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Without a network, only a toast appears and the presenter is never called.
                if (NetUtil.isInvalid()) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                    return;
                }
                // state 3: not followed yet
                if (item.followState == 3) {
                    ((FollowPresenter) presenter).followTalk(item, pos);
                } else {
                    // Any state other than 3 asks for confirmation first. Only button id 11 leads
                    // to cancelFollowTalk; any other button does nothing. Both branches cast
                    // presenter, so it must be a FollowPresenter or the cast throws.
                    ToastUtil.showConfirmDialog(ResourceUtil.getString(R.string.follow_cancel_tip, item.name),
                            (buttonId, clickView) -> {
                                if (buttonId == 11) {
                                    ((FollowPresenter) presenter).cancelFollowTalk(item, pos);
                                }
                            }, null);
                }
            }
        });
    }
}

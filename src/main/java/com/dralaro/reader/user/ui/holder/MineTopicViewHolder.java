/*
 * Binds one of the user's own topics to a TopicItemView and wires its actions. A tap opens the
 * topic, the avatar opens the author's home and the book block opens the book. A talk entry opens
 * that talk, like toggles through TopicActions, and delete asks for confirmation before calling
 * the MinePublishPresenter.
 */
package com.dralaro.reader.user.ui.holder;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.ugc.ugcout.holder.TopicItemView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.ToastUtil;
import app.permission.AppRouter;

import app.user.presenter.MinePublishPresenter;

import app.ugc.TopicActions;

public class MineTopicViewHolder extends BaseHolder<TopicItemView, TopicBean> {

    public MineTopicViewHolder(@NonNull TopicItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View convertView) {
        super.onInitView(convertView);
        // Padding is cleared in onInitView rather than bindData, so the card fills the row with no
        // inset and rebinding does not touch it.
        view.setPadding(0, 0, 0, 0);
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindData(TopicBean item, int position) {
        // The last topic's divider is INVISIBLE rather than GONE, so it keeps its space while
        // hidden.
        view.dividedLine.setVisibility(item.isLastItem ? View.INVISIBLE : View.VISIBLE);
        view.bindData(item);
        view.setCardStyle(item.isLastItem, position == 0, false);
        view.deleteView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The network check comes before the dialog, so with no connection only the error
                // toast appears and no confirmation is asked. Deletion runs only when the
                // callback's which value is 11, using the position captured at bind time.
                if (NetUtil.isInvalid()) {
                    ToastUtil.showToast(R.string.common_net_error);
                    return;
                }
                ToastUtil.showConfirmDialog(ResourceUtil.getString(R.string.ugc_topic_delete_tip), (which, dialog) -> {
                    if (which == 11) {
                        ((MinePublishPresenter) presenter).deleteMyTopic(item.topicId, position);
                    }
                }, null);
            }
        });
        view.setItemClickListener(new TopicItemView.ItemClickListener() {
            @Override
            public void onItemClick() {
                AppRouter.openTopicDetail(item.topicId);
            }
        });
        view.setActionListener(new TopicItemView.TopicActionListener() {
            @Override
            public void onLikeClick() {
                TopicActions.toggleLike(item, view.likeView, view.likeCountView);
            }

            @Override
            public void onAvatarClick() {
                AppRouter.openUserHome(item.userName);
            }

            @Override
            public void onBookInfoClick() {
                AppRouter.openBookDetail(item.bookBean.bookId);
            }

            @Override
            public void onTopicClick(int position) {
                // This position parameter shadows the row position and indexes item.talks; e.g. a
                // value of 1 opens the talk at item.talks.get(1).
                AppRouter.openTalkDetail(item.talks.get(position).talkId);
            }
        });
    }
}

/*
 * Shows a browsing-history post in a TopicItemView, styled as part of a card according to its
 * position, and routes the clicks. Clicking the item opens the topic detail, the avatar opens the
 * author's home page, and a talk entry opens that talk's detail; like and book-info clicks do
 * nothing.
 */
package com.dralaro.reader.user.ui.holder;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.ugcout.holder.TopicItemView;

import history.HistoryPostBean;

import app.permission.AppRouter;

public class HistoryPostsViewHolder extends BaseHolder<TopicItemView, HistoryPostBean> {
    public HistoryPostsViewHolder(@NonNull TopicItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
        // Padding is cleared once, when the holder's view is initialised, not on each bind.
        view.setPadding(0, 0, 0, 0);
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindData(HistoryPostBean post, int position) {
        view.bindHistoryItem(post);
        // The first flag comes from position 0 and the last flag from the bean, so the history
        // list must mark its last post.
        view.setCardStyle(post.isLastItem, position == 0, false);
        view.setItemClickListener(new TopicItemView.ItemClickListener() {
            @Override
            public void onItemClick() {
                //点击列表跳转主题页
                AppRouter.openTopicDetail(post.id);
            }
        });
        // Both listeners are replaced on every bind, so each click acts on the post of the current
        // binding.
        view.setActionListener(new TopicItemView.TopicActionListener() {
            @Override
            public void onAvatarClick() {
                AppRouter.openUserHome(post.userId);
            }

            @Override
            public void onLikeClick() {

            }

            @Override
            public void onTopicClick(int position) {
                //进入评论详情
                AppRouter.openTalkDetail(post.talkInfos.get(position).first);
            }

            @Override
            public void onBookInfoClick() {

            }
        });
    }
}

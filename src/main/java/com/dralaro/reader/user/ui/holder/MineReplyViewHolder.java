/*
 * Binds one entry of the user's reply list to a MineReplyItemView and hides rows without a reply.
 * A tap routes to the reply or topic detail page by topic channel and reply level, and confirmed
 * deletions go to the MinePublishPresenter.
 */
package com.dralaro.reader.user.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.model.bean.SecondReplyBean;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import userbean.MyReplyItemBean;

import app.permission.ToastUtil;
import app.permission.AppRouter;

import app.user.presenter.MinePublishPresenter;

public class MineReplyViewHolder extends BaseHolder<MineReplyItemView, MyReplyItemBean> {

    public MineReplyViewHolder(@NonNull MineReplyItemView itemView) {
        super(itemView);
    }

    @Override
    public void bindData(MyReplyItemBean item, int position) {
        // A placeholder row (a list entry that was not an object) has no reply to show or open.
        view.setVisibility(item.reply == null ? View.GONE : View.VISIBLE);
        if (item.reply == null) {
            return;
        }
        view.setData(item);
        view.setCardBackground(item.isLastItem, position == 0);
        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // 章节-段评
                if ("chapter".equals(item.reply.topicChannel) || "paragraph".equals(item.reply.topicChannel)) {
                    // Chapter and paragraph replies both open the reply details with
                    // isChapterReply set to true. The reply is carried as the child and
                    // parentReply as the parent.
                    SecondReplyBean secondReply = new SecondReplyBean();
                    secondReply.isChapterReply = true;
                    secondReply.mChildReplyBean = item.reply;
                    secondReply.mFaterReplyBean = item.parentReply;
                    AppRouter.openReplyDetails(item.reply.topicId, secondReply);
                }
                // 话题
                else {
                    // 一级回复
                    if (item.reply.level == 1) {
                        // Other channels open the topic detail: a level 1 reply passes only
                        // itself, and any other level also passes its parent reply.
                        AppRouter.openTopicDetail(item.reply.topicId, item.reply);
                    }
                    // 二级回复
                    else {
                        AppRouter.openTopicDetail(item.reply.topicId, item.reply, item.parentReply);
                    }
                }
            }
        });

        view.deleteView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Deletion runs only when the callback's which value is 11. It sends the reply id
                // with the position captured at bind time, and the presenter must be a
                // MinePublishPresenter for the cast.
                ToastUtil.showConfirmDialog(ResourceUtil.getString(R.string.ugc_reply_delete_tip), (which, dialog) -> {
                    if (which == 11) {
                        ((MinePublishPresenter) presenter).deleteMyReply(item.reply.replyId, position);
                    }
                }, null);
            }
        });
    }
}

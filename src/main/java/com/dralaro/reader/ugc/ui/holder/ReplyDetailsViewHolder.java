/*
 * Binds a reply into a ReplyDetailsItemView without its chapter box and wires its clicks. The like
 * icon and the like count both toggle the like through the presenter. The reply button opens the
 * reply composer for this reply, and the avatar opens the author's home page.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.utils.ClickUtil;

import app.permission.AppRouter;

import app.ugc.ReplyPresenter;

public class ReplyDetailsViewHolder extends BaseHolder<ReplyDetailsItemView, ReplyBean> {

    public ReplyDetailsViewHolder(@NonNull ReplyDetailsItemView itemView) {
        super(itemView);
    }

    /**
     * 点赞
     */
    private void initLike(ReplyBean reply) {
        // The presenter must be a ReplyPresenter, or the cast fails on click; it is handed the
        // reply together with both the icon and the count view.
        view.likeView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                ((ReplyPresenter) presenter).toggleReplyLike(reply, view.likeView, view.likeCountText);
            }
        });

        view.likeCountText.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                ((ReplyPresenter) presenter).toggleReplyLike(reply, view.likeView, view.likeCountText);
            }
        });


    }




    /**
     * 评论
     */
    private void initReply(ReplyBean reply) {
        view.replyView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                String topicId = reply.topicId;
                String replyId = reply.replyId;
                // Passes the reply's topic id and its reply id, with the reply id given twice,
                // plus the author's user name and nick.
                AppRouter.publishReply(topicId, replyId,
                        2, replyId, false, "",
                        reply.userName, reply.nick);
            }
        });
    }

    /**
     * 点击头像&姓名 去用户主页
     */
    private void initAvatar(ReplyBean reply) {
        view.avatarNameView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openUserHome(reply.userName);
            }
        });
    }


    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(ReplyBean reply, int position) {

        // Tags the count view with "REPLY" followed by the reply id, e.g. id 42 gives "REPLY42".
        view.likeCountText.setTag("REPLY" + reply.replyId);

        // Listeners are reattached on every bind below, so when the holder is reused each click
        // acts on the reply just bound and not on a previous one.
        view.bindWithoutChapter(reply);

        // 评论
        initReply(reply);

        // 点赞
        initLike(reply);

        // 个人主页
        initAvatar(reply);
    }
}

/*
 * Binds a top-level reply row on the dynamic detail screen. onInitView styles the row once from
 * the ReadDynamicDetailPresenter and records whether the night theme was applied. bindData then
 * branches on the reply channel: chapter and paragraph entries are keyed by topic id, and all
 * others by reply id. That choice decides the like-count tag, whether the reply button opens a
 * comment editor or a reply editor, and which id and mode are used to load sub-replies into this
 * view.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.ugc.detail.ReadDynamicDetailPresenter;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.model.bean.ReplyBean;

import app.permission.AppRouter;

import app.ugc.ReplyPresenter;

public class DynamicReplyViewHolder extends BaseHolder<ReplyItemView, ReplyBean> {
    // Set when the night theme is applied; handed on to the reply editor
    public boolean isSkinSet;

    public DynamicReplyViewHolder(@NonNull ReplyItemView view) {
        super(view);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);

        ReadDynamicDetailPresenter dynamicDetailPresenter = (ReadDynamicDetailPresenter) presenter;
        if (dynamicDetailPresenter.isNightMode()) {
            isSkinSet = true;
            this.view.applyNightTheme();
        } else if (dynamicDetailPresenter.isCurrentReadPage && dynamicDetailPresenter.skinInfo != null) {
            this.view.applySkin(dynamicDetailPresenter.skinInfo);
        }
    }

    @Override
    public void bindData(ReplyBean data, int position) {
        // Chapter and paragraph entries tag the like count with topicId, and every other channel
        // uses replyId.
        if ("chapter".equals(data.channel) || "paragraph".equals(data.channel)) {
            view.likeCountText.setTag(data.topicId);
        } else {
            view.likeCountText.setTag(data.replyId);
        }
        view.bind(data, true, false);

        if (((ReplyPresenter) presenter).isLastItem(position)) {
            view.divideLine.setVisibility(View.GONE);
        }

        view.setListener(new ReplyItemView.ReplyItemListener() {

            @Override
            public void onLikeClick() {
                ((ReplyPresenter) presenter).toggleReplyLike(data, view.likeView, view.likeCountText);
            }

            @Override
            public void onReplyClick() {
                if ("chapter".equals(data.channel) || "paragraph".equals(data.channel)) {
                    AppRouter.publishComment(data.topicId, data.channel, true);
                } else {
                    String topicId = data.topicId;
                    String replyId = data.replyId;
                    // Unlike the nested holders, this level is not capped, so a level 2 reply
                    // opens the editor at level 3 and a level 3 reply at 4.
                    int level = data.level + 1;
                    // A topReplyId of "0" makes this row's own replyId the top reply id; any other
                    // value is passed on unchanged.
                    String topReplyId = data.topReplyId.equals("0") ? data.replyId : data.topReplyId;
                    // A null or empty insert id becomes an empty string before it reaches the
                    // router.
                    String insertTopReplyId = TextUtils.isEmpty(data.mInsertTopReplyId) ? "" : data.mInsertTopReplyId;
                    AppRouter.publishReply(topicId, replyId, level, topReplyId, false, insertTopReplyId, data.userName, data.nick, isSkinSet);
                }
            }

            @Override
            public void onAvatarClick(boolean isFather) {
                AppRouter.openUserHome(data.userName);
            }

            @Override
            public void onLoadMoreClick() {
                // The loading state is shown before the request starts, and the view itself is
                // handed to loadSubReplies as the target.
                view.showLoading();
                // The open flag is set on the bean rather than the view, so it stays with this
                // reply's data.
                data.mIsOpenState = true;
                // For chapter and paragraph entries, the author's name is stored as the
                // presenter's landlordName, and sub-replies load by topic id with mode 2. All
                // other entries load by reply id with mode 1.
                if ("chapter".equals(data.channel) || "paragraph".equals(data.channel)) {
                    ((ReplyPresenter) presenter).landlordName = data.userName;
                    ((ReplyPresenter) presenter).loadSubReplies(data.topicId, data.isBoyBook, view, 2);
                } else {
                    ((ReplyPresenter) presenter).loadSubReplies(data.replyId, data.isBoyBook, view, 1);
                }
            }
        });
    }

}

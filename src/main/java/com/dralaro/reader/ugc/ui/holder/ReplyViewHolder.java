/*
 * Binds a ReplyBean to a ReplyItemView and routes its clicks to the ReplyPresenter and AppRouter.
 * The reply's channel decides the roles: "chapter" and "paragraph" replies use the topic id for
 * the like tag, a topic-level reply and sub-reply loading in mode 2, while all other replies use
 * the reply id, a full nested reply target and mode 1. The presenter is cast to ReplyPresenter
 * without a check, so this holder only works with that presenter.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.AppRouter;
import app.ugc.ReplyPresenter;

public class ReplyViewHolder extends BaseHolder<ReplyItemView, ReplyBean> {

    public ReplyViewHolder(@NonNull ReplyItemView view) {
        super(view);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(ReplyBean reply, int position) {
        // The tag records which id this row's like count belongs to: the topic id for chapter and
        // paragraph replies, the reply id otherwise.
        if ("chapter".equals(reply.channel) || "paragraph".equals(reply.channel)) {
            view.likeCountText.setTag(reply.topicId);
        } else {
            view.likeCountText.setTag(reply.replyId);
        }
        view.bind(reply, false, false);

        // The last item hides its divider and gets a background rounded at the bottom; other items
        // get the flat card colour.
        if (((ReplyPresenter) presenter).isLastItem(position)) {
            view.divideLine.setVisibility(View.GONE);
            view.setBackgroundResource(R.drawable.shape_bg_contentcard_bottom_radius_24);
        } else {
            view.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        }

        // A new listener on each bind, so every callback acts on the reply bound here rather than
        // one from an earlier binding of this recycled view.
        view.setListener(new ReplyItemView.ReplyItemListener() {

            @Override
            public void onLikeClick() {
                ((ReplyPresenter) presenter).toggleReplyLike(reply, view.likeView, view.likeCountText);
            }

            @Override
            public void onReplyClick() {
                if ("chapter".equals(reply.channel) || "paragraph".equals(reply.channel)) {
                    AppRouter.publishComment(reply.topicId, reply.channel, true);
                } else {
                    String topicId = reply.topicId;
                    String targetReplyId = reply.replyId;
                    // The new reply sits one level deeper than its target. A topReplyId of "0"
                    // means the target is itself top-level, so its own id becomes the thread root:
                    // replyId "42" with topReplyId "0" gives "42", and topReplyId "7" gives "7".
                    // topReplyId must not be null, because equals is called on it.
                    int level = reply.level + 1;
                    String oriId = reply.topReplyId.equals("0") ? reply.replyId : reply.topReplyId;
                    // Null or empty becomes "", so the router never receives null here.
                    String insertTopReplyId = TextUtils.isEmpty(reply.mInsertTopReplyId) ? "" : reply.mInsertTopReplyId;
                    String targetUserId = reply.userName;
                    String targetNick = reply.nick;
                    AppRouter.publishReply(topicId, targetReplyId, level, oriId, false, insertTopReplyId, targetUserId, targetNick);
                }
            }

            @Override
            public void onLoadMoreClick() {
                // The spinner is shown and the reply is marked expanded before the request is
                // made.
                view.showLoading();
                reply.mIsOpenState = true;
                // 点击加载更多，展开全部
                if ("chapter".equals(reply.channel) || "paragraph".equals(reply.channel)) {
                    ((ReplyPresenter) presenter).landlordName = reply.userName;
                    ((ReplyPresenter) presenter).loadSubReplies(reply.topicId, reply.isBoyBook, view, 2);
                } else {
                    ((ReplyPresenter) presenter).loadSubReplies(reply.replyId, reply.isBoyBook, view, 1);
                }
            }

            @Override
            public void onAvatarClick(boolean isAccountUser) {
                AppRouter.openUserHome(reply.userName);
            }
        });
    }

}

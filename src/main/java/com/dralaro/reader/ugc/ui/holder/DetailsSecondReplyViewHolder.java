/*
 * Binds a nested reply row on the reply details screen. The load-more strip is hidden once at
 * creation, and each bind fills the row through bindItem. Likes go through the
 * ReplyDetailsPresenter, and reply and name clicks go to AppRouter with values read from the
 * captured bean.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.model.bean.SecondReplyBean;

import app.reply.ReplyDetailsPresenter;

import app.permission.AppRouter;

public class DetailsSecondReplyViewHolder extends BaseHolder<SecondReplyItemView, SecondReplyBean> {


    public DetailsSecondReplyViewHolder(@NonNull SecondReplyItemView view) {
        super(view);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        // Hidden only here at creation; bindData never makes it visible again.
        this.view.loadMoreLayout.setVisibility(View.GONE);
    }

    @Override
    public void bindData(SecondReplyBean data, int position) {
        view.bindItem(data);
        view.setListener(new SecondReplyItemView.OnSecondReplyActionListener() {

            @Override
            public void onItemClick() {

            }

            @Override
            public void onLikeClick() {
                ((ReplyDetailsPresenter) presenter).toggleReplyLike(data.mChildReplyBean, view.likeView, view.likeCountView);
            }

            @Override
            public void onReplyClick() {

                String topicId = data.mChildReplyBean.topicId;
                String replyId = data.mChildReplyBean.replyId;
                // Uses the same depth cap as the chapter list: level 1 gives 2, level 2 gives 3,
                // and 3 or more stays at 3.
                int level = data.mChildReplyBean.level >= 3 ? 3 : data.mChildReplyBean.level + 1;
                // A level 1 reply passes its own id as the top reply; any deeper reply passes its
                // stored topReplyId.
                String topReplyId = data.mChildReplyBean.level == 1 ? data.mChildReplyBean.replyId : data.mChildReplyBean.topReplyId;
                boolean isChapterReply = data.isChapterReply;
                // No insert top reply id is forwarded from this screen, even when the bean carries
                // one.
                String insertTopReplyId = "";

                AppRouter.publishReply(topicId, replyId, level, topReplyId, isChapterReply, insertTopReplyId, data.mChildReplyBean.userName, data.mChildReplyBean.nick);
            }

            @Override
            public void onUserNameClick(boolean isFather) {
                AppRouter.openUserHome((isFather ? data.mFaterReplyBean : data.mChildReplyBean).userName);
            }
        });

    }

}

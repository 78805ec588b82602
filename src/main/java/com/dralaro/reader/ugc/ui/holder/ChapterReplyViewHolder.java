/*
 * Binds a reply row in a chapter or paragraph topic list. onInitView applies night, skin and
 * chapter-mode styling once. bindData tags and fills the row, sets the background and divider by
 * whether the row is last, and installs one listener for like, reply, load-more and avatar
 * actions. bindData casts the presenter to both ChapterTopicListPresenter and ReplyPresenter.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.reading.helper.ReadingUiHelper;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.model.bean.ReplyBean;

import app.reply.ChapterTopicListPresenter;

import app.permission.AppRouter;

import app.api.AppConstants;

import app.ui.ImageHelper;

import app.ugc.ReplyPresenter;

public class ChapterReplyViewHolder extends BaseHolder<ReplyItemView, ReplyBean> {

    public ChapterReplyViewHolder(@NonNull ReplyItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        if (presenter instanceof ChapterTopicListPresenter) {
            ChapterTopicListPresenter presenter = (ChapterTopicListPresenter) this.presenter;
            // Night mode takes priority; a skin is applied only in day mode.
            if (presenter.isNightMode()) {
                this.view.applyNightTheme();
            } else if (presenter.skinInfo != null) {
                this.view.applySkin(presenter.skinInfo);
            }
            if (presenter.isChapterMode) {
                // In chapter mode the outer side padding reuses the view's topMargin value, and
                // the inner layout gets horizontalPadding on both sides.
                this.view.setPadding(this.view.topMargin, 0, this.view.topMargin, 0);
                this.view.secondLayout.setPadding(this.view.horizontalPadding, 0, this.view.horizontalPadding, 0);
            }
        }
    }

    @Override
    public void bindData(ReplyBean reply, int position) {

        // Chapter and paragraph replies are tagged by topic id, and all other replies by reply id.
        String dataTag = "chapter".equals(reply.channel) || "paragraph".equals(reply.channel) ? reply.topicId : reply.replyId;
        view.likeCountText.setTag(dataTag);
        view.bind(reply, true, ((ChapterTopicListPresenter) presenter).isChapterMode);

        ChapterTopicListPresenter presenter = (ChapterTopicListPresenter) this.presenter;
        // White is the background color outside chapter mode. In chapter mode the reading card
        // color is used, and white is never applied to the view.
        int backgroundColor = Color.WHITE;
        if (presenter.isChapterMode) {
            backgroundColor = ReadingUiHelper.getReadingContentCardColor(presenter.isApplyThemeByReading(), presenter.skinInfo);
        }
        // The last row never shows a divider. In chapter mode it also gets a bottom-rounded card
        // piece (flags false, true) with DP_18 rounding.
        if (((ReplyPresenter) this.presenter).isLastItem(position)) {
            view.divideLine.setVisibility(View.GONE);
            if (presenter.isChapterMode) {
                view.secondLayout.setBackground(ImageHelper.createVerticalRoundRect(backgroundColor, AppConstants.DP_18, false, true));
            }
        } else {
            // In chapter mode, rows that are not last get a flat card color and no divider.
            if (presenter.isChapterMode) {
                view.secondLayout.setBackgroundColor(backgroundColor);
                view.divideLine.setVisibility(View.GONE);
            }
        }

        view.setListener(new ReplyItemView.ReplyItemListener() {
            @Override
            public void onLikeClick() {
                ((ReplyPresenter) presenter).toggleReplyLike(reply, view.likeView, view.likeCountText);
            }

            @Override
            public void onReplyClick() {
                // Chapter and paragraph replies open a comment on the topic. Other replies open a
                // nested reply one level deeper.
                if ("chapter".equals(reply.channel) || "paragraph".equals(reply.channel)) {
                    AppRouter.publishComment(reply.topicId, reply.channel, true);
                } else {
                    String topicId = reply.topicId;
                    String replyId = reply.replyId;
                    int level = reply.level + 1;
                    // A topReplyId of "0" means the replied-to reply is itself top level, so its
                    // own id is used; for example, replyId "77" with topReplyId "0" gives "77".
                    String topReplyId = reply.topReplyId.equals("0") ? reply.replyId : reply.topReplyId;
                    // A null or empty insert id is passed as an empty string.
                    String insertTopReplyId = TextUtils.isEmpty(reply.mInsertTopReplyId) ? "" : reply.mInsertTopReplyId;
                    AppRouter.publishReply(topicId, replyId, level, topReplyId, false, insertTopReplyId, reply.userName, reply.nick);
                }
            }

            @Override
            public void onLoadMoreClick() {
                // The row shows loading and is marked open before the request is made. Chapter and
                // paragraph replies load by topic id with mode 2 and record the poster's name as
                // landlordName; all other replies load by reply id with mode 1.
                view.showLoading();
                reply.mIsOpenState = true;
                if ("chapter".equals(reply.channel) || "paragraph".equals(reply.channel)) {
                    ((ReplyPresenter) presenter).landlordName = reply.userName;
                    ((ReplyPresenter) presenter).loadSubReplies(reply.topicId, reply.isBoyBook, view, 2);
                } else {
                    ((ReplyPresenter) presenter).loadSubReplies(reply.replyId, reply.isBoyBook, view, 1);
                }
            }

            @Override
            public void onAvatarClick(boolean isLandlord) {
                // The isLandlord flag is ignored; every avatar tap opens the replier's home page.
                AppRouter.openUserHome(reply.userName);
            }
        });
    }
}

/*
 * Binds one nested reply row in the chapter topic list. It styles the row once at creation from
 * the list presenter's night-mode, reading-theme and chapter-mode state, then fills it for each
 * position. onInitView reads the presenter that the base holder supplies, and both methods cast
 * it, so the presenter must be a ChapterTopicListPresenter that is also a ReplyPresenter. Each
 * bind installs a fresh listener that captures that row's bean. Detail opens and like toggles go
 * to the presenter, and reply and profile clicks go to AppRouter.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.reading.helper.ReadingUiHelper;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.model.bean.SecondReplyBean;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.reply.ChapterTopicListPresenter;

import app.permission.AppRouter;

import app.ugc.ReplyPresenter;

public class ChapterSecondReplyViewHolder extends BaseHolder<SecondReplyItemView, SecondReplyBean> {

    public ChapterSecondReplyViewHolder(@NonNull SecondReplyItemView view) {
        super(view);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        ChapterTopicListPresenter chapterTopicListPresenter = (ChapterTopicListPresenter) presenter;
        // The card colour is set first, so the night theme or skin applied below restyles the
        // contents on top of it.
        this.view.setBackgroundColor(ReadingUiHelper.getContentCardBgColor(chapterTopicListPresenter.isApplyThemeByReading(), chapterTopicListPresenter.skinInfo));

        // Night mode takes precedence over any reading skin. The skin is applied only in day mode,
        // when skinInfo exists and the presenter says the reading theme applies.
        if (chapterTopicListPresenter.isNightMode()) {
            this.view.applyNightTheme();
        } else {
            if (chapterTopicListPresenter.skinInfo != null && chapterTopicListPresenter.isApplyThemeByReading()) {
                this.view.applySkin(chapterTopicListPresenter.skinInfo);
            }
        }
        if (chapterTopicListPresenter.isChapterMode) {
            ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
            // The instanceof check also fails for null layout params, so a view without params
            // keeps its margins untouched.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.setMarginStart(ResourceUtil.getDimen(R.dimen.dp_8));
                marginLayoutParams.setMarginEnd(ResourceUtil.getDimen(R.dimen.dp_8));
            }
        }
    }

    @Override
    public void bindData(SecondReplyBean data, int position) {
        view.bindData(data, ((ChapterTopicListPresenter)presenter).isChapterMode);
        // The child reply id is set as the tag again on every bind, because recycled holders would
        // otherwise keep an earlier row's id.
        view.likeCountView.setTag(data.mChildReplyBean.replyId);
        // Bottom padding is reset on every bind, so a recycled row never keeps the extra padding
        // meant for the last item.
        if (((ReplyPresenter) presenter).isLastItem(position)) {
            view.setPadding(0, 0, 0, view.bottomPadding);
        } else {
            view.setPadding(0, 0, 0, 0);
        }

        // This runs after the last-item check and replaces its padding, so a highlighted last row
        // gets only highlightBottomPadding.
        if (data.isCurrentReplyItem) {
            view.setPadding(0, 0, 0, view.highlightBottomPadding);
        }

        view.setListener(new SecondReplyItemView.OnSecondReplyActionListener() {
            @Override
            public void onItemClick() {
                ((ReplyPresenter) presenter).openReplyDetail(data);
            }


            @Override
            public void onLikeClick() {
                ((ReplyPresenter) presenter).toggleReplyLike(data.mChildReplyBean, view.likeView, view.likeCountView);
            }

            @Override
            public void onReplyClick() {
                String topicId = data.mChildReplyBean.topicId;
                String replyId = data.mChildReplyBean.replyId;
                // Reply depth is capped at 3. A level 1 reply opens the editor at level 2, level 2
                // opens it at 3, and level 3 or deeper stays at 3.
                int level =  data.mChildReplyBean.level >= 3 ? 3 : data.mChildReplyBean.level + 1;
                // A level 1 reply is its own top reply, so its own id is passed. Deeper replies
                // pass on their stored topReplyId.
                String topReplyId = data.mChildReplyBean.level == 1 ? data.mChildReplyBean.replyId : data.mChildReplyBean.topReplyId;
                boolean isChapterReply = data.isChapterReply;
                // A null or empty insert id is normalised to an empty string, so the router never
                // receives null here.
                String insertTopReplyId = TextUtils.isEmpty(data.mChildReplyBean.mInsertTopReplyId) ? "" : data.mChildReplyBean.mInsertTopReplyId;
                AppRouter.publishReply(topicId, replyId, level, topReplyId, isChapterReply, insertTopReplyId, data.mChildReplyBean.userName, data.mChildReplyBean.nick);
            }

            @Override
            public void onUserNameClick(boolean isFather) {
                // isFather selects the parent reply's author instead of the child reply's author.
                AppRouter.openUserHome((isFather ? data.mFaterReplyBean : data.mChildReplyBean).userName);
            }
        });

    }
}

/*
 * Binds the head reply of a reply detail list. It fills a ReplyDetailsItemView and wires its
 * chapter link, reply, like and avatar taps. Each tap goes through ClickUtil's quick-click guard
 * to AppRouter or to the ReplyPresenter.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.reader.ugc.model.bean.SimpleChapterBean;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.AppRouter;

import app.ugc.ReplyPresenter;

public class ChapterReplyHeadViewHolder extends BaseHolder<ReplyDetailsItemView, ReplyBean> {

    public ChapterReplyHeadViewHolder(@NonNull ReplyDetailsItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        // The content color is set once per holder, not on each bind.
        this.view.contentText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
    }

    @Override
    public void bindData(ReplyBean reply, int position) {
        // The like count view is tagged with "REPLY" plus the topic id; for example, topicId "42"
        // gives "REPLY42".
        view.likeCountText.setTag("REPLY" + reply.topicId);
        view.bind(reply);
        view.chapterLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // A reply with no chapter bean ignores taps on the chapter area.
                if (reply.mChapterBean == null) {
                    return;
                }
                SimpleChapterBean chapterBean = reply.mChapterBean;
                // A paragraph id of 0 opens the chapter. Any other value opens that paragraph.
                if (chapterBean.mParagraphId == 0) {
                    AppRouter.startReadingChapter(chapterBean.mBookId, chapterBean.mChapterId, true);
                } else {
                    AppRouter.startReadingParagraph(chapterBean.mBookId, chapterBean.mChapterId, chapterBean.mParagraphId);
                }
            }
        });

        view.replyView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.publishComment(reply.topicId, reply.channel, true);
            }
        });
        // The like icon and the like count both call the same toggle. The presenter receives both
        // views so it can update them.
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

        view.avatarNameView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openUserHome(reply.userName);
            }
        });
    }
}

/*
 * Binds a nested reply row on the dynamic detail screen. The constructor saves the row's inflated
 * padding, and onInitView applies either the night theme or the reading skin once and records
 * which. bindData switches between highlight padding and the saved padding before installing a
 * listener over the captured bean. Reply clicks pass the night-theme flag to the editor together
 * with the parent, depth and insert ids.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.ugc.detail.ReadDynamicDetailPresenter;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.model.bean.SecondReplyBean;

import app.permission.AppRouter;

import app.ugc.ReplyPresenter;

public class DynamicSecondReplyViewHolder extends BaseHolder<SecondReplyItemView, SecondReplyBean> {

    // Set when the night theme is applied; handed on to the reply editor
    public boolean isSkinSet;

    // Padding the row had before any highlight was applied
    private final int[] defaultPadding;

    public DynamicSecondReplyViewHolder(@NonNull SecondReplyItemView view) {
        super(view);
        // Read in the constructor, before any bind changes padding, so the array holds the
        // layout's own four values in left, top, right, bottom order.
        defaultPadding = new int[]{view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom()};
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
    public void bindData(SecondReplyBean data, int position) {
        // false is passed as the chapter-mode flag, which the chapter list holder instead takes
        // from its presenter.
        view.bindData(data, false);
        view.likeCountView.setTag(data.mChildReplyBean.replyId);
        // Both branches set all four sides. A recycled row that was highlighted gets its saved
        // padding back, while a highlighted row loses its left, top and right padding.
        if (data.isCurrentReplyItem) {
            view.setPadding(0, 0, 0, view.highlightBottomPadding);
        } else {
            view.setPadding(defaultPadding[0], defaultPadding[1], defaultPadding[2], defaultPadding[3]);
        }

        view.setListener(new SecondReplyItemView.OnSecondReplyActionListener() {
            @Override
            public void onItemClick() {
                ((ReplyPresenter) presenter).openReplyDetailWithTrack(data, false);
            }

            @Override
            public void onLikeClick() {
                ((ReplyPresenter) presenter).toggleReplyLike(data.mChildReplyBean, view.likeView, view.likeCountView);
            }

            @Override
            public void onReplyClick() {

                String topicId = data.mChildReplyBean.topicId;
                String replyId = data.mChildReplyBean.replyId;
                // Depth is capped at 3 as in the chapter list, so a level 2 child opens the editor
                // at level 3 and a level 4 child stays at 3.
                int level = data.mChildReplyBean.level >= 3 ? 3 : data.mChildReplyBean.level + 1;
                // A level 1 child is its own top reply; deeper children pass their stored
                // topReplyId.
                String topReplyId = data.mChildReplyBean.level == 1 ? data.mChildReplyBean.replyId : data.mChildReplyBean.topReplyId;
                boolean isChapterReply = data.isChapterReply;
                String insertTopReplyId = TextUtils.isEmpty(data.mChildReplyBean.mInsertTopReplyId) ? "" : data.mChildReplyBean.mInsertTopReplyId;
                AppRouter.publishReply(topicId, replyId, level, topReplyId, isChapterReply, insertTopReplyId, data.mChildReplyBean.userName, data.mChildReplyBean.nick, isSkinSet);
            }

            @Override
            public void onUserNameClick(boolean isFather) {
                AppRouter.openUserHome((isFather ? data.mFaterReplyBean : data.mChildReplyBean).userName);
            }
        });

    }
}

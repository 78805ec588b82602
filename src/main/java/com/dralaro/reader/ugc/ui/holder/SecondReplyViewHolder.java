/*
 * Binds one second-level reply row through bindData with showAll set to false, then overrides the
 * row's outer background and padding. The overrides depend on whether the presenter reports the
 * row as the last list item and on whether the item is highlighted. It then installs a listener
 * that sends detail, like, reply and profile actions to ReplyPresenter or AppRouter. The base
 * holder's presenter is assumed to be a ReplyPresenter.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.model.bean.ReplyBean;
import com.dralaro.reader.ugc.model.bean.SecondReplyBean;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.AppRouter;

import app.ugc.ReplyPresenter;

/**
 * 二级回复列表项的 holder
 */

public class SecondReplyViewHolder extends BaseHolder<SecondReplyItemView, SecondReplyBean> {

	public SecondReplyViewHolder(@NonNull SecondReplyItemView view) {
		super(view);
	}

	@Override
	public void onInitView(View view) {
		super.onInitView(view);
	}

	@Override
	public void bindData(final SecondReplyBean item, int position) {
		view.bindData(item, false);
		view.likeCountView.setTag(item.mChildReplyBean.replyId);

		// These outer settings run after view.bindData, so they replace the padding bindData sets
		// for an end row.
		if (((ReplyPresenter) presenter).isLastItem(position)) {
			view.setBackgroundResource(R.drawable.shape_bg_contentcard_bottom_radius_24);
			view.setPadding(0, 0, 0, view.bottomPadding);
		} else {
			view.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
			view.setPadding(0, 0, 0, 0);
		}

		// This comes after the last-item check, so a highlighted row uses the smaller padding even
		// when it is last.
		if (item.isCurrentReplyItem) {
			view.setPadding(0, 0, 0, view.highlightBottomPadding);
		}

		view.setListener(new SecondReplyItemView.OnSecondReplyActionListener() {
			@Override
			public void onItemClick() {
				((ReplyPresenter) presenter).openReplyDetail(item);
			}

			@Override public void onLikeClick() {
			// 点赞
				((ReplyPresenter) presenter).toggleReplyLike(item.mChildReplyBean, view.likeView, view.likeCountView);
			}

			@Override
			public void onReplyClick() {
				ReplyBean bean = item.mChildReplyBean;
				String topicId = bean.topicId;
				String replyId = bean.replyId;
				int level = bean.level;
				// The level is capped at 3 for the new reply: 1 becomes 2, 2 becomes 3, and 3 or
				// more stays 3.
				level = level >= 3 ? 3 : level + 1;
				// A level-1 reply is itself the top of its thread, so its own id is passed. Deeper
				// replies pass their stored topReplyId.
				String topReplyId = item.mChildReplyBean.level==1?item.mChildReplyBean.replyId:item.mChildReplyBean.topReplyId;

				// A null or empty inserted top-reply id is passed on as an empty string.
				AppRouter.publishReply(topicId, replyId, level, topReplyId, item.isChapterReply, TextUtils.isEmpty(item.mChildReplyBean.mInsertTopReplyId) ? "" : item.mChildReplyBean.mInsertTopReplyId,
						item.mChildReplyBean.userName,item.mChildReplyBean.nick);
			}

			@Override
			public void onUserNameClick(boolean isParent) {
				// isParent chooses whose home to open: the parent reply's user or this reply's
				// user.
				AppRouter.openUserHome((isParent ? item.mFaterReplyBean : item.mChildReplyBean).userName);
			}
		});

	}

}

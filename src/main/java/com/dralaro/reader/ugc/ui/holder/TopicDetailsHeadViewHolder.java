/*
 * The header row of a topic detail list. It binds a TopicBean into a TopicDetailsItemView and
 * wires four actions: opening the book's detail page, toggling the like with its background,
 * opening a tapped talk, and telling TopicDetailPresenter to hide the follow button once a follow
 * succeeds.
 */
package com.dralaro.reader.ugc.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;

import app.permission.AppRouter;
import app.reply.TopicDetailPresenter;
import app.ugc.TopicActions;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.ugc.ui.weight.TopicUserView;
import com.dralaro.utils.ClickUtil;

public class TopicDetailsHeadViewHolder extends BaseHolder<TopicDetailsItemView, TopicBean> {

    public TopicDetailsHeadViewHolder(@NonNull TopicDetailsItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
    }

    @Override
    public void bindData(TopicBean item, int position) {
        // The tag is set before bind runs; topicId 42 gives "TOPIC42".
        view.likeNumView.setTag("TOPIC" + item.topicId);
        view.bind(item);
        view.bookInfoView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openBookDetail(item.bookBean.bookId);
            }
        });
        view.likeBgLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The like view, count view and background layout are all passed so the toggle can
                // update them together.
                TopicActions.toggleLikeWithBackground(item,
                        view.likeView,
                        view.likeNumView,
                        view.likeBgLayout);
            }
        });
        // pos indexes item.talks of the bean captured at this bind.
        view.talksLayout.setOnItemClickListener((v, pos) -> {
            AppRouter.openTalkDetail(item.talks.get(pos).talkId);
        });
        // The cast in the callback is unchecked, so the presenter must be a TopicDetailPresenter
        // when a follow succeeds.
        view.topicUserView.setFollowCallback(new TopicUserView.SuccessCallback() {
            @Override
            public void onSuccess() {
                ((TopicDetailPresenter) presenter).hideFollowButton();
            }
        });
    }
}

/*
 * Binds a TopicBean into a post card. It sets the card style first and then the click routing: the
 * item, like, avatar, book, talk and reply areas each open their own detail page. A click on an
 * item in a WorldPresenter list first logs a module click, taken from the channel view currently
 * shown in that fragment.
 */
package com.dralaro.reader.ugc.ugcout.holder;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.annotation.NonNull;

import app.book.presenter.WorldPresenter;
import app.bookstore.util.BookstoreTracker;
import app.model.ChannelInfo;
import app.find.follow.FollowPresenter;
import app.permission.AppRouter;
import app.ugc.TopicActions;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.world.ui.fragment.WorldFragment;
import com.dralaro.reader.world.ui.view.ChannelView;
import com.dralaro.utils.ClickUtil;

/**
 * 帖子列表 Holder
 */

public class PostsViewHolder extends BaseHolder<TopicItemView, TopicBean> {

    public PostsViewHolder(@NonNull TopicItemView itemView) {
        super(itemView);
    }

    @Override
    @SuppressLint("CheckResult")
    public void bindData(TopicBean bean, int position) {
        // 绑定数据
        view.bindData(bean);
        // 设置卡片样式
        boolean isLongArticleStyle = bean.mIsTalkLongStyle || bean.mIsWorldLongStyle || bean.mIsFollowPageStyle
                || bean.mIsBookLongStyle;
        // A card counts as long-article style when any one of the four style flags on the bean is
        // set.
        view.setCardStyle(bean.isLastItem, position == 0, isLongArticleStyle);
        // Plain style is applied after the card style, so in follow lists the item at position 2
        // ends up with the plain look.
        if (presenter instanceof FollowPresenter && position == 2) {
            view.setPlainStyle(bean.isLastItem);
        }

        // 设置点击事件
        view.setItemClickListener(new TopicItemView.ItemClickListener() {
            @Override
            public void onItemClick() {
                if (presenter != null && presenter instanceof WorldPresenter) {
                    WorldPresenter worldPresenter = (WorldPresenter) presenter;
                    WorldFragment fragment = worldPresenter.getView();
                    // The channel view is picked by the fragment's currentPosition. Its
                    // pendingRequest supplies the tracking data.
                    ChannelView adapterView = fragment.pagerAdapter.getChannelViews().get(fragment.currentPosition);
                    ChannelInfo channelInfo = adapterView.pendingRequest;
                    if (channelInfo != null) {
                        // The topic id is sent as a string, with empty strings in the other slots;
                        // a null channelInfo skips logging only.
                        BookstoreTracker.trackModuleClick(channelInfo, channelInfo.showName, "", String.valueOf(bean.topicId), "", "");
                    }
                }
                // Navigation happens whatever the tracking branch did.
                AppRouter.openTopicDetail(bean.topicId);
            }
        });
        view.setActionListener(new TopicItemView.TopicActionListener() {
            @Override
            public void onLikeClick() {
                TopicActions.toggleLike(bean, view.likeView, view.likeCountView);
            }

            @Override
            public void onAvatarClick() {
                AppRouter.openUserHome(bean.userName);
            }

            @Override
            public void onBookInfoClick() {
                AppRouter.openBookDetail(bean.bookBean.bookId);
            }

            @Override
            public void onTopicClick(int index) {
                // An empty talk list ignores the click; otherwise index picks the talk as given.
                if (bean.talks.size() > 0 ) {
                    AppRouter.openTalkDetail(bean.talks.get(index).talkId);
                }
            }
        });
        view.replyView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The reply area opens the same topic detail as the item click, but passes true as
                // the second argument.
                AppRouter.openTopicDetail(bean.topicId, true);
            }
        });
    }
}

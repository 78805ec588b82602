/*
 * Shows the user's published chapters, topics and replies as three tabs of one SimpleTabPageView,
 * each tab with its own holder type and empty-page text. The fragment is handed in as the view's
 * listeners, and its index callbacks all run the same dispatch: tab 0 loads chapters, tab 1
 * topics, any other tab replies, through the presenter. Results from pages opened here adjust
 * presenter data in place, either lowering a book's chapter count or removing a deleted topic.
 */
package com.dralaro.reader.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.user.ui.holder.ChapterRelationBookViewHolder;
import com.dralaro.reader.user.ui.holder.MineReplyViewHolder;
import com.dralaro.reader.user.ui.holder.MineTopicViewHolder;
import com.dralaro.reader.widget.scrollpaging.SimpleTabPageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import listener.ItemClickListener;
import listener.ItemInstantiatedListener;
import listener.PageRetryListener;

import app.user.presenter.MinePublishPresenter;

/**
 * 我发布的
 */
public class MinePublishFragment extends BaseFragment<MinePublishPresenter> implements ItemClickListener,
        ItemInstantiatedListener, PageRetryListener {
    /**
     * Item type ids for the holders; they are one-based, unlike the zero-based tab indexes used in
     * setPageEmptyText and the callbacks.
     */
    public final int chapterTab = 1;
    public final int topicTab = 2;
    public final int replyTab = 3;

    public SimpleTabPageView tabPageView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        tabPageView = new SimpleTabPageView(getContext());
        tabPageView.initTabs(ResourceUtil.getString(R.string.common_tab_chapter), ResourceUtil.getString(R.string.common_tab_topic),
                             ResourceUtil.getString(R.string.common_tab_reply));
        tabPageView.registerItemType(chapterTab, ChapterRelationBookViewHolder.class)
                .registerItemType(topicTab, MineTopicViewHolder.class)
                .registerItemType(replyTab, MineReplyViewHolder.class);
        // This fragment is passed as all three listeners, so the index-based callbacks below route
        // every load back to the presenter.
        tabPageView.setPresenter(mPresenter);
        tabPageView.setOnPageLoadListener(this);
        tabPageView.setItemListener(this);
        tabPageView.setLoadMoreListener(this);
        // Empty texts are keyed by zero-based tab index: 0 chapters, 1 topics, 2 replies.
        tabPageView.setPageEmptyText(0, ResourceUtil.getString(R.string.mine_publish_empty_data_chapter));
        tabPageView.setPageEmptyText(1, ResourceUtil.getString(R.string.mine_publish_empty_data_topic));
        tabPageView.setPageEmptyText(2, ResourceUtil.getString(R.string.mine_publish_empty_data_reply));
        return tabPageView;
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.my_publish);
    }

    @Override
    public boolean enableGesture() {
        return false;
    }

    @Override
    public String getPageName() {
        return "我发布的";
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        super.onResultReceived(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request 13 returns a book id and how many of its chapters were deleted; a missing
            // extra reads as 0.
            if (requestCode == 13) {
                if (data != null) {
                    int deleteCount = data.getIntExtra("deleteCount", 0);
                    int bookId = data.getIntExtra("bookId", 0);
                    mPresenter.decreaseCount(bookId, deleteCount);
                }
            } else if (requestCode == 8) {
                //话题删除后，刷新数据
                if (data != null) {
                    String topicId = data.getStringExtra("topicId");
                    // Only an explicit delete flag removes the topic; a result without it changes
                    // nothing.
                    boolean isDeleted = data.getBooleanExtra("delete_topic", false);
                    if (isDeleted) {
                        mPresenter.removeTopic(topicId);
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(int index) {
        // Index 0 loads chapters, 1 topics, and any other index replies.
        if (index == 0) {
            mPresenter.loadMyChapters();
        } else if (index == 1) {
            mPresenter.loadMyTopics();
        } else {
            mPresenter.loadMyReplies();
        }
    }

    @Override
    public void onItemInstantiated(int index) {
        // Same index dispatch as onItemClick.
        if (index == 0) {
            mPresenter.loadMyChapters();
        } else if (index == 1) {
            mPresenter.loadMyTopics();
        } else {
            mPresenter.loadMyReplies();
        }
    }

    @Override
    public void onPageRetry(int index) {
        // Same index dispatch, so a retry reloads only that tab's data.
        if (index == 0) {
            mPresenter.loadMyChapters();
        } else if (index == 1) {
            mPresenter.loadMyTopics();
        } else {
            mPresenter.loadMyReplies();
        }
    }
}

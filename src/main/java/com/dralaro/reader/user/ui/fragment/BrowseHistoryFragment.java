/*
 * Shows browse history on one SimpleTabPageView with four tabs: works, topics, talks and videos.
 * Each tab has its own view holder type registered for it. The presenter and this fragment are
 * attached to the view. History is loaded per tab only when the view reports through
 * onItemInstantiated that the tab's page has been created.
 */
package com.dralaro.reader.user.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.user.presenter.BrowseHistoryPresenter;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.user.ui.holder.HistoryPostsViewHolder;
import com.dralaro.reader.user.ui.holder.HistoryTalkViewHolder;
import com.dralaro.reader.user.ui.holder.HistoryVideoViewHolder;
import com.dralaro.reader.user.ui.holder.HistoryWorkViewHolder;
import com.dralaro.reader.widget.scrollpaging.SimpleTabPageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import listener.ItemInstantiatedListener;

public class BrowseHistoryFragment extends BaseFragment<BrowseHistoryPresenter> implements ItemInstantiatedListener {

    // 列表项类型定义
    public final static int TAB_WORKS = 1;
    /**
     * These are item-type ids for the registered view holders, not tab positions. Tabs are
     * numbered from 0 in onItemInstantiated, so TAB_WORKS is 1 while the works tab is index 0.
     */
    public final static int TAB_POSTS = 2;
    public final static int TAB_TALK = 3;
    public final static int TAB_VIDEO = 4;
    public SimpleTabPageView tabPageView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        tabPageView = new SimpleTabPageView(getContext());
        // The order of the titles fixes the tab indexes 0 to 3 that onItemInstantiated maps to
        // loaders, so reordering the titles also needs a matching change there.
        tabPageView.initTabs(ResourceUtil.getString(R.string.browse_history_tab_works),
                ResourceUtil.getString(R.string.browse_history_tab_topic),
                ResourceUtil.getString(R.string.browse_history_tab_talk),
                ResourceUtil.getString(R.string.video_history));
        tabPageView.registerItemType(TAB_WORKS, HistoryWorkViewHolder.class)
                .registerItemType(TAB_POSTS, HistoryPostsViewHolder.class)
                .registerItemType(TAB_TALK, HistoryTalkViewHolder.class)
                .registerItemType(TAB_VIDEO, HistoryVideoViewHolder.class);
        tabPageView.setPresenter(mPresenter);
        tabPageView.setItemListener(this);
        tabPageView.stopAllRefreshing();
        tabPageView.setEmptyMessage(ResourceUtil.getString(R.string.browse_history_empty_data_tip));
        return tabPageView;
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.browse_history_title);
    }

    @Override
    public boolean enableGesture() {
        return false;
    }

    @Override
    public void onItemInstantiated(int index) {
        // Index 0 loads works, 1 loads posts and 2 loads talks. Every other index, including
        // anything above 3, loads video history.
        if (index == 0) {
            mPresenter.loadWorksHistory();
        } else if (index == 1) {
            mPresenter.loadPostsHistory();
        } else if (index == 2) {
            mPresenter.loadTalkHistory();
        } else {
            mPresenter.loadVideoHistory();
        }
    }

    @Override
    public String getPageName() {
        // A fixed literal, while getTitle reads a string resource.
        return "浏览历史";
    }
}

/*
 * Supplies a ViewPager with one ChannelView per channel, built eagerly in setChannels and reused
 * by index. When a page is attached, instantiateItem pauses or resumes its banner depending on the
 * host view's currentPosition and calls loadFirstPageIfEmpty. It then reports the position to the
 * ItemInstantiatedListener. getItemPosition returns POSITION_NONE, so a data change makes the
 * pager drop and re-create every page.
 */
package com.dralaro.reader.world.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import app.book.presenter.WorldPresenter;

import com.dralaro.reader.world.ui.fragment.WorldFragment;
import com.dralaro.reader.world.ui.view.ChannelView;

import listener.ItemInstantiatedListener;

import java.util.ArrayList;

import app.model.ChannelData;

public class FragmentWorldPagerAdapter extends PagerAdapter {
    public Context context;
    // 频道数据
    public ArrayList<ChannelData> channelList;
    public ArrayList<ChannelView> channelViews;
    public WorldPresenter         pageHost;
    public ItemInstantiatedListener pageSelectListener;

    public FragmentWorldPagerAdapter(Context context, WorldPresenter host) {
        this.context = context;
        channelViews = new ArrayList<>();
        this.pageHost = host;
    }

    /**
     * 创建 ChannelView
     */
    private void createChannelViews() {
        for (int i = 0; i < channelList.size(); i++) {
            ChannelData channel = channelList.get(i);
            // Views are created in list order, so channelViews indexes match channelList.
            ChannelView channelView = new ChannelView(context, pageHost, channel);
            channelViews.add(channelView);
        }
    }

    /**
     * 获取频道页面列表
     */
    public ArrayList<ChannelView> getChannelViews() {
        return channelViews;
    }

    /**
     * 设置标签数据源
     */
    public void setChannels(ArrayList<ChannelData> channelList) {
        // Must run before the pager calls getCount, since channelList starts null. The pager is
        // not notified here.
        this.channelList = channelList;
        channelViews.clear();
        createChannelViews();
    }

    public void setPageSelectListener(ItemInstantiatedListener pageSelectListener) {
        this.pageSelectListener = pageSelectListener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // After setChannels the pager may still hold old pages, so the page object it passes is
        // removed rather than the view now at this position.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return channelList.size();
    }

    @Override
    @Nullable
    public CharSequence getPageTitle(int position) {
        return channelList.get(position).channelName;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ChannelView channelView = channelViews.get(position);
        // The position comes from the host presenter's view, so only the displayed page keeps its
        // banner running.
        if (position != pageHost.getView().currentPosition) {
            // 不是当前显示页
            channelView.pauseBanner();
        } else {
            // 是当前显示页
            channelView.resumeBanner();
        }
        // This runs on every attach, not only the first, so a page added again after destroyItem
        // passes through it again.
        channelView.loadFirstPageIfEmpty();
        container.addView(channelView);
        if (pageSelectListener != null) {
            // 添加页面，及时设置当前选中的列表页
            pageSelectListener.onItemInstantiated(position);
        }

        return channelView;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate all pages, which
        // lets rebuilt channelViews replace the old ones.
        return PagerAdapter.POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}

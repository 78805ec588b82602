/*
 * ViewPager adapter with one prebuilt ReadTailScrollContentView per topic. setData builds all page
 * views up front and notifies the pager. The pager adds, removes and identifies pages by those
 * view objects themselves.
 */
package com.dralaro.reader.world.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.world.ui.view.ReadTailScrollContentView;

import java.util.ArrayList;

/**
 * 读尾页话题轮播：每个话题一页
 */
public class FragmentReadTailPagerAdapter extends PagerAdapter {
    public Context context;
    public ArrayList<TopicBean> topics = new ArrayList<>();
    public ArrayList<ReadTailScrollContentView> topicViews = new ArrayList<>();

    public FragmentReadTailPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置话题数据，按顺序为每个话题创建页面
     */
    public void setData(ArrayList<TopicBean> topicList) {
        // The caller's list is kept by reference; null becomes an empty list and so zero pages.
        topics = topicList == null ? new ArrayList<>() : topicList;
        // New view objects on every call mean getItemPosition returns POSITION_NONE for the old
        // pages, so the pager drops and recreates them.
        topicViews = new ArrayList<>();
        for (TopicBean topic : topics) {
            topicViews.add(new ReadTailScrollContentView(context, topic));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return topicViews.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // A view still in topicViews keeps its index; any other object is reported as gone.
        int index = topicViews.indexOf(object);
        return index >= 0 ? index : POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The page view is created in setData, not here, so scrolling back to a page reuses the
        // same view.
        ReadTailScrollContentView view = topicViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view is only detached from the pager; it stays in topicViews for the next
        // instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}

/*
 * Builds the pages of a ViewPager once, in the constructor, and keeps them in a list for the
 * adapter's whole life. The follow page is always at index 0 and the dynamic page at index 1. A
 * channel page is added at index 2 only when a non-empty channel id is given, so the count is 2 or
 * 3. Paging in re-adds the stored instance to the container, and paging out only detaches it, so
 * each page keeps its state. Page titles are fixed by index.
 */
package com.dralaro.reader.find.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.dralaro.reader.find.ui.view.DynamicView;
import com.dralaro.reader.find.ui.view.FollowView;
import com.dralaro.reader.world.ui.view.ChannelView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.model.ChannelData;

import app.find.follow.FollowPresenter;

public class FragmentFindPagerAdapter extends PagerAdapter {
    /**
     * The order of this list matters: instantiateItem and getPageTitle assume index 0 is follow, 1
     * is dynamic and 2 is channel.
     */
    public ArrayList<RelativeLayout> views;
    public Context context;

    public FollowPresenter pageParams;

    public FragmentFindPagerAdapter(Context context, FollowPresenter pageParams, String channelId) {
        this.context = context;
        views = new ArrayList<>();
        this.pageParams = pageParams;
        initPages(channelId);
    }

    private void initPages(String channelId) {
        //关注
        FollowView followView = new FollowView(context, pageParams);
        views.add(followView);

        //动态
        DynamicView dynamicView = new DynamicView(context, pageParams);
        views.add(dynamicView);

        //频道
        if (channelId != null && channelId.length() > 0) {
            // A null or empty channelId skips this page. For example, "" leaves getCount() at 2.
            ChannelView channelView = new ChannelView(context, pageParams, new ChannelData(channelId, ResourceUtil
                    .getString(R.string.home_tab_find)));
            views.add(channelView);
        }
    }

    public ArrayList<RelativeLayout> getViews() {
        return views;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view stays in views, so a later instantiateItem re-adds this same instance.
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return ResourceUtil.getString(R.string.follow);
            case 1:
                return ResourceUtil.getString(R.string.common_tab_dynamic);
            case 2:
                return ResourceUtil.getString(R.string.home_tab_find);
            default:
                return "";
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        RelativeLayout view = views.get(position);

        // Each time the dynamic page is attached, it asks for its next page; the channel page
        // loads only while it is still empty. The casts hold because of the order set in
        // initPages.
        if (views.size() > 1 && position == 1 ) {
            ((DynamicView) view).loadNextPage();
        } else if (views.size() > 2 && position == 2) {
            ((ChannelView) view).loadFirstPageIfEmpty();
        }
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return (view == object);
    }
}

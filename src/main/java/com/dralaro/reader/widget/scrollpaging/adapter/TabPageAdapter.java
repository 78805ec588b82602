/*
 * A ViewPager adapter whose page views are all created up front in the constructor, one
 * BasePageRecyclerView per title, and then reused. instantiateItem adds the stored view to the
 * container, destroyItem removes it again, and isViewFromObject compares identity. pageCounts runs
 * parallel to pageViews and starts at 1 for each tab. The item and retry listeners are read when
 * their events happen, so they can be set after construction.
 */
package com.dralaro.reader.widget.scrollpaging.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import listener.ItemInstantiatedListener;
import listener.PageRetryListener;

import java.util.ArrayList;
import java.util.List;

public class TabPageAdapter extends PagerAdapter {

    public Context                  context;
    public List<BasePageRecyclerView> pageViews;
    public List<String>             titles;
    public int[]                    pageCounts; // 记录每个Tab的页数
    public ItemInstantiatedListener itemListener;
    public PageRetryListener        retryListener;


    /**
     * 构造函数，初始化标题和每个Tab的内容RecyclerView
     *
     * @param titles      Tab 标题列表
     * @param modes       可选的每个Tab的布局管理器，传null则使用默认
     * @param hasPaddings 是否加水平边距
     */
    public TabPageAdapter(Context context, List<String> titles,
                          RecyclerView.LayoutManager[] modes,
                          boolean hasPaddings) {
        // getCount reads titles.size() on every call, while pageViews and pageCounts are sized
        // once here, so the list must not change size afterwards.
        this.context = context;
        this.titles = titles;
        this.pageViews = new ArrayList<>();
        this.pageCounts = new int[this.titles.size()];
        RecyclerView.LayoutManager[] layoutManagers = modes;
        // A null array becomes an all-null array, so no page gets a custom layout manager. A
        // non-null array needs at least titles.size() entries.
        if (layoutManagers == null) {
            layoutManagers = new RecyclerView.LayoutManager[titles.size()];
        }

        // 创建对应数量的分页内容 view 添加到集合
        createPages(hasPaddings, layoutManagers);
    }

    /**
     * 获取所有 Tab 页内容 view
     *
     * @return Tab 页列表
     */
    public List<BasePageRecyclerView> getPageViews() {
        return pageViews;
    }

    /**
     * 获取每个Tab的分页计数数组
     *
     * @return 每个Tab的页数数组
     */
    public int[] getPageCounts() {
        return pageCounts;
    }

    /**
     * 创建每个Tab页面的内容view，并设置对应的布局管理器和是否加水平边距
     *
     * @param hasHorizontalPadding 是否为每个Tab添加水平边距
     * @param layoutManagers       每个Tab页面对应的布局管理器
     */
    private void createPages(boolean hasHorizontalPadding, RecyclerView.LayoutManager[] layoutManagers) {
        for (int i = 0; i < titles.size(); ++i) {
            BasePageRecyclerView basePageView = new BasePageRecyclerView(context, true, false);
            basePageView.setBackgroundColor(Color.TRANSPARENT);
            final int pageIndex = i;
            // retryListener is read when a retry happens, so it can be set later; pageIndex
            // identifies which page asked.
            basePageView.getCompositeView().setErrorRetry(() -> {
                if (retryListener != null) {
                    retryListener.onPageRetry(pageIndex);
                }
            });
            // Only GridLayoutManager entries are applied; null or other manager types leave the
            // page's default.
            if (layoutManagers[i] instanceof GridLayoutManager) {
                basePageView.setLayoutManager((GridLayoutManager) layoutManagers[i]);
            }
            basePageView.setLoadMoreEnabled(false);
            // 关键点
            ViewGroup scrollView = basePageView.getRecyclerView();
            // Makes the inner RecyclerView fill its page.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (hasHorizontalPadding) {
                basePageView.setHorizontalPadding(ResourceUtil.getDimen(R.dimen.common_page_margin_hor));
            }
            scrollView.setLayoutParams(layoutParams);
            pageCounts[i] = 1;
            pageViews.add(basePageView);
        }
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The view stays in pageViews, so the next instantiateItem can add the same instance
        // again.
        container.removeView(pageViews.get(position));
    }

    public void setItemListener(ItemInstantiatedListener listener) {
        itemListener = listener;
    }

    public void setRetryListener(PageRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The same instance is returned for a position each time. addView rejects a view that
        // still has a parent, so destroyItem must have removed it first.
        BasePageRecyclerView basePageView = pageViews.get(position);
        container.addView(basePageView);
        if (itemListener != null) {
            itemListener.onItemInstantiated(position);
        }
        return basePageView;
    }
}

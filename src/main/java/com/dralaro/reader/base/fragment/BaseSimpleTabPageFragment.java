/*
 * Tabbed paged-list fragment built on a SimpleTabPageView. It gives the view the presenter and
 * registers itself for item clicks, page instantiation, retries and page changes. Those events are
 * forwarded to the TabListPresenter as loadData calls keyed by position. Subclasses supply the tab
 * titles and set up each tab in initTabPages. The presenter reports results through the per-tab
 * methods, each of which addresses a page by its index.
 */
package com.dralaro.reader.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.list.TabListPresenter;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.widget.scrollpaging.SimpleTabPageView;

import listener.ItemClickListener;
import listener.PageChangeListener;
import listener.ItemInstantiatedListener;
import listener.PageRetryListener;

import java.util.List;

/**
 * 封装了 {@link SimpleTabPageView} 控件的分页 fragment 基类
 */
public abstract class BaseSimpleTabPageFragment<P extends TabListPresenter> extends BaseFragment<P>
        implements ItemClickListener, ItemInstantiatedListener, PageRetryListener, PageChangeListener {
    public SimpleTabPageView tabPageView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        tabPageView = new SimpleTabPageView(getContext(), isTabFixed());

        // Pages are created from the titles and the optional layout managers before any listener
        // or selection is applied, so getTabTitles must already return the full list here.
        tabPageView.initPages(isIndicatorVisible(), getLayoutManagers(), getTabTitles());
        tabPageView.setPresenter(mPresenter);
        tabPageView.setOnPageLoadListener(this);
        tabPageView.setItemListener(this);
        tabPageView.setLoadMoreListener(this);
        tabPageView.setPageCallback(this);
        // 是否支持预加载
        if (isPreloadEnabled()) {
            // Preloading is switched on through setFixedTabMode.
            tabPageView.setFixedTabMode();
        }

        // 设置初始选中页
        selectTab(getDefaultTab());

        // 设置分页
        initTabPages();

        // Runs last, after the default tab has been selected and initTabPages has run.
        onPageReady();

        return tabPageView;
    }

    /**
     * 创建完成后的回调
     */
    public void onPageReady() {

    }

    public int getDefaultTab() {
        return 0;
    }

    public abstract String[] getTabTitles();

    public boolean isTabFixed() {
        return false;
    }

    public abstract void initTabPages();

    public RecyclerView.LayoutManager[] getLayoutManagers() {
        return null;
    }

    public boolean isIndicatorVisible() {
        return false;
    }

    public boolean isPreloadEnabled() {
        return false;
    }

    public BaseAdapter getAdapter() {
        return tabPageView.getCurrentPageAdapter();
    }

    public BaseAdapter getTabAdapter(int tabIndex) {
        return tabPageView.getPage(tabIndex).getAdapter();
    }

    public int getTabItemCount(int tabIndex) {
        return tabPageView.getPageItemCount(tabIndex);
    }

    public int getTabCount() {
        // Reads getTabTitles on each call, so the count follows the titles the subclass returns at
        // that moment.
        return getTabTitles().length;
    }

    public void setTabListData(int tabIndex, List resultItems, boolean hasMore) {
        tabPageView.getPage(tabIndex).showItems(resultItems, hasMore);
    }

    public void finishTabRefresh(int tabIndex) {
        tabPageView.getPage(tabIndex).showError();
    }

    public void addTabListData(int tabIndex, List resultItems, boolean hasMore) {
        tabPageView.getPage(tabIndex).setItems(resultItems, hasMore);
    }

    public void finishTabLoadMore(int tabIndex) {
        tabPageView.getPage(tabIndex).reset();
    }

    public void setTabItemType(int tabIndex, Class itemClass) {
        tabPageView.registerItemType(tabIndex, itemClass);
    }

    public void setTabScrollOffset(int tabIndex, int offset) {
        // The offset is passed to setPageCount for that tab.
        tabPageView.setPageCount(tabIndex, offset);
    }

    public void selectTab(int tabIndex) {
        tabPageView.selectPage(tabIndex);
    }

    /**
     * Item clicks and page instantiation both call loadData with false for the given position. The
     * cast assumes mPresenter is a TabListPresenter.
     */
    @Override
    public void onItemClick(int position) {
        ((TabListPresenter) mPresenter).loadData(position, false);
    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onItemInstantiated(int position) {
        ((TabListPresenter) mPresenter).loadData(position, false);
    }

    /**
     * A retry is the only event here that calls loadData with true.
     */
    @Override
    public void onPageRetry(int position) {
        ((TabListPresenter) mPresenter).loadData(position, true);
    }

    @Override
    public void onPageScrollStateChanged(int position, int state) {

    }
}

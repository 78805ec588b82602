/*
 * Paged list fragment whose whole view is a BasePageRecyclerView. Pull-to-refresh and load-more
 * gestures go to a ListPresenter, and the presenter reports results back through the list methods
 * here. The first load starts in onViewCreated, after subclasses have set up content in
 * initContent. If the presenter is not a ListPresenter, refresh and load-more do nothing.
 */
package com.dralaro.reader.base.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.list.ListPresenter;
import app.recycler.ListItem;
import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

/**
 * 封装了 {@link BasePageRecyclerView} 控件的分页 fragment 基类。
 */
public abstract class BaseRecyclerViewFragment<P extends FragmentPresenter> extends BaseFragment<P> {
    public BasePageRecyclerView recyclerView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // isPagingEnabled is read only here, when the view is built.
        recyclerView = new BasePageRecyclerView(getContext(), isPagingEnabled());
        recyclerView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        recyclerView.setRefreshListener(new BasePageView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                BaseRecyclerViewFragment.this.onRefresh();
            }
        });
        recyclerView.setOnScrollListener(new BaseRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                BaseRecyclerViewFragment.this.onLoadMore();
            }
        });
        recyclerView.setTips(getItemTypes());
        // initContent runs after the listeners and item-type tips are set but before the view is
        // returned. This makes it the place to register item types with setItemType.
        initContent();
        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the first load once the view exists and the base class has finished its view
        // setup.
        onRefresh();
    }

    public void setListData(List<ListItem> resultItems, boolean hasMore) {
        recyclerView.showItems(resultItems, hasMore);
    }

    public void finishRefresh() {
        recyclerView.showError();
    }

    public void addListData(List<ListItem> resultItems, boolean hasMore) {
        recyclerView.setItems(resultItems, hasMore);
    }

    public void finishLoadMore() {
        recyclerView.reset();
    }

    public void setItemType(int itemType, Class<?> itemClass) {
        recyclerView.registerItemType(itemType, itemClass);
    }

    /**
     * 下拉刷新的回调
     */
    public void onRefresh() {
        // Refresh calls loadData(false) and load-more calls loadData(true). With any other
        // presenter type, both calls are ignored.
        if (mPresenter instanceof ListPresenter) {
            ((ListPresenter) mPresenter).loadData(false);
        }
    }

    /**
     * 上拉加载的回调
     */
    public void onLoadMore() {
        if (mPresenter instanceof ListPresenter) {
            ((ListPresenter) mPresenter).loadData(true);
        }
    }

    /**
     * 是否允许翻页，默认true
     */
    public boolean isPagingEnabled() {
        return true;
    }

    /**
     * 用户自定义的内容初始化
     */
    public abstract void initContent();

    public String[] getItemTypes() {
        return null;
    }
}

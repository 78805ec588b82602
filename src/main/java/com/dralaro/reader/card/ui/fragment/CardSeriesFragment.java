/*
 * Shows a paged list of card series inside a BasePageView with a title bar. pageIndex records
 * which page the next result belongs to: refresh resets it to 1, load-more leaves it unchanged,
 * and each showData increments it. The presenter fills seriesList with the latest page and sets
 * hasMore; showData replaces the list for page 1 and appends for later pages. The first page is
 * loaded in onCreateView after the listeners are in place.
 */
package com.dralaro.reader.card.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.world.holder.CardSeriesViewHolder;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import itemtype.HolderTypes;

import background.CardBackgrounds;

import r1.CardSeriesPresenter;

import app.permission.ToastUtil;

import constants.UiConstants;

/**
 * Description: 卡牌系列页
 */
public class CardSeriesFragment extends BaseFragment<CardSeriesPresenter> {
    public BasePageView pageView;
    public BaseAdapter adapter;
    public BaseRecyclerView recyclerView;

    /**
     * After the first page arrives this is 2, so later results are appended and later errors go to
     * the footer.
     */
    public int pageIndex = 1; //当前页

    private View createContentView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setBackground(CardBackgrounds.createPageBackground());
        layout.setOrientation(LinearLayout.VERTICAL);

        adapter = new BaseAdapter();
        adapter.setPresenter(mPresenter);
        adapter.registerItemType(HolderTypes.CARD_SERIES, CardSeriesViewHolder.class);

        recyclerView = new BaseRecyclerView(getContext());
        recyclerView.setAdapter(adapter);

        // The list fills the layout below a top margin equal to the status bar height plus the
        // title bar height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = UiConstants.statusBarHeight + ResourceUtil.getDimen(R.dimen.titlebar_height);
        layout.addView(recyclerView, layoutParams);
        return layout;
    }

    private void initEvents() {
        pageView.setRefreshListener(() -> {
            if (NetUtil.isInvalid()) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                showError();
            } else {
                // Resetting to 1 before loading makes the result replace the list and routes any
                // failure to the full-page error.
                pageIndex = 1;
                mPresenter.loadData();
            }
        });
        // Load-more leaves pageIndex as it is and relies on it already being above 1 after the
        // first showData.
        recyclerView.setLoadMoreListener(() -> mPresenter.loadData());
    }

    public void showError() {
        // A first-page failure replaces the page with the error state, while a later failure keeps
        // the loaded rows and shows a retry footer.
        if (pageIndex == 1) {
            pageView.showError();
        } else {
            recyclerView.showRetryFooter();
        }
    }

    public void showData() {
        // The page is marked empty only when the first page has no entries; an empty later page
        // just appends nothing.
        pageView.setEmptyState(pageIndex == 1 && mPresenter.seriesList.isEmpty());
        if (pageIndex > 1) {
            adapter.addLoadMoreData(mPresenter.seriesList);
        } else {
            adapter.setItems(mPresenter.seriesList);
        }
        // The footer is shown once hasMore is false; pageIndex goes up only after a successful
        // delivery, so a failed load-more retries the same page.
        recyclerView.setFooterVisible(!mPresenter.hasMore);
        pageIndex++;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        pageView = new BasePageView(getContext(), true, true, createContentView(), true, false);
        pageView.getTitleBar().setTitle(ResourceUtil.getString(R.string.card_series));
        initEvents();
        // The first load happens here rather than in onResume, so returning to this page does not
        // reload it.
        mPresenter.loadData();
        return pageView;
    }

    @Override
    public String getPageName() {
        return ResourceUtil.getString(R.string.card_series);
    }

    @Override
    public boolean enableScrollRight() {
        return false;
    }

    @Override
    public String getUmengEventId() {
        return "drawCard_pageShow";
    }
}

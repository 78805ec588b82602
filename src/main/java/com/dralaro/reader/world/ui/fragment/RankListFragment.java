/*
 * Shows ranking lists as a tab strip over a ViewPager, with one page for each category that has at
 * least one child list. onCreateView reads the target category and rank keys from the arguments,
 * sets up the page listener and the pager adapter, then asks the presenter for categories through
 * dataListener. When categories arrive, the callback keeps the usable ones, finds the page and
 * child tab to open first by matching keys, and reports the shown list to BookstoreTracker. Later
 * page changes update selectedPosition and report again, and rankItemIndex is used once for the
 * default category and then cleared.
 */
package com.dralaro.reader.world.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.viewpager.widget.ViewPager;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.world.adapter.FragmentRankPagerAdapter;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import com.brinotro.reader.databinding.FragmentRankBinding;

import java.util.ArrayList;

import app.api.AppConstants;

import app.bookstore.util.BookstoreTracker;

import app.feed.SelectableItem;

import app.recycler.ListItem;

import app.book.presenter.RankListPresenter;

import com.flyco.tablayout.listener.OnTabSelectListener;

/**
 * 排行榜
 */
public class RankListFragment extends BaseFragment<RankListPresenter> {
    public FragmentRankBinding binding;
    public FragmentRankPagerAdapter pagerAdapter;
    /**
     * Index of the current page in the filtered rank list. It is set by key matching, tab clicks
     * and page changes, and read when a shown list is reported.
     */
    public int selectedPosition = 0;
    //需要进入app内默认定位的分类索引
    public int categoryIndex = 0;
    //需要进入app内默认定位的排行榜
    public int rankItemIndex = 0;
    //进入排行榜的入口界面的名字
    public String pageTitle = "排行榜";
    // 排行榜名称
    public String rankId;
    // 组合上报：分类id+排行榜id
    public String reportParam;

    /**
     * Argument keys read in onCreateView. getArguments() must be non-null, but each key may be
     * missing, which leaves its field null.
     */
    public static final String CATEGORY_ID_KEY = "categoryId";
    public static final String RANK_TYPE_KEY = "rankType";
    public static final String PREFERENCE_KEY = "preference";
    public String categoryId;
    public String rankType;
    public String preference;

    /**
     * Callback passed to the presenter, and passed again by the retry action in onFailed.
     */
    public RankListPresenter.RankListCallback dataListener = new RankListPresenter.RankListCallback() {
        @Override
        public void onCategoriesLoaded(ArrayList<SelectableItem> categoryList) {
            // A null list leaves the views unchanged. An empty list shows the empty message, then
            // still runs on with an empty rankList.
            if (categoryList == null) {
                return;
            }
            if (categoryList.size() == 0) {
                binding.commonView.setEmptyDesc(ResourceUtil.getString(R.string.common_data_empty));
                binding.commonView.setEmptyVisible(true);
                binding.commonView.setVisibility(View.VISIBLE);
                binding.viewPage.setVisibility(View.GONE);
            } else {
                binding.commonView.setVisibility(View.GONE);
                binding.viewPage.setVisibility(View.VISIBLE);
            }
            ArrayList<SelectableItem> rankList = new ArrayList<>();

            // Only categories with children are kept, and the first child of each is marked
            // expanded. For example, A(2 children), B(0) and C(1) give rankList [A, C], so later
            // indexes count positions in rankList, not in categoryList.
            for (int i = 0; i < categoryList.size(); i++) {
                if (categoryList.get(i).getChildren() != null && categoryList.get(i).getChildren().size() > 0) {
                    ((SelectableItem) categoryList.get(i).getChildren().get(0)).expanded = true;
                    rankList.add(categoryList.get(i));
                }
            }

            // 按名称遍历获取默认定位的分类和排行榜下标
            if (!TextUtils.isEmpty(categoryId)) {
                // If several keys match, the last match wins. With no match, selectedPosition and
                // categoryIndex keep their earlier values, which start at 0.
                for (int i = 0; i < rankList.size(); i++) {
                    if (rankList.get(i).key.equals(categoryId)) {
                        selectedPosition = categoryIndex = i;
                    }
                }
            }
            // The size check keeps selectedPosition inside rankList, so an empty list skips the
            // search. rankItemIndex becomes the last child whose key equals rankType.
            if (!TextUtils.isEmpty(rankType) && selectedPosition < rankList.size()) {
                for (int i = 0; i < rankList.get(selectedPosition).getChildren().size(); i++) {
                    if (((SelectableItem) rankList.get(selectedPosition).getChildren().get(i)).key.equals(rankType)) {
                        rankItemIndex = i;
                    }
                }
            }

            pagerAdapter.setRankData(rankList,rankItemIndex);
            binding.viewPage.setAdapter(pagerAdapter);
            binding.slide.setViewPager(binding.viewPage);
            binding.slide.setOnTabSelectListener(new OnTabSelectListener() {
                @Override
                public void onTabReselect(int position) {

                }

                @Override
                public void onTabSelect(int position) {
                    selectedPosition = position;
                }
            });
            // Saved before setCurrentItem, because moving to a different page fires the page
            // listener, which sets rankItemIndex back to 0 when it reaches the default category.
            int defaultRankIndex = rankItemIndex;
            binding.viewPage.setCurrentItem(selectedPosition);
            binding.slide.onPageSelected(selectedPosition);
            // Page 0 is already current after setAdapter, so setCurrentItem(0) fires no page
            // change and the listener reports nothing. The first category and its first child are
            // reported here instead.
            if (selectedPosition == 0) {
                if (pagerAdapter.rankList != null && pagerAdapter.rankList.size() > 0 && pagerAdapter.rankList.get(0).getChildren() != null && pagerAdapter.rankList.get(0).getChildren().size() > 0) {
                    rankId = pagerAdapter.rankList.get(0).key;
                    reportParam = pagerAdapter.rankList.get(0).title + "+" + ((SelectableItem) pagerAdapter.rankList.get(0).getChildren().get(0)).title;
                    BookstoreTracker.trackBooklistShow(pageTitle, rankId, reportParam);
                }
            }
            //默认进入的分类下，滚动到指定排行榜
            if (selectedPosition == categoryIndex && pagerAdapter.getRankViews() != null && pagerAdapter.getRankViews().size() > categoryIndex) {
                pagerAdapter.getRankViews().get(categoryIndex).selectTab(defaultRankIndex);
            }
        }

        @Override
        public void onBooksLoaded(ArrayList<ListItem> bookList) {

        }

        @Override
        public void onFailed() {
            binding.commonView.showError();
            binding.commonView.setErrorRetry(new Runnable() {
                @Override
                public void run() {
                    // Retry sends the same callback again, so a successful reload takes the normal
                    // path above.
                    mPresenter.loadCategories(dataListener);
                }
            });
            binding.commonView.setVisibility(View.VISIBLE);
            binding.viewPage.setVisibility(View.GONE);
        }

    };

    /**
     * Registered before any adapter is set, so the page listener first runs once categories are
     * loaded.
     */
    private void initListeners() {
        binding.ivBack.setOnClickListener(v -> finish());
        binding.viewPage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                // Only the default category reports its target child. For example, with
                // categoryIndex 2 and rankItemIndex 3, page 2 reports child 3 and every other page
                // reports child 0.
                int shownRankIndex = position == categoryIndex ? rankItemIndex : 0;
                if (pagerAdapter.rankList != null && pagerAdapter.rankList.size() > selectedPosition && pagerAdapter.rankList.get(selectedPosition).getChildren() != null && pagerAdapter.rankList.get(selectedPosition).getChildren().size() > shownRankIndex) {
                    rankId = pagerAdapter.rankList.get(selectedPosition).key;
                    reportParam = pagerAdapter.rankList.get(selectedPosition).title + "+" + ((SelectableItem) pagerAdapter.rankList.get(selectedPosition).getChildren().get(shownRankIndex)).title;
                    BookstoreTracker.trackBooklistShow(pageTitle, rankId, reportParam);
                }
                //如果切换到默认的分类就滚动到指定排行榜，否则滚动到第0个
                if (position == categoryIndex) {
                    pagerAdapter.getRankViews().get(selectedPosition).selectTab(rankItemIndex);
                    // Cleared after first use, so later visits to the default page open tab 0.
                    rankItemIndex = 0;
                } else {
                    pagerAdapter.getRankViews().get(selectedPosition).selectTab(0);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_rank, container, false);
        // Sizes the top spacer to the status bar height, assuming the view sits inside a
        // LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) binding.viewTop.getLayoutParams();
        params.height = AppConstants.STATUS_BAR_HEIGHT;
        binding.viewTop.setLayoutParams(params);

        Bundle bundle = getArguments();
        categoryId = bundle.getString(CATEGORY_ID_KEY);
        rankType = bundle.getString(RANK_TYPE_KEY);
        preference = bundle.getString(PREFERENCE_KEY);
        initListeners();
        // Built before loadCategories, so the callback always finds an adapter to fill.
        pagerAdapter = new FragmentRankPagerAdapter(getContext(), mPresenter);
        mPresenter.loadCategories(dataListener);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getPageName() {
        // Fixed page name, the same text as the default pageTitle.
        return "排行榜";
    }
}

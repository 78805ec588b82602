/*
 * A collapsing header, a tab strip and a ViewPager of scrolling list pages, built inside a
 * CoordinatorLayout inflated into this FrameLayout. The constructor only inflates and caches
 * views. setupTabs creates a TabPageAdapter with one BasePageRecyclerView per title, attaches it
 * to the pager and builds the tab views. It also routes every page's pull refresh to
 * refreshListener. Callers then push items into a page by index and keep a per-tab page counter in
 * the adapter's pageCounts. Page-level methods dereference pagerAdapter, so they need setupTabs
 * first; only some of them return early when it is still null.
 */
package com.dralaro.reader.widget.scrollpaging;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.ugc.ugcout.holder.PlaceViewHolder;
import com.dralaro.reader.widget.scrollpaging.adapter.TabPageAdapter;
import com.dralaro.reader.widget.scrollpaging.interfaca.SimplePageChangeListener;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.view.CommonCompositeView;
import com.dralaro.reader.widget.view.CommonRadiusMaskView2;
import com.dralaro.reader.widget.widget.BKNViewPager;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.brinotro.reader.R;

import ui.items.MenuItem2;
import listener.ItemClickListener;
import listener.ItemInstantiatedListener;
import listener.OffsetListener;
import app.recycler.ListItem;
import app.ui.ImageHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 简介：Viewpager + tablayout + recyclerview scroll自动分页
 */
public class TabPagingFrameLayout extends FrameLayout {

    /**
     * Log tag for the cases where no page exists to receive items.
     */
    public static final String TAG = TabPagingFrameLayout.class.getSimpleName();
    public Context     context;
    public ArrayList<String> titles;
    public TabPageAdapter pagerAdapter;
    public CoordinatorLayout  rootView;
    public ArrayList<TextView> tabViews;
    public TabLayout           tabLayout;
    public CollapsingToolbarLayout headView;
    public BKNViewPager        viewPager;
    public ViewGroup           tabLayoutContainer;
    public AppBarLayout appBarLayout;
    public CommonCompositeView emptyView;
    /**
     * Written only by the listener added in initViewPager and reset to 0 by setupTabs;
     * getCurrentPageView indexes the page list with it.
     */
    public int currentPosition;
    /**
     * While null, AppBarLayout offsets are not converted or reported.
     */
    public OffsetListener offsetListener;
    @ColorInt
    public int            selectedTextColor; // TabLayout 选中字体颜色
    @ColorInt
    public int            normalTextColor; // TabLayout 字体颜色
    public CommonRadiusMaskView2 topRadiusMask;
    public           Toolbar toolbar;
    /**
     * Read when an event fires, by the per-page refresh lambdas built in setupTabs and by the
     * empty view's retry.
     */
    public RefreshListener refreshListener;
    /**
     * Kept so that a later initTabs can remove the previous tab-style listener before adding a new
     * one.
     */
    private SimplePageChangeListener tabStyleListener;


    public TabPagingFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    public TabPagingFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Colors are loaded before inflation. Tabs and pages do not exist until setupTabs runs, so
     * pagerAdapter stays null until then.
     */
    public TabPagingFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors();
        initView(context);
    }


    /**
     * Tracks the selected page in currentPosition, then attaches the adapter created by setupTabs,
     * which must already be assigned.
     */
    private void initViewPager() {
        viewPager.addOnPageChangeListener(new SimplePageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                currentPosition = position;
            }
        });
        viewPager.setOffscreenPageLimit(-1);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * A null listener leaves the adapter's itemListener unset, so instantiateItem makes no
     * callback.
     */
    private void bindAdapterListener(ItemInstantiatedListener listener) {
        if (listener != null) {
            pagerAdapter.setItemListener(listener);
        }
    }

    /**
     * setupWithViewPager creates one tab per adapter page, and initTabs relies on a tab existing
     * at every title index, so it must run after. With zero or one title the strip is hidden and
     * tabViews is left as it was.
     */
    private void updateTabVisibility() {
        if (titles.size() > 1) {
            tabLayout.setVisibility(View.VISIBLE);
            tabLayoutContainer.setVisibility(VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
            initTabs();
            // initTabs has already styled tab 0; this restyles to the pager's actual current item,
            // which can differ.
            updateTabTextStyle(viewPager.getCurrentItem()); // 更新文字样式
        } else {
            tabLayoutContainer.setVisibility(GONE);
            tabLayout.setVisibility(GONE);
        }
    }

    /**
     * Inflates the layout into this view, caches its children, gives the tab container a card
     * background and starts reporting AppBarLayout scroll offsets.
     */
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.frame_tab_scroll_page, this);
        emptyView = findViewById(R.id.tab_page_empty_view);
        rootView = findViewById(R.id.rootView);
        headView = findViewById(R.id.head_view); // 头部容器
        topRadiusMask = findViewById(R.id.tablayout_top_radio_mask);
        tabLayoutContainer = findViewById(R.id.tab_layout_container); // tablayout容器
        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.viewpager);
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appbar_layout);
        // Same drawable construction as setTabContainerStyle, which replaces it with a
        // caller-chosen color.
        topRadiusMask.roundTopOnly();
        GradientDrawable drawable = ImageHelper.createVerticalRoundRect(
                ResourceUtil.getColor(R.color.Bg_ContentCard_Bk),
                ResourceUtil.getDimen(R.dimen.app_content_corner_radius),
                true, false
        );
        tabLayoutContainer.setBackground(drawable);
        emptyView.hideEmpty();

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // AppBarLayout reports 0 when fully expanded and a negative offset as it
                // collapses, so the value is negated into a positive distance. Example: range 300
                // and offset -150 give 150 and a scale of 0.5. Values above 1 are capped at 1.
                // With a range of 0, an offset of 0 yields 0/0 = NaN, which the cap leaves
                // unchanged.
                if (offsetListener != null) {
                    verticalOffset = -verticalOffset;
                    float scale = verticalOffset * 1.0f / appBarLayout.getTotalScrollRange();
                    if (scale > 1f) {
                        scale = 1f;
                    }
                    offsetListener.onOffsetChanged(appBarLayout.getTotalScrollRange(), verticalOffset, scale);
                }
            }
        });
    }


    /**
     * Each tab's custom TextView is stored in tabViews at the tab's index, so updateTabTextStyle
     * can match positions. Each call replaces the page-change listener added by the previous call.
     */
    private void initTabs() {
        tabViews = new ArrayList<>();
        for (int i = 0; i < titles.size(); ++i) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            // The custom tab layout must contain tv_tab; getTabAt returns a tab here only because
            // setupWithViewPager built one per title.
            tabAt.setCustomView(R.layout.frame_tab_item);
            TextView textView = tabAt.getCustomView().findViewById(R.id.tv_tab);
            textView.setText(titles.get(i));
            tabViews.add(textView);
        }
        updateTabTextStyle(0);
        if (tabStyleListener != null) {
            viewPager.removeOnPageChangeListener(tabStyleListener);
        }
        tabStyleListener = new SimplePageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateTabTextStyle(position);
            }
        };
        viewPager.addOnPageChangeListener(tabStyleListener);
    }


    /**
     * Default tab colors; setTextColors can override them before or after tabs exist.
     */
    private void initColors() {
        selectedTextColor = ResourceUtil.getColor(R.color.Text_80);
        normalTextColor = ResourceUtil.getColor(R.color.Text_40);
    }

    public void addPageChangeListener(SimplePageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    /**
     * Also wires the empty view's retry to this listener. setEmptyState with a non-empty
     * description clears that retry, so it stays cleared until this is called again.
     */
    public void setRefreshListener(final RefreshListener listener) {
        refreshListener = listener;
        emptyView.setErrorRetry(new Runnable() {
            @Override
            public void run() {
                listener.onRefresh();
            }
        });
    }

    /**
     * Does nothing before setupTabs. Pages created by a later setupTabs do not get this presenter.
     */
    public void setPresenter(FragmentPresenter presenter) {
        if (pagerAdapter == null) {
            return;
        }
        for (int i = 0; i < pagerAdapter.getPageViews().size(); i++) {
            pagerAdapter.getPageViews().get(i).bindPresenter(presenter);
        }
    }

    /**
     * Tabs share the strip's width and are centered instead of scrolling.
     */
    public void setFixedTabMode() {
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }


    /**
     * height and the margins apply only when the container's params are MarginLayoutParams. The
     * background replaces the one set in initView and keeps the same top-corner radius.
     */
    public void setTabContainerStyle(int bgColor, int height,
                                     int marginHor) {
        tabLayoutContainer.setBackground(ImageHelper.createVerticalRoundRect(
                bgColor,
                ResourceUtil.getDimen(R.dimen.app_content_corner_radius),
                true, false
        ));
        // 设置 TabLayout 容器的左右边距
        ViewGroup.LayoutParams containerParams = tabLayoutContainer.getLayoutParams();
        if (containerParams instanceof ViewGroup.MarginLayoutParams) {
            // The params object is changed in place without setLayoutParams, so the new height and
            // margins show up on the next layout pass.
            containerParams.height = height;
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) containerParams;
            marginParams.leftMargin = marginHor;
            marginParams.rightMargin = marginHor;
        }
    }


    /**
     * Existing tabs keep their colors until updateTabTextStyle runs again, for example on a page
     * change or a new setupTabs.
     */
    public void setTextColors(
            @ColorInt int normalTextColor, @ColorInt int selectedTextColor) {
        this.normalTextColor = normalTextColor;
        this.selectedTextColor = selectedTextColor;
    }

    /**
     * 设置工具栏高度
     */
    public void setToolbarHeight(int height) {
        // Changed in place; takes effect on the next layout pass.
        toolbar.getLayoutParams().height = height;
    }


    /**
     * Margins apply only when the pager's params are MarginLayoutParams; the background color
     * always applies.
     */
    public void setViewPagerStyle(int bgColor,
                                  int marginHor) {
        viewPager.setBackgroundColor(bgColor);
        ViewGroup.LayoutParams containerParams = viewPager.getLayoutParams();
        if (containerParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) containerParams;
            marginParams.leftMargin = marginHor;
            marginParams.rightMargin = marginHor;
        }
    }

    /**
     * 更新 TabLayout 文字样式
     *
     * @param position 选中位置
     */
    public void updateTabTextStyle(int position) {
        for (int i = 0; i < tabViews.size(); ++i) {
            TextView textView = tabViews.get(i);
            if (position == i) {
                textView.setTextColor(selectedTextColor);
                textView.getPaint().setFakeBoldText(true);
            } else {
                textView.setTextColor(normalTextColor);
                textView.getPaint().setFakeBoldText(false);
            }
        }
    }

    /**
     * Added next to the TabLayout inside the same container.
     */
    public void addContainerView(View view) {
        tabLayoutContainer.addView(view);
    }

    /**
     * A null view is ignored.
     */
    public void addHeadView(View headView) {
        if (headView != null) {
            this.headView.addView(headView);
        }
    }

    /**
     * position must be a valid page index. When the adapter has no pages (an empty title list),
     * the items are dropped and only logged.
     */
    public void setPageItems(List<ListItem> items, int position, boolean isRefresh) {
        if (pagerAdapter.getPageViews().size() > 0) {
            pagerAdapter.getPageViews().get(position).setItems(items, isRefresh);
        } else {
            LogUtil.e(TAG, "mTabPagerAdapter.getBaseAdapters().size 可能是空 找不到对应Adapter更新UI ");
        }

    }


    /**
     * Every count starts at 1 (see TabPageAdapter.createPages), so the first increment gives 2;
     * resetPageCounts sets every count back to 1.
     */
    public void incrementPageCount(int position) {
        pagerAdapter.getPageCounts()[position]++;
    }


    /**
     * Each call builds a new adapter and new page views. Presenter, click listeners and extra
     * view-holder types set on earlier pages are not carried over, so apply them after this call.
     * The titles list is shared with the adapter, not copied.
     */
    public void setupTabs(ArrayList<String> strings, ItemInstantiatedListener itemListener) {
        this.titles = strings;
        this.pagerAdapter = new TabPageAdapter(context, this.titles, null, false);
        this.currentPosition = 0;
        initViewPager();
        bindAdapterListener(itemListener);
        updateTabVisibility();
        // Registered on every freshly created page.
        registerViewHolder(7, PlaceViewHolder.class);
        // Each page's pull reads refreshListener when it fires, so a listener set before or after setupTabs reaches it.
        for (BasePageRecyclerView pageView : pagerAdapter.getPageViews()) {
            // The refresh listener is looked up when the pull fires, so one set before or after
            // this call still receives it.
            pageView.setRefreshListener(() -> {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            });
        }
    }

    /**
     * Indexes follow the title order.
     */
    public BasePageRecyclerView getPageView(int adapterIndex) {
        return pagerAdapter.getPageViews().get(adapterIndex);
    }

    /**
     * 返回当前页面view
     *
     * @return 当前页面view
     */
    public BasePageRecyclerView getCurrentPageView() {
        // Returns the page last reported by onPageSelected, or index 0 right after setupTabs.
        return pagerAdapter.getPageViews().get(currentPosition);
    }


    public int getCurrentPosition() {
        return currentPosition;
    }


    public int getPageCount(int position) {
        return pagerAdapter.getPageCounts()[position];
    }

    public List<BasePageRecyclerView> getPageViews() {
        // Returns null before setupTabs.
        return pagerAdapter == null ? null : pagerAdapter.getPageViews();
    }

    public void setTopMaskVisible(boolean topMaskVisible) {
        topRadiusMask.setVisibility(topMaskVisible ? VISIBLE : GONE);
    }

    /**
     * Drops a leading MenuItem2 from the list returned by getItems, then replaces the page content
     * with a single MenuItem2(2) entry and hides the list's end footer.
     */
    public void resetPage(int pageIndex) {
        if (pagerAdapter == null) {
            return;
        }
        BasePageRecyclerView pageView = pagerAdapter.getPageViews().get(pageIndex);
        List<ListItem> items = pageView.getAdapter().getItems();
        if (items.size() > 0 && items.get(0) instanceof MenuItem2) {
            items.remove(0);
        }

        List<ListItem> retryItems = new ArrayList<>();
        retryItems.add(new MenuItem2(2));
        pageView.showItems(retryItems, true);

        pageView.getRecyclerView().hideEnd();
    }

    public void refreshPage(int pageIndex) {
        if (pagerAdapter == null) {
            return;
        }
        // No-op before setupTabs.
        pagerAdapter.getPageViews().get(pageIndex).reset();
    }

    public void clearEmptyView() {
        // Only hides the empty view. Unlike setEmptyState(false), it does not make rootView
        // visible again.
        emptyView.hideEmpty();

    }


    public void setCurrentPage(int pageIndex) {
        // Switches without animation. A change of page goes through onPageSelected, which updates
        // currentPosition and the tab styles.
        viewPager.setCurrentItem(pageIndex, false);
    }

    public void resetPageCounts() {
        if (pagerAdapter == null) {
            return;
        }
        // Sets every tab's counter back to its starting value of 1.
        Arrays.fill(pagerAdapter.getPageCounts(), 1);
    }

    /**
     * 设置空布局状态
     *
     * @param isEmpty   是否为空布局
     * @param emptyDesc 描述
     */
    public void setEmptyState(boolean isEmpty, String emptyDesc) {
        if (isEmpty) {
            emptyView.showError();  // 显示 CommonCompositeView
            if (!TextUtils.isEmpty(emptyDesc)) {
                emptyView.errorPage.setDesc(emptyDesc);
                emptyView.setErrorRetry(null);
            }
            emptyView.setVisibility(View.VISIBLE);
            rootView.setVisibility(View.INVISIBLE);  // 隐藏其他内容
        } else {
            emptyView.hideEmpty();  // 隐藏 CommonCompositeView
            emptyView.setVisibility(View.GONE);
            rootView.setVisibility(View.VISIBLE);  // 显示其他内容

        }

    }

    /**
     * Applies only to pages that exist now, so call it after setupTabs. Returns this for chaining.
     */
    public TabPagingFrameLayout registerViewHolder(int type, Class viewHolder) {
        for (BasePageRecyclerView pageView : pagerAdapter.getPageViews()) {
            pageView.registerItemType(type, viewHolder);
        }
        return this;
    }

    public interface RefreshListener {
        void onRefresh();
    }


    /**
     * A null or empty list replaces the page with a single MenuItem2(1) entry whatever isRefresh
     * says, and hides the end footer. Otherwise items go to showItems with the caller's isRefresh.
     * An empty page list only logs.
     */
    public void updatePageData(List<ListItem> items, int position, boolean isRefresh) {
        if (pagerAdapter.getPageViews().size() > 0) {
            BasePageRecyclerView basePageView = pagerAdapter.getPageViews().get(position);

            if (items == null || items.size() <= 0) {
                List<ListItem> emptyItems = new ArrayList<>();
                emptyItems.add(new MenuItem2(1));
                basePageView.showItems(emptyItems, true);

                // 数据为空，隐藏分页加载
                basePageView.getRecyclerView().hideEnd();

            } else {
                basePageView.showItems(items, isRefresh);
            }
        } else {
            LogUtil.e(TAG, "mTabPagerAdapter.getBaseAdapters().size 可能是空 找不到对应Adapter更新UI ");
        }
    }

    /**
     * Installs each page's load-more callback, which reports that page's index through
     * listener.onItemClick.
     */
    public void setItemClickListener(ItemClickListener listener) {

        for (int i = 0; i < pagerAdapter.getPageViews().size(); i++) {
            BasePageRecyclerView basePageView = pagerAdapter.getPageViews().get(i);
            // Captured per iteration so each callback reports its own page index.
            final int index = i;
            basePageView.setOnScrollListener(new BaseRecyclerView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    listener.onItemClick(index);
                }
            });


        }
    }

    public void setOffsetListener(OffsetListener offsetListener) {
        this.offsetListener = offsetListener;
    }


}

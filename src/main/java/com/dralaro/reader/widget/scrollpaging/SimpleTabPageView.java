/*
 * Tabbed pager that builds one list page per tab title and keeps the tab strip, the selected index
 * and per-page settings in step. initPages or initTabs must run first: it creates the
 * TabPageAdapter and attaches it to the ViewPager. Unless one title is shown without
 * showFixedAlways, it then links the TabLayout and gives each tab a custom title view. A listener
 * from setupViewPager stores the selected index in currentPage, while a listener from createTabs
 * restyles titles and forwards selection and scroll-state changes to pageCallback. Most other
 * public methods loop over the adapter's page views to apply one setting to every page.
 */
package com.dralaro.reader.widget.scrollpaging;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.widget.scrollpaging.adapter.TabPageAdapter;
import com.dralaro.reader.widget.scrollpaging.interfaca.SimplePageChangeListener;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.widget.BKNTabLayout;
import com.dralaro.reader.widget.widget.BKNViewPager;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.google.android.material.tabs.TabLayout;
import com.brinotro.reader.R;

import listener.ItemClickListener;
import listener.PageChangeListener;
import listener.PageRetryListener;
import listener.ItemInstantiatedListener;

import java.util.ArrayList;
import java.util.Arrays;

import app.api.AppConstants;

import app.ui.StatusBarHelper;

/**
 * desc : 简单 TAB 分页控件
 */
public class SimpleTabPageView extends FrameLayout {

    public final static String TAG = SimpleTabPageView.class.getSimpleName();
    public BKNTabLayout tabLayout;
    public BKNViewPager viewPager;
    public TabPageAdapter pageAdapter;
    /**
     * Title views in tab order, filled by createTabs; updateTabStyle indexes them by page
     * position.
     */
    public ArrayList<TextView> tabViews;
    public PageChangeListener pageCallback;
    /**
     * Selected page index, reset to 0 by initPages and updated from onPageSelected.
     */
    public int currentPage;
    /**
     * Kept so createTabs can remove the previous listener before adding a new one.
     */
    private SimplePageChangeListener tabPageListener;

    /**
     * The selected title gets Text_80, fake bold and full alpha; every other title gets Text_40,
     * regular weight and 0.8 alpha.
     */
    private void updateTabStyle(int index) {
        for (int i = 0; i < tabViews.size(); i++) {
            TextView tv = tabViews.get(i);
            if (index == i) {
                tv.setTextColor(ResourceUtil.getColor(R.color.Text_80));
                tv.getPaint().setFakeBoldText(true);
                tv.setAlpha(1f);
            } else {
                tv.setTextColor(ResourceUtil.getColor(R.color.Text_40));
                tv.getPaint().setFakeBoldText(false);
                tv.setAlpha(0.8f);
            }
        }
    }


    /**
     * @param showFixed 只有一个Tab时是否也显示TAB
     * @param tabs      TAB title
     */
    private void setupTabs(boolean showFixed, String[] tabs) {
        // The strip is hidden only for a single title with showFixed false; one title with
        // showFixed true still shows it.
        if (tabs.length > 1 || showFixed) {
            tabLayout.setVisibility(VISIBLE);
            // setupWithViewPager fills the strip from the pager's adapter, so the adapter must
            // already be set; createTabs then reaches tab i through getTabAt.
            tabLayout.setupWithViewPager(viewPager);
            createTabs(tabs);
        } else {
            tabLayout.setVisibility(GONE);
        }

    }

    private void setupViewPager() {
        viewPager.addOnPageChangeListener(new SimplePageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Within this class, only this listener and initPages assign currentPage; the
                // scroll-state callback in createTabs reads it.
                currentPage = position;
            }
        });
        viewPager.setOffscreenPageLimit(-1);
        viewPager.setAdapter(pageAdapter);
    }


    public void setScrollableTabMode() {
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
    }

    public void setFixedTabMode() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
    }

    public void notifyPagesChanged() {
        pageAdapter.notifyDataSetChanged();
    }

    /**
     * 设置指定TAB页的计数
     *
     * @param page  the page index
     * @param count the count
     */
    public void setPageCount(int page, int count) {
        // Writes straight into the adapter's count array without notifying the adapter; page must
        // be a valid index.
        pageAdapter.getPageCounts()[page] = count;
    }

    public void incrementPageCount(int number) {
        // number is the index of the page whose count goes up by one.
        pageAdapter.getPageCounts()[number]++;
    }

    public void setPageCallback(PageChangeListener callback) {
        this.pageCallback = callback;
    }

    public BasePageRecyclerView getPage(int index) {
        return pageAdapter.getPageViews().get(index);
    }

    public BaseAdapter getCurrentPageAdapter() {
        // Uses the page at currentPage, as last set by onPageSelected or initPages.
        return pageAdapter.getPageViews().get(getCurrentPageIndex()).getAdapter();
    }

    public int getCurrentPageIndex() {
        return currentPage;
    }

    public int getPageItemCount(int index) {
        return pageAdapter.getPageCounts()[index];
    }

    public BKNViewPager getViewPager() {
        return viewPager;
    }


    public SimpleTabPageView(@NonNull Context context) {
        super(context);
        initView(false);
    }

    public SimpleTabPageView(@NonNull Context context, boolean noStatusPlace) {
        super(context);
        initView(noStatusPlace);
    }

    private void createTabs(String[] tabTitles) {
        // A fresh list per call, so title views from an earlier setup are dropped.
        tabViews = new ArrayList<>();
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Swaps in the frame_tab_item layout; its tv_tab view gets the title and the dp_15
            // dimension as a pixel text size.
            tab.setCustomView(R.layout.frame_tab_item);
            TextView tabText = (TextView) tab.getCustomView().findViewById(R.id.tv_tab);
            tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.dp_15));
            tabText.setText(tabTitles[i]);
            tabViews.add(tabText);
        }
        // Styles the first tab as selected, matching currentPage being reset to 0 in initPages.
        updateTabStyle(0);
        if (tabPageListener != null) {
            // Removing the previous listener keeps repeated setups from restyling and forwarding
            // each event more than once.
            viewPager.removeOnPageChangeListener(tabPageListener);
        }
        tabPageListener = new SimplePageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (pageCallback != null) {
                    // Passes currentPage, the last selected page, together with the new scroll
                    // state.
                    pageCallback.onPageScrollStateChanged(currentPage, state);
                }
                LogUtil.e("CCC", "state " + state);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateTabStyle(position);
                if (pageCallback != null) {
                    pageCallback.onPageSelected(position);
                }
            }
        };
        viewPager.addOnPageChangeListener(tabPageListener);
    }

    /**
     * noStatusPlace 为 true 时: 顶部留出状态栏高度, 底部无间距, TAB 栏高度为 48dp
     *
     * @param noStatusPlace
     */
    private void initView(boolean noStatusPlace) {

        this.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_FullScreenBg));
        // Inflates simple_tab_page with this view as root, so its views become children here and
        // findViewById can reach them.
        LayoutInflater.from(getContext()).inflate(R.layout.simple_tab_page, this);
        ViewGroup llContent = (ViewGroup) findViewById(R.id.ll_content);
        tabLayout = (BKNTabLayout) findViewById(R.id.tab_layout);
        viewPager = (BKNViewPager) findViewById(R.id.view_pager);
        viewPager.disableSmoothScroll();
        ((LayoutParams) llContent.getLayoutParams()).topMargin = noStatusPlace ? BarUtil.getStatusBarHeight() : StatusBarHelper.getTitleBarHeight();
        ((LayoutParams) tabLayout.getLayoutParams()).bottomMargin = noStatusPlace ? 0 : AppConstants.DP_8;
        // Together with the two margins above: when noStatusPlace is false, the content sits below
        // the title bar height, the tab strip keeps an 8dp bottom margin and this frame wraps its
        // content.
        findViewById(R.id.fl_tablayout).getLayoutParams().height = noStatusPlace ? ResourceUtil.getDimen(R.dimen.dp_48) : ViewGroup.LayoutParams.WRAP_CONTENT;

    }

    /**
     * @param enable
     */
    public void setAllRefreshing(boolean enable) {
        // Toggles load-more on every page; before initPages it does nothing.
        if (pageAdapter == null) return;
        for (int i = 0; i < pageAdapter.getPageViews().size(); i++) {
            pageAdapter.getPageViews().get(i).setLoadMoreEnabled(enable);
        }
    }

    public void setPagesMode(int mode) {
        // Applies one mode to every page; needs initPages first.
        for (int i = 0; i < pageAdapter.getPageViews().size(); i++) {
            pageAdapter.getPageViews().get(i).setMode(mode);
        }
    }

    public void stopAllRefreshing() {
        for (int i = 0; i < pageAdapter.getPageViews().size(); i++) {
            // Turns pull-to-refresh off on every page; nothing in this class turns it back on.
            pageAdapter.getPageViews().get(i).setRefreshEnabled(false);
        }
    }

    public void selectPage(int position) {
        // Jumps without the smooth-scroll animation; onPageSelected still updates currentPage and
        // the tab style.
        viewPager.setCurrentItem(position, false);
    }

    public void applyIndicatorStyle() {
        tabLayout.setSelectedTabIndicator(ResourceUtil.getDrawable(R.drawable.layer_tab_card_indicator));
        tabLayout.setSelectedTabIndicatorColor(ResourceUtil.getColor(R.color.CardColor_Dark));
    }

    /**
     * 加载更多监听
     *
     * @param listener 收到加载更多的页索引
     */
    public void setOnPageLoadListener(ItemClickListener listener) {
        for (int i = 0; i < pageAdapter.getPageViews().size(); i++) {
            // Copied to a final local so each page's load-more callback reports its own index to
            // the listener.
            final int page = i;
            pageAdapter.getPageViews().get(i).setOnScrollListener(new BaseRecyclerView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    listener.onItemClick(page);
                }
            });
        }
    }

    /**
     * 设置 item 监听
     *
     * @param itemListener
     */
    public void setItemListener(ItemInstantiatedListener itemListener) {
        // Needs initPages first; before that the call is logged and ignored.
        if (pageAdapter == null) {
            LogUtil.e(TAG, "请调用 initPage() 初始化");
            return;
        }
        pageAdapter.setItemListener(itemListener);
    }

    public void setLoadMoreListener(PageRetryListener listener) {
        if (pageAdapter == null) {
            LogUtil.e(TAG, "请调用 initPage() 初始化");
            return;
        }
        pageAdapter.setRetryListener(listener);
    }

    /**
     * 设置presenter
     */
    public void setPresenter(FragmentPresenter presenter) {
        // Binds the same presenter to every page; does nothing before initPages.
        if (pageAdapter == null) return;
        for (int i = 0; i < pageAdapter.getPageViews().size(); i++) {
            pageAdapter.getPageViews().get(i).bindPresenter(presenter);
        }
    }

    public SimpleTabPageView registerItemType(int viewType, Class item) {
        // Registers the same view type and item class on every page and returns this so calls can
        // be chained.
        for (BasePageRecyclerView pageView : pageAdapter.getPageViews()) {
            pageView.registerItemType(viewType, item);
        }
        return this;
    }

    /**
     * 设置空数据文案
     */
    public void setEmptyMessage(String emptyText) {
        for (int i = 0; i < pageAdapter.getPageViews().size(); i++) {
            pageAdapter.getPageViews().get(i).setEmptyText(emptyText);
        }
    }

    public void setPageEmptyText(int pageIndex, String emptyText) {
        // Indices past the last page are ignored.
        if (pageIndex < pageAdapter.getPageViews().size()) {
            BasePageRecyclerView page = getPage(pageIndex);
            page.setEmptyText(emptyText);
        }
    }

    public void initTabs(String... tabTitle) {
        // No layout managers and showFixedAlways false, so a single title hides the tab strip.
        initPages(false, null, tabTitle);
    }

    /**
     * 以Tab标题个数创建相应个数的PAGE
     * 如果tabTitle == null || tabTitle.length == 0 那么将会不创建PAGE
     *
     * @param showFixedAlways If set to true, then it will keep displaying the TABLAYOUT, even if tab titles length is 1
     * @param layouts
     * @param tabTitle        不能为空
     */
    public void initPages(boolean showFixedAlways, RecyclerView.LayoutManager[] layouts, String... tabTitle) {
        // Null or empty titles are logged and ignored, keeping any earlier adapter and pages.
        if (tabTitle == null || tabTitle.length == 0) {
            LogUtil.e(TAG, "Tab 标题为空 ,创建Page失败");
            return;
        }
        pageAdapter = new TabPageAdapter(getContext(), Arrays.asList(tabTitle), layouts, true);
        currentPage = 0;
        // Adapter first, then tabs: setupTabs needs the pager's adapter to create the tabs.
        setupViewPager();
        setupTabs(showFixedAlways, tabTitle);
    }

}

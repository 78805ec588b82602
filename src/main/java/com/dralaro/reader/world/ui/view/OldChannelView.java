/*
 * Builds a channel page as a RelativeLayout that stacks a top banner carousel, a paged recycler
 * list, a sticky sub-channel bar and a floating post button, and fetches its content through
 * FrequencyLoader. Every result comes back through the one dataListener: onModulesLoaded handles
 * the main page, the first sub-channel page and tab switches, and onTabLoaded handles cursor-paged
 * discussion pages. Those callbacks set useCursorPaging and useChannelPaging, and the
 * scroll-to-end listener checks these flags to choose the next loader. itemList mirrors what is
 * shown, while isAppending and anchorPosition decide whether results are merged into it or replace
 * its tail. Pull-to-refresh runs resetState, which clears pages, cursors and caches and reloads
 * page 1.
 */
package com.dralaro.reader.world.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.find.holder.RecommendTalkGodViewHolder;
import com.dralaro.reader.ugc.ugcout.holder.PostsViewHolder;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.world.holder.AuthorListViewHolder;
import com.dralaro.reader.world.holder.BannerPicViewHolder;
import com.dralaro.reader.world.holder.BookHorizontalViewHolder;
import com.dralaro.reader.world.holder.BookRankViewHolder;
import com.dralaro.reader.world.holder.BookRecommendBannerViewHolder;
import com.dralaro.reader.world.holder.BookRecommendViewHolder;
import com.dralaro.reader.world.holder.BookVerticalViewHolder;
import com.dralaro.reader.world.holder.EmptyViewHolder;
import com.dralaro.reader.world.holder.ExcelentPicViewHolder;
import com.dralaro.reader.world.holder.HasCoverBookTagViewHolder;
import com.dralaro.reader.world.holder.HotTalkViewHolder;
import com.dralaro.reader.world.holder.LongTailBookTopViewHolder;
import com.dralaro.reader.world.holder.LongTailBookViewHolder;
import com.dralaro.reader.world.holder.LongTailBottomViewHolder;
import com.dralaro.reader.world.holder.LongTailPostsTopViewHolder;
import com.dralaro.reader.world.holder.NUserSignTaskItemView;
import com.dralaro.reader.world.holder.NUserSignTaskViewHolder;
import com.dralaro.reader.world.holder.NoCoverBookTagViewHolder;
import com.dralaro.reader.world.holder.PostsVerticalViewHolder;
import com.dralaro.reader.world.holder.SonChannelItemView;
import com.dralaro.reader.world.holder.SonChannelViewHolder;
import com.dralaro.reader.world.holder.TallPicViewHolder;
import com.dralaro.reader.world.holder.TransAreaViewHolder;
import com.dralaro.reader.world.holder.WorldBookViewHolder;
import com.dralaro.reader.world.holder.WorldViewHolder;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.bookstore.util.BookstoreTracker;
import app.bookstore.util.FrequencyLoader;
import app.bookstore.util.WelfareManager;
import app.model.ChannelInfo;
import app.model.AdItem;
import app.model.ChannelData;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.api.AppConstants;
import app.feed.ChapterListItem;
import app.feed.EmptyStateItem;
import app.feed.FooterItem;
import app.feed.HeaderItem;
import app.feed.ViewTypes;
import app.find.follow.FollowPresenter;
import app.book.presenter.SingleFragmentPresenter;
import app.book.presenter.WorldPresenter;
import app.recycler.ListItem;
import player.ui.PlaybackListenerAdapter;
import ui.codes.IdConstants;
import app.ui.AnimUtil;
import app.ui.CardBackgroundHelper;

public class OldChannelView extends RelativeLayout {
    public final String channelId;
    public final String channelName;
    public final Context context;
    public FragmentPresenter presenter;
    public ChannelData channelInfo;
    public RelativeLayout.LayoutParams bannerLayoutParams;
    /**
     * When true, load-more calls loadTabContent with the selected tab's cursor and tag;
     * onModulesLoaded sets it once a non-empty cursor arrives, and it takes priority over the
     * other two load-more paths.
     */
    public boolean useCursorPaging = false;
    /**
     * Set from the main page's hasMore; when true and cursor paging is off, load-more fetches
     * further pages of currentChannelId using channelPage.
     */
    public boolean useChannelPaging = false;
    public int selectedTab = 0;
    /**
     * Three independent page counters: mainPage for channelId, channelPage for the selected tab's
     * channel, listPage for discussion pages; each restarts at 1.
     */
    public int mainPage = 1;
    public int channelPage = 1;
    public int listPage = 1;
    /**
     * Index in itemList of the ChapterListItem (the tab bar), or -1 when there is none; it drives
     * sticky-bar visibility, tab-switch truncation and scroll restoring.
     */
    public int selectedPosition = -1;
    public BannerView bannerView;
    public String sortType = "all";
    public BasePageRecyclerView recyclerView;
    public SonChannelItemView channelItemView;
    public String currentChannelId;
    public int totalCount = 0;
    public int scrollY = 0;
    /**
     * True while a main page is waiting for sub-channel or discussion results to be merged in; the
     * next callback then shows the whole itemList instead of only the new data, and clears the
     * flag.
     */
    public boolean isAppending = false;
    public boolean isResumed;
    /**
     * Threshold, in pixels, that the sign-task row's top must pass before onScrolled refreshes its
     * header instead of reloading it.
     */
    public int stickyOffset;
    public int bannerWidth;
    public int bannerHeight;
    /**
     * Cached items for tab 0 and tab 1; a null value means loadChannel has to fetch, and a
     * non-null one is replayed through onModulesLoaded.
     */
    public ArrayList<ListItem> firstPageList;
    public ArrayList<ListItem> secondPageList;
    public ImageView addButton;
    public ArrayList<ListItem> itemList;
    public String extraId;
    public String pageSource;
    public String pageSourceId;
    public HeaderItem headerItem;
    public ChapterListItem tabList;
    public FooterItem footerItem;
    /**
     * One-shot request, consumed by restoreScrollPosition, to bring the tab bar to the top after
     * the next result.
     */
    public boolean needScrollToPosition = false;
    public ChannelInfo pageInfo = null;
    public boolean hasMoreFirst = false;
    public boolean hasMoreSecond = false;

    /**
     * Cursor and tag for each tab, stored by onModulesLoaded according to selectedTab and passed
     * back to loadTabContent.
     */
    public String firstTabCursor;
    public String secondTabCursor;
    public String firstTabTag;
    public String secondTabTag;
    /**
     * tabPosition has to equal selectedPosition, the adapter index of the tab bar, or the call is
     * ignored. Any tabIndex other than 1 is treated as the first tab for the network check and the
     * cache, so only 0 and 1 are meaningful.
     */
    public void loadChannel(int tabIndex, int tabPosition, boolean needScroll) {
        if (tabPosition != this.selectedPosition) {
            return;
        }
        
        // The network check runs only when the tab has no cached list, so a cached tab can still
        // be shown while offline.
        if (tabIndex == 1) {
            if (secondPageList == null && NetUtil.isInvalid()) {
                ToastUtil.showToast(R.string.common_net_error);
                return;
            }
        } else {
            if (firstPageList == null && NetUtil.isInvalid()) {
                ToastUtil.showToast(R.string.common_net_error);
                return;
            }
        }

        // 先更新选中状态
        selectedTab = tabIndex;
        // The selection is updated before the tab bar row is rebound, so the rebind draws the new
        // highlight.
        if (tabList.tabs != null) {
            for (int i = 0; i < tabList.tabs.size(); i++) {
                tabList.tabs.get(i).setSelected(i == selectedTab);
            }
        }
        
        if (selectedPosition != -1 && recyclerView.getItems().size() >= selectedPosition) {
            recyclerView.getAdapter().notifyItemChanged(selectedPosition);
        }
        
        // Switching tabs restarts both channel and discussion paging from page 1.
        channelPage = 1;
        listPage = 1;
        this.needScrollToPosition = needScroll;
        if (tabIndex == 0) {
            if (firstPageList != null) {
                // The cache is replayed with isTabSwitch true, so onModulesLoaded cuts the list
                // below the tab bar and appends this tab's content.
                dataListener.onModulesLoaded(firstPageList, null, hasMoreFirst, true, true, false, 
                        firstTabCursor, firstTabTag, extraId, pageSource, pageSourceId, totalCount, pageInfo);
            } else {
                // With nothing cached, page 1 of the tab's own channel id is requested, and the
                // result arrives in onModulesLoaded.
                FrequencyLoader.preload(dataListener, channelInfo.tabs.get(tabIndex).tabId, 1);
            }
        } else {
            if (secondPageList != null) {
                dataListener.onModulesLoaded(secondPageList, null, hasMoreSecond, true, true, false, 
                        secondTabCursor, secondTabTag, extraId, pageSource, pageSourceId, totalCount, pageInfo);
            } else {
                FrequencyLoader.preload(dataListener, channelInfo.tabs.get(tabIndex).tabId, 1);
            }
        }
        
        ArrayList<ChannelData.ChannelTab> tabs = channelInfo.tabs;
        // The sub-channel exposure is tracked only when the channel has two or more tabs.
        if (tabs != null && tabs.size() > 1) {
            BookstoreTracker.trackSubchannelShow(channelInfo.channelId, channelInfo.channelName, "", tabs.get(selectedTab).tabName);
        }
    }

    /**
     * Positions 0, 2 and 3 map to all, comment and discussion; any other value keeps the current
     * sortType but still reloads. headerItem.filter mirrors the position so the header shows the
     * chosen filter.
     */
    public void onSortChanged(int selectPos) {
        switch (selectPos) {
            case 0:
                sortType = "all";
                headerItem.filter = 0;
                break;
            case 2:
                sortType = "comment";
                // In comment mode the button is hidden here, and updateAddButtonVisibility then
                // never shows it again, because it returns early for comment or falls back to
                // INVISIBLE.
                addButton.setVisibility(View.GONE);
                headerItem.filter = 2;
                break;
            case 3:
                sortType = "discussion";
                headerItem.filter = 3;
                break;
        }
        updateAddButtonVisibility();
        // A new sort restarts discussion paging at page 1 with the cursor and tag of the selected
        // tab.
        listPage = 1;
        FrequencyLoader.loadTabContent(dataListener, selectedTab == 1 ? secondTabCursor : firstTabCursor, 
                sortType, listPage, selectedTab == 1 ? secondTabTag :firstTabTag, totalCount);
    }

    public BannerView getBannerView(){
        return bannerView;
    }

    /**
     * Runs on pull-to-refresh. It returns every paging flag, counter, cursor and cache to its
     * start value and then reloads main page 1, so the callbacks rebuild the list from scratch.
     */
    private void resetState() {
        selectedTab = 0;
        // currentChannelId is taken from the first tab because selectedTab has just been reset to
        // 0.
        if (channelInfo != null && channelInfo.hasTabs()) {
            currentChannelId = channelInfo.tabs.get(selectedTab).tabId;
        }
        useCursorPaging = false;
        useChannelPaging = false;

        if (itemList != null) {
            itemList.clear();
        }
        if (firstPageList != null) {
            firstPageList.clear();
            firstPageList = null;
        }
        if (secondPageList != null) {
            secondPageList.clear();
            secondPageList = null;
        }
        
        // -2 means the sign-task row has not been searched for yet; onModulesLoaded searches again
        // for new users on the next main page.
        signTaskPosition = -2;

        // 重置所有页码
        mainPage = 1;
        channelPage = 1;
        // Integer.MAX_VALUE marks the anchor as unset; onTabLoaded fills it in on its first
        // result.
        anchorPosition = Integer.MAX_VALUE;
        listPage = 1;
        selectedPosition = -1;
        sortType = "all";
        firstTabCursor = null;
        secondTabCursor = null;
        firstTabTag = null;
        secondTabTag = null;

        // Both headerItem and tabList have to exist, and tabList must hold at least two tabs,
        // because both tab entries are written here.
        headerItem.filter = 0;
        tabList.tabs.get(0).selected = true;
        tabList.tabs.get(1).selected = false;

        FrequencyLoader.preload(dataListener, channelId, 1);
    }

    /**
     * Fetches main page 1 only when nothing has been loaded yet, so calling it repeatedly does not
     * duplicate the list.
     */
    public void loadIfEmpty() {
        if (itemList == null || itemList.size() == 0) {
            FrequencyLoader.preload(dataListener, channelId, 1);
        }
    }

    /**
     * The button is shown only when the last visible row is a post, or a LONG_TAIL_BOTTOM row that
     * shows the empty hint; the position has to be valid and inside the item list. The 150 ms
     * fade-in runs only on the change from hidden to visible, so repeated scroll events do not
     * restart it.
     */
    private void updateAddButtonVisibility() {
        if (lastVisiblePosition < recyclerView.getItems().size() && lastVisiblePosition != RecyclerView.NO_POSITION &&
           (recyclerView.getItems().get(lastVisiblePosition).viewType == IdConstants.POSTS ||
            recyclerView.getItems().get(lastVisiblePosition).viewType == ViewTypes.LONG_TAIL_BOTTOM && ((EmptyStateItem) recyclerView.getItems().get(lastVisiblePosition)).showEmptyHint)) {
            if (addButton.getVisibility() == VISIBLE || sortType.equals("comment")) {
                return;
            }
            addButton.setVisibility(VISIBLE);
            AnimUtil.animateAlphaSimple(addButton, 150L, 0.0F, 1.0F);
        } else {
            // INVISIBLE keeps the button's layout slot, unlike the GONE set in comment mode.
            addButton.setVisibility(INVISIBLE);
        }
    }

    /**
     * The field initializers, including dataListener, scrollListener and smoothScroller, run after
     * super(context), so getContext() is already valid when the scroller is built. headerItem and
     * tabList are created after initViews, and the listeners registered there use them only when
     * they fire later.
     */
    public OldChannelView(@NonNull Context context, FragmentPresenter presenter, String channelId, String channelName, ChannelData channelData) {
        super(context);
        this.context = context;
        this.presenter = presenter;
        this.channelId = channelId;
        this.channelName = channelName;
        this.channelInfo = channelData;
        initViews();
        initHeaderAndFooter();
    }

    /**
     * The presenter type picks the header type and the ChapterListItem argument. For any other
     * presenter, headerItem and tabList stay null.
     */
    private void initHeaderAndFooter() {
        if (presenter instanceof WorldPresenter) {
            headerItem = new HeaderItem(HeaderItem.TYPE_WORLD);
            tabList = new ChapterListItem(channelInfo.tabs, 1);
        } else if (presenter instanceof SingleFragmentPresenter) {
            headerItem = new HeaderItem(HeaderItem.TYPE_SINGLE);
            tabList = new ChapterListItem(channelInfo.tabs, 2);
        } else if (presenter instanceof FollowPresenter) {
            headerItem = new HeaderItem(HeaderItem.TYPE_FOLLOW);
            tabList = new ChapterListItem(channelInfo.tabs, 4);
        }
        footerItem = new FooterItem();
    }

    private void initViews() {
        // Banner height keeps a 328:123 ratio to its width. For example, a width of 984 px gives
        // 984 * 123 / 328 = 369 px.
        stickyOffset = ResourceUtil.getDimen(R.dimen.dp_82);
        bannerWidth = ScreenUtil.getScreenWidth() - AppConstants.HORIZONTAL_MARGIN * 2;
        bannerHeight = bannerWidth * 123 / 328;
        // These params size this view itself; after that the field is reused as scratch params for
        // each child that is added.
        bannerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT); // 使用match_parent
        setLayoutParams(bannerLayoutParams);
        bannerView = new BannerView(context, false);
        bannerView.setOnBannerListener(new BannerView.OnBannerListener() {
            @Override
            public void onPageSelected(int position) {
                // Only a position inside channelInfo.banners is handled; the banner at that index
                // is tracked and then routed to its link.
                if (channelInfo != null && channelInfo.banners != null && position >= 0 && channelInfo.banners.size() > position) {
                    AdItem banner = channelInfo.banners.get(position);
                    BookstoreTracker.trackModuleClick(banner, "", "", "", "", banner.link);
                    AppRouter.jump(banner.link);
                }
            }

            @Override
            public void onImageShown(String url, Bitmap bitmap) {
            }
        });
        // The banner sits below the status bar and the tab layout height, inset by the horizontal
        // margin, so it starts where the sticky bar is later placed.
        bannerLayoutParams = new LayoutParams(bannerWidth, bannerHeight);
        bannerLayoutParams.leftMargin = AppConstants.HORIZONTAL_MARGIN;
        int tabHeight = ResourceUtil.getDimen(R.dimen.world_tablayout_height);
        bannerLayoutParams.topMargin = AppConstants.STATUS_BAR_HEIGHT + tabHeight;
        addView(bannerView, bannerLayoutParams);

        recyclerView = new BasePageRecyclerView(context, true, false, ResourceUtil.getColor(R.color.BranColor_Main_L1));
        registerViewTypes();
        if (presenter instanceof WorldPresenter) {
            recyclerView.setTips("lottie/loading/world.json");
        } else if (presenter instanceof SingleFragmentPresenter) {
            recyclerView.setTips("lottie/loading/rank_item_book.json");
        } else if (presenter instanceof FollowPresenter) {
            recyclerView.setTips("lottie/loading/discover.json");
        }
        // A span count of 1 gives a single-column list.
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        recyclerView.getRecyclerView().setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        recyclerView.bindPresenter(presenter);
        recyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        recyclerView.setPageHandler(new PlaybackListenerAdapter() {
            @Override
            public void onHeaderMoving(boolean isDragging, float percent, int offset, int refreshHeaderHeight, int extendHeight) {
                scrollY = offset;
                if (bannerView != null) {
                    if (offset > 5) {
                        bannerView.stopAutoPlay();
                    } else {
                        bannerView.startAutoPlay();
                    }
                    bannerLayoutParams = (LayoutParams) bannerView.getLayoutParams();
                    bannerLayoutParams.width = bannerWidth;
                    bannerLayoutParams.height = bannerHeight + offset;
                    bannerView.setLayoutParams(bannerLayoutParams);
                }
            }
        });
        
        // Pull-to-refresh discards everything and reloads from main page 1.
        recyclerView.setRefreshListener(() -> resetState());
        // Load-more checks the paths in order: cursor-paged discussion first, then the selected
        // tab's channel pages, then the main channel pages.
        recyclerView.setOnScrollListener(() -> {
            if (useCursorPaging) {
                FrequencyLoader.loadTabContent(dataListener, selectedTab == 1 ? secondTabCursor : firstTabCursor,
                        sortType, listPage, selectedTab == 1 ? secondTabTag : firstTabTag, totalCount);
            } else if (useChannelPaging) {
                FrequencyLoader.preload(dataListener, currentChannelId, channelPage);
            } else {
                FrequencyLoader.preload(dataListener, channelId, mainPage);
            }
        });
        // The recycler starts below the status bar and is added after the banner, so it draws
        // above it. Its transparent backgrounds let the banner show beneath the first rows.
        bannerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bannerLayoutParams.setMargins(0, AppConstants.STATUS_BAR_HEIGHT, 0, 0);
        addView(recyclerView, bannerLayoutParams);

        bannerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_44));
        // 添加 SonChannelItemView，用于频道吸顶
        channelItemView = new SonChannelItemView(context);
        // The sticky bar uses the same top offset as the banner, status bar plus tab layout, and
        // stays GONE until onScrolled finds the tab bar scrolled past the top.
        channelItemView.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.world_tablayout_height));
        channelItemView.setVisibility(View.GONE);
        addView(channelItemView, bannerLayoutParams);
        // 添加吸底按钮
        bannerLayoutParams = new LayoutParams(
            ResourceUtil.getDimen(R.dimen.dp_72),
            ResourceUtil.getDimen(R.dimen.dp_73));
        bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerLayoutParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_16);
        addButton = new BKNImageView(context);
        addButton.setImageBitmap(ImageUtil.drawableToBitmap(ResourceUtil.getDrawable(R.drawable.ic_add_post)));
        addButton.setVisibility(INVISIBLE);
        addButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Comment sort publishes a comment post, while all and discussion both publish a
                // discussion post.
                switch (sortType) {
                    case "comment":
                        AppRouter.publishPost("comment", pageSource, pageSourceId);
                        break;
                    case "discussion":
                    case "all":
                        AppRouter.publishPost("discussion", pageSource, pageSourceId);
                        break;
                }
                if (channelInfo != null) {
                    BookstoreTracker.trackModuleClick(
                        new ChannelInfo() {
                            @Override
                            public void setBoardInfo(String channelId, String tabId, boolean jump, String str, String baseCover) {
                                super.setBoardInfo(channelInfo.channelId, channelInfo.channelName, true, "", "");
                            }
                        }, "", "", "", "", "");
                }
            }
        });
        addView(addButton, bannerLayoutParams);
    }

    /**
     * Autoplay settings come from the first banner only. A null or empty list leaves the carousel
     * unchanged.
     */
    public void showBanner(ArrayList<AdItem> banners) {
        if (banners != null && banners.size() > 0) {
            AdItem banner = banners.get(0);
            bannerView.setAutoPlay(banner.autoPlay, banner.autoPlayInterval);
            bannerView.setConfig(true, AppConstants.DP_8, 0);
            String[] images = new String[banners.size()];
            for (int i = 0; i < images.length; i++) {
                // An empty URL is replaced by the "default_bitmap" key rather than skipped, so
                // image index i still matches channelInfo.banners index i in onPageSelected.
                images[i] = TextUtils.isEmpty(banners.get(i).imageUrl) ? "default_bitmap" : banners.get(i).imageUrl;
            }
            bannerView.setImages(images, bannerHeight);
        }
    }

    /**
     * Maps each item viewType to the holder class the list builds for it. IdConstants.POSTS is the
     * one type taken from a separate constants class, and updateAddButtonVisibility also checks
     * it.
     */
    private void registerViewTypes() {
        recyclerView.registerItemType(ViewTypes.TRANS_AREA, TransAreaViewHolder.class);
        recyclerView.registerItemType(ViewTypes.BANNER_PIC, BannerPicViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TALL_PIC, TallPicViewHolder.class);
        recyclerView.registerItemType(ViewTypes.SON_CHANNEL, SonChannelViewHolder.class);
        recyclerView.registerItemType(ViewTypes.EMPTY, EmptyViewHolder.class);
        recyclerView.registerItemType(ViewTypes.NEW_USER_SIGN_TASK, NUserSignTaskViewHolder.class);
        recyclerView.registerItemType(ViewTypes.BOOK_RECOMMEND, BookRecommendViewHolder.class);
        recyclerView.registerItemType(ViewTypes.BOOK_VERTICAL, BookVerticalViewHolder.class);
        recyclerView.registerItemType(ViewTypes.BOOK_HORIZONTAL, BookHorizontalViewHolder.class);
        recyclerView.registerItemType(ViewTypes.HAS_COVER_BOOK_TAG, HasCoverBookTagViewHolder.class);
        recyclerView.registerItemType(ViewTypes.NO_COVER_BOOK_TAG, NoCoverBookTagViewHolder.class);
        recyclerView.registerItemType(ViewTypes.WORLD_BOOK, WorldBookViewHolder.class);
        recyclerView.registerItemType(ViewTypes.WORLD, WorldViewHolder.class);
        recyclerView.registerItemType(ViewTypes.BOOK_RANK, BookRankViewHolder.class);
        recyclerView.registerItemType(ViewTypes.HOT_TALK, HotTalkViewHolder.class);
        recyclerView.registerItemType(ViewTypes.POSTS_VERTICAL, PostsVerticalViewHolder.class);
        recyclerView.registerItemType(ViewTypes.AUTHOR_LIST, AuthorListViewHolder.class);
        recyclerView.registerItemType(ViewTypes.EXCELLENT_PIC, ExcelentPicViewHolder.class);
        recyclerView.registerItemType(ViewTypes.BOOK_RECOMMEND_BANNER, BookRecommendBannerViewHolder.class);
        recyclerView.registerItemType(ViewTypes.RECOMMEND_TALK_GOD, RecommendTalkGodViewHolder.class);
        recyclerView.registerItemType(IdConstants.POSTS, PostsViewHolder.class);
        recyclerView.registerItemType(ViewTypes.LONG_TAIL_BOOK, LongTailBookViewHolder.class);
        recyclerView.registerItemType(ViewTypes.LONG_TAIL_POSTS_TOP, LongTailPostsTopViewHolder.class);
        recyclerView.registerItemType(ViewTypes.LONG_TAIL_BOOK_TOP, LongTailBookTopViewHolder.class);
        recyclerView.registerItemType(ViewTypes.LONG_TAIL_BOTTOM, LongTailBottomViewHolder.class);
    }

    ////////////////////////////////// 以下是滚动处理 ////////////////////////////////////////////////////////
    public int anchorPosition = Integer.MAX_VALUE;
    public int lastVisiblePosition = 0;
    public int firstVisiblePosition = 0;
    /**
     * The view type of the first visible row; onPageResumed reuses it to decide whether banner
     * autoplay should restart.
     */
    public int currentViewType = 0;
    public GridLayoutManager layoutManager;
    public int signTaskPosition = -2;
    /**
     * Attached in onModulesLoaded's main-page branch, which removes it first so it is never
     * registered twice.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
            super.onScrollStateChanged(rv, newState);
            // Starting a drag clears focus from the activity's focused view. This cast needs
            // context to be an Activity.
            if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                View focusedView = ((Activity) context).getCurrentFocus();
                if (focusedView != null) {
                    focusedView.clearFocus();
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);

            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
            // NO_POSITION means no rows are laid out, and every later step needs a valid index.
            if (firstVisiblePosition == RecyclerView.NO_POSITION) {
                return;
            }
            
            // 处理签到任务位置
            if (signTaskPosition >= firstVisiblePosition && signTaskPosition <= lastVisiblePosition) {
                View view = layoutManager.findViewByPosition(signTaskPosition);
                // When the sign-task row is the top row and its top has moved past stickyOffset,
                // its header is refreshed; in every other visible state the row reloads.
                if (firstVisiblePosition == signTaskPosition && Math.abs(view.getTop()) > stickyOffset) {
                    if (view instanceof NUserSignTaskItemView) {
                        ((NUserSignTaskItemView)view).refreshHeadView();
                    }
                } else {
                    if (view instanceof NUserSignTaskItemView) {
                        ((NUserSignTaskItemView) view).reload();
                    }
                }
            }

            updateAddButtonVisibility();

            // The carousel runs only while a banner or transparent area row is first on screen,
            // and stops as soon as content scrolls over it.
            currentViewType = recyclerView.getItems().get(firstVisiblePosition).viewType;
            if (currentViewType == ViewTypes.TRANS_AREA || currentViewType == ViewTypes.BANNER_AREA) {
                if (bannerView != null) {
                    bannerView.startAutoPlay();
                }
            } else {
                if (bannerView != null) {
                    bannerView.stopAutoPlay();
                }
            }

            // 如果存在频道列表(分类)并显示，则显示频道的切换，反之，则不显示
            if (selectedPosition != -1 && firstVisiblePosition >= selectedPosition) {
                channelItemView.setVisibility(View.VISIBLE);
            } else {
                channelItemView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * One-shot: the flag is cleared before scrolling, so later results do not jump again. Offset 0
     * puts the tab bar flush at the top.
     */
    private void restoreScrollPosition() {
        if (needScrollToPosition && selectedPosition != -1) {
            needScrollToPosition = false;
            layoutManager.scrollToPositionWithOffset(selectedPosition, 0);
        }
    }

    /**
     * Sets selectedPosition to the index of the first ChapterListItem in itemList; when there is
     * none, the old value is kept.
     */
    public void updateSelectedPosition() {
        if (itemList == null) return;
        
        int j = 0;
        for (int i = 0; i < itemList.size(); i++) {
            if (itemList.get(i) instanceof ChapterListItem) {
                selectedPosition = i;
                ArrayList<ChannelData.ChannelTab> selectedTabs = ((ChapterListItem) itemList.get(i)).tabs;
                for (; j < selectedTabs.size(); j++) {
                }
                break;
            }
        }
    }
    public LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
        @Override
        public int calculateTimeForScrolling(int dx) {
            // dx is capped at 1000 before timing, so a scroll of any distance takes no longer than
            // a 1000 px scroll. For example, 5000 px is timed as 1000.
            return super.calculateTimeForScrolling(dx > 1000 ? 1000 : dx);
        }
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return layoutManager.computeScrollVectorForPosition(targetPosition);
        }
    };

    /**
     * The scroll to position 0 is animated through the clamped scroller above.
     */
    public void smoothScrollToTop() {
        smoothScroller.setTargetPosition(0);
        layoutManager.startSmoothScroll(smoothScroller);
    }
    /**
     * The single callback for every FrequencyLoader request made by this view. Which branch
     * handles a result depends on its flags and on the state fields set here.
     */
    public FrequencyLoader.LoaderCallback dataListener = new FrequencyLoader.LoaderCallback() {
        @Override
        public void onTitleLoaded(String title) {
        }

        // 调用 FrequencyLoader.loadTabContent() 后的处理结果
        @Override
        public void onTabLoaded(ArrayList<ListItem> data, boolean hasMore, String view) {
            // A view of "1" with an empty page ends the list: the accumulated itemList is shown if
            // a merge was pending, otherwise the empty data is set.
            if (view.equals("1") && data != null && data.size() == 0) {
                if (isAppending) {
                    isAppending = false;
                    recyclerView.showItems(itemList, true);
                } else {
                    recyclerView.setItems(data, true);
                }
                return;
            }
            
            // listPage advances on each discussion result, so the next loadTabContent requests the
            // following page.
            listPage++;
            // The anchor is set only once per reset: when merging it is the itemList size,
            // otherwise the size of the currently shown items.
            if (anchorPosition == Integer.MAX_VALUE) {
                if (isAppending) {
                    // 加载更多时，锚点就是列表总大小
                    anchorPosition = itemList.size();
                } else {
                    // 刷新时，锚点就是RecyclerView的总大小
                    anchorPosition = recyclerView.getItems().size();
                }
            }
            
            // Every result starts with a marker row: a footer item carrying extraId for view "1",
            // the header item otherwise. The refresh branch below finds the old marker to know
            // where replacement starts.
            if(view.equals("1")){
                footerItem.text = extraId;

                if(data!=null) {
                    data.add(0, footerItem);
                }
            } else {
                // 其它情况下（插入HeaderItem）
                if (data != null) {
                    data.add(0, headerItem);
                }
            }
            
            // 如果有数据，添加内容区域标识
            if (hasMore && data != null && data.size() > 0) {
                EmptyStateItem emptyStateItem = new EmptyStateItem();
                
                if (data.size() == 1)  {
                    emptyStateItem.showEmptyHint = true;
                    recyclerView.getRecyclerView().setFooterVisible(true);
                } else {
                    recyclerView.getRecyclerView().hideFooter();
                }
                
                if(view.equals("1") || data.size() == 1){
                    data.add(emptyStateItem);
                }
            }

            // Without a pending merge, everything from the first header or footer row down is
            // removed from both the shown items and itemList, and the new page is put in its
            // place. For example, with items [banner, tabs, header, p1, p2], rows 4, 3 and 2 are
            // removed.
            if (!isAppending) {
                int size = recyclerView.getItems().size();
                boolean hasFind = false;
                int i = 0;
                for (; i < size; i++) {
                    if (recyclerView.getItems().get(i) instanceof HeaderItem || recyclerView.getItems().get(i) instanceof FooterItem) {
                        anchorPosition = i;
                        hasFind = true;
                        break;
                    }
                }

                if (hasFind) {
                    // 删除锚点往下的所有内容
                    for (int j = size - 1; j > i - 1; j--) {
                        recyclerView.getItems().remove(j);
                        // The bound check keeps removal safe when itemList is shorter than the
                        // shown list.
                        if (j < itemList.size()) {
                            itemList.remove(j);
                        }
                    }
                }

                if (data != null) {
                    itemList.addAll(data);
                }
                recyclerView.setItems(data, hasMore);
            } else {
                // A pending merge ends here: the new page joins itemList and the whole merged list
                // is shown at once.
                isAppending = false;
                if (data != null) {
                    itemList.addAll(data);
                }
                recyclerView.showItems(itemList, hasMore);
            }
            restoreScrollPosition();
        }

        @Override
        public void onError() {
            // A failed load-more keeps the merged list and turns off further paging; a failed
            // first load resets the list view.
            if (isAppending) {
                isAppending = false;
                recyclerView.showItems(itemList, false);
            } else {
                recyclerView.reset();
            }
        }
        
        @Override
        public void onModulesLoaded(ArrayList<ListItem> data, ArrayList<AdItem> banners, boolean hasMore, boolean isMainPage, boolean isTabSwitch, boolean fromCache, String cursor, String tag, String extra, String source, String sourceId, int count, ChannelInfo info) {
            // Results that arrive after the presenter's view has detached are dropped.
            if (!presenter.isViewAttached()) {
                return;
            }
            // The banner list is replaced in place, and only when a non-empty list arrives.
            if (banners != null && banners.size() > 0 && channelInfo != null) {
                channelInfo.banners.clear();
                channelInfo.banners.addAll(banners);
            }

            extraId = extra;
            pageSource = source;
            pageSourceId = sourceId;
            totalCount = count;
            pageInfo = info;
            // cursor and tag are stored against the selected tab, so each tab keeps its own
            // discussion paging.
            if (selectedTab == 1) {
                secondTabCursor = cursor;
                secondTabTag = tag;
            } else {
                firstTabCursor = cursor;
                firstTabTag = tag;
            }
            // Three cases follow: a main-page result, a first sub-channel page, and a tab switch
            // (isTabSwitch).
            if (!isTabSwitch) {
                if (isMainPage) {
                    // mainPage advances even when the result is dropped; once itemList has
                    // content, further main pages are not shown.
                    mainPage++;
                    if (itemList != null && itemList.size() > 0) {
                        return;
                    }
                    if (presenter instanceof SingleFragmentPresenter) {
                        ((SingleFragmentPresenter) presenter).getView().titleView
                                .setText(channelInfo.channelName);
                    }
                    if (channelInfo != null && channelInfo.hasTabs()) {
                        currentChannelId = channelInfo.tabs.get(selectedTab).tabId;
                    }
                    if (channelInfo != null) {
                        showBanner(channelInfo.banners);
                    }
                    channelItemView.setVisibility(View.GONE);
                    // Removing before adding keeps exactly one registration of scrollListener.
                    recyclerView.getRecyclerView().removeOnScrollListener(scrollListener);
                    recyclerView.getRecyclerView().addOnScrollListener(scrollListener);
                    useChannelPaging = hasMore;
                    if (hasMore) {
                        itemList = new ArrayList<>();
                        itemList.addAll(data);
                        // A channel with no tabs and no cursor is shown right away; otherwise
                        // showing waits until the sub-channel or discussion result is merged in.
                        if (!channelInfo.hasTabs() && TextUtils.isEmpty(cursor)) {
                            recyclerView.showItems(data, true);
                        } else {
                            // 后续还要加载子频道或讨论，先以追加方式等待
                            isAppending = true;
                        }
                        // Tabs take precedence: page 1 of the selected tab's channel is requested.
                        // Only without tabs does a cursor with a tag start discussion paging.
                        if (channelInfo.hasTabs()) {
                            channelPage = 1;
                            FrequencyLoader.preload(dataListener, currentChannelId, channelPage);
                        } else if (!TextUtils.isEmpty(cursor) && tag != null) {
                            useCursorPaging = true;
                            listPage = 1;
                            FrequencyLoader.loadTabContent(dataListener, cursor, sortType, listPage, tag, totalCount);
                        }
                    } else {
                        itemList = new ArrayList<>();
                        itemList.addAll(data);
                        recyclerView.showItems(data, false);
                    }

                    // The sign-task row is searched only for new users and only while its position
                    // is still unknown; it stays -2 if not found.
                    if (WelfareManager.isNewUser() && signTaskPosition == -2) {
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).viewType == ViewTypes.NEW_USER_SIGN_TASK) {
                                signTaskPosition = i;
                                break;
                            }
                        }
                    }
                } else {
                    // Only the first sub-channel page is accepted. channelPage goes from 1 to 2
                    // here, and any later call in this branch returns early.
                    int page = channelPage;
                    if (page > 1) {
                        return;
                    }
                    channelPage = page + 1;
                    // The names of the first two tabs are copied, so the channel must have at
                    // least two tabs.
                    tabList.tabs.get(0).tabName = channelInfo.tabs.get(0).tabName;
                    tabList.tabs.get(1).tabName = channelInfo.tabs.get(1).tabName;

                    // 检查是否存在既不是封面也不是透明占位的内容项
                    boolean hasSpecialViewType = false;
                    if (itemList != null && itemList.size() > 0) {
                        for (int i = 0; i < itemList.size(); i++) {
                            if (itemList.get(i).viewType != ViewTypes.BANNER_AREA && itemList.get(i).viewType != ViewTypes.TRANS_AREA) {
                                hasSpecialViewType = true;
                                break;
                            }
                        }
                    }

                    if (!hasSpecialViewType) {
                        tabList.headOrTail = CardBackgroundHelper.TOP;
                    } else {
                        tabList.headOrTail = CardBackgroundHelper.BOTTOM;
                    }
                    // Putting the tab bar first makes the check at the end of this method call
                    // updateSelectedPosition.
                    data.add(0, tabList);

                    if (itemList != null) {
                        itemList.addAll(data);
                    }

                    // 如果之前进来过分页的情况，那就使用append的方法
                    if (isAppending) {
                        isAppending = false;
                        // More pages are signalled only when there is no cursor, since a cursor
                        // hands paging over to the discussion loader.
                        recyclerView.showItems(itemList, hasMore && TextUtils.isEmpty(cursor));
                    } else {
                        recyclerView.setItems(data, hasMore && TextUtils.isEmpty(cursor));
                    }

                    // A non-empty cursor switches load-more to discussion paging, starting at page
                    // 1.
                    if (hasMore && !TextUtils.isEmpty(cursor)) {
                        // 使用 FrequencyLoader.loadTabContent() 加载讨论
                        useCursorPaging = true;
                        listPage = 1;
                        FrequencyLoader.loadTabContent(dataListener, cursor, sortType, listPage, selectedTab == 1 ? secondTabTag : firstTabTag, totalCount);
                    }
                }

                if (data.size() > 0 && data.get(0) instanceof ChapterListItem) {
                    updateSelectedPosition();
                }
            } else {
                // On a tab switch, every shown row after the tab bar is removed and the new tab's
                // data takes its place. For example, with selectedPosition 3 and 8 rows, rows 7 to
                // 4 are removed. channelPage 2 makes the next load-more fetch the following page.
                channelPage = 2;
                currentChannelId = channelInfo.tabs.get(selectedTab).tabId;
                // 移除选中位置到末尾的所有数据
                for (int i = recyclerView.getItems().size() - 1; i > selectedPosition; i--) {
                    recyclerView.getItems().remove(i);
                }
                if (hasMore) {
                    // As in the first-page case, more pages are signalled only when no cursor is
                    // present.
                    recyclerView.setItems(data, TextUtils.isEmpty(cursor));
                    restoreScrollPosition();
                    if (!TextUtils.isEmpty(cursor)) {
                        // 有了cursor，就改用 FrequencyLoader.loadTabContent() 加载讨论
                        useCursorPaging = true;
                        listPage = 1;
                        FrequencyLoader.loadTabContent(dataListener, cursor, sortType, listPage, selectedTab == 1 ? secondTabTag : firstTabTag, totalCount);
                    }
                } else {
                    recyclerView.setItems(data, false);
                    restoreScrollPosition();
                }

                // The first tab always hides the list footer after a switch.
                if (selectedTab == 0) {
                    recyclerView.getRecyclerView().hideFooter();
                }
            }
        }

        @Override
        public void onFrequencyLoaded(ArrayList<ChannelData.ChannelTab> tabs) {
        }

        @Override
        public void onLoadError(boolean status) {
        }
    };

    /**
     * Same as loadChannel but never scrolls the tab bar into place.
     */
    public void refreshChannel(int tabIndex, int tabPosition) {
        loadChannel(tabIndex, tabPosition, false);
    }

    /**
     * Stops the carousel and refreshes the header of the first sign-task row that is currently
     * laid out.
     */
    public void onPagePaused() {
        isResumed = false;
        if (bannerView != null) {
            bannerView.stopAutoPlay();
        }
        for (int i = 0; i < recyclerView.getRecyclerView().getChildCount(); i++) {
            View itemView = recyclerView.getRecyclerView().getChildAt(i);
            if (itemView instanceof NUserSignTaskItemView) {
                ((NUserSignTaskItemView) itemView).refreshHeadView();
                break;
            }
        }
    }

    /**
     * The resumed flag is read from the presenter's view, by presenter type. Only World and Single
     * presenters record a channel exposure. Nothing restarts unless that view reports resumed.
     */
    public void onPageResumed() {
        Object view = presenter.getView();
        if (view == null) {
            return;
        }
        boolean resumed = false;
        if (presenter instanceof WorldPresenter) {
            resumed = ((WorldPresenter) presenter).getView().resumed;
            BookstoreTracker.trackChannelShow(channelId, channelName, "");
        } else if (presenter instanceof SingleFragmentPresenter) {
            resumed = ((SingleFragmentPresenter) presenter).getView().resumed;
            BookstoreTracker.trackChannelShow(channelId, channelName, "");
        } else {
            if (presenter instanceof FollowPresenter) {
                resumed = ((FollowPresenter) presenter).getView().resumed;
            }
        }
        if (!resumed) {
            return;
        }
        isResumed = true;

        int viewType = currentViewType;
        // Autoplay restarts only if the last scroll left a banner or transparent area row at the
        // top.
        if (bannerView != null && (viewType == ViewTypes.TRANS_AREA || viewType == ViewTypes.BANNER_AREA)) {
            bannerView.startAutoPlay();
        }
        // Only the first laid-out sign-task row reloads its data and header.
        for (int i = 0; i < recyclerView.getRecyclerView().getChildCount(); i++) {
            View itemView = recyclerView.getRecyclerView().getChildAt(i);
            if (itemView instanceof NUserSignTaskItemView) {
                NUserSignTaskItemView signTaskItemView = (NUserSignTaskItemView) itemView;
                signTaskItemView.loadData();
                signTaskItemView.updateHead();
                break;
            }
        }
    }
}

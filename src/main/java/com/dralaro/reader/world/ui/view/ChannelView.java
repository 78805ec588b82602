/*
 * Builds one channel page as a RelativeLayout that stacks a banner, a fading mask, a paged
 * pull-to-refresh list, a sticky sub-channel bar, two top corner views, a floating post button
 * and, for WorldPresenter hosts only, a pull-loading indicator. Data enters only through
 * dataListener: loadFirstPageIfEmpty, loadTab, onFilterChanged and the list's scroll and refresh
 * hooks call FrequencyLoader, and the callbacks append results and request the next page until the
 * server reports completion. Main modules page through listPage, sub-channel feeds through
 * feedPage, and sorted tab content through requestPage and pendingLoad. The scroll listener reads
 * the resulting item positions (scrollPos, anchorPos) to drive banner autoplay, the corners, the
 * sticky bar and the post button. resetState clears all of that paging state on pull-to-refresh,
 * and the presenter's concrete type selects the header type, adapter mode, margins and corner
 * placement throughout.
 */
package com.dralaro.reader.world.ui.view;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.find.holder.RecommendTalkGodViewHolder;
import com.dralaro.reader.find.ui.fragment.FindFragment;
import com.dralaro.reader.ugc.ugcout.holder.PostsViewHolder;
import com.dralaro.reader.widget.refresh.RefreshLoadingView;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.view.QuarterBlackRadiusView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.world.holder.AuthorListViewHolder;
import com.dralaro.reader.world.holder.BannerPicViewHolder;
import com.dralaro.reader.world.holder.BannerViewHolder;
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
import com.dralaro.reader.world.holder.LongTailVideoViewHolder;
import com.dralaro.reader.world.holder.NUserSignTaskItemView;
import com.dralaro.reader.world.holder.NUserSignTaskViewHolder;
import com.dralaro.reader.world.holder.NoCoverBookTagViewHolder;
import com.dralaro.reader.world.holder.PostsVerticalViewHolder;
import com.dralaro.reader.world.holder.SonChannelItemView;
import com.dralaro.reader.world.holder.SonChannelViewHolder;
import com.dralaro.reader.world.holder.TallPicViewHolder;
import com.dralaro.reader.world.holder.TransAreaViewHolder;
import com.dralaro.reader.world.holder.VideoHorizontalViewHolder;
import com.dralaro.reader.world.holder.WorldBookViewHolder;
import com.dralaro.reader.world.holder.WorldViewHolder;
import com.dralaro.reader.world.ui.fragment.SingleFragment;
import com.dralaro.reader.world.ui.fragment.WorldFragment;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.anim.AnimatorEndListener;
import app.model.ChannelInfo;
import app.model.AdItem;
import app.model.ChannelData;
import app.api.AppConstants;
import app.feed.ChapterListItem;
import app.feed.EmptyStateItem;
import app.feed.FlagItem;
import app.feed.FooterItem;
import app.feed.HeaderItem;
import app.feed.ViewTypes;
import app.find.follow.FollowPresenter;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.bookstore.util.BookstoreTracker;
import app.bookstore.util.FrequencyLoader;
import app.bookstore.util.WelfareManager;
import app.book.presenter.SingleFragmentPresenter;
import app.book.presenter.WorldPresenter;
import app.recycler.ListItem;
import player.ui.PlaybackListenerAdapter;
import app.permission.AppRouter;
import ui.codes.IdConstants;
import app.ui.AnimUtil;
import app.ui.BitmapUtil;
import app.ui.CardBackgroundHelper;
import app.ui.ImageHelper;

import org.jetbrains.annotations.NotNull;

// 频道投放频道view
// 颜色规则：从banner 里面获取
public class ChannelView extends RelativeLayout {
    /**
     * Used both for building child views and, in onScrollStateChanged, cast to Activity, so the
     * view must be created with an Activity context.
     */
    public final Context context;
    public final FragmentPresenter presenter;
    /**
     * Channel configuration; bindBanner overwrites its banners list so onPageSelected indexes the
     * same ads that are on screen.
     */
    public final ChannelData config;
    public BasePageRecyclerView recyclerView;
    /**
     * Header placed at the top of non-"1" sort results in onTabLoaded; onFilterChanged writes the
     * chosen filter into it, and onTabLoaded later uses it as the marker for where old results
     * start.
     */
    public HeaderItem stateItem;
    public FooterItem footerItem;
    public SonChannelItemView stickyHeader;  //吸顶view
    public BannerView banner;
    public GridLayoutManager layoutManager;
    /**
     * Accumulates every non-null module batch; it is only checked for emptiness, so resetState
     * nulls it to force loadFirstPageIfEmpty to fetch page 1 again.
     */
    public ArrayList<ListItem> dataList;
    /**
     * Serves both as the in-list sub-channel bar item inserted before the first feed page and as
     * the data source of stickyHeader, so the two bars show the same tabs.
     */
    public ChapterListItem adapter;
    public ImageView postButton;  //悬浮按钮 publish post
    public View maskView;  //蒙层
    /**
     * Next page of main modules to display; 1 means the next batch shows the banner and replaces
     * the list via showItems.
     */
    public int listPage = 1;
    /**
     * Next page of the current sub-channel tab's feed; 1 means the next feed batch must insert the
     * sub-channel bar first.
     */
    public int feedPage = 1;
    public int bannerWidth;
    public int bannerHeight;
    /**
     * View type of the first visible item; banner autoplay runs only while this equals TYPE_EMPTY.
     */
    public int viewType = 0;  //现在滑动到哪个卡片
    public int firstVisible = 0;
    public int lastVisible = 0;
    public int tabIndex = 0;
    public boolean footerShown = false;
    public boolean anchorDone = false;
    public boolean headerAttached = false;
    /**
     * Set once, to the list size at the moment the first feed page arrives, which is exactly where
     * adapter lands; e.g. 6 module items already shown gives scrollPos 6.
     */
    public int scrollPos = -1;  //子频道导航条位置，-1为没有，用在吸顶
    /**
     * -2 means not searched yet and -1 is never assigned, so a non-new user or a batch without the
     * task card leaves it at -2 and the scroll check never matches.
     */
    public int anchorPos = -2;  //新手任务卡片位置
    public int titleHeight;
    /**
     * Set when a completed batch came with a non-empty sortKey; the list's scroll hook then keeps
     * requesting sorted tab content at requestPage.
     */
    public boolean pendingLoad = false;
    /**
     * Page for loadTabContent; 1 tells onTabLoaded to prepend a header and drop the previous
     * results from the first header or footer onward.
     */
    public int requestPage = 1;
    public QuarterBlackRadiusView leftCorner;
    public QuarterBlackRadiusView rightCorner;
    public String contentFilter = "";
    public String sortKey;
    public String contentType;
    public String subTab;
    /**
     * Passed back to loadTabContent unchanged; filled from showNumber of the last module batch.
     */
    public int headerCount = 0;
    public String channelId;
    public String channelName;
    public ChannelInfo pendingRequest = null;

    /**
     * -1 means no colour has been derived from the banner yet, so getBgColorValue falls back to
     * the theme card colour.
     */
    public int bgColor = -1;
    public WorldFragment.ColorListener colorListener;

    /**
     * Instance field initialisers such as scrollListener, dataListener and smoothScroller run
     * right after super(context), so they already exist when initViews wires them in. initViews
     * does not read adapter or stateItem, which is why initPresenterAdapter may run after it.
     */
    public ChannelView(@NonNull Context context, @NotNull FragmentPresenter presenter, @NotNull ChannelData config) {
        super(context);
        this.context = context;
        this.presenter = presenter;
        this.config = config;

        initViews();

        // 初始化presenter的adapter
        initPresenterAdapter(this.config.tabs);
    }

    public BannerView getBannerView() {
        return banner;
    }

    /**
     * Returns the banner-derived tint once bindBanner has computed it, otherwise the resource
     * colour Bg_ContentCardBkBack.
     */
    public int getBgColorValue() {
        return bgColor == -1 ? ResourceUtil.getColor(R.color.Bg_ContentCardBkBack) : bgColor;
    }

    /**
     * Only fires when nothing has been received yet, so repeated calls on an already filled page
     * do not duplicate content.
     */
    public void loadFirstPageIfEmpty() {
        if (dataList == null || dataList.size() == 0) {
            // 初始化数据
            FrequencyLoader.loadPage(dataListener, config.channelId, 1, true);
        }
    }

    /**
     * Resets only the feed and tab content state; listPage, dataList, scrollPos and anchorPos are
     * kept, so the main modules above the sub-channel bar stay in place. An index beyond
     * config.tabs stores tabIndex but requests and logs nothing.
     */
    public void loadTab(int index, boolean needRefresh) {
        // 重置状态
        feedPage = 1;
        viewType = 0;
        firstVisible = 0;
        lastVisible = 0;
        tabIndex = index;
        pendingLoad = false;
        requestPage = 1;
        contentFilter = "";
        sortKey = "";
        contentType = "";
        subTab = "";
        headerCount = 0;
        channelId = "";
        channelName = "";
        pendingRequest = null;

        // 重新初始化数据
        if (config.tabs != null && config.tabs.size() > tabIndex) {
            // The answer comes back through dataListener like every other load.
            FrequencyLoader.refreshModules(dataListener, config.tabs.get(tabIndex).tabId, needRefresh);
            BookstoreTracker.trackSubchannelShow(config.tabs.get(tabIndex).tabId, config.tabs.get(tabIndex).tabName, "",
                    config.tabs.get(tabIndex).tabName);
        }
    }

    /**
     * Stops banner rotation and lets the new-user task card, if it is among the currently attached
     * children, refresh its head view; the loop stops at the first such card.
     */
    public void pauseBanner() {
        if (banner != null) {
            banner.stopAutoPlay();
        }
        for (int i = 0; i < recyclerView.getRecyclerView().getChildCount(); i++) {
            final View view = recyclerView.getRecyclerView().getChildAt(i);
            if (view instanceof NUserSignTaskItemView) {
                ((NUserSignTaskItemView) view).refreshHeadView();
                break;
            }
        }
    }

    /**
     * Restarts banner rotation and reloads the task card only when the hosting fragment reports
     * itself resumed; a presenter of any other type leaves hostResumed false and nothing happens.
     */
    public void resumeBanner() {
        if (this.presenter.getView() == null) {
            return;
        }

        boolean hostResumed = false;
        if (presenter instanceof WorldPresenter) {
            WorldFragment fragment = ((WorldPresenter) presenter).getView();
            hostResumed = fragment.resumed;
            // Only WorldPresenter hosts log a channel exposure here, and they log it before the
            // resumed check, so it is recorded even when the method returns early.
            BookstoreTracker.trackChannelShow(config.channelId, config.channelName, "");
        } else if (presenter instanceof SingleFragmentPresenter) {
            SingleFragment fragment = ((SingleFragmentPresenter) presenter).getView();
            hostResumed = fragment.resumed;
        } else if (presenter instanceof FollowPresenter) {
            FindFragment fragment = ((FollowPresenter) presenter).getView();
            hostResumed = fragment.resumed;
        }

        if (!hostResumed) {
            return;
        }

        // Uses the same rule as the scroll listener: the banner rotates only while the first
        // visible item is of TYPE_EMPTY.
        if (banner != null && viewType == ViewTypes.TYPE_EMPTY) {
            banner.startAutoPlay();
        }
        for (int i = 0; i < recyclerView.getRecyclerView().getChildCount(); i++) {
            final View view = recyclerView.getRecyclerView().getChildAt(i);
            if (view instanceof NUserSignTaskItemView) {
                ((NUserSignTaskItemView) view).loadData();
                ((NUserSignTaskItemView) view).updateHead();
                break;
            }
        }
    }

    /**
     * Stores the chosen filter in the header item and reloads sorted tab content from page 1;
     * values other than 0, 2 and 3 leave the filter untouched but still trigger the reload.
     */
    public void onFilterChanged(int filterType) {
        switch (filterType) {
            case 0:
                contentFilter = "";
                stateItem.filter = 0;
                break;

            case 2:
                contentFilter = "";
                // Filter 2 hides the post button immediately; updatePostButton may still show it
                // again right after.
                postButton.setVisibility(GONE);
                stateItem.filter = 2;
                break;

            case 3:
                contentFilter = "";
                stateItem.filter = 3;
                break;
        }
        updatePostButton();

        // Page 1 makes onTabLoaded remove the previous header and everything after it, so the new
        // filter's results replace the old ones instead of being appended.
        requestPage = 1;
        FrequencyLoader.loadTabContent(dataListener, sortKey, contentFilter, 1, contentType, headerCount);
    }

    /**
     * Scrolls to the first item through smoothScroller, whose timing cap keeps long jumps short.
     */
    public void smoothScrollToTop() {
        smoothScroller.setTargetPosition(0);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    // 根据presenter类型初始化对应的adapter和stateItem
    private void initPresenterAdapter(ArrayList<ChannelData.ChannelTab> tabs) {
        if (presenter instanceof WorldPresenter) {
            stateItem = new HeaderItem(HeaderItem.TYPE_WORLD);
            adapter = new ChapterListItem(tabs, 1);
        } else if (presenter instanceof SingleFragmentPresenter) {
            stateItem = new HeaderItem(HeaderItem.TYPE_SINGLE);
            adapter = new ChapterListItem(tabs, 2);
        } else if (presenter instanceof FollowPresenter) {
            stateItem = new HeaderItem(HeaderItem.TYPE_FIND);
            adapter = new ChapterListItem(tabs, 4);
        }
        footerItem = new FooterItem();
    }

    /**
     * Creates every child in the order it should be stacked, since later addView calls are drawn
     * on top: banner, mask, list, sticky bar, corners, post button, and the loading view last.
     */
    private void initViews() {
        // banner (sets banner width & height)
        bannerWidth = ScreenUtil.getScreenWidth() - AppConstants.HORIZONTAL_MARGIN * 2;
        // Banner keeps a 328:123 ratio with integer truncation; e.g. a width of 1000 px gives
        // 1000*123/328 = 375 px height.
        bannerHeight = bannerWidth * 123 / 328;
        titleHeight = ResourceUtil.getDimen(R.dimen.dp_100);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        banner = new BannerView(context, false);
        banner.setOnBannerListener(new BannerView.OnBannerListener() {
            @Override
            public void onImageShown(String imageUrl, Bitmap bitmap) {
                // nothing
            }

            // Each selection of a valid position logs a module click and routes to that ad's link;
            // the bounds check skips positions outside config.banners.
            @Override
            public void onPageSelected(int position) {
                if (config != null && config.banners != null && position >= 0 && config.banners.size() > position) {
                    final AdItem adItem = config.banners.get(position);
                    BookstoreTracker.trackModuleClick(adItem, "", "", "", "", adItem.link);
                    AppRouter.jump(adItem.link);
                }
            }
        });

        LayoutParams bannerParams = new LayoutParams(bannerWidth, bannerHeight);
        bannerParams.leftMargin = AppConstants.HORIZONTAL_MARGIN;
        // Places the banner just below the status bar and the world tab layout.
        bannerParams.topMargin = AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.world_tablayout_height);
        addView(banner, bannerParams);
        // refreshloading
        final RefreshLoadingView loadingView = new RefreshLoadingView(context);
        loadingView.setVisibility(GONE);
        loadingView.setLoadingStyle(ResourceUtil.getColor(R.color.BranColor_Main_L1));

        // mask
        maskView = new View(context);
        maskView.setVisibility(GONE);
        maskView.setBackground(
                ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk),
                AppConstants.CARD_RADIUS, true, false));
        // Starts the rounded mask right under the banner so the card background appears to begin
        // there; the pull handler shifts it by the same offset.
        maskView.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.world_tablayout_height) + bannerHeight);
        LayoutParams maskParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(maskView, maskParams);

        // recycle view
        recyclerView = new BasePageRecyclerView(context, true, false,
                ResourceUtil.getColor(R.color.BranColor_Main_Main));
        registerHolders();

        // Non-world hosts get their own loading animation asset.
        if (!(presenter instanceof WorldPresenter)) {
            if (presenter instanceof SingleFragmentPresenter) {
                recyclerView.setTips("lottie/loading/rank_item_book.json");
            } else if (presenter instanceof FollowPresenter) {
                recyclerView.setTips("lottie/loading/discover.json");
            }
        }

        // A single span makes the grid behave as a vertical list while still offering the first
        // and last visible position lookups the scroll listener relies on.
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getRecyclerView().addOnScrollListener(scrollListener);
        recyclerView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        recyclerView.getRecyclerView().setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        recyclerView.bindPresenter(presenter);
        recyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        // During a pull, banner and mask move down by the pull distance so they follow the list,
        // and banner rotation pauses once the pull exceeds 5 px. The loading view appears only
        // beyond PULL_THRESHOLD and trails the pull by LOADING_OFFSET.
        recyclerView.applyPageHandler(new PlaybackListenerAdapter() {
            @Override
            public void onHeaderMoving(boolean isDragging, float progress, int refreshMoveY,
                                                int refreshHeaderHeight, int extendHeight) {
                if (banner != null) {
                    banner.setAutoPlaying(refreshMoveY <= 5);
                    banner.setTranslationY(refreshMoveY);
                }
                maskView.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.world_tablayout_height) +
                        bannerHeight + refreshMoveY);
                if (refreshMoveY > AppConstants.PULL_THRESHOLD) {
                    loadingView.setVisibility(VISIBLE);
                    loadingView.setTranslationY(refreshMoveY - AppConstants.LOADING_OFFSET);
                    loadingView.setPullProgress(progress);
                } else {
                    loadingView.setVisibility(GONE);
                }
            }

            @Override
            public void onRefreshingChanged(boolean isRefreshing) {
                loadingView.setRefreshing(isRefreshing);
            }

        }, !(presenter instanceof WorldPresenter));

        // Pull-to-refresh clears all paging state and then reloads main modules from page 1.
        recyclerView.setRefreshListener(this::resetState);
        // Sorted tab content is fetched lazily: after a completed batch set pendingLoad, each
        // trigger of this hook requests the current requestPage.
        recyclerView.setOnScrollListener(() -> {
            if (pendingLoad) {
                FrequencyLoader.loadTabContent(dataListener, sortKey, contentFilter, requestPage, contentType, headerCount);
            }
        });
        LayoutParams recyclerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Only FollowPresenter hosts push the list below the tab layout; the others start it right
        // under the status bar so it can scroll behind the banner area.
        recyclerParams.setMargins(0, AppConstants.STATUS_BAR_HEIGHT + (presenter instanceof FollowPresenter ?
                ResourceUtil.getDimen(R.dimen.world_tablayout_height) : 0), 0, 0);
        addView(recyclerView, recyclerParams);

        // sticky header
        stickyHeader = new SonChannelItemView(context);
        stickyHeader.setExpanded(true);
        stickyHeader.setVisibility(View.GONE);
        LayoutParams stickyParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                ResourceUtil.getDimen(R.dimen.dp_52) + AppConstants.STATUS_BAR_HEIGHT);
        addView(stickyHeader, stickyParams);

        // left corner
        leftCorner = new QuarterBlackRadiusView(context);
        leftCorner.setTranslationY(AppConstants.STATUS_BAR_HEIGHT);
        leftCorner.setColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        leftCorner.setCorner(QuarterBlackRadiusView.TYPE_TOP_LEFT);
        leftCorner.setVisibility(View.GONE);
        LayoutParams leftParams = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_24),
                ResourceUtil.getDimen(R.dimen.dp_24));
        // Follow and Single hosts inset the corners by the card margin and drop them below the tab
        // layout so they match the card edges there.
        if (presenter instanceof FollowPresenter || presenter instanceof SingleFragmentPresenter) {
            leftParams.leftMargin = AppConstants.CARD_MARGIN;
            leftCorner.setColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
            leftCorner.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.world_tablayout_height));
        }
        addView(leftCorner, leftParams);

        // right corner
        rightCorner = new QuarterBlackRadiusView(context);
        rightCorner.setTranslationY(AppConstants.STATUS_BAR_HEIGHT);
        rightCorner.setColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        rightCorner.setCorner(QuarterBlackRadiusView.TYPE_TOP_RIGHT);
        rightCorner.setVisibility(View.GONE);
        LayoutParams rightParams = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_24),
                ResourceUtil.getDimen(R.dimen.dp_24));
        if (presenter instanceof FollowPresenter || presenter instanceof SingleFragmentPresenter) {
            rightParams.rightMargin = AppConstants.CARD_MARGIN;
            rightCorner.setColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
            rightCorner.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.world_tablayout_height));
        }
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        addView(rightCorner, rightParams);

        // bottom right button
        LayoutParams postParams = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_72),
                ResourceUtil.getDimen(R.dimen.dp_73));
        postParams.addRule(ALIGN_PARENT_RIGHT);
        postParams.addRule(ALIGN_PARENT_BOTTOM);
        postParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_16);
        postButton = new BKNImageView(context);
        postButton.setImageBitmap(ImageUtil.drawableToBitmap(ResourceUtil.getDrawable(R.drawable.ic_add_post)));
        postButton.setVisibility(View.INVISIBLE);
        // The publish type follows contentFilter: "all" and "discussion" open a discussion post,
        // "comment" a comment post, anything else opens nothing but is still logged.
        postButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                switch (contentFilter) {
                    case "all":
                    case "discussion":
                        AppRouter.publishPost("discussion", channelId, channelName);
                        break;

                    case "comment":
                        AppRouter.publishPost("comment", channelId, channelName);
                        break;
                }
                if (config != null) {
                    // The anonymous ChannelInfo overrides setBoardInfo to ignore its arguments and
                    // always report this channel's ID and name.
                    BookstoreTracker.trackModuleClick(new ChannelInfo() {
                        @Override
                        public void setBoardInfo(String moduleId, String itemType, boolean hasMoreItems, String section,
                                             String tags) {
                            super.setBoardInfo(config.channelId, config.channelName, true, "", "");
                        }
                    }, "", "", "", "", "");
                }
            }
        });
        addView(postButton, postParams);

        // loading
        final LayoutParams loadingParams =
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        loadingParams.topMargin = AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.world_tablayout_height);
        loadingParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The loading view is attached here for world hosts only, after all other children, so it
        // draws above them.
        if (presenter instanceof WorldPresenter) {
            addView(loadingView, loadingParams);
        }
    }

    /**
     * Pairs each view-type constant with a holder class; an item type delivered by the loader must
     * appear here, and TYPE_POSTS comes from IdConstants rather than ViewTypes.
     */
    private void registerHolders() {
        recyclerView.registerItemType(ViewTypes.TYPE_TRANS_AREA, TransAreaViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_BANNER_PIC, BannerPicViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_TALL_PIC, TallPicViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_SON_CHANNEL, SonChannelViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_EMPTY, EmptyViewHolder.class);

        // 新手任务
        recyclerView.registerItemType(ViewTypes.TYPE_NEW_USER_SIGN_TASK, NUserSignTaskViewHolder.class);

        recyclerView.registerItemType(ViewTypes.TYPE_BOOK_RECOMMEND, BookRecommendViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_BOOK_VERTICAL, BookVerticalViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_BOOK_HORIZONTAL, BookHorizontalViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_VIDEO_HORIZONTAL, VideoHorizontalViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_HAS_COVER_BOOK_TAG, HasCoverBookTagViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_NO_COVER_BOOK_TAG, NoCoverBookTagViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_WORLD_BOOK, WorldBookViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_WORLD, WorldViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_BOOK_RANK, BookRankViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_HOT_TALK, HotTalkViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_POSTS_VERTICAL, PostsVerticalViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_AUTHOR_LIST, AuthorListViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_EXCELLENT_PIC, ExcelentPicViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_BOOK_RECOMMEND_BANNER, BookRecommendBannerViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_RECOMMEND_TALK_GOD, RecommendTalkGodViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_BANNER, BannerViewHolder.class);
        recyclerView.registerItemType(IdConstants.TYPE_POSTS, PostsViewHolder.class);

        recyclerView.registerItemType(ViewTypes.TYPE_LONG_TAIL_BOOK, LongTailBookViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_LONG_TAIL_VIDEO, LongTailVideoViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_LONG_TAIL_POSTS_TOP, LongTailPostsTopViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_LONG_TAIL_BOOK_TOP, LongTailBookTopViewHolder.class);
        recyclerView.registerItemType(ViewTypes.TYPE_LONG_TAIL_BOTTOM, LongTailBottomViewHolder.class);
    }

    /**
     * Runs on every scroll step and derives all position-dependent UI from the first and last
     * visible items, so the checks below guard against redundant visibility changes.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView listView, int dx, int dy) {
            super.onScrolled(listView, dx, dy);
            firstVisible = layoutManager.findFirstVisibleItemPosition();
            lastVisible = layoutManager.findLastVisibleItemPosition();
            // -1 means nothing is laid out, and returning avoids indexing the item list with it.
            if (firstVisible == -1) {
                return;
            }
            viewType = recyclerView.getItems().get(firstVisible).viewType;
            if (banner != null) {
                banner.setAutoPlaying(viewType == ViewTypes.TYPE_EMPTY);
            }

            // 新手任务卡片可见时刷新
            if (anchorPos >= firstVisible && anchorPos <= lastVisible) {
                final View view = layoutManager.findViewByPosition(anchorPos);
                if (view != null) {
                    // When the card is the top item and its top has scrolled off by more than
                    // titleHeight, only the head view is refreshed; e.g. a top of -150 px with a
                    // 100 px title refreshes, while any other visible state reloads the card.
                    if (firstVisible == anchorPos && Math.abs(view.getTop()) > titleHeight) {
                        // 滚动大于title高度，刷新自己的
                        if (view instanceof NUserSignTaskItemView) {
                            ((NUserSignTaskItemView) view).refreshHeadView();
                        }
                    } else {
                        if (view instanceof NUserSignTaskItemView) {
                            ((NUserSignTaskItemView) view).reload();
                        }
                    }
                }
            }
            updatePostButton();

            // show corner
            if (presenter instanceof WorldPresenter) {
                // World hosts show the corners from the second item up to, but not including, the
                // sub-channel bar; with tabs and scrollPos still -1 the upper bound is -1, so the
                // corners stay hidden.
                if (firstVisible >= 1 &&
                        firstVisible < (config.hasTabs() ? scrollPos : Integer.MAX_VALUE)) {
                    if (leftCorner.getVisibility() != VISIBLE) {
                        leftCorner.setVisibility(View.VISIBLE);
                        rightCorner.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (leftCorner.getVisibility() != GONE) {
                        leftCorner.setVisibility(View.GONE);
                        rightCorner.setVisibility(View.GONE);
                    }
                }
            } else if (presenter instanceof FollowPresenter || presenter instanceof SingleFragmentPresenter) {
                // firstVisible is never -1 here because of the early return, so Follow and Single
                // hosts always show the corners once scrolling happens.
                if (firstVisible >= 0) {
                    if (leftCorner.getVisibility() != VISIBLE) {
                        leftCorner.setVisibility(View.VISIBLE);
                        rightCorner.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (leftCorner.getVisibility() != GONE) {
                        leftCorner.setVisibility(View.GONE);
                        rightCorner.setVisibility(View.GONE);
                    }
                }
            }

            // Swaps between the in-list sub-channel bar and the sticky copy when the list crosses
            // scrollPos, copying tab scroll offset and selection in each direction so both bars
            // show the same state.
            if (scrollPos != -1) {
                if (firstVisible >= scrollPos) {
                    //set sonChannelHeader visible
                    if (stickyHeader.getVisibility() != VISIBLE) {
                        stickyHeader.setVisibility(View.VISIBLE);
                        if (scrollPos >= 0 && recyclerView.getItems().size() > scrollPos
                                && layoutManager.findViewByPosition(scrollPos) != null) {
                            final View view = layoutManager.findViewByPosition(scrollPos);
                            if (view instanceof SonChannelItemView) {
                                // The state is copied after a 10 ms fade-in completes; if the
                                // in-list bar is no longer attached, the sticky bar shows without
                                // syncing.
                                AnimUtil.animateAlpha(stickyHeader, 10L, new AnimatorEndListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        stickyHeader.scrollToPosition(((SonChannelItemView) view).getTabScrollX());
                                        stickyHeader.selectTab(((SonChannelItemView) view).getSelectedIndex(), false);
                                    }
                                }, 0f, 1f);
                            }
                        }
                    }
                } else {
                    //set sonChannelHeader invisible
                    if (stickyHeader.getVisibility() != GONE) {
                        stickyHeader.setVisibility(View.GONE);
                        if (scrollPos >= 0 && recyclerView.getItems().size() > scrollPos
                                && layoutManager.findViewByPosition(scrollPos) != null) {
                            final View view = layoutManager.findViewByPosition(scrollPos);
                            if (view instanceof SonChannelItemView) {
                                ((SonChannelItemView) view).scrollToPosition(stickyHeader.getTabScrollX());
                                ((SonChannelItemView) view).selectTab(stickyHeader.getSelectedIndex(), false);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int state) {
            super.onScrollStateChanged(recyclerView, state);
            // Starting a drag clears the activity's current focus; this relies on context being an
            // Activity.
            if (state == RecyclerView.SCROLL_STATE_DRAGGING) {
                final Activity activity = (Activity) context;
                View focusedView = activity.getCurrentFocus();
                if (focusedView != null) {
                    focusedView.clearFocus();
                }
            }
        }
    };

    /**
     * Single callback for all FrequencyLoader requests made by this view, including follow-up
     * pages it requests itself by passing this.
     */
    public FrequencyLoader.LoaderCallback dataListener = new FrequencyLoader.LoaderCallback() {

        @Override
        public void onFrequencyLoaded(ArrayList<ChannelData.ChannelTab> tabs) {
            // do nothing
        }


        // Routes each batch to one of three paths: refresh replaces the feed below the sub-channel
        // bar, isMain appends main modules, and otherwise the batch is a sub-channel feed page.
        // Each path requests the next page until isCompleted.
        @Override
        public void onModulesLoaded(ArrayList<ListItem> listItems, ArrayList<AdItem> banners,
                                    boolean isCompleted, boolean isMain, boolean refresh, boolean forceNet, String driveType,
                                    String resourceType, String channelName, String pageType, String pageName, int showNumber,
                                    ChannelInfo channelInfo) {
            ArrayList<ListItem> items = listItems;
            // Results that arrive after the presenter lost its view are dropped.
            if (!presenter.isViewAttached()) {
                return;
            }

            // show mask
            if (maskView.getVisibility() == View.GONE) {
                AnimUtil.animateAlpha(maskView, 200L, new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        maskView.setVisibility(View.VISIBLE);
                    }
                }, 0f, 1f);
            }


            if (dataList == null) {
                dataList = new ArrayList<>();
            }
            if (listItems != null) {
                dataList.addAll(listItems);
            }
            // Paging parameters for sorted tab content come from the latest batch and are reused
            // by loadTabContent calls.
            ChannelView.this.sortKey = driveType;
            ChannelView.this.contentType = resourceType;
            ChannelView.this.subTab = channelName;
            ChannelView.this.channelId = pageType;
            ChannelView.this.channelName = pageName;
            ChannelView.this.headerCount = showNumber;

            // 新手任务卡片位置
            if (WelfareManager.isNewUser() && anchorPos == -2 && listItems != null && listItems.size() > 0) {
                for (int i = 0; i < listItems.size(); i++) {
                    if (listItems.get(i).viewType == ViewTypes.TYPE_NEW_USER_SIGN_TASK) {
                        anchorPos = i + (recyclerView == null ? 0 : recyclerView.getItems().size());
                        break;
                    }
                }
            }

            // Clears every item after the sub-channel bar before appending; e.g. scrollPos 4 with
            // 10 items removes indices 5 to 9. With scrollPos -1 the range starts at 0 and the
            // whole list is cleared.
            if (refresh) {
                // replace everything below the son channel bar
                if (recyclerView != null) {
                    final int size = recyclerView.getItems().size();
                    if (size > scrollPos + 1) {
                        recyclerView.getItems().subList(scrollPos + 1, size).clear();
                    }
                    recyclerView.setItems(listItems, isCompleted && TextUtils.isEmpty(ChannelView.this.sortKey));
                }
                feedPage++;
                if (isCompleted) {
                    if (!TextUtils.isEmpty(ChannelView.this.sortKey)) {
                        pendingLoad = true;
                    }
                } else {
                    FrequencyLoader.loadPage(this, config.tabs.get(tabIndex).tabId, feedPage, false);
                }
                // A forced network refresh brings the sub-channel bar back to the top of the
                // screen.
                if (forceNet) {
                    scrollToAnchor();
                }
            } else if (isMain) {
                // The first main page binds the banner, marks the first module as the top card
                // once, and, for World and Single hosts, prepends a FlagItem recording whether
                // banners exist.
                if (listPage == 1) {
                    bindBanner(banners);
                    if (!headerAttached && listItems != null && listItems.size() > 0) {
                        listItems.get(0).headOrTail = CardBackgroundHelper.TOP;
                        headerAttached = true;
                    }
                    if (listItems == null) {
                        items = new ArrayList<>();
                    }
                    // flagItem 确认新的channel tab position
                    if ((presenter instanceof WorldPresenter) || (presenter instanceof SingleFragmentPresenter)) {
                        items.add(0, new FlagItem(banners != null && banners.size() > 0));
                    }
                }
                // Page 1 goes through showItems and later pages through setItems; the second
                // argument is true only when loading is complete, no sortKey is set and the
                // channel has no tabs.
                if (listPage == 1) {
                    recyclerView.showItems(items,
                            isCompleted && TextUtils.isEmpty(ChannelView.this.sortKey) && !config.hasTabs());
                } else if (recyclerView != null) {
                    recyclerView.setItems(items,
                            isCompleted && TextUtils.isEmpty(ChannelView.this.sortKey) && !config.hasTabs());
                }
                // Incremented before the follow-up request, so after page 1 the next call asks for
                // page 2.
                listPage++;
                // Once main modules are complete, the view either arms lazy sorted loading or
                // starts the first feed page of the current tab; otherwise it asks for the next
                // main page.
                if (isCompleted) {
                    if (!TextUtils.isEmpty(ChannelView.this.sortKey)) {
                        pendingLoad = true;
                    } else if (config.hasTabs()) {
                        footerShown = true;
                        FrequencyLoader.loadPage(this, config.tabs.get(tabIndex).tabId, feedPage, false);
                    }
                } else {
                    FrequencyLoader.loadPage(this, config.channelId, listPage, true);
                }
            } else {
                if (feedPage == 1) {
                    // Records where the sub-channel bar will sit: adapter is inserted at index 0
                    // of this batch, which lands at the current list size.
                    if (scrollPos == -1 && recyclerView != null && recyclerView.getItems().size() > 0) {
                        scrollPos = recyclerView.getItems().size();
                    }
                    if (listItems == null) {
                        items = new ArrayList<>();
                    }
                    items.add(0, adapter);
                    // The sticky bar is bound once to the same adapter so both bars share tab
                    // data.
                    if (!stickyHeader.hasData()) {
                        stickyHeader.bindData(adapter, presenter);
                    }
                    if (!headerAttached && items.size() > 0) {
                        items.get(0).headOrTail = CardBackgroundHelper.TOP;
                        headerAttached = true;
                    }
                }
                if (recyclerView != null) {
                    recyclerView.setItems(items, isCompleted && TextUtils.isEmpty(ChannelView.this.sortKey));
                }
                feedPage++;
                if (isCompleted) {
                    if (!TextUtils.isEmpty(ChannelView.this.sortKey)) {
                        pendingLoad = true;
                    }
                } else {
                    FrequencyLoader.loadPage(this, config.tabs.get(tabIndex).tabId, feedPage, false);
                }
            }
        }

        @Override
        public void onTabLoaded(final ArrayList<ListItem> listItems, final boolean isLoadMore, final String sortKey) {
            if (!presenter.isViewAttached()) {
                return;
            }
            // An empty first page of sort "1" clears the tab content and stops without advancing
            // requestPage.
            if (sortKey.equals("1") && requestPage == 1 && listItems != null && listItems.size() == 0) {
                recyclerView.setItems(listItems, true);
                return;
            }
            // The first page gets a leading marker: footerItem carrying subTab text for sort "1",
            // stateItem otherwise.
            if (requestPage == 1) {
                if (sortKey.equals("1")) {
                    footerItem.text = subTab;
                    if (listItems != null) {
                        listItems.add(0, footerItem);
                    }
                } else if (listItems != null) {
                    listItems.add(0, stateItem);
                }
            }
            // On load-more, a result holding only the prepended marker gets an EmptyStateItem with
            // its empty hint and a visible list footer; sort "1" results always get a trailing
            // EmptyStateItem.
            if (isLoadMore && listItems != null && listItems.size() > 0) {
                final EmptyStateItem emptyStateItem = new EmptyStateItem();
                if (listItems.size() == 1) {
                    emptyStateItem.showEmptyHint = true;
                    recyclerView.getRecyclerView().setFooterVisible(true);
                } else {
                    recyclerView.getRecyclerView().hideFooter();
                }
                if (sortKey.equals("1") || listItems.size() == 1) {
                    listItems.add(emptyStateItem);
                }
            }
            // remove the old header and everything after it
            if (requestPage == 1) {
                final int size = recyclerView.getItems().size();
                int removePos = -1;
                boolean isFind = false;
                for (int i = 0; i < size; i++) {
                    if (recyclerView.getItems().get(i) instanceof HeaderItem ||
                            recyclerView.getItems().get(i) instanceof FooterItem) {
                        removePos = i;
                        isFind = true;
                        break;
                    }
                }
                if (isFind) {
                    recyclerView.getItems().subList(removePos, size).clear();
                }
            }
            recyclerView.setItems(listItems, isLoadMore);
            // Advanced after every accepted batch, so the next scroll trigger fetches the
            // following page.
            requestPage++;
        }

        @Override
        public void onError() {
            recyclerView.reset();
        }

        // A failed request only resets the list; any other failure shows the list's error state
        // and hides the mask.
        @Override
        public void onLoadError(boolean isRequest) {
            if (isRequest) {
                recyclerView.reset();
            } else {
                recyclerView.showError();
                maskView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTitleLoaded(String tabName) {
            if (!presenter.isViewAttached()) {
                return;
            }
            // Only SingleFragment hosts show the loaded tab name as their title.
            if (presenter instanceof SingleFragmentPresenter) {
                ((SingleFragmentPresenter) presenter).getView().titleView.setText(tabName);
            }
        }
    };

    /**
     * Returns every paging counter and position marker to its initial value, clearing dataList
     * last so loadFirstPageIfEmpty refetches page 1; tabIndex, bgColor and the list's current
     * items are left as they are.
     */
    private void resetState() {
        dataList = null;
        listPage = 1;  // main modules page
        feedPage = 1;  // feed page
        viewType = 0;
        firstVisible = 0;
        lastVisible = 0;
        footerShown = false;
        headerAttached = false;
        anchorDone = false;
        scrollPos = -1;
        anchorPos = -2;
        pendingLoad = false;
        requestPage = 1;
        headerCount = 0;
        contentFilter = "";
        sortKey = "";
        contentType = "";
        subTab = "";
        channelId = "";
        channelName = "";
        pendingRequest = null;
        loadFirstPageIfEmpty();
    }

    /**
     * FollowPresenter hosts never show the banner, and null or empty data hides it. Otherwise the
     * ads replace config.banners, autoplay settings come from the first ad, and empty image URLs
     * are swapped for the "default_bitmap" key.
     */
    public void bindBanner(final ArrayList<AdItem> data) {
        if (!(presenter instanceof FollowPresenter) && data != null && data.size() > 0) {
            config.banners.clear();
            config.banners.addAll(data);
            banner.setVisibility(View.VISIBLE);
            AdItem firstAd = data.get(0);
            banner.setAutoPlay(firstAd.autoPlay, firstAd.autoPlayInterval);
            banner.setConfig(true, AppConstants.CARD_MARGIN, 0);
            final int length = data.size();
            final String[] urls = new String[length];
            for (int i = 0; i < length; i++) {
                urls[i] = TextUtils.isEmpty(data.get(i).imageUrl) ? "default_bitmap" :
                        data.get(i).imageUrl;
            }
            // Loads only the first image, at banner size, and ignores callbacks for any other
            // path; all images are set on the banner only after the colour has been derived.
            ImageLoader.loadPathFull(urls[0], new ImageCallback() {
                @Override
                public void onBitmapLoaded(String s, @NonNull Bitmap bitmap) {
                    if (TextUtils.equals(urls[0], s)) {
                        // derive the background colour from the first banner image
                        BitmapUtil.extractColor(urls[0], bitmap, 2, color -> {
                            // Keeps the extracted hue but fixes saturation at 0.3 and lightness at
                            // 0.88 to get a pale tint; e.g. pure red becomes about RGB(234, 215,
                            // 215).
                            final float[] hsl = new float[]{0, 0, 0};
                            ColorUtils.colorToHSL(color, hsl);
                            hsl[1] = 0.3F;
                            hsl[2] = 0.88F;
                            int newColor = ColorUtils.HSLToColor(hsl);
                            // The tint is stored for getBgColorValue, passed to the listener and
                            // applied to both corners so they blend with the banner area.
                            bgColor = newColor;
                            if (colorListener != null) {
                                colorListener.onColorChanged(newColor);
                            }
                            leftCorner.setColor(newColor);
                            rightCorner.setColor(newColor);
                            banner.setImages(urls, bannerHeight);
                        });
                    }
                }

                @Override
                public void onDrawableLoaded(String s, @Nullable Drawable drawable) {
                }
            }, bannerWidth, bannerHeight, Bitmap.Config.RGB_565);
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    /**
     * Puts the sub-channel bar at the top edge; a no-op until scrollPos has been set.
     */
    private void scrollToAnchor() {
        if (scrollPos != -1) {
            layoutManager.scrollToPositionWithOffset(scrollPos, 0);
        }
    }

    /**
     * The button fades in over 150 ms when the last visible item is a TYPE_POSTS item or a
     * TYPE_LONG_TAIL_BOTTOM item showing its empty hint; it stays as is when already visible or
     * contentType is "comment", and in all other cases becomes INVISIBLE.
     */
    private void updatePostButton() {
        if (lastVisible < recyclerView.getItems().size() && lastVisible != -1 && (recyclerView.getItems().get(lastVisible).viewType == IdConstants.TYPE_POSTS ||
                (recyclerView.getItems().get(lastVisible).viewType == ViewTypes.TYPE_LONG_TAIL_BOTTOM
                        && ((EmptyStateItem) recyclerView.getItems().get(lastVisible)).showEmptyHint))) {
            if (postButton.getVisibility() == View.VISIBLE || contentType.equals("comment")) {
                return;
            }
            postButton.setVisibility(View.VISIBLE);
            AnimUtil.animateAlphaSimple(postButton, 150L, 0f, 1f);
        } else {
            postButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Receives only tints derived after it is set; an earlier tint is available through
     * getBgColorValue.
     */
    public void setColorListener(WorldFragment.ColorListener colorListener) {
        this.colorListener = colorListener;
    }


    // jump to first position
    public LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return layoutManager.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        public int calculateTimeForScrolling(int dx) {
            // Caps the distance used for timing at 1000 px, so a 5000 px jump to the top takes as
            // long as a 1000 px one.
            return super.calculateTimeForScrolling(dx > 1000 ? 1000 : dx);
        }
    };
}

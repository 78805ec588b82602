/*
 * Shows a paged feed of followed authors and their posts, or a single guest card when the user is
 * a guest. init builds an empty-hint view, a paged recycler placed below the status bar and tab
 * layout, and two top-corner shadow views, then calls refresh. For a logged-in user, refresh
 * resets the paging state and asks the presenter for the followed authors. dataListener then
 * requests topic page 1 and builds the list from each page: the first page replaces everything
 * with header items plus posts, and later pages are appended. Pull offsets and scrolling move or
 * toggle the empty view and corners, and while attached, loginListener re-runs refresh when login
 * state changes.
 */
package com.dralaro.reader.find.ui.view;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import player.ui.PlaybackListenerAdapter;

import com.dralaro.reader.find.holder.FollowGuestHolder;
import com.dralaro.reader.find.holder.FollowViewHolder;
import com.dralaro.reader.ugc.ugcout.holder.AuthorTopicViewHolder;
import com.dralaro.reader.ugc.ugcout.holder.PostsViewHolder;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.view.BlackRegularView;
import com.dralaro.reader.widget.view.QuarterBlackRadiusView;
import com.dralaro.reader.world.holder.LongTailBottomViewHolder;
import com.dralaro.reader.world.holder.LongTailPostsTopViewHolder;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;

import app.api.AppConstants;
import app.feed.EmptyStateItem;
import app.feed.HeaderItem;
import app.feed.ViewTypes;
import app.find.follow.FollowPresenter;
import app.model.SectionData;
import app.recycler.ListItem;
import app.ui.CardBackgroundHelper;

import java.util.ArrayList;
import java.util.List;

import ui.codes.IdConstants;

/**
 * <p>Description 关注</p>
 */
public class FollowView extends RelativeLayout {

    public final Context context;
    public BasePageRecyclerView recyclerView;
    public RelativeLayout.LayoutParams layoutParams;
    public BlackRegularView emptyView; // 无数据时的提示
    /**
     * Last pull offset reported by the page handler; while it is nonzero, onPageLoaded and
     * showErrorView leave the empty view's position and visibility alone.
     */
    public int scrollOffset = 0; // 滚动偏移

    public QuarterBlackRadiusView leftCorner; // 左上角弧形阴影
    public QuarterBlackRadiusView rightCorner; // 右上角弧形阴影
    public GridLayoutManager layoutManager;
    public int tipHeight;
    public int tabLayoutHeight;
    public FollowPresenter presenter;
    /**
     * Added to the status bar height to place the empty view vertically.
     */
    public int topOffset;
    public ArrayList<ListItem> headerItems; // 关注的作者信息、结束语
    public HeaderItem headTailItem; // 固定结束语
    public SectionData user; // 对应关注的作者信息
    /**
     * Null marks that the next loaded page is the first one; refresh and pull-to-refresh both set
     * it back to null.
     */
    public ArrayList<ListItem> contentList; //关注的的内容列表

    /**
     * Holds the header items followed by every page loaded since the last first page.
     */
    public ArrayList<ListItem> items; // 最终交给recycler的列表
    /**
     * Next page number for load-more; set to pageNo + 1 after each page and reset to 1 on refresh.
     */
    public int pageIndex = 1;

    public FollowView(@NonNull Context context, FollowPresenter presenter) {
        super(context);
        this.context = context;
        this.presenter = presenter;
        init();
    }

    /**
     * 外部未登录时使用，添加listener，展示游客界面
     */
    public final VipUtil.VipListener loginListener = new VipUtil.VipListener() {
        @Override
        public void onSuccess() {
            refresh();
        }

        @Override
        public void onFailure(int code) {

        }

        @Override
        public void onResult(boolean login) {
            refresh();
        }
    };

    /**
     * Builds the child views and registers the holders, then loads content; refresh is called last
     * because it touches the recycler, the overlay views and items.
     */
    private void init() {
        tabLayoutHeight = ResourceUtil.getDimen(R.dimen.world_tablayout_height);
        topOffset = ResourceUtil.getDimen(R.dimen.dp_128);
        tipHeight = ResourceUtil.getDimen(R.dimen.dp_106);
        int cornerWidth = ResourceUtil.getDimen(R.dimen.dp_24); // 左右上角阴影宽度
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));

        // -1 is MATCH_PARENT, so the hint spans the full width with a fixed 50dp height.
        layoutParams = new RelativeLayout.LayoutParams(-1, ResourceUtil.getDimen(R.dimen.dp_50));
        emptyView = new BlackRegularView(context);
        emptyView.setLayoutParams(layoutParams);
        emptyView.setVisibility(GONE);

        layoutParams = new RelativeLayout.LayoutParams(cornerWidth, cornerWidth);
        layoutParams.leftMargin = AppConstants.DP_8;
        leftCorner = new QuarterBlackRadiusView(context);
        leftCorner.setCorner(QuarterBlackRadiusView.TYPE_TOP_LEFT);
        leftCorner.setLayoutParams(layoutParams);
        // The recycler's top edge sits at status bar plus tab layout height, so this puts the
        // corner on that edge; the minus 1 shifts it up by one pixel to overlap the edge.
        leftCorner.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + tabLayoutHeight - 1);
        leftCorner.setVisibility(GONE);

        layoutParams = new RelativeLayout.LayoutParams(cornerWidth, cornerWidth);
        layoutParams.rightMargin = AppConstants.DP_8;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightCorner = new QuarterBlackRadiusView(context);
        rightCorner.setCorner(QuarterBlackRadiusView.TYPE_TOP_RIGHT);
        rightCorner.setLayoutParams(layoutParams);
        rightCorner.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + tabLayoutHeight - 1);
        rightCorner.setVisibility(GONE);

        leftCorner.setColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        rightCorner.setColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Same top edge as the corners' starting translation, so the corners line up with the
        // recycler's top.
        layoutParams.topMargin = AppConstants.STATUS_BAR_HEIGHT + tabLayoutHeight;
        recyclerView = new BasePageRecyclerView(context, true, false, ResourceUtil.getColor(R.color.BranColor_Main_L1));
        recyclerView.setTips("lottie/loading/rank_item_book.json");
        layoutManager = new GridLayoutManager(context, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        recyclerView.getRecyclerView().setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        recyclerView.bindPresenter(presenter);
        recyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setPageHandler(new PlaybackListenerAdapter() {
            @Override
            public void onHeaderMoving(boolean isDragging, float percent, int pullOffset, int refreshHeaderHeight, int extendHeight) {
                // Shifts the empty view and both corners by the same pull offset so they follow
                // the pulled content, and records the offset for the page callbacks.
                int offset = pullOffset;
                scrollOffset = offset;
                emptyView.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + topOffset + offset);
                rightCorner.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + tabLayoutHeight - 1 + offset);
                leftCorner.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + tabLayoutHeight - 1 + offset);
            }
        });
        // Pull-to-refresh clears the headers, page index, presenter retry count and contentList,
        // so the next onPageLoaded takes the first-page branch; items is cleared there.
        recyclerView.setRefreshListener(() -> {
            if (headerItems != null) {
                headerItems.clear();
            }
            pageIndex = 1;
            presenter.emptyRetryCount = 0;
            contentList = null;
            presenter.loadFollowAuthors(dataListener);
        });
        // Load-more asks for pageIndex with true, whereas the first page after the author load is
        // requested with false.
        recyclerView.setOnScrollListener(() -> presenter.loadTopicPage(recyclerView, dataListener, pageIndex, true));
        // Every view type the list can contain needs a holder registered here before items of that
        // type are shown.
        recyclerView.registerItemType(ViewTypes.FOLLOW_GUEST, FollowGuestHolder.class);
        recyclerView.registerItemType(ViewTypes.FOLLOW_USER, FollowViewHolder.class);
        recyclerView.registerItemType(IdConstants.POSTS, PostsViewHolder.class);
        recyclerView.registerItemType(IdConstants.AUTHOR_TOPIC, AuthorTopicViewHolder.class);
        recyclerView.registerItemType(ViewTypes.LONG_TAIL_POSTS_TOP, LongTailPostsTopViewHolder.class);
        recyclerView.registerItemType(ViewTypes.LONG_TAIL_BOTTOM, LongTailBottomViewHolder.class);
        // Insertion order sets drawing order: the empty view sits beneath the recycler, and the
        // corners are drawn on top of it.
        addView(emptyView);
        addView(recyclerView);
        addView(leftCorner);
        addView(rightCorner);
        items = new ArrayList<ListItem>();
        // Created once and reused as the last header item in every rebuilt header list.
        headTailItem = new HeaderItem(HeaderItem.TYPE_END);
        headTailItem.headOrTail = CardBackgroundHelper.TOP;
        refresh();
    }

    public FollowPresenter.FollowAuthorCallback dataListener = new FollowPresenter.FollowAuthorCallback() {

        @Override
        public void onAuthorsLoaded(SectionData sectionData) {
            // When NetUtil.isInvalid() returns true, the error view is shown and user keeps its
            // old value; otherwise page 1 of topics is requested.
            if (!NetUtil.isInvalid()) {
                user = sectionData;
                presenter.loadTopicPage(recyclerView, dataListener, 1, false);
            } else {
                showErrorView();
            }
        }

        @Override
        public void onPageLoaded(ArrayList<ListItem> datas, boolean isEnd, int pageNo) {
            emptyView.setVisibility(VISIBLE);
            // For example, pageNo 2 makes the next load-more request page 3.
            pageIndex = pageNo + 1;
            boolean isEmpty = false;
            // Only when not pulled: the empty view is moved back to its resting position, and the
            // corners are hidden if there are followed authors and shown if there are none.
            if (scrollOffset == 0) {
                emptyView.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + topOffset);
                if (user != null && user.items != null && user.items.size() > 0) {
                    leftCorner.setVisibility(GONE);
                    rightCorner.setVisibility(GONE);
                } else {
                    leftCorner.setVisibility(VISIBLE);
                    rightCorner.setVisibility(VISIBLE);
                }
                emptyView.setVisibility(VISIBLE);
            }

            // Headers are built once per refresh cycle: the author section only if it has items,
            // then the fixed end item.
            if (headerItems == null || headerItems.size() == 0) {
                headerItems = new ArrayList<>();
                if (user != null && user.items != null && user.items.size() > 0) {
                    headerItems.add(user);
                }
                headerItems.add(headTailItem); // 结束语
            }

            // The first page replaces the list with headers plus data; later pages pass only the
            // new data to setItems.
            if (contentList == null) { // 首页
                isEmpty = true;
                contentList = new ArrayList<>();
                contentList.addAll(datas);
                items.clear();
                items.addAll(headerItems);
                items.addAll(datas);
                recyclerView.showItems(items, isEnd);
            } else {
                contentList.addAll(datas);
                items.addAll(datas);
                recyclerView.setItems(datas, isEnd);
            }
            // After the last page, an EmptyStateItem is added. Its hint is shown only when the
            // first page itself came back empty. For example, an empty first page with three
            // followed authors shows common_data_empty, and with no authors it shows
            // empty_to_follow_user. An empty later page shows no hint, because isEmpty is only set
            // on the first page.
            if (isEnd) { // 末页后空状态
                ArrayList<ListItem> endItems = new ArrayList<>();
                EmptyStateItem item = new EmptyStateItem();
                endItems.add(item);
                if (datas.size() == 0 && isEmpty) { // 第一页空
                    item.showEmptyHint = true;
                    if (user != null && user.items != null && user.items.size() > 0) {
                        item.emptyText = ResourceUtil.getString(R.string.common_data_empty);
                    } else {
                        item.emptyText = ResourceUtil.getString(R.string.empty_to_follow_user);
                    }
                    recyclerView.getRecyclerView().hideFooter();
                } else {
                    item.showEmptyHint = false;
                    recyclerView.getRecyclerView().setFooterVisible(true);
                }
                recyclerView.setItems(endItems, true);
            }
            // Removing before adding keeps a single registration even though this runs for every
            // page.
            recyclerView.getRecyclerView().removeOnScrollListener(scrollListener);
            recyclerView.getRecyclerView().addOnScrollListener(scrollListener);
        }

        @Override
        public void onPageError(int code, boolean isFirstPage) {
            // A failed first page resets the recycler, while a failed later page shows the error
            // view.
            if (isFirstPage) {
                recyclerView.reset();
            } else {
                showErrorView();
            }
        }
    };

    /**
     * Shows the recycler's error state and, unless a pull is in progress, hides the empty hint.
     */
    private void showErrorView() {
        recyclerView.showError();
        if (scrollOffset == 0) {
            emptyView.setVisibility(GONE);
        }
    }

    /**
     * A guest gets one FOLLOW_GUEST item with the footer, load-more and overlay views turned off.
     * Otherwise the paging state is cleared and loading restarts, and setLoadMoreEnabled(true)
     * undoes the guest settings.
     */
    private void refresh() {
        if (VipUtil.isGuest()) {
            ArrayList<ListItem> items = new ArrayList<>();
            ListItem item = new ListItem();
            item.viewType = ViewTypes.FOLLOW_GUEST;
            items.add(item);
            recyclerView.showItems(items, true);
            recyclerView.getRecyclerView().hideFooter();
            recyclerView.setLoadMoreEnabled(false);
            emptyView.setVisibility(GONE);
            leftCorner.setVisibility(GONE);
            rightCorner.setVisibility(GONE);
        } else {
            if (items != null) {
                items.clear();
            }
            if (headerItems != null) {
                headerItems.clear();
            }
            contentList = null;
            pageIndex = 1;
            recyclerView.showLoading();
            recyclerView.setLoadMoreEnabled(true);
            presenter.loadFollowAuthors(dataListener);
        }
    }

    // 阴影联动上滑
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            if (user != null && user.items != null && user.items.size() > 0 && firstPos == 0) {
                leftCorner.setVisibility(GONE);
                rightCorner.setVisibility(GONE);
            } else {
                leftCorner.setVisibility(VISIBLE);
                rightCorner.setVisibility(VISIBLE);
            }
        }
    };


    /**
     * calculateTimeForScrolling returns the time for a distance, so capping dx at 1000 px makes a
     * 5000 px scroll take only as long as a 1000 px one.
     */
    public LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
        @Override
        public int calculateTimeForScrolling(int dx) {
            if (dx > 1000) {
                dx = 1000;
            }
            return super.calculateTimeForScrolling(dx);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates direction to the grid layout manager so the scroller knows which way
            // position 0 lies.
            return layoutManager.computeScrollVectorForPosition(targetPosition);
        }
    };

    /**
     * Smooth-scrolls to the first item, reusing the single scroller instance.
     */
    public void scrollToTop() {
        smoothScroller.setTargetPosition(0);
        layoutManager.startSmoothScroll(smoothScroller);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The login listener is registered only while the view is attached, and detaching removes
        // it.
        VipUtil.addListener(loginListener);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        VipUtil.removeListener(loginListener);
    }

    /**
     * Returns the recycler's own item list rather than the items field.
     */
    public List<ListItem> getRecyclerItems() {
        return recyclerView.getItems();
    }
}

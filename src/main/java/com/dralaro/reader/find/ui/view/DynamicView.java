/*
 * Builds a full-screen follow feed: a paged single-column list below the status bar and tab strip,
 * with plain views layered under and over it. The list's refresh and load-more hooks call the
 * presenter with loadListener. That listener accepts only the reply for the page pageIndex expects
 * and then increments pageIndex. A page-1 reply replaces the list, with a header item put first,
 * and a later page goes to setItems. Pull-down moves of the list header shift the corners,
 * floating bar and spacer by the same offset, so they track the list. scrollToTop reuses one
 * smooth scroller whose duration is capped for long distances.
 */
package com.dralaro.reader.find.ui.view;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

import player.ui.PlaybackListenerAdapter;

import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.find.holder.RecommendTalkGodViewHolder;
import com.dralaro.reader.ugc.ugcout.holder.AuthorTopicViewHolder;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.view.QuarterBlackRadiusView;
import com.dralaro.reader.world.holder.LongTailBookTopViewHolder;
import com.dralaro.reader.world.holder.LongTailBookViewHolder;
import com.dralaro.reader.world.holder.LongTailBottomViewHolder;
import com.dralaro.reader.world.holder.LongTailPostsTopViewHolder;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.api.AppConstants;
import app.feed.ViewTypes;
import app.feed.HeaderItem;
import app.ui.CardBackgroundHelper;
import app.find.follow.FollowPresenter;
import app.recycler.ListItem;
import ui.codes.IdConstants;

public class DynamicView extends RelativeLayout {
    public final Context context;
    public BasePageRecyclerView pageRecyclerView;
    public GridLayoutManager layoutManager;
    /**
     * Scratch LayoutParams reused while building each child; after a header move it points at
     * spacerView's params, so it holds whichever params were last assigned.
     */
    public RelativeLayout.LayoutParams contentParams;
    public FollowPresenter repository;
    /**
     * Next page to request, starting at 1; reload resets it and each accepted reply moves it one
     * past the page just shown.
     */
    public int pageIndex = 1;
    public View headerShadow;
    public View spacerView;
    public View floatingBar;
    public View bottomBar;
    /**
     * Height of the header area; spacerView is placed so its bottom edge sits this far below the
     * list's top.
     */
    public int headerHeight;
    public QuarterBlackRadiusView leftCorner;
    public QuarterBlackRadiusView rightCorner;
    public HeaderItem dataModel;
    public GradientDrawable gradientDrawable;

    /**
     * The field initializers for loadListener and smoothScroller run after super(context) and
     * before initView, so both exist when initView wires the list.
     */
    public DynamicView(@NonNull Context context, FollowPresenter repository) {
        super(context);
        this.context = context;
        this.repository = repository;
        initView();
    }

    private void initView() {
        headerHeight = ResourceUtil.getDimen(R.dimen.dp_82);
        contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(contentParams);
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));

        contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The top margin leaves room for the status bar and tab strip; bottomBar and the corners
        // are sized and shifted from the same sum.
        contentParams.setMargins(0, AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.world_tablayout_height), 0, 0);

        // A span count of 1 makes the grid a single-column list.
        layoutManager = new GridLayoutManager(context, 1);
        pageRecyclerView = new BasePageRecyclerView(context, true, false, ResourceUtil.getColor(R.color.BranColor_Main_L1));
        pageRecyclerView.setTips("lottie/loading/discover.json");
        pageRecyclerView.setLayoutManager(layoutManager);
        pageRecyclerView.setLayoutParams(contentParams);
        pageRecyclerView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        pageRecyclerView.getRecyclerView().setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        pageRecyclerView.bindPresenter(repository);
        pageRecyclerView.getRecyclerView().setOverScrollMode(OVER_SCROLL_NEVER);
        // Keeps the corners and bars following the pull-down offset of the list
        pageRecyclerView.setPageHandler(new PlaybackListenerAdapter() {
            // Reads leftCorner, rightCorner, floatingBar and spacerView, which are assigned later
            // in initView, so moves must arrive only after initView returns.
            @Override
            public void onHeaderMoving(boolean isDragging, float percent, int offset, int refreshHeaderHeight, int extendHeight) {
                // Same offsets as the initial placement in initView plus the current pull offset.
                // With offset 0 every view lands back where initView put it.
                rightCorner.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.world_tablayout_height) - 1 + offset);
                leftCorner.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.world_tablayout_height) - 1 + offset);
                floatingBar.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.dp_12) + offset);
                // spacerView's own params are edited in place and set again so that the new margin
                // takes effect in the next layout.
                contentParams = (RelativeLayout.LayoutParams) spacerView.getLayoutParams();
                contentParams.topMargin =AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.world_tablayout_height) + headerHeight - ResourceUtil.getDimen(R.dimen.dp_100) + offset;
                spacerView.setLayoutParams(contentParams);
            }
        });
        // Pull-to-refresh restarts from page 1 through reload.
        pageRecyclerView.setRefreshListener(() -> reload());
        pageRecyclerView.setOnScrollListener(new BaseRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests whatever page pageIndex names; if load-more fires twice before a reply,
                // both ask for the same page and the second reply is dropped as stale because
                // pageIndex has already moved on.
                repository.loadFollowFeed(loadListener, pageIndex);
            }
        });

        // Each registration maps a feed view type id to the holder class used to show items of
        // that type.
        pageRecyclerView.registerItemType(ViewTypes.RECOMMEND_TALK_GOD, RecommendTalkGodViewHolder.class);
        pageRecyclerView.registerItemType(IdConstants.AUTHOR_TOPIC, AuthorTopicViewHolder.class);
        pageRecyclerView.registerItemType(ViewTypes.LONG_TAIL_BOOK, LongTailBookViewHolder.class);
        pageRecyclerView.registerItemType(ViewTypes.LONG_TAIL_POSTS_TOP, LongTailPostsTopViewHolder.class);
        pageRecyclerView.registerItemType(ViewTypes.LONG_TAIL_BOOK_TOP, LongTailBookTopViewHolder.class);
        pageRecyclerView.registerItemType(ViewTypes.LONG_TAIL_BOTTOM, LongTailBottomViewHolder.class);

        contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.world_tablayout_height));
        int cornerWidth = ResourceUtil.getDimen(R.dimen.dp_24);
        int cornerHeight = ResourceUtil.getDimen(R.dimen.dp_24);
        // Both corners are 24dp squares, inset 8dp from their side.
        contentParams = new RelativeLayout.LayoutParams(cornerWidth, cornerHeight);
        contentParams.leftMargin = AppConstants.DP_8;
        leftCorner = new QuarterBlackRadiusView(context);
        leftCorner.setCorner(QuarterBlackRadiusView.TYPE_TOP_LEFT);
        leftCorner.setLayoutParams(contentParams);
        // Shifted down so its top edge is one pixel above where the list starts; it stays hidden
        // until shown elsewhere.
        leftCorner.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.world_tablayout_height) - 1);
        leftCorner.setVisibility(View.GONE);

        contentParams = new RelativeLayout.LayoutParams(cornerWidth, cornerHeight);
        contentParams.rightMargin = AppConstants.DP_8;
        // Mirror of the left corner, pinned to the right edge.
        contentParams.addRule(ALIGN_PARENT_RIGHT);
        rightCorner = new QuarterBlackRadiusView(context);
        rightCorner.setCorner(QuarterBlackRadiusView.TYPE_TOP_RIGHT);
        rightCorner.setLayoutParams(contentParams);
        rightCorner.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.world_tablayout_height) - 1);
        rightCorner.setVisibility(View.GONE);

        contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.dp_80));
        headerShadow = new View(context);
        headerShadow.setLayoutParams(contentParams);
        headerShadow.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        headerShadow.setVisibility(View.GONE);

        contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.world_tablayout_height));
        // With no alignment rule this bar sits at the parent's top and covers exactly the status
        // bar and tab strip above the list.
        bottomBar = new View(context);
        bottomBar.setLayoutParams(contentParams);
        bottomBar.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));

        contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                ResourceUtil.getDimen(R.dimen.dp_100));
        // Bottom edge = topMargin + 100dp = status bar + tab strip + headerHeight; with
        // headerHeight 82dp the top starts 18dp above the list's top (82 - 100).
        contentParams.topMargin = AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.world_tablayout_height) + headerHeight - ResourceUtil.getDimen(R.dimen.dp_100);
        spacerView = new View(context);
        spacerView.setLayoutParams(contentParams);
        spacerView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        spacerView.setVisibility(View.GONE);

        contentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                ResourceUtil.getDimen(R.dimen.dp_36));
        floatingBar = new View(context);
        floatingBar.setLayoutParams(contentParams);
        // Placed by translation rather than margin so onHeaderMoving can overwrite it with the
        // pull offset added.
        floatingBar.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + ResourceUtil.getDimen(R.dimen.dp_12));

        gradientDrawable = new GradientDrawable();
        gradientDrawable.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);

        contentParams = new RelativeLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_72), ResourceUtil.getDimen(R.dimen.dp_73));
        contentParams.addRule(ALIGN_PARENT_RIGHT);
        contentParams.addRule(ALIGN_PARENT_BOTTOM);
        contentParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_16);

        // The add order sets the drawing order: the first three views draw behind the list, while
        // the corners and bottomBar draw over it.
        addView(headerShadow);
        addView(spacerView);
        addView(floatingBar);
        addView(pageRecyclerView);
        addView(leftCorner);
        addView(rightCorner);
        addView(bottomBar);

        // The header item put at index 0 of every first page; the same instance is reused across
        // reloads.
        dataModel = new HeaderItem(HeaderItem.TYPE_FIND);
        dataModel.headOrTail = CardBackgroundHelper.TOP;
    }

    /**
     * Receives presenter results for both reloads and load-more; replies are matched against
     * pageIndex.
     */
    public FollowPresenter.FollowFeedCallback loadListener = new FollowPresenter.FollowFeedCallback() {
        @Override
        public void onError(int page) {
            // Decides by pageIndex, not by the failed page: after any page has been accepted, the
            // failure goes to setItems with no data instead of the full error view; with nothing
            // accepted yet, showError is used.
            if (pageIndex > 1) {
                pageRecyclerView.setItems(null, true);
            } else {
                pageRecyclerView.showError();
            }
        }

        @Override
        public void onLoaded(ArrayList<ListItem> data, int page, boolean isLast) {
            // A reply for any page other than the one now expected is stale and is dropped. Only
            // the page argument decides between replacing and appending.
            if (page != pageIndex) {
                return;
            }
            // Incremented before the data is handed on, so accepting page 1 makes the next
            // load-more ask for page 2.
            pageIndex++;
            if (page == 1) {
                // Mutates the caller's list by putting dataModel first; the list's has-more flag
                // is the inverse of isLast.
                data.add(0, dataModel);
                pageRecyclerView.showItems(data, !isLast);
            } else {
                pageRecyclerView.setItems(data, !isLast);
            }
        }
    };

    /**
     * Rewinding to 1 also makes replies for older requests stale, e.g. a page 3 reply arriving
     * after a reload is dropped because 3 != 1.
     */
    private void reload() {
        pageIndex = 1;
        repository.loadFollowFeed(loadListener, pageIndex);
    }

    /**
     * The same request as the list's load-more hook, for callers outside the list.
     */
    public void loadNextPage() {
        repository.loadFollowFeed(loadListener, pageIndex);
    }

    /**
     * One scroller shared by scrollToTop; the direction comes from layoutManager, which is read at
     * scroll time, after initView has set it.
     */
    public LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getContext()) {
        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            return layoutManager.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        public int calculateTimeForScrolling(int dx) {
            // Caps the duration for long scroll distances
            if (dx > 1000) {
                dx = 1000;
            }
            // E.g. a 5000px distance is timed as 1000px, so long jumps take as long as a 1000px
            // scroll.
            return super.calculateTimeForScrolling(dx);
        }
    };

    public void scrollToTop() {
        // The target is set before each start because the same scroller instance is reused.
        smoothScroller.setTargetPosition(0);
        layoutManager.startSmoothScroll(smoothScroller);
    }
}

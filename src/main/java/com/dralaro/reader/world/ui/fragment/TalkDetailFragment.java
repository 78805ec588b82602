/*
 * Shows one talk topic: its detail row, a header row with filter tabs, and a paged list of posts,
 * all built in code with no layout file. onCreateView builds the view tree and asks the presenter
 * for the talk info. onTalkLoaded stores the topic and then asks for the first page of topics.
 * onTopicsLoaded rebuilds or extends the list and records the paging cursor that the next page and
 * the tab switches use. A scroll listener and a pull handler resize a tinted overlay and move a
 * black bar so both follow the header, and the corner and mask views show once the first row
 * scrolls away.
 */
package com.dralaro.reader.world.ui.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.AppConstants;
import app.book.presenter.TalkDetailPresenter;
import app.feed.EmptyStateItem;
import app.feed.HeaderItem;
import app.feed.TalkInfo;
import app.feed.ViewTypes;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.recycler.ListItem;
import app.reward.ReaderRewardHelper;
import app.ui.CardBackgroundHelper;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.ugc.ugcout.holder.PostsViewHolder;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.view.BlackRegularView;
import com.dralaro.reader.widget.view.QuarterBlackRadiusView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.world.holder.LongTailBottomViewHolder;
import com.dralaro.reader.world.holder.LongTailPostsTopViewHolder;
import com.dralaro.reader.world.holder.TopicDetailViewHolder;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import org.json.JSONObject;

import player.ui.PlaybackListenerAdapter;

import ui.codes.IdConstants;

/**
 * 版块话题详情页 - 页面
 */
public class TalkDetailFragment extends BaseFragment<TalkDetailPresenter> {
    /**
     * Argument key read in onCreateView for the talk id. The same id goes to every presenter call
     * and to getPageKeys.
     */
    public static final String TOPIC_ID_KEY = "topic_id";
    public ImageView backButton;
    public BasePageRecyclerView recyclerView;

    /**
     * Single-span grid, so the list is one column. It is kept as a field because the scroll
     * listener and the short-list check read child positions from it.
     */
    public GridLayoutManager layoutManager;
    /**
     * Shared scratch params. onCreateView reassigns it for each view it builds, and the scroll
     * listener and pull handler later point it at the overlay's params before resizing it.
     */
    public RelativeLayout.LayoutParams contentLayoutParams;
    public QuarterBlackRadiusView leftCorner;
    public QuarterBlackRadiusView rightCorner;
    public View overlayView;
    public View maskView;
    public BlackRegularView blackBar;
    /**
     * Pixel sizes from dimens, set in onCreateView. The overlay, the black bar and the corners are
     * placed below status bar height plus tabLayoutHeight.
     */
    public int tabLayoutHeight;
    public int iconSize;
    /**
     * Measured height of row 0. It stays 0 until the first scroll after the topic has loaded, and
     * it is reset to 0 while no topic is set.
     */
    public int headerHeight = 0;
    public String topicId;
    /**
     * Paging cursor handed to loadTalkTopics. A refresh or a tab switch resets it to "0", and each
     * topics result overwrites it.
     */
    public String cursor = "0";
    public TalkInfo topic;          // 话题信息
    public ArrayList<ListItem> displayList;   // 列表当前显示的内容
    public ArrayList<ListItem> headList;   // header的列表
    public ArrayList<ListItem> dataList;   // 话题数据列表
    /**
     * Single header row. It is placed after the topic row, and its filter value follows the
     * selected tab.
     */
    public HeaderItem headerItem;
    public LinearLayout followLayout;
    public TextView followText;
    public ImageView followAddIcon;
    public ImageView addPostButton;
    /**
     * One of "all", "comment" or "discussion", as set by switchTab. It picks the topics request,
     * whether the add-post button shows, and which publisher that button opens.
     */
    public String filterType = "all";

    /**
     * Receives every presenter result for this page. onCreateView and the refresh, load-more and
     * tab-switch paths pass this instance, and onTalkLoaded and onLoadFailed pass it again as
     * this.
     */
    public TalkDetailPresenter.TalkView presenterCallback = new TalkDetailPresenter.TalkView() {
        @Override
        public void onUnfollowed() {
            // Callback for unfollowTalk, which runs only after the unfollow confirmation, so it
            // marks the topic not followed.
            if (topic == null) {
                return;
            }
            topic.followed = false;
            setFollowState(false);
        }

        @Override
        public void onUnfollowFailed(String message) {
            // Only a toast is shown. topic.followed and the button keep their earlier state.
            ToastUtil.showToast(message);
        }

        @Override
        public void onFollowed() {
            // Callback for followTalk, which the follow button calls while the topic is not
            // followed, so it marks the topic followed.
            if (topic == null) {
                return;
            }
            topic.followed = true;
            setFollowState(true);
        }

        @Override
        public void onFollowFailed(String message) {
            ToastUtil.showToast(message);
        }

        @Override
        public void onTopicsLoaded(ArrayList<ListItem> data, boolean isLoadMore, String cursor, boolean isEnd) {
            // The scroll listener is set up once, on the first topics result. The head rows are
            // rebuilt on every fresh load, so they hold the current topic when it has loaded.
            if (headList == null) {
                headList = new ArrayList<>();
                recyclerView.getRecyclerView().addOnScrollListener(scrollListener);
            }
            // A load-more page only adds rows at the end. The topic and header rows stay, and
            // dataList must already exist from an earlier fresh load.
            if (isLoadMore) {
                dataList.addAll(data);
                displayList.addAll(data);
                recyclerView.setItems(data, isEnd);
            } else {
                // Puts the light back arrow back, because the no-cache error path in onLoadFailed
                // darkens it.
                backButton.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_left,
                        ResourceUtil.getColor(R.color.Text_FloatWhite)));
                addPostButton.setVisibility(filterType.equals("comment") ? View.GONE : View.VISIBLE);
                headList.clear();
                if (topic != null) {
                    headList.add(topic);
                }
                headList.add(headerItem);
                // A fresh load replaces dataList, and displayList becomes head rows plus data. For
                // example, with a topic and 5 posts, displayList holds 7 items: topic, header,
                // then the 5 posts.
                dataList = new ArrayList<>();
                dataList.addAll(data);
                displayList.clear();
                displayList.addAll(headList);
                displayList.addAll(dataList);
                recyclerView.showItems(displayList, isEnd);
            }
            // Keeps the presenter's cursor, so the next load-more call continues from this page.
            TalkDetailFragment.this.cursor = cursor;
            if (isEnd) {
                ArrayList<ListItem> list = new ArrayList<>();
                // When paging ends with no data at all, one empty-hint item is appended and the
                // footer is shown. Otherwise the footer is hidden and an empty list is passed,
                // which only marks the end.
                if (dataList.size() == 0) {
                    EmptyStateItem emptyStateItem = new EmptyStateItem();
                    emptyStateItem.showEmptyHint = true;
                    list.add(emptyStateItem);
                    recyclerView.getRecyclerView().setFooterVisible(true);
                } else {
                    recyclerView.getRecyclerView().hideFooter();
                }
                recyclerView.setItems(list, true);

                // 处理不能滚动的情况,如果列表很短不能滚动下拉,无法遮罩
                if (!isLoadMore && scrollOffset == 0) {
                    // Posted so the rows are laid out before they are measured. Heights are summed
                    // over laid-out children until the first one that is missing. For example,
                    // rows of 600, 120 and 300 px make 1020 px, so in a 1500 px list the view is
                    // pinned to position 0 with offset 0.
                    recyclerView.post(() -> {
                        int totalHeight = 0;
                        for (int i = 0; i < recyclerView.getAdapter().getItems().size(); i++) {
                            View view = layoutManager.getChildAt(i);
                            if (view == null) {
                                break;
                            }
                            totalHeight += view.getHeight();
                        }
                        if (totalHeight <= recyclerView.getHeight()) {
                            layoutManager.scrollToPositionWithOffset(0, 0);
                        }
                    });
                }
            }
        }

        @Override
        public void onTalkLoaded(TalkInfo info) {
            // Runs after loadTalkInfo, from onCreateView or a pull-to-refresh. It resets the arrow
            // and the add-post button the same way a fresh topics load does, because an earlier
            // error may have changed them.
            backButton.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_left,
                    ResourceUtil.getColor(R.color.Text_FloatWhite)));
            addPostButton.setVisibility(filterType.equals("comment") ? View.GONE : View.VISIBLE);
            topic = info;
            // The follow button takes its state from the server's followed flag, and its click
            // handler reads topic.followed to choose follow or unfollow.
            setFollowState(topic.followed);
            ReaderRewardHelper.saveBrowseText(info.talkId, info.title, info.content);
            // Chains the first topics page, which is not a load-more, using the current cursor.
            // After a refresh that cursor is "0".
            mPresenter.loadTalkTopics(this, topicId, filterType, false, cursor);
        }

        @Override
        public void onLoadFailed(int code, boolean hasCache) {
            // Code 1 still goes on to load the topics with topic left as it was. After a
            // first-time failure the topic row is then left out and scrolling never measures the
            // header.
            if (code == 1) {
                mPresenter.loadTalkTopics(this, topicId, filterType, false, cursor);
            } else {
                // Without a cache the page shows the error state with a darker arrow and no
                // add-post button. With a cache it only calls reset on the list view.
                if (!hasCache) {
                    backButton.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_left,
                            ResourceUtil.getColor(R.color.Text_80)));

                    recyclerView.showError();
                    addPostButton.setVisibility(View.GONE);
                } else {
                    recyclerView.reset();
                }
            }
        }
    };


    /**
     * offset from the page handler. onTopicsLoaded reads it to decide whether a short list
     * must be pinned to the top.
     */
    public int scrollOffset = 0;
    /**
     * Adapter position of the first visible row, updated on every scroll. Any value other than 0
     * counts as scrolled down.
     */
    public int firstVisiblePosition = 0;
    /**
     * Added once, by the first onTopicsLoaded call. It measures the header once and toggles the
     * corners and the bottom mask as the first row leaves or returns.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // 只有有topic才准许做滑动
            if (topic != null) {
                // 首次滑动时测量头部高度，显示黑色遮罩
                if (headerHeight == 0) {
                    // Row 0 is the topic row after a fresh load with a topic, so its height sizes
                    // the overlay. The measuring happens once, because headerHeight is no longer 0
                    // afterwards.
                    headerHeight = layoutManager.findViewByPosition(0).getHeight();
                    contentLayoutParams = (RelativeLayout.LayoutParams) overlayView.getLayoutParams();
                    contentLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    // The overlay reaches from the top of the screen to the bottom of the topic
                    // row. For example, with a 600 px row, a 60 px status bar and a 120 px tab bar
                    // it is 780 px tall, and with an iconSize of 72 px the black bar is moved to
                    // 708.
                    contentLayoutParams.height = headerHeight + AppConstants.STATUS_BAR_HEIGHT + tabLayoutHeight;
                    overlayView.setLayoutParams(contentLayoutParams);
                    overlayView.setVisibility(View.VISIBLE);
                    blackBar.setTranslationY(headerHeight + AppConstants.STATUS_BAR_HEIGHT
                            + tabLayoutHeight - iconSize);
                    blackBar.setVisibility(View.VISIBLE);
                }
            } else {
                // With no topic the measured height is dropped, so the overlay math in the pull
                // handler uses offset alone.
                headerHeight = 0;
            }

            // 获取RecyclerView的第一个可见子View的位置
            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

            // The corners and the mask show only while row 0 is off its first-visible spot, and
            // they hide again when it returns.
            boolean isScrollDown = firstVisiblePosition != 0;
            if (isScrollDown) {
                leftCorner.setVisibility(View.VISIBLE);
                rightCorner.setVisibility(View.VISIBLE);
                maskView.setVisibility(View.VISIBLE);
            } else {
                leftCorner.setVisibility(View.GONE);
                rightCorner.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
            }
        }
    };


    /**
     * Handles tab indexes 0, 2 and 3. Any other index keeps the current filter but still reloads.
     * Each case also sets the header's filter so the header row shows the matching tab.
     */
    public void switchTab(int tabIndex) {

        switch (tabIndex) {
            case 0:
                filterType = "all";
                addPostButton.setVisibility(View.VISIBLE);
                headerItem.filter = 0;
                break;
            case 2:
                filterType = "comment";
                addPostButton.setVisibility(View.GONE);
                headerItem.filter = 2;
                break;
            case 3:
                filterType = "discussion";
                addPostButton.setVisibility(View.VISIBLE);
                headerItem.filter = 3;
                break;
        }
        // Resets paging, because a new filter starts from the first page. The result is a fresh
        // load, which rebuilds the head rows and the list.
        cursor = "0";
        mPresenter.loadTalkTopics(presenterCallback, topicId, filterType, false, "0");
    }

    /**
     * Switches the follow chip between its followed and not-followed look. Followed uses a
     * different background, a dimmer text color, and no plus icon.
     */
    private void setFollowState(boolean isFollowed) {
        if (isFollowed) {
            followLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatimgcontentl_radius));
            followText.setText(ResourceUtil.getString(R.string.followed));
            followText.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite4th));
            followAddIcon.setVisibility(View.GONE);
        } else {
            followLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatimgcontentb_radius));
            followText.setText(ResourceUtil.getString(R.string.follow));
            followText.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
            followAddIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public JSONObject getPageKeys() {
        // Identifies this page by the talk id. The id is null until onCreateView reads it from the
        // arguments.
        return createPageKeys("talkId", topicId);
    }

    @Override
    public String getPageName() {
        return "话题页";
    }

    @Override
    public String getPageId() {
        return "show-page-talk";
    }

    @Override
    public String getSubtitle() {
        return "forum_talkShow";
    }

    @Override
    public boolean shouldSkipStatusBarMode() {
        return false;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold TOPIC_ID_KEY. getArguments() is used without a null check.
        topicId = getArguments().getString(TOPIC_ID_KEY);
        int iconDimen = ResourceUtil.getDimen(R.dimen.dp_12);
        int margin = ResourceUtil.getDimen(R.dimen.dp_14);
        int followVerticalPadding = ResourceUtil.getDimen(R.dimen.dp_5);
        int height = ResourceUtil.getDimen(R.dimen.dp_200);
        iconSize = ResourceUtil.getDimen(R.dimen.dp_24);

        tabLayoutHeight = ResourceUtil.getDimen(R.dimen.world_tablayout_height);

        // The same field is reassigned below, so each view gets its own new params object. The
        // root gets match-parent in both directions.
        contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout root = new RelativeLayout(getContext());
        root.setLayoutParams(contentLayoutParams);
        root.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));

        // The overlay starts wrap-content, gone and 80% opaque in the primary color. The scroll
        // listener and the pull handler set its real height later.
        contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        overlayView = new View(getContext());
        overlayView.setLayoutParams(contentLayoutParams);
        overlayView.setAlpha(0.8f);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(AppConstants.COLOR_PRIMARY);
        overlayView.setBackground(gradientDrawable);
        overlayView.setVisibility(View.GONE);

        // 当imgHeader收起的时候，底部阴影的占位
        maskView = new View(getContext());
        maskView.setVisibility(View.GONE);
        maskView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        // The mask is a bottom-aligned block of dp_200 height in the card background color. It
        // shows only while the list is scrolled down.
        contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        maskView.setLayoutParams(contentLayoutParams);
        contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The list starts below the status bar and the tab bar, where the back and follow controls
        // sit.
        contentLayoutParams.topMargin = AppConstants.STATUS_BAR_HEIGHT + tabLayoutHeight;

        layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView = new BasePageRecyclerView(getContext(), true, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLayoutParams(contentLayoutParams);
        recyclerView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        recyclerView.getRecyclerView().setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        // The list view is given the presenter. The page handler, refresh and load-more callbacks
        // are wired just below.
        recyclerView.bindPresenter(mPresenter);
        recyclerView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Maps view types to holders: topic detail, bottom, posts top, and post rows.
        recyclerView.registerItemType(ViewTypes.viewType28, TopicDetailViewHolder.class);
        recyclerView.registerItemType(ViewTypes.viewType17, LongTailBottomViewHolder.class);
        recyclerView.registerItemType(ViewTypes.viewType15, LongTailPostsTopViewHolder.class);
        recyclerView.registerItemType(IdConstants.CODE_98, PostsViewHolder.class);
        // Pull movement feeds the overlay size and the black bar position, and it stores
        // scrollOffset for the short-list check in onTopicsLoaded.
        recyclerView.setPageHandler(new PlaybackListenerAdapter() {
            @Override
            public void onHeaderMoving(boolean isDragging, float percent,
                                                int offset, int refreshHeaderHeight, int extendHeight) {
                // offset stretches the overlay and moves the black bar with it. Until the
                // first scroll measures the header, headerHeight is 0 and only offset adds to
                // the size.
                scrollOffset = offset;
                contentLayoutParams = (RelativeLayout.LayoutParams) overlayView.getLayoutParams();
                contentLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                contentLayoutParams.height = headerHeight + AppConstants.STATUS_BAR_HEIGHT + tabLayoutHeight + offset;
                overlayView.setLayoutParams(contentLayoutParams);
                blackBar.setTranslationY(offset + headerHeight + AppConstants.STATUS_BAR_HEIGHT + tabLayoutHeight - iconSize);
            }

        });
        // Pull-to-refresh starts from the first page and reloads the talk info first, and
        // onTalkLoaded then chains the topics load.
        recyclerView.setRefreshListener(() -> {
            cursor = "0";
            mPresenter.loadTalkInfo(presenterCallback, topicId);
        });

        // Load-more passes true and the last saved cursor, so onTopicsLoaded appends instead of
        // rebuilding.
        recyclerView.setOnScrollListener(() -> mPresenter.loadTalkTopics(presenterCallback, topicId, filterType, true, cursor));


        // Each corner is iconSize square and sits at the top of the list area, one at each side.
        // They are hidden until the list is scrolled past row 0.
        contentLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        leftCorner = new QuarterBlackRadiusView(getContext());
        leftCorner.setCorner(QuarterBlackRadiusView.TYPE_TOP_LEFT);
        leftCorner.setLayoutParams(contentLayoutParams);
        leftCorner.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + tabLayoutHeight);
        leftCorner.setColor(AppConstants.COLOR_SECONDARY);
        leftCorner.setVisibility(View.GONE);


        contentLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightCorner = new QuarterBlackRadiusView(getContext());
        rightCorner.setCorner(QuarterBlackRadiusView.TYPE_TOP_RIGHT);
        rightCorner.setLayoutParams(contentLayoutParams);
        rightCorner.setTranslationY(AppConstants.STATUS_BAR_HEIGHT + tabLayoutHeight);
        rightCorner.setColor(AppConstants.COLOR_SECONDARY);
        rightCorner.setVisibility(View.GONE);

        // dp_50 tall and hidden until the first measured scroll. Its Y position is set from the
        // header height minus iconSize.
        contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_50));
        blackBar = new BlackRegularView(getContext());
        blackBar.setLayoutParams(contentLayoutParams);
        blackBar.setVisibility(View.GONE);

        backButton = new BKNImageView(getContext());
        // A square as tall as the tab bar, placed below the status bar. The padding shrinks the
        // arrow inside it.
        contentLayoutParams = new RelativeLayout.LayoutParams(tabLayoutHeight, tabLayoutHeight);
        contentLayoutParams.topMargin = AppConstants.STATUS_BAR_HEIGHT;
        backButton.setLayoutParams(contentLayoutParams);
        backButton.setPadding(margin, margin, margin, margin);
        backButton.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_left,
                ResourceUtil.getColor(R.color.Text_FloatWhite)));
        backButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });

        final FrameLayout follow = new FrameLayout(getContext());
        contentLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tabLayoutHeight);
        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentLayoutParams.topMargin = AppConstants.STATUS_BAR_HEIGHT;
        follow.setLayoutParams(contentLayoutParams);
        // Clicks do nothing before the topic loads. Follow is called directly, while unfollow
        // first asks for confirmation, and the results come back through presenterCallback.
        follow.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (topic == null) {
                    return;
                }

                if (topic.followed) {
                    // 当前已关注调用取关
                    String tips = ResourceUtil.getString(R.string.confirm_cancel_follow);
                    // The unfollow request is sent only when the dialog listener gets the value
                    // 11.
                    ToastUtil.showConfirmDialog(tips, (which, dialog) -> {
                        if (which == 11) {
                            mPresenter.unfollowTalk(presenterCallback, topic.talkId);
                        }
                    }, null);
                } else {
                    //当前未关注调用关注
                    mPresenter.followTalk(presenterCallback, topic.talkId);
                }
            }
        });

        // The chip sits inside the follow frame, centered vertically, and holds the plus icon and
        // then the label. setFollowState restyles it later.
        followLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams followLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        followLayoutParams.rightMargin = ResourceUtil.getDimen(R.dimen.common_page_margin_hor);
        followLayoutParams.gravity = Gravity.CENTER_VERTICAL;
        followLayout.setGravity(Gravity.CENTER_VERTICAL);
        followLayout.setLayoutParams(followLayoutParams);
        followLayout.setPadding(iconDimen, followVerticalPadding, iconDimen, followVerticalPadding);
        followLayout.setOrientation(LinearLayout.HORIZONTAL);
        follow.addView(followLayout);

        LinearLayout.LayoutParams addIconLp = new LinearLayout.LayoutParams(iconDimen, iconDimen);
        addIconLp.rightMargin = ResourceUtil.getDimen(R.dimen.dp_3);

        followAddIcon = new BKNImageView(getContext());
        followAddIcon.setLayoutParams(addIconLp);
        followAddIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_follow_add));
        followLayout.addView(followAddIcon);

        LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        followText = new TextView(getContext());
        followText.setLayoutParams(tvLayoutParams);
        followText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        followText.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        followText.setText(ResourceUtil.getString(R.string.follow));
        followLayout.addView(followText);

        // A 72 by 73 dp button at the bottom right. Its visibility follows the filter, so it is
        // hidden for "comment".
        addPostButton = new BKNImageView(getContext());

        contentLayoutParams = new RelativeLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_72), ResourceUtil.getDimen(R.dimen.dp_73));
        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayoutParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_16);
        addPostButton.setLayoutParams(contentLayoutParams);
        addPostButton.setImageBitmap(ImageUtil.drawableToBitmap(ResourceUtil.getDrawable(R.drawable.ic_add_post)));
        addPostButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (topic == null) {
                    return;
                }
                switch (filterType) {
                    case "all":
                    // Both "all" and "discussion" open the discussion publisher with this talk's id
                    // and title.
                    case "discussion":
                        AppRouter.publishPost("discussion", topic.talkId, topic.title);
                        break;
                    case "comment":
                        AppRouter.publishPost("comment");
                        break;
                    default:
                        break;
                }
            }
        });

        // Order sets the stacking: the overlay, mask and black bar are drawn under the list, and
        // the controls and corners above it.
        root.addView(overlayView);
        root.addView(maskView);
        root.addView(blackBar);
        root.addView(recyclerView);
        root.addView(backButton);
        root.addView(follow);
        root.addView(leftCorner);
        root.addView(rightCorner);
        root.addView(addPostButton);

        // displayList is created here, while headList and dataList wait for the first
        // onTopicsLoaded call.
        displayList = new ArrayList<>();
        headerItem = new HeaderItem(HeaderItem.TYPE_TALK_DETAIL);
        headerItem.filter = 0;

        // Marks the header as the top card, so it gets a top-card background.
        headerItem.headOrTail = CardBackgroundHelper.TOP;

        // Starts the talk info, then topics chain. Nothing fills the list until these callbacks
        // arrive.
        mPresenter.loadTalkInfo(presenterCallback, topicId);
        return root;

    }
}

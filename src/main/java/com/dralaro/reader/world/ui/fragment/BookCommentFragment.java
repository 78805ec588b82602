/*
 * Builds a book discussion page entirely in code: a FrameLayout root holding a tabbed paging list,
 * a title bar above it and a floating publish button at the bottom. The presenter supplies the tab
 * names, the starting tab, the sort type and publishBean. The fragment asks the presenter to load
 * world info as soon as the views exist. The presenter then calls back into the public methods
 * near the end, which mostly forward to the tab paging layout by tab index. The header text and
 * the scrolling title stay blank or inactive until setCommentCount runs with a non-null
 * publishBean.
 */
package com.dralaro.reader.world.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.AppConstants;
import app.book.presenter.BookCommentPresenter;
import app.feed.ViewTypes;
import app.net.SignedNetHelper;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.recycler.ListItem;
import app.ui.StatusBarHelper;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.widget.scrollpaging.TabPagingFrameLayout;
import com.dralaro.reader.widget.titlebar.TitleBar;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.world.holder.BookDetailTalkViewHolder;
import com.dralaro.reader.world.holder.BookTopicViewHolder;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import listener.ItemClickListener;
import listener.OffsetListener;

import java.util.List;

import org.json.JSONObject;

public class BookCommentFragment extends BaseFragment<BookCommentPresenter> {
    public static final String KEY_WORLD_ID = "BUNDLE_WORLD_ID";
    public static final String KEY_TAB_DEFAULT_INDEX = "BUNDLE_TAB_DEFAULT_INDEX";
    public TabPagingFrameLayout tabPagingLayout;
    public FrameLayout rootLayout;
    public TitleBar commentTitleBar;
    public BKNTextView publishButton;
    /**
     * Stays null until setCommentCount assigns the title bar's title view, so the offset listener
     * checks for null and does nothing before then.
     */
    public TextView titleTextView;
    public BKNTextView bookNameView;
    public BKNTextView totalCommentView;

    @Override
    public String getPageName() {
        return "书圈页";
    }

    @Override
    public String getSubtitle() {
        return "bookstore_bookcontentShow";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The root must exist before the init calls, because each one adds to it. Their order sets
        // drawing order: the list at the bottom, then the title bar, then the publish button on
        // top.
        rootLayout = new FrameLayout(getContext());
        initTabPaging();
        initTitleBar();
        initPublishButton();
        // Loading starts only after every view exists, because the presenter's results are pushed
        // straight into these fields.
        mPresenter.loadWorldInfo();
        return rootLayout;
    }

    @Override
    public boolean enableGesture() {
        return false;
    }

    /**
     * Builds the vertical header shown above the list. bookNameView and totalCommentView are
     * created here with no text and are filled in later by setCommentCount.
     */
    private View createHeaderView() {
        LinearLayout headView = new LinearLayout(getContext());
        headView.setPadding(AppConstants.DP_16, AppConstants.DP_4, AppConstants.DP_16, AppConstants.DP_8);
        headView.setOrientation(LinearLayout.VERTICAL);
        headView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        {
            //标题
            bookNameView = new BKNTextView(getContext());
            bookNameView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
            bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);
            bookNameView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Header3), 1);
            bookNameView.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            headView.addView(bookNameView, params);
        }
        {
            //总共多少讨论
            totalCommentView = new BKNTextView(getContext());
            totalCommentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
            totalCommentView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = AppConstants.DP_6;
            headView.addView(totalCommentView, params);
        }
        return headView;
    }

    /**
     * Builds a pill-shaped two-option sort toggle, placed at the end and vertically centred inside
     * the tab paging container. The selected option is drawn in Text_80 and the other in Text_40.
     * The starting colours mark the last-reply option as selected.
     */
    private View createSortBar() {
        int padding = AppConstants.DP_8;
        LinearLayout container = new LinearLayout(getContext());
        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtil.getDimen(R.dimen.dp_22));
        containerParams.setMarginEnd(ResourceUtil.getDimen(R.dimen.dp_16));
        containerParams.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        container.setLayoutParams(containerParams);
        container.setBackground(ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_400), ResourceUtil.getColor(R.color.Bg_FloatContentCardLight)));
        container.setOrientation(LinearLayout.HORIZONTAL);

        BKNTextView lastReplyOption = new BKNTextView(getContext());
        lastReplyOption.setGravity(Gravity.CENTER_VERTICAL);
        lastReplyOption.setPadding(padding, 0, padding, 0);
        lastReplyOption.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        lastReplyOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        lastReplyOption.setText(ResourceUtil.getString(R.string.comment_last_reply));
        container.addView(lastReplyOption, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //分割线
        View view = new View(getContext());
        view.setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine));
        // The divider is divider_line wide and 14dp tall, centred between the two options.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.divider_line), AppConstants.DP_14);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        container.addView(view, layoutParams);

        BKNTextView lastTopicOption = new BKNTextView(getContext());
        lastTopicOption.setGravity(Gravity.CENTER_VERTICAL);
        lastTopicOption.setText(ResourceUtil.getString(R.string.comment_last_topic));
        lastTopicOption.setPadding(padding, 0, padding, 0);
        lastTopicOption.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        lastTopicOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        LinearLayout.LayoutParams lastTopicParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.addView(lastTopicOption, lastTopicParams);
        lastReplyOption.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Tapping the option that is already active does nothing, so it never triggers a
                // reload.
                if (mPresenter.sortType.equals("last_reply_time")) return;
                // When offline, only a toast is shown, and the sort type and colours stay as they
                // were.
                if (NetUtil.isInvalid()) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                    return;
                }
                // The progress indicator is shown first. sortType is then set before reloadAll so
                // the reload uses the new order, and the colours swap only after the reload has
                // started.
                SignedNetHelper.getInstance().setProgress(true, "");
                mPresenter.sortType = "last_reply_time";
                mPresenter.reloadAll();
                lastReplyOption.setTextColor(ResourceUtil.getColor(R.color.Text_80));
                lastTopicOption.setTextColor(ResourceUtil.getColor(R.color.Text_40));

            }
        });

        lastTopicOption.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // This mirrors the last-reply handler, using "create_time" and the opposite colour
                // swap.
                if (mPresenter.sortType.equals("create_time")) return;
                if (NetUtil.isInvalid()) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                    return;
                }
                SignedNetHelper.getInstance().setProgress(true, "");
                mPresenter.sortType = "create_time";
                mPresenter.reloadAll();
                lastTopicOption.setTextColor(ResourceUtil.getColor(R.color.Text_80));
                lastReplyOption.setTextColor(ResourceUtil.getColor(R.color.Text_40));
            }
        });

        return container;
    }

    /**
     * Configures the paging layout. Its tabs come from the presenter's channel names, and the
     * presenter is attached to it. The sort bar and header are added, and two view types are
     * registered with their holders. The list is then opened on the presenter's tabIndex.
     */
    private void initTabPaging() {
        tabPagingLayout = new TabPagingFrameLayout(getContext());
        tabPagingLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        tabPagingLayout.setTabContainerStyle(ResourceUtil.getColor(R.color.Bg_ContentCard), ResourceUtil.getDimen(R.dimen.dp_60), AppConstants.DP_8);
        tabPagingLayout.setViewPagerStyle(ResourceUtil.getColor(R.color.Bg_ContentCard), AppConstants.DP_8);
        tabPagingLayout.setupTabs(mPresenter.getChannelNames(), null);
        tabPagingLayout.setPresenter(mPresenter);
        tabPagingLayout.addContainerView(createSortBar());
        tabPagingLayout.addHeadView(createHeaderView());
        tabPagingLayout.registerViewHolder(ViewTypes.viewType55, BookTopicViewHolder.class).
                registerViewHolder(ViewTypes.viewType5, BookDetailTalkViewHolder.class);
        // This comes after setupTabs because it selects one of the tabs created there.
        tabPagingLayout.setCurrentPage(mPresenter.tabIndex);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The top margin equals the title bar height, so the list starts below the title bar that
        // is added over it next.
        layoutParams.topMargin = StatusBarHelper.getTitleBarHeight();
        rootLayout.addView(tabPagingLayout, layoutParams);
        tabPagingLayout.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Clicking a tab asks the presenter to load that tab's list.
                mPresenter.loadTab(position);

            }
        });
        tabPagingLayout.setRefreshListener(new TabPagingFrameLayout.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the whole world info, not only the current tab.
                mPresenter.loadWorldInfo();
            }
        });
        tabPagingLayout.setOffsetListener(new OffsetListener() {
            @Override
            public void onOffsetChanged(int i, int cur, float v) {
                if (titleTextView != null) {
                    // The title is hidden while cur is below i and shown once it reaches i. For
                    // example, with i = 200, a cur of 150 hides the title and a cur of 250 shows
                    // it.
                    if (cur < i) {
                        titleTextView.setVisibility(View.GONE);
                    } else {
                        titleTextView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * The title bar is added after the list, so it is drawn over the strip left by the list's top
     * margin. Its fixed id lets other code find it as the common title bar.
     */
    private void initTitleBar() {
        commentTitleBar = new TitleBar(getContext());
        commentTitleBar.setId(R.id.id_common_titlebar);
        commentTitleBar.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rootLayout.addView(commentTitleBar, params);
    }


    /**
     * Creates a 106×36 pill button centred at the bottom, 10dp above the edge. It is added last,
     * so it floats over the list.
     */
    private void initPublishButton() {
        publishButton = new BKNTextView(getContext());
        publishButton.setBackground(ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_400), ResourceUtil.getColor(R.color.BranColor_Main_Main)));
        publishButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        publishButton.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        publishButton.setGravity(Gravity.CENTER);
        publishButton.setText(ResourceUtil.getString(R.string.publisher_title));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ResourceUtil.getDimen(R.dimen.dp_106), ResourceUtil.getDimen(R.dimen.dp_36));
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        params.bottomMargin = AppConstants.DP_10;
        rootLayout.addView(publishButton, params);
        publishButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // On tabs 0 and 2, a "discussion" post is opened. It is preset to publishBean's
                // talk only when both talkId and talkName are non-empty; otherwise a plain
                // discussion post is opened. Every other tab hands publishBean to publishBookTalk.
                if (tabPagingLayout.getCurrentPosition() == 0 || tabPagingLayout.getCurrentPosition() == 2) {
                    if (mPresenter.publishBean != null) {
                        String publishId = mPresenter.publishBean.talkId;
                        String talkName = mPresenter.publishBean.talkName;
                        if (TextUtils.isEmpty(publishId) || TextUtils.isEmpty(talkName)) {
                            AppRouter.publishPost("discussion");
                        } else {

                            AppRouter.publishPost("discussion", publishId, talkName);

                        }
                    } else {
                        AppRouter.publishPost("discussion");
                    }
                } else {
                    AppRouter.publishBookTalk(mPresenter.publishBean);
                }

            }
        });
    }

    /**
     * Page counters are kept per tab inside the paging layout. This method and getTabPage only
     * forward the tab index to it.
     */
    public void incrementTabPage(int currentTab) {
        tabPagingLayout.incrementPageCount(currentTab);
    }

    public int getTabPage(int currentTab) {
        return tabPagingLayout.getPageCount(currentTab);
    }

    /**
     * Both list setters reorder their arguments to (data, tab, hasNext) for the layout. This one
     * calls updatePageData, while addTopicList calls setPageItems.
     */
    public void setTopicList(List<ListItem> data, boolean hasNext, int tab) {
        tabPagingLayout.updatePageData(data, tab, hasNext);
    }

    public void setTopicState(int tab) {
        tabPagingLayout.resetPage(tab);
    }


    public void addTopicList(List<ListItem> data, boolean hasNext, int tab) {
        tabPagingLayout.setPageItems(data, tab, hasNext);
    }

    public void addTopicState(int tab) {
        tabPagingLayout.refreshPage(tab);
    }

    /**
     * The publish button is hidden while the empty state is shown, and shown again when the empty
     * state is not.
     */
    public void showEmptyOrError(boolean showEmptyTag, String emptyDesc) {
        if (showEmptyTag) {
            publishButton.setVisibility(View.GONE);
        } else {
            publishButton.setVisibility(View.VISIBLE);
        }
        tabPagingLayout.setEmptyState(showEmptyTag, emptyDesc);
    }

    @Override
    public JSONObject getPageKeys() {
        // The page is keyed by the presenter's bookId, converted to a string.
        return createPageKeys("bookId", String.valueOf(mPresenter.bookId));
    }

    public void setCommentCount(int commentCount) {
        // Without publishBean, nothing is updated: the header stays blank and titleTextView stays
        // null, so the title never toggles on scroll.
        if(mPresenter.publishBean!=null){
            totalCommentView.setText(ResourceUtil.getString(R.string.total_comment, commentCount));
            bookNameView.setText(mPresenter.publishBean.name);
            commentTitleBar.setTitleInLayout(mPresenter.publishBean.name);
            // The title starts hidden. Storing it in titleTextView lets the offset listener show
            // it once the list is scrolled far enough.
            commentTitleBar.getTitleView().setVisibility(View.GONE);
            titleTextView = commentTitleBar.getTitleView();
        }

    }

    /**
     * After a refresh, the layout's page counters are reset so paging starts again from the
     * beginning.
     */
    public void finishRefresh() {
        tabPagingLayout.resetPageCounts();
    }
}

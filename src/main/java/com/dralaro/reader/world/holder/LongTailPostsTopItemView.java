/*
 * Inflates a three-tab filter bar for all, comment and discussion, using filter values 0, 2 and 3,
 * and routes tab taps to the screen that owns the list. bindData first styles the tabs from the
 * item's current filter and applies the card background. It then either hides every tab for the
 * no-filter types or installs one click listener per tab. A tap checks the network, casts the
 * presenter according to HeaderItem.type, and asks that screen's current channel or tab to switch
 * filter. Only then does it restyle the tabs locally, so the highlight follows the tap.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;
import com.dralaro.reader.world.ui.view.ChannelView;

import app.api.AppConstants;

import app.book.presenter.SingleFragmentPresenter;
import app.book.presenter.TalkDetailPresenter;
import app.book.presenter.WorldPresenter;

import app.feed.HeaderItem;

import app.find.follow.FollowPresenter;

import app.permission.ToastUtil;

import app.ui.CardBackgroundHelper;

/**
 * 长尾页面 上半部分 三个子分类标签的itemView
 */
public class LongTailPostsTopItemView extends FrameLayout {

    /**
     * Each tab has a text, an indicator and a clickable container, bound in initViews. tv_0/view_0
     * belong to "all", tv_2/view_2 to comment and tv_3/view_3 to discussion, matching the filter
     * values.
     */
    public TextView commentText;
    public TextView discussionText;
    public TextView allText;

    public View commentIndicator;
    public View discussionIndicator;
    public View allIndicator;

    public LinearLayout commentTab;
    public LinearLayout discussionTab;
    public LinearLayout allTab;

    public FrameLayout rootFrame;

    public LinearLayout rootLayout;

    public Context context;

    public LongTailPostsTopItemView(@NonNull Context context) {
        super(context);
        this.context = context;

        initViews();
    }

    /**
     * type is the filter value of the tapped tab. weakPresenter must be the presenter subclass
     * that matches item.type, or the cast throws ClassCastException. An item type that matches no
     * branch dispatches nothing, but the tabs are still restyled.
     */
    private void handleClick(int type, HeaderItem item, FragmentPresenter<?> weakPresenter) {

        // When offline, the method shows a toast and returns before restyling, so the highlight
        // stays on the old filter.
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        } else {
            if (item.type == HeaderItem.TYPE_WORLD) {
                WorldPresenter presenter = (WorldPresenter) weakPresenter;
                // The channel view is picked from the pager adapter's list by currentPosition. An
                // out-of-range position throws here, before updateTabStyle runs.
                presenter.getView().pagerAdapter.getChannelViews().get(presenter.getView().currentPosition).onFilterChanged(type);
            } else if (item.type == HeaderItem.TYPE_TALK_DETAIL) {
                TalkDetailPresenter presenter = (TalkDetailPresenter) weakPresenter;
                presenter.getView().switchTab(type);
            } else if (item.type == HeaderItem.TYPE_SINGLE) {
                SingleFragmentPresenter presenter = (SingleFragmentPresenter) weakPresenter;
                presenter.getView().channelView.onFilterChanged(type);
            } else if (item.type == HeaderItem.TYPE_FIND) {
                // The follow screen's adapter returns plain views, so the one at currentPage is
                // cast to ChannelView.
                FollowPresenter presenter = (FollowPresenter) weakPresenter;
                ((ChannelView) presenter.getView().pagerAdapter.getViews().get(presenter.getView().currentPage)).onFilterChanged(type);
            }

            // This runs only after a dispatch completes without throwing, so a failed cast or
            // lookup leaves the old tab styling.
            updateTabStyle(type);
        }
    }

    private void initViews() {
        // With a null parent, the XML root's layout attributes are not applied, and addView gives
        // it FrameLayout's default params instead.
        View itemView = LayoutInflater.from(context).inflate(R.layout.view_long_tail_top_item, null);
        allTab = itemView.findViewById(R.id.ll_all);
        commentTab = itemView.findViewById(R.id.ll_comment);
        discussionTab = itemView.findViewById(R.id.ll_discussion);

        rootFrame = itemView.findViewById(R.id.fl_root);
        rootLayout = itemView.findViewById(R.id.ll_root);

        commentText = itemView.findViewById(R.id.tv_2);
        discussionText = itemView.findViewById(R.id.tv_3);
        allText = itemView.findViewById(R.id.tv_0);

        allIndicator = itemView.findViewById(R.id.view_0);
        commentIndicator = itemView.findViewById(R.id.view_2);
        discussionIndicator = itemView.findViewById(R.id.view_3);

        addView(itemView);
    }

    /**
     * Any value other than 0, 2 or 3 matches no case and leaves the previous styling untouched. In
     * each case, the text appearance is applied first and the typeface and colour afterwards,
     * because setTextAppearance resets those attributes from the style.
     */
    private void updateTabStyle(int type) {

        // 0：全部，2：评论，3：讨论；选中的标签加粗并显示指示条
        switch (type) {
            case 2:
                allText.setTextAppearance(context, R.style.Text_Normal1);
                commentText.setTextAppearance(context, R.style.Text_Header3);
                discussionText.setTextAppearance(context, R.style.Text_Normal1);

                // Only the unselected tabs get an explicit NORMAL typeface. The selected tab keeps
                // whatever typeface Text_Header3 supplies.
                allText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                discussionText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                allText.setTextColor(ResourceUtil.getColor(R.color.Text_40));
                commentText.setTextColor(ResourceUtil.getColor(R.color.Text_80));
                discussionText.setTextColor(ResourceUtil.getColor(R.color.Text_40));

                allIndicator.setVisibility(View.INVISIBLE);
                commentIndicator.setVisibility(View.VISIBLE);
                discussionIndicator.setVisibility(View.INVISIBLE);
                break;
            case 3:
                allText.setTextAppearance(context, R.style.Text_Normal1);
                commentText.setTextAppearance(context, R.style.Text_Normal1);
                discussionText.setTextAppearance(context, R.style.Text_Header3);

                allText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                commentText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                allText.setTextColor(ResourceUtil.getColor(R.color.Text_40));
                commentText.setTextColor(ResourceUtil.getColor(R.color.Text_40));
                discussionText.setTextColor(ResourceUtil.getColor(R.color.Text_80));

                allIndicator.setVisibility(View.INVISIBLE);
                commentIndicator.setVisibility(View.INVISIBLE);
                discussionIndicator.setVisibility(View.VISIBLE);
                break;
            case 0:
                allText.setTextAppearance(context, R.style.Text_Header3);
                commentText.setTextAppearance(context, R.style.Text_Normal1);
                discussionText.setTextAppearance(context, R.style.Text_Normal1);

                discussionText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                commentText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                allText.setTextColor(ResourceUtil.getColor(R.color.Text_80));
                commentText.setTextColor(ResourceUtil.getColor(R.color.Text_40));
                discussionText.setTextColor(ResourceUtil.getColor(R.color.Text_40));

                allIndicator.setVisibility(View.VISIBLE);
                commentIndicator.setVisibility(View.INVISIBLE);
                discussionIndicator.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Called on every bind. The listeners capture this item and presenter, so re-registering them
     * here keeps a recycled view pointing at the current data.
     */
    public void bindData(HeaderItem item, FragmentPresenter<?> presenter) {

        // 先刷新标签状态
        updateTabStyle(item.filter);

        // 处理卡片背景
        CardBackgroundHelper.applyCardStyle(item, rootFrame);

        // 根据类型判断是否显示全部、评论、讨论标签
        final int type = item.type;
        // For the no-filter types, all tabs are removed and rootLayout's existing params object is
        // mutated to a fixed DP_18 pixel height.
        if (type == HeaderItem.TYPE_NO_FILTER || type == HeaderItem.TYPE_NO_FILTER_OTHER) {

            allTab.setVisibility(GONE);
            commentTab.setVisibility(GONE);
            discussionTab.setVisibility(GONE);
            rootLayout.getLayoutParams().height = AppConstants.DP_18;

        } else {

            // Each tab passes its own filter value, 0, 2 or 3, to handleClick.
            allTab.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    handleClick(0, item, presenter);
                }
            });

            commentTab.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    handleClick(2, item, presenter);
                }
            });

            discussionTab.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    handleClick(3, item, presenter);
                }
            });
        }
    }
}

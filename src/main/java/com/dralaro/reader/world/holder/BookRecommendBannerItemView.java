/*
 * Builds a rounded card with an optional title row, a page indicator and an auto-scrolling strip
 * of book entries, and keeps that strip in step with a section's card list. bindData reuses the
 * item views the AutoScrollLayout already holds, creates only the missing ones, hides any surplus
 * and then restarts auto scroll. The indicator follows the strip through onItemChanged, and a
 * click on the strip opens either the book detail page or the reader. Pausing and resuming the
 * scroll only happens once bindPresenter has registered the view as the presenter's lifecycle
 * listener.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.world.ui.view.AutoScrollIndicator;
import com.dralaro.reader.world.ui.view.AutoScrollLayout;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.ui.card.ContentCardUtil;
import app.api.AppConstants;
import app.permission.AppRouter;
import app.bookstore.util.BookstoreTracker;
import app.ui.CardBackgroundHelper;
import app.feed.BookEntryItem;
import app.feed.SectionItem;
import app.book.presenter.SingleFragmentPresenter;
import app.book.presenter.WorldPresenter;

import java.util.List;

public class BookRecommendBannerItemView extends LinearLayout implements WorldPresenter.LifecycleListener {

    /**
     * Holds the reusable item views across binds; bindData reads getItemCount and getItem to
     * decide which views to reuse, create or hide.
     */
    public AutoScrollLayout<BookRecommendContentItemView> autoScrollLayout;
    public Context context;
    public LinearLayout titleRow;
    public TextView titleView;
    public AutoScrollIndicator indicator;
    /**
     * Cards of the last bound section. onItemClicked indexes into this list by strip position, so
     * it is null and clicks do nothing until bindData has run.
     */
    public List<BookEntryItem> items;
    public int cardWidth;
    /**
     * Doubles as the indicator's height, both in init and in updateIndicatorWidth.
     */
    public int itemHeight;

    public BookRecommendBannerItemView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        int rightIndicatorMargin = ResourceUtil.getDimen(R.dimen.dp_48);
        itemHeight = ResourceUtil.getDimen(R.dimen.dp_60);
        // Screen width minus a 48dp margin on each side; for example, a 1080px screen with dp_48
        // at 144px gives 1080 - 144 - 144 = 792px.
        cardWidth = ScreenUtil.getScreenWidth() - rightIndicatorMargin - rightIndicatorMargin;

        int cardPadding = AppConstants.CARD_PADDING_HORIZONTAL;

        int ver = ResourceUtil.getDimen(R.dimen.channel_list_padding_ver);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(VERTICAL);
        container.setPadding(0, ver, 0, ver);
        container.setLayoutParams(lp);
        container.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));

        this.titleRow = new LinearLayout(context);
        titleRow.setPadding(cardPadding, 0, cardPadding, 0);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(titleRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Weight 1 lets the title take all the space the indicator leaves, which pushes the
        // indicator to the row's end.
        LinearLayout.LayoutParams lpTitle = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        lpTitle.topMargin = AppConstants.SECTION_TITLE_MARGIN;
        lpTitle.bottomMargin = AppConstants.SECTION_TITLE_MARGIN;
        lpTitle.rightMargin = AppConstants.SECTION_TITLE_MARGIN * 2;
        this.titleView = ContentCardUtil.createTextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.SECTION_TITLE_TEXT_SIZE);
        titleView.setTextColor(AppConstants.SECTION_TITLE_TEXT_COLOR);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setLayoutParams(lpTitle);
        titleRow.addView(titleView);

        this.indicator = new AutoScrollIndicator(context);
        // -2 is WRAP_CONTENT; updateIndicatorWidth replaces this width with one sized to the dot
        // count on each bind.
        LinearLayout.LayoutParams indicatorLP = new LinearLayout.LayoutParams(-2, itemHeight);
        indicatorLP.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        titleRow.addView(indicator, indicatorLP);

        LinearLayout.LayoutParams asLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        asLp.topMargin = AppConstants.SECTION_TITLE_MARGIN;
        autoScrollLayout = new AutoScrollLayout<>(getContext());
        autoScrollLayout.setLayoutParams(asLp);
        container.addView(autoScrollLayout, asLp);

        addView(container);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        autoScrollLayout.setOnItemListener(new AutoScrollLayout.ItemListener() {
            @Override
            public void onItemChanged(int position, Object data) {
                indicator.setCurrentIndex(position);
            }

            @Override
            public void onItemClicked(int position, Object data) {
                // With no bound list there is nothing to open, so a click before bindData, or on
                // an empty section, is ignored.
                if (items == null || items.size() <= 0) {
                    return;
                }
                BookEntryItem item = items.get(position);
                if (item == null) {
                    return;
                }
                BookstoreTracker.trackModuleClick(item, item.showName, "", String.valueOf(item.book.bookId), "", "");
                // Detail and audio books open the detail page; every other book goes straight into
                // the reader.
                if (item.book.isDetail() || item.book.isAudio()) {
                    AppRouter.openBookDetail(item.book.bookId);
                } else {
                    AppRouter.startReading(item.book.bookId);
                }
            }
        });
    }

    /**
     * The width is one large spacing plus one medium spacing per extra dot, so 1 dot gives
     * SPACING_LARGE and 5 dots give SPACING_LARGE + 4 * SPACING_MEDIUM.
     */
    private void updateIndicatorWidth(int size) {
        int indicatorWidth = AppConstants.SPACING_LARGE + AppConstants.SPACING_MEDIUM * (size - 1);
        LinearLayout.LayoutParams indicatorLP = new LinearLayout.LayoutParams(indicatorWidth, itemHeight);
        indicatorLP.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        indicator.setLayoutParams(indicatorLP);
    }

    /**
     * item.cards must be non-null because its size is read unguarded. An empty showName hides the
     * whole title row, including the indicator.
     */
    public void bindData(SectionItem item) {
        if (TextUtils.isEmpty(item.showName)) {
            titleRow.setVisibility(GONE);
        } else {
            titleRow.setVisibility(VISIBLE);
            titleView.setText(item.showName);
        }

        CardBackgroundHelper.applyCardStyle(item, this);

        items = item.cards;

        // The indicator is capped at 5 dots while the strip shows every card; 8 cards give 5 dots
        // but 8 visible item views.
        int topItems = 5;
        int size = items.size();
        int showSize = Math.min(size, topItems);
        // The loop runs over whichever is larger, the new card count or the views already held, so
        // views left from a longer earlier list get hidden. For example, 6 existing views and 3
        // cards loop to 6 and hide views 3 to 5.
        int maxInScrollView = Math.max(size, autoScrollLayout.getItemCount());
        indicator.setCount(showSize);
        updateIndicatorWidth(showSize);

        // 遍历可以显示的item，如果itemView不存在就新建 没有数据就隐藏
        for (int i = 0; i < maxInScrollView; i++) {
            BookRecommendContentItemView itemView = autoScrollLayout.getItem(i);
            if (i >= size) {
                if (itemView == null) {
                    // Past the data, the first position with no view ends the loop, since there is
                    // nothing there to hide.
                    break;
                }
                itemView.setVisibility(GONE);
            } else {
                if (itemView == null) {
                    // New views are appended in order, so position i in the strip lines up with
                    // items.get(i).
                    itemView = new BookRecommendContentItemView(context);
                    itemView.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    autoScrollLayout.addItem(itemView);
                }
                itemView.setVisibility(VISIBLE);
                itemView.bindData(items.get(i));
            }
        }
        // 自动轮播配置
        autoScrollLayout.setAutoScroll(item.autoScroll, item.intervalMillis);
        // Called on every bind, so a rebound banner starts scrolling again with the section's new
        // settings.
        autoScrollLayout.startAutoScroll();
    }

    /**
     * Only these two presenter types get the listener; with any other presenter, onPause and
     * onResume are never called and scrolling is not paused.
     */
    public void bindPresenter(FragmentPresenter presenter) {
        if (presenter instanceof SingleFragmentPresenter) {
            ((SingleFragmentPresenter) presenter).setLifecycleListener(this);
        } else if (presenter instanceof WorldPresenter) {
            ((WorldPresenter) presenter).setLifecycleListener(this);
        }
    }

    @Override
    public void onPause() {
        // Stops the timer while the page is paused, so the strip does not advance off screen.
        if (autoScrollLayout != null) {
            autoScrollLayout.stopAutoScroll();
        }
    }

    @Override
    public void onResume() {
        if (autoScrollLayout != null) {
            autoScrollLayout.startAutoScroll();
        }
    }

}

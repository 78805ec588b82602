/*
 * Draws the last month's champion card in the rank list. The header shows a "<month> champion"
 * label and a link to past ranks, and below it are the cover, title, ticket count, a one-line
 * info, and an optional footer marking a current-month rank. initView builds the views once. bind
 * fills them for one BookInfo and stores the book and presenter that the header click and the
 * cover callback read later. It also derives the month label and tints the card with the cover's
 * average colour, guarded against recycled views.
 */
package com.dralaro.reader.world.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.world.ui.fragment.RankListFragment;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.model.BookInfo;

import app.api.AppConstants;

import app.bookstore.util.BookstoreTracker;

import app.ui.ImageHelper;
import app.ui.BitmapUtil;
import app.ui.NumberParser;

import app.book.presenter.RankListPresenter;

import app.bookinfo.BookInfoFormatter;

import app.image.ImageCallback;
import app.image.ImageLoader;

import analytics.AnalyticsHelper;

import app.permission.AppRouter;

/**
 * The root is a vertical LinearLayout with two children, the card and the footer; bind shows or
 * hides both together.
 */
public class LastMonthChampionItemView extends LinearLayout {

    public Context context;
    public BookCoverView coverView;
    public TextView nameText,
            ticketText,
            infoText,
            championText;
    /**
     * The book from the latest bind; cover callbacks compare against it to drop results for a book
     * this view no longer shows.
     */
    public BookInfo itemBean;
    public LinearLayout cardLayout;
    public LinearLayout headerLayout;
    public LinearLayout contentLayout;
    public LinearLayout footerLayout;
    /**
     * Assigned in bind and may be null, in which case header taps do nothing and content clicks
     * are logged as search result clicks.
     */
    public RankListPresenter presenter;

    public LastMonthChampionItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Returns the width left for the info line: screen width minus the caller's offset and a fixed
     * dp_123. Example: a 1080 px screen, offset 40 and dp_123 resolving to 369 px leave 671 px.
     */
    private int calcContentWidth(int weight) {
        // 计算一行应有的宽度
        int itemWidth = ScreenUtil.getScreenWidth() - weight;
        int rightMargin = ResourceUtil.getDimen(R.dimen.dp_123);
        itemWidth -= rightMargin;
        return itemWidth;
    }

    private void initView() {
        int dp_18 = AppConstants.DP_18;
        int dp_16 = AppConstants.DP_16;
        int dp_10 = AppConstants.DP_10;
        int dp_8 = AppConstants.DP_8;
        int dp_6 = AppConstants.DP_6;
        int dp_4 = AppConstants.DP_4;
        // Half-dp thickness for the two footer divider lines.
        int space = ResourceUtil.getDimen(R.dimen.dp_0_5);

        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setOrientation(LinearLayout.VERTICAL);

        cardLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The card is inset 8dp on every side within the root.
        layoutParams.setMargins(dp_8, dp_8, dp_8, dp_8);
        cardLayout.setOrientation(LinearLayout.VERTICAL);
        // Default card background; the cover callback in bind may replace it with a shape in the
        // cover's average colour.
        cardLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_rank_champion_bg_color_bottom_radius_12));
        addView(cardLayout, layoutParams);

        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_35));
        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setPadding(dp_8, 0, dp_8, 0);
        headerLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_top_radius_12));
        cardLayout.addView(headerLayout, headerParams);
        // Opens past ranks only when the bound book has a rank id and a presenter is set, passing
        // the presenter's update time; otherwise the tap does nothing. itemBean and presenter are
        // read at click time, so the latest bind is used.
        headerLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (itemBean != null && !TextUtils.isEmpty(itemBean.rankId)) {
                    if (presenter != null) {
                        AppRouter.openPastTicketsRank(itemBean.rankId, presenter.lastUpdateTime);
                    }
                }
            }
        });

        // 1.奖状icon
        LinearLayout.LayoutParams championIconLayoutParams = new LinearLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_15), ResourceUtil.getDimen(R.dimen.dp_15));
        ImageView championIcon = new ImageView(context);
        championIcon.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.ic_book_detail_rank));
        headerLayout.addView(championIcon, championIconLayoutParams);

        // 2.上月冠军
        LinearLayout.LayoutParams championTextLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Zero width with weight 1 gives the month label the space the icons and the "more" link
        // leave, which pushes the link to the right end of the header.
        championTextLayoutParams.weight = 1;
        championTextLayoutParams.leftMargin = dp_4;
        championTextLayoutParams.rightMargin = dp_4;
        championText = new TextView(context);
        championText.setTextAppearance(context, R.style.Text_Normal2);
        championText.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        championText.setMaxLines(1);
        headerLayout.addView(championText, championTextLayoutParams);

        // 3.往期上榜
        LinearLayout.LayoutParams legendLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView legendText = new TextView(context);
        legendText.setTextAppearance(context, R.style.Text_Normal4);
        legendText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_60));
        legendText.setMaxLines(1);
        legendText.setText(ResourceUtil.getString(R.string.more_past_time));
        headerLayout.addView(legendText, legendLayoutParams);

        // 4.往期上榜icon
        LinearLayout.LayoutParams legendIconLayoutParams = new LinearLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_12), ResourceUtil.getDimen(R.dimen.dp_12));
        legendIconLayoutParams.leftMargin = dp_4;
        ImageView legendIcon = new ImageView(context);
        legendIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, ResourceUtil.getColor(R.color.Reading_Text_60)));
        headerLayout.addView(legendIcon, legendIconLayoutParams);

        // 内容布局
        LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_67));
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);
        contentLayout.setPadding(dp_8, 0, dp_8, 0);
        cardLayout.addView(contentLayout, contentLayoutParams);
        {
            LayoutParams coverViewLp = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_39), LayoutParams.MATCH_PARENT);
            coverView = new BookCoverView(context);
            coverViewLp.setMarginEnd(ResourceUtil.getDimen(R.dimen.dp_10));
            coverView.setLayoutParams(coverViewLp);
            coverView.setCoverWidth(ResourceUtil.getDimen(R.dimen.dp_39));
            contentLayout.addView(coverView);

            // Match-parent width takes whatever the row has left after the cover and its 10dp end
            // margin.
            LayoutParams right = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            LinearLayout rightLayout = new LinearLayout(context);
            rightLayout.setLayoutParams(right);
            rightLayout.setOrientation(LinearLayout.VERTICAL);
            {
                // name & ticket 行布局
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rowParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_8);
                LinearLayout rowLayout = new LinearLayout(context);
                rowLayout.setLayoutParams(rowParams);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                rowLayout.setGravity(Gravity.CENTER_VERTICAL);
                rightLayout.addView(rowLayout);

                // 书名文字
                LayoutParams nameTextParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                // Zero width with weight 1 gives the title what the ticket count leaves, so a long
                // title is ellipsized while the count stays fully visible.
                nameTextParams.weight = 1;
                nameText = new TextView(context);
                nameText.setLayoutParams(nameTextParams);
                nameText.setTextAppearance(context, R.style.Text_Header5);
                nameText.setTextColor(ResourceUtil.getColor(R.color.Text_80));
                nameText.setMaxLines(1);
                nameText.setGravity(Gravity.CENTER_VERTICAL);
                nameText.setEllipsize(TextUtils.TruncateAt.END);
                rowLayout.addView(nameText);
                // 票数
                LayoutParams ticketTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                ticketText = new TextView(context);
                ticketText.setLayoutParams(ticketTextParams);
                ticketText.setTextAppearance(context, R.style.Text_Normal2);
                ticketText.setTextColor(ResourceUtil.getColor(R.color.BranColor_Main_D));
                ticketText.setMaxLines(1);
                ticketText.setGravity(Gravity.CENTER_VERTICAL);
                rowLayout.addView(ticketText);

                // 简介
                LayoutParams infoTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                infoText = new TextView(context);
                infoText.setLayoutParams(infoTextParams);
                infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
                infoText.setTextColor(ResourceUtil.getColor(R.color.Text_40));
                infoText.setMaxLines(1);
                infoText.setGravity(Gravity.CENTER_VERTICAL);
                infoText.setEllipsize(TextUtils.TruncateAt.END);
                rightLayout.addView(infoText);
            }
            contentLayout.addView(rightLayout);
        }

        // 底部布局
        footerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footerLayout.setPadding(dp_16, dp_10, dp_16, dp_6);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(footerLayout, footerParams);

        // 1.左边横线
        View leftView = new View(context);
        // Both divider lines take weight 1 and split the free width evenly, so the title sits
        // centred between them.
        LinearLayout.LayoutParams leftViewParams = new LinearLayout.LayoutParams(0, space);
        leftViewParams.weight = 1;
        leftView.setBackgroundColor(ResourceUtil.getColor(R.color.Text_16));
        footerLayout.addView(leftView, leftViewParams);

        // 2.当期热卖榜
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = dp_18;
        titleParams.rightMargin = dp_18;
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        title.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        title.setIncludeFontPadding(false);
        title.setText(ResourceUtil.getString(R.string.current_month_rank));
        footerLayout.addView(title, titleParams);

        // 3.右边横线
        View rightView = new View(context);
        LinearLayout.LayoutParams rightViewParams = new LinearLayout.LayoutParams(0, space);
        rightViewParams.weight = 1;
        rightView.setBackgroundColor(ResourceUtil.getColor(R.color.Text_16));
        footerLayout.addView(rightView, rightViewParams);
    }

    /**
     * index is zero-based and is reported as position index + 1 in click tracking. The text lint
     * is suppressed because labels are built by joining numbers with string resources.
     */
    @SuppressLint("SetTextI18n")
    public void bind(BookInfo bookInfo, final int index, RankListPresenter presenter) {
        itemBean = bookInfo;
        this.presenter = presenter;
        // A book without a cover hides both root children and returns early, so the item collapses
        // to no height. itemBean and presenter are still stored first.
        if (TextUtils.isEmpty(bookInfo.coverUrl)) {
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View view = getChildAt(i);
                view.setVisibility(View.GONE);
            }
            return;
        }
        // Undoes an earlier hide, since the view may be recycled from a cover-less book.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View view = getChildAt(i);
            view.setVisibility(View.VISIBLE);
        }

        // 判断当期是否上榜,以此确定是否展示当期热卖榜
        if (bookInfo.inCurrentRank) footerLayout.setVisibility(VISIBLE);
        else footerLayout.setVisibility(GONE);

        headerLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_top_radius_12));
        contentLayout.setVisibility(VISIBLE);
        coverView.setImage(bookInfo.coverUrl);
        final int position = index + 1;
        nameText.setText(bookInfo.title);
        // The ticket label is the raw count followed by the ticket string resource.
        ticketText.setText(bookInfo.ticketCount + ResourceUtil.getString(R.string.ticket));
        // The book's infoOffset is subtracted from the screen width, and the result is the width
        // the info formatter fits infoText into.
        int weight = calcContentWidth(bookInfo.infoOffset);
        BookInfoFormatter.setEllipsizedInfo(infoText, bookInfo, weight, true);
        // A new listener per bind captures this book and position. With a presenter, the click is
        // tracked as a rank list click using its view's page title, rank id and report parameter.
        // Without one, it is logged as a search result click with the book's keyword fields. Both
        // paths then open the book detail page.
        contentLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (presenter != null) {
                    BookstoreTracker.trackBooklistClick(presenter.getView().pageTitle,
                            presenter.getView().rankId,
                            presenter.getView().reportParam,
                            String.valueOf(bookInfo.bookId),
                            position);
                } else {
                    AnalyticsHelper.track("search_resultClick", new Object[]{
                            "keyword", bookInfo.keyword,
                            "keywordType", bookInfo.keywordType,
                            "positionNumber", position,
                            "bookId", String.valueOf(bookInfo.bookId),
                            "cardPosition", "书籍",
                            "cardType", "书籍"});
                }
                AppRouter.openBookDetail(bookInfo.bookId);
            }
        });

        // 上月冠军的月份：取榜单更新时间（yyyyMM）或当前日期中的月份减一，1 月时展示 12 月
        int month = 1;
        // Only an update time of exactly six characters is used, with its last two characters as
        // the month; otherwise the month comes from the first two characters of today's date in
        // MM/dd form. If neither path sets it, month stays 1.
        if (presenter != null && !TextUtils.isEmpty(presenter.lastUpdateTime) && presenter.lastUpdateTime.length() == 6) {
            month = NumberParser.parseInt(presenter.lastUpdateTime.substring(4, 6));
        } else {
            String monthDay = DateUtil.getFormatStr(System.currentTimeMillis(), "MM/dd");
            if (!TextUtils.isEmpty(monthDay) && monthDay.length() > 2) {
                monthDay = monthDay.substring(0, 2);
                month = NumberParser.parseInt(monthDay);
            }
        }
        // Example: month 5 shows 4 followed by the champion string; month 1, or any lower value,
        // shows 12.
        if (month > 1) {
            month = month - 1;
            championText.setText(month + ResourceUtil.getString(R.string.month_champion));
        } else {
            championText.setText("12" + ResourceUtil.getString(R.string.month_champion));
        }
        if (!TextUtils.isEmpty(bookInfo.coverUrl)) {
            // The cover bitmap is loaded here only to derive a background colour for the card.
            ImageLoader.loadPathWithCallback(bookInfo.coverUrl, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String imageUrl, @NonNull Bitmap bitmap) {
                    BitmapUtil.extractColor(bookInfo.coverUrl, bitmap, 1, new BitmapUtil.BlurCallback() {
                        @Override
                        public void onResult(int averageColor) {
                            // The view may have been rebound to another book while the colour was
                            // computed, so the identity check drops stale results.
                            if (itemBean != bookInfo) return;
                            cardLayout.setBackground(ResourceUtil.getShapeRoundBg(0, 0, AppConstants.DP_12, averageColor));
                        }
                    });
                }

                @Override
                public void onDrawableLoaded(String imageUrl, @Nullable Drawable drawable) {
                    // A drawable result restores the default card background, again only if this
                    // book is still bound.
                    if (itemBean != bookInfo) return;
                    cardLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_rank_champion_bg_color_bottom_radius_12));
                }
            });
        }
    }
}

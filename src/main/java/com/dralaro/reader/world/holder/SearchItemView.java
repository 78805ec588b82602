/*
 * Builds a book row in code and fills it in one of three ways: a ranked entry with cover, rank
 * number and ticket count, a search hit with the keyword tinted in title and author, or a compact
 * ranked entry without a cover. initViews creates the view tree once. The bind methods then change
 * only text, colours, visibility and layout params, and replace the click listener on each call.
 * That listener reports an analytics event, then opens the video player, the book detail page or
 * the reader. The layoutParams field is reused as a scratch holder for each child's params.
 */
package com.dralaro.reader.world.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.reader.world.ui.fragment.RankListFragment;
import com.dralaro.reader.world.ui.view.SearchResultVideoTag;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import app.model.BookInfo;

import app.bookstore.util.BookstoreTracker;

import app.ui.FontUtil;

import app.book.presenter.RankListPresenter;

import app.bookinfo.BookInfoFormatter;
import app.bookinfo.TextMeasureUtil;

import analytics.AnalyticsHelper;

import app.permission.AppRouter;

import app.api.AppConstants;

/**
 * 完整的排行榜item样式
 */
public class SearchItemView extends LinearLayout {
    /**
     * Width limit for the title when a video tag is shown: screen width minus dp_140, set in
     * initViews. The video check in bindRankItem reads this field, not the local of the same name
     * declared inside the rank branch.
     */
    public int titleMaxWidth = 0;
    public BookCoverView coverView;

    public LinearLayout infoLayout;
    public TextView rankView;
    public TextView ticketView;
    public TextView titleView;
    public TextView authorView;
    public TextView statusView;

    public SearchResultVideoTag videoTag;
    public LayoutParams layoutParams;
    public Context context;

    public SearchItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Width left for the rank list status line: screen width minus the caller's reserved offset,
     * minus dp_133, minus the width of "01" at the rank text size so that a two-digit rank number
     * still fits.
     */
    private int getTitleMaxWidth(int reservedWidth) {
        return ScreenUtil.getScreenWidth()
                - reservedWidth
                - ResourceUtil.getDimen(R.dimen.dp_133)
                - TextMeasureUtil.measureTextWidth(
                "01",
                ResourceUtil.getDimen(R.dimen.TextSize_BKN12),
                true);
    }

    /**
     * high light key word
     */
    public static SpannableStringBuilder highlightKeyword(String raw, String keyword) {
        // Pattern.quote makes the keyword match literally, so characters such as "." or "+" are
        // not read as regex syntax. Each match gets its own colour span: for raw "abcab" and
        // keyword "ab", spans cover 0–2 and 3–5. Matching is case-sensitive.
        SpannableStringBuilder spannable = new SpannableStringBuilder(raw);
        try {
            Pattern pattern = Pattern.compile(Pattern.quote(keyword));
            Matcher matcher = pattern.matcher(raw);
            while (matcher.find()) {
                spannable.setSpan(
                        new ForegroundColorSpan(ResourceUtil.getColor(R.color.BranColor_Main_D)),
                        matcher.start(),
                        matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (PatternSyntaxException ignore) {
        }
        return spannable;
    }

    /**
     * Tree built here: the cover on the left, then a horizontal row holding the rank number and a
     * vertical column. The column's top row holds title, ticket count and video tag, and its
     * bottom row holds author and status. The row height is fixed at dp_67.
     */
    private void initViews() {
        titleMaxWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_140);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_67));
        setLayoutParams(layoutParams);
        setPadding(ResourceUtil.getDimen(R.dimen.dp_16), 0, ResourceUtil.getDimen(R.dimen.dp_16), 0);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // The cover is dp_39 wide with a dp_10 gap before the text; bindCompactItem hides it.
        layoutParams = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_39), LayoutParams.MATCH_PARENT);
        coverView = new BookCoverView(context);
        layoutParams.setMarginEnd(ResourceUtil.getDimen(R.dimen.dp_10));
        coverView.setLayoutParams(layoutParams);
        coverView.setCoverWidth(ResourceUtil.getDimen(R.dimen.dp_39));
        addView(coverView);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout bookRankLayout = new LinearLayout(context);
        bookRankLayout.setLayoutParams(layoutParams);
        bookRankLayout.setOrientation(HORIZONTAL);

        
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_2);
        rankView = new TextView(context);
        rankView.setLayoutParams(layoutParams);
        rankView.setTextAppearance(context, R.style.Text_BKN12);
        // Hidden until a rank bind shows it; the search branch of bindRankItem does not touch it.
        rankView.setVisibility(View.GONE);
        bookRankLayout.addView(rankView);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = ResourceUtil.getDimen(R.dimen.dp_10);
        LinearLayout bookInfoLayout = new LinearLayout(context);
        bookInfoLayout.setLayoutParams(layoutParams);
        bookInfoLayout.setOrientation(VERTICAL);
        bookRankLayout.addView(bookInfoLayout);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_8);
        infoLayout = new LinearLayout(context);
        infoLayout.setLayoutParams(layoutParams);
        infoLayout.setOrientation(HORIZONTAL);
        infoLayout.setGravity(Gravity.CENTER_VERTICAL);
        bookInfoLayout.addView(infoLayout);

        // Zero width with weight 1 lets the title take the space left by the ticket count and
        // video tag, and ellipsize at the end.
        layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        titleView = new TextView(context);
        titleView.setLayoutParams(layoutParams);
        titleView.setTextAppearance(context, R.style.Text_Header5);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        infoLayout.addView(titleView);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ticketView = new TextView(context);
        ticketView.setLayoutParams(layoutParams);
        ticketView.setTextAppearance(context, R.style.Text_Normal2);
        ticketView.setTextColor(ResourceUtil.getColor(R.color.BranColor_Main_D));
        ticketView.setMaxLines(1);
        ticketView.setGravity(Gravity.CENTER_VERTICAL);
        ticketView.setVisibility(View.GONE);
        infoLayout.addView(ticketView);

        videoTag = new SearchResultVideoTag(context);
        videoTag.setVisibility(View.GONE);
        infoLayout.addView(videoTag);


        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout bookAuthorLayout = new LinearLayout(context);
        bookAuthorLayout.setLayoutParams(layoutParams);
        bookAuthorLayout.setOrientation(HORIZONTAL);
        bookInfoLayout.addView(bookAuthorLayout);


        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        authorView = new TextView(context);
        authorView.setLayoutParams(layoutParams);
        authorView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        authorView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        authorView.setMaxLines(1);
        authorView.setGravity(Gravity.CENTER_VERTICAL);
        authorView.setEllipsize(TextUtils.TruncateAt.END);
        bookAuthorLayout.addView(authorView);

        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        statusView = new TextView(context);
        statusView.setLayoutParams(layoutParams);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        statusView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        statusView.setMaxLines(1);
        statusView.setGravity(Gravity.CENTER_VERTICAL);
        statusView.setEllipsize(TextUtils.TruncateAt.END);
        bookAuthorLayout.addView(statusView);

        addView(bookRankLayout);
    }

    /**
     * 书库- 排行榜，搜索页的item
     */
    @SuppressLint("SetTextI18n")
    public void bindRankItem(BookInfo book, int position, RankListPresenter presenter) {
        // displayIndex is the 1-based position used by analytics; currentRank is what the rank
        // label shows.
        int displayIndex = position + 1;
        int currentRank = position;
        coverView.setImageWithIcon(book.coverUrl, book.isDetail());
        if (book.isRankItem) {
            // Without a ticket count the label is position + 1; with one it is the raw position.
            // For position 2, no tickets gives "03" in yellow, and tickets give "02" in orange.
            if (book.ticketCount == 0) {
                currentRank = displayIndex;
            }

            // 排行榜
            rankView.setVisibility(View.VISIBLE);
            // Numbers below 10 get a leading zero, so 3 reads "03" and 12 reads "12".
            rankView.setText(currentRank < 10 ? "0" + currentRank : String.valueOf(currentRank));
            FontUtil.applyFont(rankView);
            // Ranks 1 to 3 get red, orange and yellow; every other rank uses the plain Text_16
            // colour.
            switch (currentRank) {
                case 1:
                    rankView.setTextColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
                    break;

                case 2:
                    rankView.setTextColor(ResourceUtil.getColor(R.color.BranColor_Other_OrangeD));
                    break;

                case 3:
                    rankView.setTextColor(ResourceUtil.getColor(R.color.BranColor_Other_Rang3Yellow));
                    break;

                default:
                    rankView.setTextColor(ResourceUtil.getColor(R.color.Text_16));
                    break;
            }

            titleView.setText(book.title);

            // 月票
            if (book.ticketCount > 0) {
                ticketView.setVisibility(View.VISIBLE);
                ticketView.setText(book.ticketCount + ResourceUtil.getString(R.string.ticket));
            } else {
                ticketView.setVisibility(View.GONE);
            }

            // The reserved width comes from the book's infoOffset, and the status line is
            // ellipsized to fit the result.
            int titleMaxWidth = getTitleMaxWidth(book.infoOffset);

            BookInfoFormatter.setEllipsizedInfo(statusView, book, titleMaxWidth, true);
        } else {
            // 搜索页
            titleView.setText(highlightKeyword(book.title, book.keyword));
            if (TextUtils.isEmpty(book.author)) {
                authorView.setText("");
                statusView.setText(BookInfoFormatter.buildInfo(book, false));
            } else {
                // The author is cut to 8 characters with "..." added when longer, so "ABCDEFGHIJ"
                // shows "ABCDEFGH...". The keyword is tinted on the cut text, so a match crossing
                // the cut is not tinted.
                authorView.setText(highlightKeyword((book.author.substring(0, Math.min(book.author.length(), 8)) + (book.author.length() > 8 ? "..." : "")), book.keyword));
                // buildInfo starts with the author, which authorView shows: the rest, from its " • "
                statusView.setText(BookInfoFormatter.buildInfo(book, false).substring(book.author.length()));
            }
        }

        if (book.isVideo()) {
            videoTag.setVisibility(View.VISIBLE);
            // The title is measured at header-5 size against the titleMaxWidth field. A title that
            // fits wraps its content so the video tag sits right after it. A longer one gets
            // weight 1, filling the free space and ellipsizing so the tag stays visible.
            int currentWidth = TextMeasureUtil.measureTextWidth(book.title, AppConstants.TEXT_SIZE_HEADER_5, true);
            if (currentWidth < titleMaxWidth) {
                layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                titleView.setLayoutParams(layoutParams);
            } else {
                layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                titleView.setLayoutParams(layoutParams);
            }
        } else {
            videoTag.setVisibility(View.GONE);
        }

        // Each bind replaces the listener, which captures this book and its displayIndex.
        this.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // A non-null presenter marks a rank list, and the list click is reported with the
                // page title, rank id and report parameter of that presenter's view. Without one a
                // search click is reported, whose positionNumber is displayIndex + 1, so position
                // 0 reports 2.
                if (presenter != null) {
                    BookstoreTracker.trackBooklistClick(presenter.getView().pageTitle, presenter.getView().rankId, presenter.getView().reportParam, String.valueOf(book.bookId), displayIndex);
                } else {
                    AnalyticsHelper.track("search_resultClick", "keyword", book.keyword, "keywordType", book.keywordType, "positionNumber", displayIndex + 1, "bookId", String.valueOf(book.bookId), "cardPosition", "书籍", "cardType", "书籍");
                }

                // Video books open the player, books flagged for detail open the detail page, and
                // the rest open straight into the reader.
                if (book.isVideo()) {
                    AppRouter.playVideo(book.bookId);
                } else if (book.isDetail()) {
                    AppRouter.openBookDetail(book.bookId);
                } else {
                    AppRouter.startReading(book.bookId);
                }
            }
        });
    }

    /**
     * 无封面的紧凑排行item
     */
    @SuppressLint("SetTextI18n")
    public void bindCompactItem(BookInfo book, int position, boolean needCardBg, final String source) {
       
        ((LinearLayout.LayoutParams) infoLayout.getLayoutParams()).bottomMargin = ResourceUtil.getDimen(R.dimen.dp_4);
        
        // Compact mode shrinks the gap under the title row to dp_4, hides the cover and narrows
        // the side padding to dp_10. These settings stay on the view for later binds.
        coverView.setVisibility(GONE);
        setPadding(ResourceUtil.getDimen(R.dimen.dp_10), 0, ResourceUtil.getDimen(R.dimen.dp_10), 0);
        // 排行榜
        int currentRank = position;
        // Same rank rule as bindRankItem: position + 1 without tickets, the raw position with
        // them.
        if (book.ticketCount == 0) {
            currentRank = currentRank + 1;
        }

        rankView.setVisibility(View.VISIBLE);
        rankView.setText(currentRank < 10 ? "0" + currentRank : String.valueOf(currentRank));
        FontUtil.applyFont(rankView);
        switch (currentRank) {
            case 1:
                rankView.setTextColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
                break;

            case 2:
                rankView.setTextColor(ResourceUtil.getColor(R.color.BranColor_Other_OrangeD));
                break;

            case 3:
                rankView.setTextColor(ResourceUtil.getColor(R.color.BranColor_Other_Rang3Yellow));
                break;

            default:
                rankView.setTextColor(ResourceUtil.getColor(R.color.Text_16));
                break;
        }

        titleView.setText(book.title);

        // 月票
        if (book.ticketCount > 0) {
            ticketView.setVisibility(View.VISIBLE);
            ticketView.setText(book.ticketCount + ResourceUtil.getString(R.string.ticket));
        } else {
            ticketView.setVisibility(View.GONE);
        }

        // With a card background the status line may use the screen width minus dp_78. Otherwise
        // it gets 70% of the screen minus the "01" width and dp_40. On a 1000 px screen with "01"
        // at 30 px and dp_40 at 120 px, that is 700 − 30 − 120 = 550 px.
        int infoMaxWidth = needCardBg ? (ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_78)) : (int) (ScreenUtil.getScreenWidth() * 0.7f - TextMeasureUtil.measureTextWidth(
                "01",
                ResourceUtil.getDimen(R.dimen.TextSize_BKN12),
                true) - ResourceUtil.getDimen(R.dimen.dp_40));
        BookInfoFormatter.setEllipsizedInfo(statusView, book, infoMaxWidth, true);

        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Analytics are sent only when a source is given. Compact items have no
                // detail-page route, so every non-video book opens the reader.
                if (!TextUtils.isEmpty(source)) {
                    BookstoreTracker.trackRecommendBookClick(source, String.valueOf(book.bookId), null);
                }

                if (book.isVideo()) {
                    AppRouter.playVideo(book.bookId);
                } else {
                    AppRouter.startReading(book.bookId);
                }
            }
        });
    }
}

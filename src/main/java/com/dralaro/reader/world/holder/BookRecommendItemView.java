/*
 * Builds a large single-book card. It stacks a header row from ContentCardUtil, an optional quote
 * box, and a row that holds the cover beside the name, a two-line description and an info line.
 * bindData fills the header through the presenter and applies the card style. It shows the quote,
 * with a small grey editor's-note suffix, only when the item has a title. As on the banner page,
 * the cover's main color tints the quote text and background. A click opens the detail page for
 * detail or audio books and the reader for any other book.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.ui.card.ContentCardUtil;
import app.api.AppConstants;
import app.permission.AppRouter;
import app.bookstore.util.BookstoreTracker;
import app.ui.CardBackgroundHelper;
import app.ui.ColorHelper;
import app.ui.Quad;
import app.feed.BookEntryItem;
import app.book.presenter.WorldPresenter;
import app.bookinfo.BookInfoFormatter;

/**
 * 书籍推荐-大卡片
 */
public class BookRecommendItemView extends LinearLayout {

    public BookCoverView coverView;
    public TextView bookNameView;
    public TextView infoView;
    /**
     * The item from the last bind. The click listener returns early while it is null.
     */
    public BookEntryItem item;
    public TextView descView;
    public int cornerRadius;
    public TextView titleView;
    /**
     * Made once in init and reused by every thumbnail callback; it replaces the resource
     * background only when a non-zero color arrives.
     */
    public GradientDrawable backgroundDrawable;
    /**
     * The header views from createHeaderRow, kept so bindHeader can refill the same row on each
     * bind instead of building a new one.
     */
    public Quad<ViewGroup, TextView, ViewGroup, TextView> holder;

    public BookRecommendItemView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        backgroundDrawable = new GradientDrawable();
        cornerRadius = AppConstants.SPACING_SMALL;
        final int spacingSmall = AppConstants.SPACING_SMALL;
        final int descBottomMargin = AppConstants.DESC_BOTTOM_MARGIN;
        final int spacingLarge = AppConstants.SPACING_LARGE;
        final int spacingMedium = AppConstants.SPACING_MEDIUM;
        final int quoteBottomPadding = AppConstants.QUOTE_BOTTOM_PADDING;
        final int desColor = AppConstants.DESC_TEXT_COLOR ;
        final int infoColor = AppConstants.INFO_TEXT_COLOR ;
        final int desSize = AppConstants.DESC_TEXT_SIZE ;
        final int infoSize = AppConstants.INFO_TEXT_SIZE ;
        final int bookNameSize = AppConstants.BOOK_NAME_TEXT_SIZE ;
        final int cardPadding = AppConstants.CARD_PADDING_HORIZONTAL;
        final int ver = ResourceUtil.getDimen(R.dimen.channel_list_padding_ver);
        final int titleColor = ResourceUtil.getColor(R.color.BookRecommend_Text_Color);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout content = new LinearLayout(context);
        content.setLayoutParams(contentParams);
        // Horizontal card padding and the channel's vertical padding wrap every child, header
        // included.
        content.setPadding(cardPadding, ver, cardPadding, ver);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));

        // The header is created before the quote is added, so it sits at the top of the content
        // column.
        holder = ContentCardUtil.createHeaderRow(content);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A negative bottom margin of spacingMedium lets the cover row ride up over the quote
        // box's lower edge.
        titleParams.bottomMargin = -spacingMedium;
        titleView = ContentCardUtil.createTextView(context);
        // The quote box is wrap-content here, unlike the banner page's fixed 103dp box, so its
        // height follows the text.
        titleView.setPadding(spacingLarge, spacingLarge, spacingLarge, quoteBottomPadding);
        titleView.setLayoutParams(titleParams);
        titleView.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardwithbrandgreen_start_end_angle_45_radius_6));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bookNameSize);
        titleView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Header5), 1);
        titleView.setTextColor(titleColor);
        titleView.setTypeface(Typeface.SERIF);
        titleView.setText("");
        content.addView(titleView);

        LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout ll = new LinearLayout(context);

        ll.setLayoutParams(lp);
        ll.setPadding(spacingSmall, 0, spacingSmall, spacingSmall);
        ll.setOrientation(LinearLayout.HORIZONTAL);

        // The cover here is 84dp wide, against 55dp on the banner page.
        coverView  = new BookCoverView(context);
        LinearLayout.LayoutParams coverParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        coverParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_2);
        coverView.setLayoutParams(coverParams);
        coverView.setCoverWidth(ResourceUtil.getDimen(R.dimen.dp_84));
        ll.addView(coverView);

        // The info group is fixed at 104dp, so the name, two description lines and info line are
        // centred inside that height and not stretched to the cover.
        LinearLayout.LayoutParams infoGroupParams = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_104));
        infoGroupParams.topMargin = spacingMedium;
        infoGroupParams.leftMargin = spacingLarge;
        LinearLayout infoGroup = new LinearLayout(context);
        infoGroup.setLayoutParams(infoGroupParams);
        infoGroup.setOrientation(LinearLayout.VERTICAL);
        infoGroup.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams bookNameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bookNameParams.bottomMargin = spacingSmall;
        bookNameView = ContentCardUtil.createTextView(context);
        bookNameView.setLayoutParams(bookNameParams);
        bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bookNameSize);
        bookNameView.getPaint().setFakeBoldText(true);
        bookNameView.setMaxLines(1);
        bookNameView.setGravity(Gravity.CENTER_VERTICAL);
        bookNameView.setEllipsize(TextUtils.TruncateAt.END);
        infoGroup.addView(bookNameView);

        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.bottomMargin = descBottomMargin;
        descView = ContentCardUtil.createTextView(context);
        descView.setLayoutParams(descParams);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, desSize);
        descView.setTextColor(desColor);
        // The description is capped at two lines with an end ellipsis, which keeps it inside the
        // fixed info group height.
        descView.setMaxLines(2);
        descView.setGravity(Gravity.CENTER_VERTICAL);
        descView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal3), 1);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        infoGroup.addView(descView);

        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        infoView = ContentCardUtil.createTextView(context);
        infoView.setLayoutParams(infoParams);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, infoSize);
        infoView.setTextColor(infoColor);
        infoView.setMaxLines(1);
        infoView.setGravity(Gravity.CENTER_VERTICAL);
        infoView.setEllipsize(TextUtils.TruncateAt.END);
        infoGroup.addView(infoView);

        ll.addView(infoGroup);

        content.addView(ll);

        // The card sets its own match-parent, wrap-content layout params so it fills the list
        // width however its parent adds it.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        addView(content);

        // 点击事件处理
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                if (item == null) {
                    return;
                }
                BookstoreTracker.trackModuleClick(item, item.showName, "", String.valueOf(item.book.bookId), "", "");
                if (item.book.isDetail() || item.book.isAudio()) {
                    AppRouter.openBookDetail(item.book.bookId);
                } else {
                    AppRouter.startReading(item.book.bookId);
                }
            }
        });
    }

    /**
     * The presenter may be null, because BookRecommendViewHolder passes null when its presenter is
     * not a WorldPresenter, and it is only forwarded to bindHeader. item and item.book must be
     * non-null.
     */
    public void bindData(BookEntryItem item, WorldPresenter presenter) {
        this.item = item;
        ContentCardUtil.bindHeader(item, holder, presenter);
        CardBackgroundHelper.applyCardStyle(item, this);

        // An empty title hides the quote box entirely, so the cover row sits directly under the
        // header.
        if (!TextUtils.isEmpty(item.title)) {
            // The title is parsed as HTML together with the suffix, so markup in the title is
            // rendered. For example, "Great read" shows as "Great read" followed by a smaller grey
            // "——主编寄语".
            titleView.setText(Html.fromHtml(item.title + "<font color = \"#a8ada8\"><small>——主编寄语</small></font>"));
            titleView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(GONE);
        }

        // A main color of 0 leaves the earlier text color and background in place, including any
        // tint from a previous bind of this view.
        this.coverView.setCover(item.book.coverUrl, item.book.isAudio(), new BookCoverView.LoadCallback() {
            @Override
            public void onCoverReady(int mainColor) {
                if (mainColor != 0) {
                    titleView.setTextColor(Color.parseColor(ColorHelper.formatColorHex(mainColor, "")));
                }
            }

            @Override
            public void onThumbnailReady(int mainColor) {
                if (mainColor != 0) {
                    backgroundDrawable.setOrientation(GradientDrawable.Orientation.TR_BL);
                    // Eight radii, an x and y pair for each corner, round all four corners
                    // equally.
                    backgroundDrawable.setCornerRadii(new float[]{cornerRadius, cornerRadius,
                            cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                            cornerRadius});
                    // The gradient runs top-right to bottom-left, from the color parsed out of
                    // formatColorHex to the raw mainColor.
                    backgroundDrawable.setColors(new int[]{Color.parseColor(ColorHelper.formatColorHex(mainColor, "")),
                            mainColor});
                    titleView.setBackground(backgroundDrawable);
                }
            }
        });

        bookNameView.setText(item.book.title);
        descView.setText(item.book.description);
        // The info line is limited to the screen width minus 160dp; for example, 1080px minus
        // 480px at 3x density gives 600px.
        int infoMaxWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_160);
        BookInfoFormatter.setEllipsizedInfo(infoView, item.book, infoMaxWidth, true);
    }
}

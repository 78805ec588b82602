/*
 * Builds one page of the banner: a fixed-height quote box of up to three lines overlaps a row that
 * shows the book cover beside the name and info lines. bindData fills these views from a
 * BookEntryItem. When the cover loader reports a non-zero main color, it tints the quote text and
 * swaps the quote background for a gradient in that color. A click on the page opens the detail
 * page or the reader for the bound item.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import app.ui.ColorHelper;
import app.feed.BookEntryItem;
import app.bookinfo.BookInfoFormatter;

/**
 * 书籍推荐
 */
public class BookRecommendContentItemView extends LinearLayout {

    public TextView titleView;
    public BookCoverView coverView;
    public TextView bookNameView;
    public TextView infoView;
    /**
     * The item from the last bind. The click handler reads it, so clicks are ignored while it is
     * null.
     */
    public BookEntryItem item;
    /**
     * Radius for all four corners of the gradient built in onThumbnailReady.
     */
    public int cornerRadius;
    /**
     * Created once in init and then reconfigured by each thumbnail callback instead of allocating
     * a new one.
     */
    public GradientDrawable backgroundDrawable;

    public BookRecommendContentItemView(@NonNull Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        backgroundDrawable = new GradientDrawable();
        cornerRadius = AppConstants.SPACING_SMALL;
        final int spacingSmall = AppConstants.SPACING_SMALL;
        final int spacingLarge = AppConstants.SPACING_LARGE;
        final int spacingMedium = AppConstants.SPACING_MEDIUM;
        final int titleHeight = ResourceUtil.getDimen(R.dimen.dp_14);
        final int titleColor = ResourceUtil.getColor(R.color.BookRecommend_Text_Color);
        final int infoColor = AppConstants.INFO_TEXT_COLOR;
        final int infoSize = AppConstants.INFO_TEXT_SIZE;
        final int quoteTextSize = AppConstants.QUOTE_TEXT_SIZE;

        setOrientation(LinearLayout.VERTICAL);
        // The quote box has a fixed height of 103dp whatever the text length, and longer text is
        // cut at three lines with an ellipsis.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ResourceUtil.getDimen(R.dimen.dp_103));
        // A negative margin of 14dp pulls the cover row up so it overlaps the bottom of the quote
        // box. The bottom padding of spacingLarge keeps the text clear of that overlap.
        titleParams.bottomMargin = -titleHeight;
        titleView = ContentCardUtil.createTextView(context);
        titleView.setPadding(spacingLarge, 0, spacingLarge, spacingLarge);
        titleView.setLayoutParams(titleParams);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardwithbrandgreen_start_end_angle_45_radius_6));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, quoteTextSize);
        titleView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal2), 1);
        titleView.setTextColor(titleColor);
        titleView.setText("");
        titleView.setMaxLines(3);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);

        // The row has a horizontal layout, so the cover sits left and the info group takes the
        // remaining width.
        LinearLayout.LayoutParams lpContent = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout llOut = new LinearLayout(context);
        llOut.setLayoutParams(lpContent);
        llOut.setPadding(spacingSmall, 0, spacingSmall, spacingSmall);
        llOut.setOrientation(LinearLayout.HORIZONTAL);

        coverView = new BookCoverView(context);
        LinearLayout.LayoutParams lpCover = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lpCover.topMargin = ResourceUtil.getDimen(R.dimen.dp_2);
        coverView.setLayoutParams(lpCover);
        // Only the cover width is fixed, at 55dp; BookCoverView decides the height.
        coverView.setCoverWidth(ResourceUtil.getDimen(R.dimen.dp_55));
        llOut.addView(coverView);

        // The info group is fixed at 72dp, and its vertical gravity centres the name and info
        // lines within it.
        LinearLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_72));
        lp.topMargin = spacingMedium;
        lp.leftMargin = spacingMedium;
        LinearLayout infoGroup = new LinearLayout(context);
        infoGroup.setLayoutParams(lp);
        infoGroup.setOrientation(LinearLayout.VERTICAL);
        infoGroup.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams bookNameParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        bookNameParams.bottomMargin = spacingSmall;
        bookNameView = ContentCardUtil.createTextView(context);
        bookNameView.setLayoutParams(bookNameParams);
        bookNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.BOOK_NAME_TEXT_SIZE);
        bookNameView.getPaint().setFakeBoldText(true);
        bookNameView.setMaxLines(1);
        bookNameView.setGravity(Gravity.CENTER_VERTICAL);
        bookNameView.setEllipsize(TextUtils.TruncateAt.END);
        infoGroup.addView(bookNameView);

        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp3.bottomMargin = cornerRadius;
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

        llOut.addView(infoGroup);

        addView(llOut);

        setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        // 点击事件处理
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // No bound item means nothing to open.
                if (item == null) {
                    return;
                }
                BookstoreTracker.trackModuleClick(item, item.showName, "", String.valueOf(item.book.bookId), "", "");
                // Detail and audio books open the detail page; others open the reader directly.
                if (item.book.isDetail() || item.book.isAudio()) {
                    AppRouter.openBookDetail(item.book.bookId);
                } else {
                    AppRouter.startReading(item.book.bookId);
                }
            }
        });
    }

    /**
     * item and item.book must be non-null, since both are read unguarded. The item is stored first
     * so a click during loading already targets it.
     */
    public void bindData(BookEntryItem item) {
        this.item = item;
        titleView.setText(item.title);
        // A main color of 0 leaves the text color and background unchanged. Nothing here restores
        // the default background or color, so a view reused for another item keeps the earlier
        // tint whenever the new cover reports 0.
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
                    // GradientDrawable takes eight values, an x and y radius for each corner, so
                    // every corner here gets cornerRadius.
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
        // The info line is limited to the screen width minus 160dp; on a 1080px screen at 3x
        // density, 160dp is 480px, which leaves 600px.
        int infoMaxWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_160);
        BookInfoFormatter.setEllipsizedInfo(infoView, item.book, infoMaxWidth, true);
    }
}

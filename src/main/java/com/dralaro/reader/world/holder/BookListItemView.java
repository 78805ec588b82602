/*
 * Horizontal book row: a fixed-width cover, then a column with a single-line bold title, a
 * description of up to two lines and a single-line info line. initViews builds the views once.
 * bind fills them for a BookInfo and sets a click that opens the video player for video books and
 * the detail page for all others.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.bookinfo.BookInfoFormatter;
import app.model.BookInfo;
import app.permission.AppRouter;

/**
 * 分类/标签书单的书籍条目：封面 + 书名、简介、作者分类字数状态
 */
public class BookListItemView extends LinearLayout {
    public BookCoverView coverView;
    public TextView titleView;
    public TextView descView;
    public TextView infoView;
    public int coverWidth;

    public BookListItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(AppConstants.COMMON_PAGE_MARGIN_HOR, AppConstants.DP_8, AppConstants.COMMON_PAGE_MARGIN_HOR, AppConstants.DP_8);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The cover width is kept in a field because bind reuses it to work out the info line's
        // width.
        coverWidth = ResourceUtil.getDimen(R.dimen.dp_72);
        coverView = new BookCoverView(context);
        coverView.setCoverWidth(coverWidth);
        addView(coverView, new LayoutParams(coverWidth, LayoutParams.WRAP_CONTENT));

        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(VERTICAL);
        // Zero width with weight 1 gives the text column all the space left after the cover and
        // the 12dp gap.
        LayoutParams infoParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        infoParams.leftMargin = AppConstants.DP_12;
        addView(infoLayout, infoParams);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_5);
        titleView.setTextColor(AppConstants.COLOR_TEXT_80);
        // Fake bold thickens the title's glyph strokes through the paint instead of using a bold
        // typeface.
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        infoLayout.addView(titleView);

        descView = new TextView(context);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        descView.setTextColor(AppConstants.COLOR_TEXT_60);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams descParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descParams.topMargin = AppConstants.DP_8;
        infoLayout.addView(descView, descParams);

        infoView = new TextView(context);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        infoView.setTextColor(AppConstants.COLOR_TEXT_40);
        infoView.setSingleLine();
        LayoutParams statusParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        statusParams.topMargin = AppConstants.DP_8;
        infoLayout.addView(infoView, statusParams);
    }

    public void bind(final BookInfo book) {
        coverView.setImageWithIcon(book.coverUrl, book.hasCoverIcon());
        titleView.setText(book.title);
        descView.setText(book.description);
        // The width is computed from the screen rather than the measured view, assuming the row
        // spans the full screen. Example: 1080 − 2×48 margin − 216 cover − 36 gap = 732px for the
        // formatter to ellipsize into.
        int infoWidth = ScreenUtil.getScreenWidth() - AppConstants.COMMON_PAGE_MARGIN_HOR * 2 - coverWidth - AppConstants.DP_12;
        BookInfoFormatter.setEllipsizedInfo(infoView, book, infoWidth, false);
        // Replaced on every bind so the click always refers to the current book; unlike the
        // horizontal card, non-video books never start reading directly.
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (book.isVideo()) {
                    AppRouter.playVideo(book.bookId);
                } else {
                    AppRouter.openBookDetail(book.bookId);
                }
            }
        });
    }
}

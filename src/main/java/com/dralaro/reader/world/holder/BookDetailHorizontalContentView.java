/*
 * Builds one recommended-book tile: a vertical column with a cover on top and a bold title of up
 * to two ellipsized lines below. The views are created once in the constructor, and bind only
 * sizes the tile and swaps in a book's data.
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

import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.model.BookInfo;

import app.api.AppConstants;

import app.theme.ThemeStyle;

/**
 * 书籍详情页推荐书籍的单个item
 */
public class BookDetailHorizontalContentView extends LinearLayout {
    public BookCoverView coverView;
    public TextView titleView;
    /**
     * Gap between tiles in a row; three gaps separate the four tiles.
     */
    public int itemSpacing;

    public BookDetailHorizontalContentView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        itemSpacing = AppConstants.DP_12;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);

        coverView = new BookCoverView(context);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(coverView, lp);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_5);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Header5), 1);
        titleView.setTextColor(AppConstants.COLOR_TEXT_80);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = AppConstants.DP_8;
        addView(titleView, lp);
    }

    public void bind(int position, ThemeStyle cardStyle, BookInfo book) {
        // Four tiles share the card's inner width. Example: a 1080px screen with 36px spacing,
        // 48px margins and 36px padding gives (1080 - 108 - 96 - 72) / 4 = 201.
        int width = (ScreenUtil.getScreenWidth() - itemSpacing * 3 - cardStyle.marginHor * 2 - cardStyle.paddingHor * 2) / 4;
        // The cast requires the tile to be already added to a LinearLayout.
        LayoutParams lp = (LayoutParams) getLayoutParams();
        // The fourth tile of each row (position 3, 7, ...) gets no right margin, so the row ends
        // flush.
        lp.rightMargin = position % 4 == 3 ? 0 : itemSpacing;
        lp.width = width;

        coverView.setCoverWidth(width);
        coverView.setImageWithIcon(book.coverUrl, book.hasCoverIcon());
        titleView.setText(book.title);
    }
}

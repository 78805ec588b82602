/*
 * Builds a video card as a FrameLayout that holds a cover of fixed width with a one-line bold
 * title below it. The width is computed once from the screen width, and the same width is used for
 * both the cover and the title. bind passes the BookInfo to the cover view and shows its title.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.video.view.VideoCoverView;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.model.BookInfo;

/**
 * 视频卡片
 */
public class VideoHorizontalContentView extends FrameLayout {

    public VideoCoverView coverView;
    public TextView titleView;

    public int horizontalMargin;

    public int sidePadding;

    public int innerPadding;

    public VideoHorizontalContentView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    /**
     * Sets the layout fields, padding, cover and title once. The public spacing fields keep the
     * values used in the width formula.
     */
    private void initView(Context context) {
        int marginTop = AppConstants.DP_8;
        horizontalMargin = ResourceUtil.getDimen(R.dimen.channel_list_margin_hor);
        int paddingVer = AppConstants.DP_8;
        sidePadding = AppConstants.DP_12;
        int sidePaddingHalf = sidePadding / 2;
        innerPadding = AppConstants.HORIZONTAL_PADDING;
        int textSize = AppConstants.TEXT_SIZE_HEADER_5;
        int lineSpace = ResourceUtil.getDimen(R.dimen.LineSpace_Header5);

        // Each side gets half of sidePadding, so the card's horizontal padding adds up to one
        // sidePadding.
        setPadding(sidePaddingHalf, paddingVer, sidePaddingHalf, paddingVer);

        // Fits three covers across the screen after subtracting twice each of sidePadding,
        // horizontalMargin and innerPadding, with integer division. For example, a leftover width
        // of 900 gives 300 per cover.
        int coverWidth = (ScreenUtil.getScreenWidth() - sidePadding * 2 - horizontalMargin * 2 - innerPadding * 2) / 3;
        coverView = new VideoCoverView(getContext(), coverWidth);
        LayoutParams coverLP = new LayoutParams(coverWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        coverLP.gravity = Gravity.CENTER_HORIZONTAL;
        addView(coverView, coverLP);

        LayoutParams titleLP = new LayoutParams(coverWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // FrameLayout stacks its children at the top, so the title's top margin equals the cover
        // height plus marginTop to place it under the cover. This relies on the cover height being
        // known right after the cover view is built.
        titleLP.topMargin = coverView.getCoverHeight() + marginTop;
        titleLP.gravity = Gravity.CENTER_HORIZONTAL;
        titleView = new TextView(context);
        titleView.setLayoutParams(titleLP);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setLineSpacing(lineSpace, 1f);
        titleView.setTextColor(AppConstants.COLOR_TEXT_80);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);

    }

    /**
     * book must not be null, because its title is read directly.
     */
    public void bind(final BookInfo book) {
        coverView.bindVideoInfo(book);
        titleView.setText(book.title);
    }
}

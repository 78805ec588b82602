/*
 * Shows one book as a cover with a bold title of up to two lines below it, sized so that four
 * items fit across the screen. initViews computes the item width and builds both views. bind fills
 * them from a BookInfo, and updateLayoutWidths recomputes the width with a different outer margin.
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

import com.dralaro.reader.widget.image.BookCoverView;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.model.BookInfo;

import app.api.AppConstants;

/**
 * 书籍横向内容视图（封面 + 标题）
 */
public class BookHorizontalContentView extends FrameLayout {

    public BookCoverView coverView;
    public TextView titleView;

    public int horizontalMargin = ResourceUtil.getDimen(R.dimen.channel_list_margin_hor);
    public int itemSpacing = AppConstants.DP_12;
    public int sideGap = AppConstants.ITEM_GAP;

    public BookHorizontalContentView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        int marginTop = AppConstants.DP_8;
        int textSize = AppConstants.TEXT_SIZE_HEADER_5;
        int lineSpace = ResourceUtil.getDimen(R.dimen.LineSpace_Header5);
        // Half the item spacing on each side, so two neighboring items add up to one full spacing.
        setPadding(itemSpacing / 2, marginTop, itemSpacing / 2, marginTop);

        // Four items share what is left after three gaps between them, two outer margins and two
        // side gaps. For example, a 1080 px screen with spacing 36, margins 48 and gaps 24 gives
        // (1080 - 108 - 96 - 48) / 4 = 207.
        int itemWidth = (ScreenUtil.getScreenWidth() - itemSpacing * 3 - horizontalMargin * 2 - sideGap * 2) / 4;
        // 封面
        coverView = new BookCoverView(context);
        LayoutParams coverLp = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
        coverLp.gravity = Gravity.CENTER_HORIZONTAL;
        coverView.setLayoutParams(coverLp);
        coverView.setCoverWidth(itemWidth);
        addView(coverView);

        LayoutParams titleLp = new FrameLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Children of a FrameLayout overlap, so the title is pushed down by the cover's height
        // plus marginTop.
        titleLp.topMargin = coverView.getCoverHeight() + marginTop;
        titleLp.gravity = Gravity.CENTER_HORIZONTAL;
        titleView = new TextView(context);
        titleView.setLayoutParams(titleLp);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setLineSpacing(lineSpace, 1);
        titleView.setTextColor(AppConstants.COLOR_TEXT_80);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);
    }

    public void bind(BookInfo bean) {
        coverView.setImageWithIcon(bean.coverUrl, bean.hasCoverIcon());
        titleView.setText(bean.title);
    }

    /**
     * Switches the outer margin to ITEM_GAP and recomputes the width with the same formula. It
     * then writes the width into the existing layout params of the cover and the title, and into
     * the cover's own width.
     */
    public void updateLayoutWidths() {
        horizontalMargin = AppConstants.ITEM_GAP;
        int itemWidth = (ScreenUtil.getScreenWidth() - itemSpacing * 3 - horizontalMargin * 2 - sideGap * 2) / 4;
        coverView.getLayoutParams().width = itemWidth;
        coverView.setCoverWidth(itemWidth);
        titleView.getLayoutParams().width = itemWidth;
    }
}

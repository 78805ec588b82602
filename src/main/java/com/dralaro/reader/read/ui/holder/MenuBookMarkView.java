/*
 * Builds a vertical bookmark row of three single-line, end-ellipsized text views holding the
 * chapter name, the quoted text and the page text, each with day and night colours. bindItem fills
 * them for a list position, gives the first row extra top padding and sets night mode from the
 * reading UI state. A highlighted flag is set by enableHighlight and cleared by bindItem; while it
 * is set, dispatchDraw paints a card colour behind the children.
 */
package com.dralaro.reader.read.ui.holder;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import app.api.AppConstants;
import app.reading.helper.ReadingUiHelper;

import com.dralaro.reader.theme.ThemeLinearLayout;
import com.dralaro.reader.theme.ThemeTextView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import menuitem.BookMarkItem;

public class MenuBookMarkView extends ThemeLinearLayout {

    /**
     * Day and night colours painted behind the children while the row is highlighted; isNightMode
     * picks between them.
     */
    public int bgColor;
    public int bgColorNight;
    public int horizontalPadding;
    public int verticalPadding;
    /**
     * Top padding used only for position 0, so the first row sits lower than the rest.
     */
    public int firstTopPadding;

    public ThemeTextView titleView;
    public ThemeTextView summaryView;
    public ThemeTextView pageView;
    /**
     * Set by enableHighlight and reset by bindItem; dispatchDraw reads it.
     */
    public boolean highlighted;

    public MenuBookMarkView(Context context) {
        super(context);
        initViews(context);
    }

    public MenuBookMarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MenuBookMarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public MenuBookMarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }

    private void initViews(Context context) {
        bgColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light);
        bgColorNight = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light_night);
        horizontalPadding = AppConstants.PADDING_HORIZONTAL;
        firstTopPadding = verticalPadding = AppConstants.DP_12;
        // The first row's top padding ends up as verticalPadding plus DP_12, which is twice DP_12.
        firstTopPadding = verticalPadding + AppConstants.DP_12;

        setBackgroundResource(R.drawable.select_common_item_bg_click);
        setOrientation(VERTICAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Default padding; bindItem replaces the top value for each position.
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        // 标题
        titleView = new ThemeTextView(context);
        // The AppConstants text sizes are pixel values, so they are applied with COMPLEX_UNIT_PX.
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_2);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        titleView.setNightTextColor(ResourceUtil.getColor(R.color.Reading_Text_80_night));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams titleParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(titleView, titleParams);

        // 摘要
        summaryView = new ThemeTextView(context);
        summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        summaryView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40));
        summaryView.setNightTextColor(ResourceUtil.getColor(R.color.Reading_Text_40_night));
        summaryView.setSingleLine();
        summaryView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams summaryParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        summaryParams.topMargin = AppConstants.DP_4;
        addView(summaryView, summaryParams);

        pageView = new ThemeTextView(context);
        pageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        pageView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_16));
        pageView.setNightTextColor(ResourceUtil.getColor(R.color.Reading_Text_16_night));
        pageView.setSingleLine();
        pageView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams pageParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pageParams.topMargin = AppConstants.DP_4;
        addView(pageView, pageParams);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Filling the canvas before super.dispatchDraw puts the highlight colour underneath the
        // text views rather than over them.
        if (highlighted) {
            canvas.drawColor(isNightMode() ? bgColorNight : bgColor);
        }
        super.dispatchDraw(canvas);
    }

    /**
     * Only sets the flag and does not invalidate, so the colour appears on the next draw of this
     * view.
     */
    public void enableHighlight() {
        highlighted = true;
    }

    public void bindItem(BookMarkItem item, int position) {
        // Clearing the flag first stops a recycled row from showing the long-press highlight of an
        // earlier item.
        highlighted = false;
        // Position 0 gets firstTopPadding and every other position gets verticalPadding, so a
        // reused row always loses padding left over from its old position.
        setPadding(horizontalPadding, position == 0 ? firstTopPadding : verticalPadding, horizontalPadding, verticalPadding);
        // A null item still gets its padding reset and its highlight cleared, but it keeps the
        // previous texts and night-mode state.
        if (item == null) {
            return;
        }
        titleView.setText(item.chapterName);
        summaryView.setText(item.quotedContent);
        pageView.setText(item.pageText);

        // Night colours are used only while the reading activity is shown and the reader is in
        // night mode; in any other case the row is drawn in day mode.
        setNightMode(ReadingUiHelper.isReadingActivityShown() && ReadingUiHelper.isNightMode());
    }
}

/*
 * A single tab of the ranking tab bar: a title text above a small rounded indicator bar anchored
 * at the bottom center. initView builds both views once; update then switches the title text,
 * size, bold weight, color and indicator visibility between a selected look and a normal look.
 * update reports whether anything changed, skipping all work when both the title and the selection
 * match the stored values. The one-argument form reuses the last stored title.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.ui.card.ContentCardUtil;

/**
 * 排行榜标签
 */
public class BookRankTabView extends FrameLayout {

    public TextView titleView;
    public View indicatorView;
    /**
     * title and selected hold the last state that update applied and are compared on each later
     * call to skip redundant work.
     */
    public String title;
    public boolean selected;
    /**
     * These style fields are public and set in initView; changing one later takes effect only on
     * the next update that returns true.
     */
    public int normalColor;
    public int selectedColor;
    public int normalTextSize;
    public int selectedTextSize;

    public BookRankTabView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        normalColor = AppConstants.COLOR_TEXT_40;
        selectedColor = AppConstants.COLOR_TEXT_80;
        normalTextSize = AppConstants.TEXT_SIZE_NORMAL_1;
        selectedTextSize = AppConstants.TEXT_SIZE_HEADER_3;
        int indicatorRadius = AppConstants.DP_2;
        int indicatorHeight = AppConstants.DP_3;
        int indicatorWidth = AppConstants.TAB_INDICATOR_WIDTH;
        int indicatorColor = ResourceUtil.getColor(R.color.BranColor_Main_Main);

        titleView = ContentCardUtil.createTextView(context);
        FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The bottom margin keeps indicatorHeight + indicatorRadius of space below the title, so
        // the text never sits on top of the bottom-anchored indicator.
        childParams.bottomMargin = indicatorHeight + indicatorRadius;
        addView(titleView, childParams);

        indicatorView = new View(context);
        childParams = new FrameLayout.LayoutParams(indicatorWidth, indicatorHeight);
        childParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        addView(indicatorView, childParams);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(indicatorRadius);
        gradientDrawable.setColor(indicatorColor);
        indicatorView.setBackground(gradientDrawable);
    }

    /**
     * Reuses the stored title; on a new view that title is null, so only a change of selection
     * makes this call apply anything.
     */
    public boolean update(boolean isSelected) {
        return update(title, isSelected);
    }

    public boolean update(String title, boolean isSelected) {
        // TextUtils.equals treats two nulls as equal, so on a fresh view update(null, false)
        // returns false without styling anything.
        if (TextUtils.equals(this.title, title) && this.selected == isSelected) return false;
        this.title = title;
        this.selected = isSelected;
        titleView.setText(title);
        if (isSelected) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedTextSize);
            titleView.getPaint().setFakeBoldText(true);
            titleView.setTextColor(selectedColor);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);
            titleView.getPaint().setFakeBoldText(false);
            titleView.setTextColor(normalColor);
        }
        // INVISIBLE rather than GONE keeps the indicator's space, so the tab's height stays the
        // same when selection moves.
        indicatorView.setVisibility(isSelected ? VISIBLE : INVISIBLE);
        return true;
    }
}

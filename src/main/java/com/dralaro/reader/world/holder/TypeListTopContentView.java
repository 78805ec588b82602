/*
 * Draws one tab of the category top bar: a single-line title above a short rounded underline,
 * bottom-aligned in a column dp_51 tall. bindTitle sets the title and fixes the view's width from
 * it, then calls applyHighlight. applyHighlight switches between the selected look (larger,
 * darker, underline visible) and the normal one. All three constructors run the same initViews.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.bookinfo.TextMeasureUtil;
import app.ui.ImageHelper;

public class TypeListTopContentView extends LinearLayout {

    public BKNTextView titleView;
    public View underlineView;

    public TypeListTopContentView(Context context) {
        super(context);

        initViews(context);
    }

    private void initViews(Context context) {
        int H = ResourceUtil.getDimen(R.dimen.dp_51);
        int UNDERLINE_W = AppConstants.DP_20;
        int UNDERLINE_H = AppConstants.DP_3;
        int TOP_MARGIN = AppConstants.DP_2;

        setOrientation(LinearLayout.VERTICAL);
        setPadding(0, 0, 0, AppConstants.DP_8);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, H);
        lp.gravity = Gravity.BOTTOM;
        setLayoutParams(lp);
        setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        titleView = new BKNTextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal1));
        titleView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        titleView.setSingleLine();
        titleView.setGravity(Gravity.BOTTOM);
        // Caps the title's width at eight ems.
        titleView.setMaxEms(8);
        // Height 0 with weight 1 gives the title all the height left above the underline, and
        // bottom gravity keeps its text sitting just over the underline.
        LinearLayout.LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
        addView(titleView, titleParams);

        underlineView = new View(context);
        underlineView.setBackground(ImageHelper.createRoundRect(ResourceUtil.getColor(R.color.BranColor_Main_Main), AppConstants.DP_2));
        LinearLayout.LayoutParams underlineParams = new LayoutParams(UNDERLINE_W, UNDERLINE_H);
        underlineParams.topMargin = TOP_MARGIN;
        addView(underlineView, underlineParams);
    }

    public void bindTitle(String title, boolean isSelected) {
        // The width is measured at the selected TextSize_Header3 size plus DP_10, so the tab keeps
        // the same width when selection switches text sizes. The cast needs the current params to
        // be LinearLayout.LayoutParams, as initViews sets them.
        int width = TextMeasureUtil.measureTextWidth(title, ResourceUtil.getDimen(R.dimen.TextSize_Header3), true)
                + AppConstants.DP_10;
        ((LayoutParams) getLayoutParams()).width = width;
        titleView.setText(title);
        applyHighlight(isSelected);
    }

    public void applyHighlight(boolean isSelected) {
        if (isSelected) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header3));
            titleView.setTextColor(ResourceUtil.getColor(R.color.Text_80));
            titleView.getPaint().setFakeBoldText(true);
            underlineView.setVisibility(View.VISIBLE);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal1));
            titleView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
            titleView.getPaint().setFakeBoldText(true);
            // INVISIBLE rather than GONE keeps the underline's space, so the title sits at the
            // same height in both states.
            underlineView.setVisibility(View.INVISIBLE);
        }
    }

    public TypeListTopContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    public TypeListTopContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }
}

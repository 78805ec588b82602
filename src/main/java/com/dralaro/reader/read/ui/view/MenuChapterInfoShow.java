/*
 * Builds in code a rounded tip row that shows a chapter title beside a short info text. initView
 * sets the background, the 20dp side padding and both TextViews, and setInfo fills them.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.api.AppConstants;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class MenuChapterInfoShow extends LinearLayout {

    public TextView titleView;
    public TextView infoView;

    public MenuChapterInfoShow(Context context) {
        super(context);
        initView(context);
    }

    public MenuChapterInfoShow(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MenuChapterInfoShow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public MenuChapterInfoShow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * It is public and every constructor calls it. Calling it again would add a second pair of
     * text views to the row.
     */
    public void initView(Context context) {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER);
        Drawable shapeBg = ResourceUtil.getDrawable(R.drawable.shape_reading_bg_tips_radius_12);
        this.setBackground(shapeBg);
        int margins = AppConstants.DP_20;
        this.setPadding(margins, 0, margins, 0);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_2);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        float titleLineSpacingAdd = (float) ResourceUtil.getDimen(R.dimen.LineSpace_Normal2);
        // Adds the dimension as extra pixels between lines and keeps the multiplier at 1.
        titleView.setLineSpacing(titleLineSpacingAdd, 1);
        titleView.setMaxLines(2);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Width 0 with weight 1 gives the title whatever width the info text leaves. The title
        // wraps to at most two lines and ends with an ellipsis. The 20dp right margin keeps it
        // apart from the info text.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        titleParams.rightMargin = AppConstants.DP_20;
        this.addView(titleView, titleParams);

        infoView = new TextView(context);
        infoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_1);
        infoView.setTextColor(ResourceUtil.getColor(R.color.BranColor_Main_Main));
        // The info text is single-line with wrap-content width, and it has no weight. LinearLayout
        // therefore gives it its full width first, and a long title shrinks instead.
        infoView.setSingleLine();
        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.addView(infoView, infoParams);
    }

    /**
     * A null argument clears that view, since TextView shows null as empty text.
     */
    public void setInfo(String title, String info) {
        titleView.setText(title);
        infoView.setText(info);
    }
}

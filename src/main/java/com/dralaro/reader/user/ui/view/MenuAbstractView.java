/*
 * Base for one menu row: a FrameLayout with a title on the left, a content-card background with
 * optional rounded top and bottom corners, and a bottom divider unless the bottom is rounded.
 * Subclasses call this constructor first, then add their own child at the right end, using
 * horizontalPadding for its margin. setLayoutParams replaces a wrap-content height with the common
 * line height and leaves a gap below rows with a rounded bottom.
 */
package com.dralaro.reader.user.ui.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ui.card.ContentCardUtil;

import app.api.AppConstants;

import app.ui.ImageHelper;

public abstract class MenuAbstractView extends FrameLayout {

    public TextView titleView; // 标题
    /**
     * The constructor draws the background with this default. A subclass that changes it
     * afterwards gets the new radius only on the next applyBackground call.
     */
    public int cornerRadius = AppConstants.DP_18; // 圆角半径
    public int horizontalPadding;
    public final boolean roundedTop;
    public final boolean roundedBottom;

    public MenuAbstractView(@NonNull Context context, String text, boolean roundedTop, boolean roundedBottom) {
        super(context);
        this.roundedTop = roundedTop;
        this.roundedBottom = roundedBottom;
        this.horizontalPadding = AppConstants.PADDING_HORIZONTAL;

        applyBackground(ResourceUtil.getColor(R.color.Bg_ContentCard));

        titleView = ContentCardUtil.createTextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_1);
        titleView.setTextColor(AppConstants.COLOR_TEXT_80);
        titleView.setText(text);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = horizontalPadding;
        addView(titleView, params);

        // Rows with a rounded bottom get no divider. Other rows get one inset by horizontalPadding
        // on both sides and drawn over the bottom edge.
        if (!roundedBottom) {
            View dividerView = new View(context);
            dividerView.setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine));
            params = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.divider_line));
            params.gravity = Gravity.BOTTOM;
            params.leftMargin = params.rightMargin = horizontalPadding;
            addView(dividerView, params);
        }
    }

    public void applyBackground(int bgColor) {
        // A rounded-rect drawable is built only when at least one end is rounded; otherwise a
        // plain color is enough.
        if (roundedTop || roundedBottom) {
            setBackground(ImageHelper.createVerticalRoundRect(bgColor, cornerRadius, roundedTop, roundedBottom));
        } else {
            setBackgroundColor(bgColor);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Rows added with wrap-content height get the fixed common line height instead, while an
        // explicit height is kept. The passed params object itself is changed.
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.height = ResourceUtil.getDimen(R.dimen.common_item_line_height);
        }
        // Only params that carry margins are touched. Rounded-bottom rows get a DP_8 bottom
        // margin, and all others are reset to 0.
        if (params instanceof MarginLayoutParams) {
            ((MarginLayoutParams) params).bottomMargin = roundedBottom ? AppConstants.DP_8 : 0;
        }
        super.setLayoutParams(params);
    }
}

/*
 * Menu row with a padded, tinted icon at its right end, an arrow by default, which can take a
 * click listener. Every constructor chains into the last one, which sets the corner radius after
 * the base constructor has already drawn the background. getIconSpace tells subclasses how far
 * from the right edge a child must sit to clear the icon, so they can place text beside it.
 */
package com.dralaro.reader.user.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

@SuppressLint("ViewConstructor")
public class MenuWithIcon extends MenuAbstractView {

    public ImageView iconView; // 图标

    public MenuWithIcon(@NonNull Context context, String text, boolean roundedTop, boolean roundedBottom) {
        this(context, text, roundedTop, roundedBottom, R.drawable.ic_arrow_right, AppConstants.DP_12, AppConstants.DP_18);
    }

    public MenuWithIcon(@NonNull Context context, String text, boolean roundedTop, boolean roundedBottom, int cornerRadius) {
        this(context, text, roundedTop, roundedBottom, R.drawable.ic_arrow_right, AppConstants.DP_12, cornerRadius);
    }

    public MenuWithIcon(@NonNull Context context, String text, boolean roundedTop, boolean roundedBottom, int iconResId, int iconSize, int cornerRadius) {
        super(context, text, roundedTop, roundedBottom);
        this.cornerRadius = cornerRadius;

        // 图标
        int iconColor = AppConstants.COLOR_TEXT_40;
        int iconPadding = AppConstants.DP_8;
        iconView = new BKNImageView(context);
        iconView.setImageDrawable(ImageUtil.getVectorDrawable(iconResId, iconColor));
        // The DP_8 padding on each side widens the touch area around the glyph. The right margin
        // is reduced by the same amount, so the glyph's visible right edge still lines up with
        // horizontalPadding.
        iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
        int iconLength = iconSize + iconPadding * 2;
        LayoutParams params = new LayoutParams(iconLength, iconLength);
        params.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
        params.rightMargin = horizontalPadding - iconPadding;
        addView(iconView, params);
    }

    /**
     * @return 图标的右边间隔宽度, 即右边图标占用的空间 + 右边间隔宽度
     */
    public int getIconSpace(int visibility, int margin) {
        LayoutParams params = (LayoutParams) iconView.getLayoutParams();
        int iconSpace;
        // With the constructor's padding, GONE gives horizontalPadding + margin, since
        // (horizontalPadding - DP_8) + DP_8 cancels out. Any other value, INVISIBLE included, also
        // counts the glyph: (horizontalPadding - DP_8) + (iconSize + 2 * DP_8) - DP_8 + margin =
        // horizontalPadding + iconSize + margin. For example, a 48 px padding, 36 px icon and 12
        // px margin give 96 px.
        if (visibility == GONE) {
            iconSpace = params.rightMargin + iconView.getPaddingRight() + margin;
        } else {
            iconSpace = params.rightMargin + params.width - iconView.getPaddingLeft() + margin;
        }
        return iconSpace;
    }

    public void setIconClickListener(ClickUtil.OnAvoidQuickClickListener clickListener) {
        iconView.setOnClickListener(clickListener);
    }

}

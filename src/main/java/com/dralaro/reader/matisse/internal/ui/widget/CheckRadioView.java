/*
 * Draws a round indicator as a GradientDrawable that is rebuilt on each setChecked call. When
 * checked it is a filled circle in the checked color; when unchecked it has a transparent fill and
 * an outline in the unchecked color. The stroke is 1.5dp rounded down, but never less than 1px.
 */
package com.dralaro.reader.matisse.internal.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * “原图”单选圆点：选中为实心，未选中为空心圆环
 */
public class CheckRadioView extends AppCompatImageView {
    public boolean checked;
    public int checkedColor;
    public int uncheckedColor;

    public CheckRadioView(Context context) {
        super(context);
        init();
    }

    public CheckRadioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Both colors are read once at construction; only the checked color can be changed later,
        // through setColor.
        checkedColor = ResourceUtil.getColor(R.color.BranColor_Main_Main);
        uncheckedColor = ResourceUtil.getColor(R.color.Text_40);
        setChecked(false);
    }

    public void setChecked(boolean enable) {
        checked = enable;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        // At density 3.0, 1.5 × 3 = 4.5 truncates to 4px; at density 0.5 the result 0 is raised to
        // 1.
        int stroke = Math.max(1, (int) (getResources().getDisplayMetrics().density * 1.5f));
        if (enable) {
            drawable.setColor(checkedColor);
            drawable.setStroke(stroke, checkedColor);
        } else {
            // Color 0 is fully transparent, so only the ring shows.
            drawable.setColor(0);
            drawable.setStroke(stroke, uncheckedColor);
        }
        setImageDrawable(drawable);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setColor(int color) {
        checkedColor = color;
        // Rebuilds the drawable so the new color shows at once in the current state.
        setChecked(checked);
    }
}

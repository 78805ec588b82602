/*
 * Draws one bottom tab as a single view: a background fill, an icon centred above a centred label,
 * and an optional notification dot. setContent supplies the icon and label. updateLayout places
 * them once the view has a height, running from setContent and from every onLayout. setSelected
 * switches the icon and label styling, and setBadgeVisible toggles the dot through paint alpha.
 */
package com.dralaro.reader.homeframe.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

/**
 * brief: 底部标签tab
 */
public class MainTabItemView extends View {
    public final Paint textPaint = new Paint();
    public Drawable normalIcon;
    public Drawable selectedIcon;
    public String label;
    public int backgroundColor;
    public int selectedTextColor;
    public int unselectedTextColor;
    public boolean selected;
    public float textX, textY;
    public Paint.FontMetrics fontMetrics;
    public Paint badgePaint;
    public int reserved;

    public MainTabItemView(Context context) {
        super(context);
        init();
    }


    private void init() {
        setClickable(true);
        backgroundColor = ResourceUtil.getColor(R.color.Bg_ContentCard);
        selectedTextColor = ResourceUtil.getColor(R.color.Text_80);
        unselectedTextColor = ResourceUtil.getColor(R.color.Text_16);
        textPaint.setTextSize(ResourceUtil.getDimen(R.dimen.TextSize_Normal5));
        textPaint.setAntiAlias(true);
        fontMetrics = textPaint.getFontMetrics();
    }

    private void updateLayout() {
        // Skips until the view has been laid out and setContent has run, since placement needs the
        // real size and the label width.
        if (getHeight() > 0 && !TextUtils.isEmpty(label) && normalIcon != null) {
            int width = getWidth();
            // Uses the same nav-bar test as the tab strip height, so the bottom pad added there is
            // left out before centring.
            int bottomInset = AppConstants.DP_12;
            if (AbsAppHelper.getCurActivity() != null && BarUtil.isNavBarVisible(AbsAppHelper.getCurActivity())) {
                bottomInset = 0;
            }
            int height = getHeight() - bottomInset;
            int iconTextPadding = AppConstants.DP_3;
            int iconSize = AppConstants.DP_24;
            float textHeight = fontMetrics.descent - fontMetrics.ascent;
            int left = (width - iconSize) / 2;
            // Centres the icon, gap and one text line vertically as a block; with height 168, icon
            // 72, gap 9 and text 40, top = (168 - 121) / 2 = 23.
            int top = (int) ((height - iconSize - iconTextPadding - textHeight) / 2f);
            normalIcon.setBounds(left, top, left + iconSize, top + iconSize);
            selectedIcon.setBounds(left, top, left + iconSize, top + iconSize);

            textX = (width - textPaint.measureText(label)) / 2;
            // ascent is negative, so subtracting it places the baseline one ascent below the gap
            // under the icon.
            textY = top + iconSize + iconTextPadding - fontMetrics.ascent;
        }
    }

    public void setContent(int icon, int text) {
        // Two separately mutated drawables of the same icon, so tinting one leaves the other's
        // tint unchanged.
        normalIcon = ImageUtil.getVectorDrawable(icon).mutate();
        normalIcon.setTint(unselectedTextColor);
        selectedIcon = ImageUtil.getVectorDrawable(icon).mutate();
        selectedIcon.setTint(ResourceUtil.getColor(R.color.BranColor_Main_D));

        label = ResourceUtil.getString(text);

        updateLayout();
        invalidate();
    }

    public void setBadgeVisible(boolean visible) {
        if (visible) {
            if (badgePaint == null) {
                badgePaint = new Paint();
                badgePaint.setAntiAlias(true);
                badgePaint.setColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
            }
            // Once created, the paint is kept and only its alpha toggles; onDraw treats alpha 0 as
            // hidden.
            badgePaint.setAlpha(255);
        } else if (badgePaint != null) {
            badgePaint.setAlpha(0);
        }
        invalidate();
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        // The flag lives in this view's own field rather than View's selected state, and the label
        // colour and weight follow it.
        textPaint.setColor(selected ? selectedTextColor : unselectedTextColor);
        textPaint.setFakeBoldText(this.selected);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(backgroundColor);
        // Both icons are drawn without a null check, so setContent must run before the first draw.
        if (selected) {
            selectedIcon.draw(canvas);
        } else {
            normalIcon.draw(canvas);
        }
        if (!TextUtils.isEmpty(label)) {
            canvas.drawText(label, textX, textY, textPaint);
        }
        if (badgePaint != null && badgePaint.getAlpha() > 0) {
            Rect rect = normalIcon.getBounds();
            // The dot sits at the icon's top-right corner, offset right by DP_2 and down by DP_4,
            // with radius DP_4.
            canvas.drawCircle(rect.right + AppConstants.DP_2, rect.top + AppConstants.DP_4, AppConstants.DP_4, badgePaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateLayout();
    }
}

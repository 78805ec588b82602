/*
 * Builds a bottom bar for the chapter-end block: a divider line along the top, a round cover image
 * at the left margin, and a tip text row to its right with a rounded background. Colors and
 * backgrounds for both themes are resolved once in the constructor, and applyTheme only swaps
 * between them. handleTap treats any point inside the bar as a chapter click. updateTip switches
 * the tip string between two resources and skips the work when the requested state is already
 * shown.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.api.AppConstants;

import app.ui.ImageHelper;

import app.ui.card.ContentCardUtil;

import com.dralaro.reader.theme.ThemeImageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import reader.ad.ChapterUgcManager;

public class ChapterUgcBottomLayout extends FrameLayout {
    public ThemeImageView coverImage;
    public TextView tipText;
    public View divider;
    public final int barHeight;
    public final int textColor;
    public final int nightTextColor;
    public final Drawable background;
    public final Drawable nightBackground;
    public final int dividerColor;
    public final int nightDividerColor;
    public final int iconSize;
    /**
     * Records which tip string is currently set; updateTip compares against it so it does not set
     * the same text again.
     */
    public boolean tailTipShown;

    public ChapterUgcBottomLayout(@NonNull Context context) {
        super(context);
        barHeight = ResourceUtil.getDimen(R.dimen.dp_56);
        textColor = ResourceUtil.getColor(R.color.Reading_Text_16);
        nightTextColor = ResourceUtil.getColor(R.color.Reading_Text_16_night);
        background = ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light), AppConstants.DP_8, true, true);
        nightBackground = ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light_night), AppConstants.DP_8, true, true);
        dividerColor = ResourceUtil.getColor(R.color.DividedLine);
        nightDividerColor = ResourceUtil.getColor(R.color.DividedLine_night);
        iconSize = ResourceUtil.getDimen(R.dimen.dp_28);
        // initViews reads iconSize, so it has to run after the fields above are assigned.
        initViews(context);
    }

    private void initViews(Context context) {
        final int textSize = AppConstants.TEXT_SIZE_NORMAL_3;
        final int margin = AppConstants.SIDE_MARGIN;

        // 顶部分割线
        divider = new View(context);
        LayoutParams dividerParams = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.divider_line));
        dividerParams.gravity = Gravity.TOP;
        addView(divider, dividerParams);

        // 圆形图片
        coverImage = new ThemeImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // A radius of half the icon size turns the square cover into a circle.
        coverImage.setRadius(iconSize / 2f);
        FrameLayout.LayoutParams coverParams = new LayoutParams(iconSize, iconSize);
        coverParams.gravity = Gravity.CENTER_VERTICAL;
        coverParams.leftMargin = margin;
        addView(coverImage, coverParams);

        // 提示文字
        tipText = ContentCardUtil.createTextView(context);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tipText.setGravity(Gravity.CENTER_VERTICAL);
        tipText.setPadding(AppConstants.DP_8, 0, 0, 0);
        LayoutParams textParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_30));
        textParams.gravity = Gravity.CENTER_VERTICAL;
        // The left margin clears the side margin, the cover image and an 8dp gap, so the text
        // starts just right of the image; the background drawn behind it starts there too.
        textParams.leftMargin = margin + iconSize + AppConstants.DP_8;
        textParams.rightMargin = margin;
        addView(tipText, textParams);

        // Forcing the flag to true lets the updateTip(false) call below pass its equality check,
        // so the empty-tip text is set on the first build.
        tailTipShown = true;
        updateTip(false);
    }

    public int getBarHeight() {
        return barHeight;
    }

    public ImageView getImageView() {
        return coverImage;
    }

    public int getIconSize() {
        return iconSize;
    }

    public void applyTheme(boolean isNightMode) {
        divider.setBackgroundColor(isNightMode ? nightDividerColor : dividerColor);
        coverImage.setNightMode(isNightMode);
        // The rounded background and the text color go on the tip text, not on the bar itself.
        tipText.setBackground(isNightMode ? nightBackground : background);
        tipText.setTextColor(isNightMode ? nightTextColor : textColor);
    }

    public boolean handleTap(ChapterUgcManager.Listener callback, int index, int x, int y) {
        // Only points past 0 and up to the width and bar height count; e.g. x = 0 or y = barHeight
        // + 1 returns false without a callback, while a hit returns true even when the callback is
        // null.
        if (x <= 0 || x > getWidth() || y <= 0 || y > getBarHeight()) {
            return false;
        }
        if (callback != null) {
            callback.onChapterClick(index);
        }
        return true;
    }

    public void updateTip(boolean isTail) {
        if (isTail == tailTipShown) {
            return;
        }
        tipText.setText(isTail ? R.string.read_chapter_tail_tip : R.string.read_chapter_tail_empty_tip);
        tailTipShown = isTail;
    }
}

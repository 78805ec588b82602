/*
 * Draws a fixed-height header strip for the author's message block: a tinted quote icon in the
 * top-left corner and one line of title text beside it. The constructor reads the night-mode flag
 * first, then works out the paint color, text baseline, header height and icon bounds once.
 * onMeasure reports that height and onDraw paints from the stored values. applyTheme re-tints the
 * icon and text only when the mode actually changes, and then invalidates.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import app.api.AppConstants;

import com.dralaro.utils.ColorUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import reader.ad.ReadConfig;

/**
 * 作者留言顶部区域
 */
public class ChapterAuthorHeaderLayout extends View {
    public final Paint paint;
    public final String titleText;
    public final float textX;
    public final float textY;
    public final Drawable quoteIcon;
    public final int headerHeight;
    public boolean isNightMode;

    public ChapterAuthorHeaderLayout(@NonNull Context context) {
        super(context);
        // Must be set before the paint and icon colors below, because both color helpers read this
        // flag.
        isNightMode = ReadConfig.isNightMode();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_2);
        paint.setColor(getUserNameColor());

        titleText = ResourceUtil.getString(R.string.read_chapter_author_title);

        int topPadding = AppConstants.DP_12;
        int bottomPadding = AppConstants.DP_8;
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        int textHeight = metrics.descent - metrics.ascent;

        textX = AppConstants.SIDE_MARGIN;
        // ascent is negative, so the baseline sits the ascent's size below the top padding; e.g.
        // topPadding 36, ascent -30 and descent 8 give textY 66 and, with bottomPadding 24,
        // headerHeight 36 + 38 + 24 = 98.
        textY = topPadding - metrics.ascent;
        headerHeight = topPadding + textHeight + bottomPadding;

        // mutate() gives this drawable its own state, so the tint below does not change other
        // users of the same vector resource.
        quoteIcon = ImageUtil.getVectorDrawable(R.drawable.ic_yinhao).mutate();
        quoteIcon.setTint(getHighlightColor());
        int iconLeft = AppConstants.DP_9;
        int iconTop = ResourceUtil.getDimen(R.dimen.dp_negative_2_5);
        int iconRight = iconLeft + ResourceUtil.getDimen(R.dimen.dp_31);
        int iconBottom = iconTop + ResourceUtil.getDimen(R.dimen.dp_23);
        // Bounds come straight from resources and the top may be negative; onDraw clips everything
        // above y = 0.
        quoteIcon.setBounds(iconLeft, iconTop, iconRight, iconBottom);
    }

    private int getHighlightColor() {
        int color = isNightMode ? R.color.Reading_Bg_TTSHighLight_night : R.color.Reading_Bg_TTSHighLight;
        // Applies 0.4 alpha to the day or night highlight color.
        return ColorUtil.getAlphaColor(0.4f, ResourceUtil.getColor(color));
    }

    private int getUserNameColor() {
        return ResourceUtil.getColor(isNightMode ? R.color.UserName_night : R.color.UserName);
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    /**
     * 应用主题色（模式未变化时不处理）
     */
    public void applyTheme(boolean isNightMode) {
        if (this.isNightMode == isNightMode) {
            return;
        }
        this.isNightMode = isNightMode;
        quoteIcon.setTint(getHighlightColor());
        paint.setColor(getUserNameColor());
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // The clip starts at the view origin, so any part of the icon with a negative top is cut
        // off rather than drawn outside.
        canvas.clipRect(0, 0, quoteIcon.getBounds().right, quoteIcon.getBounds().bottom);
        quoteIcon.draw(canvas);
        canvas.restore();

        // drawText 的绘制基线（Y）在左下角 (textX, textY)
        canvas.drawText(titleText, textX, textY, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is whatever size the parent offers, forced to EXACTLY; height is always
        // headerHeight, whatever the parent's height spec says.
        setMeasuredDimension(
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY)
        );
    }
}

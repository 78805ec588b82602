/*
 * Draws a row of seven day markers for a weekly sign-in, each a circle holding either a check icon
 * or its day number. setSignState takes a bitmask and the current day, fills signed, loads the
 * icons and requests a redraw. onLayout computes the vertical center, the text baseline and the
 * horizontal gap that onDraw reads, so a draw before the first layout uses zero for all three.
 * Circles run left to right from the left padding, spaced by the computed gap.
 */
package com.dralaro.reader.ad.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

/**
 * 七日签到视图
 */
public class WeekSignView extends View {
    public int circleRadius;

    /**
     * Space between adjacent circles, recomputed on each layout and never below minDayGap.
     */
    public int dayGap;
    public int minDayGap;
    public int centerY;

    public Paint circlePaint;
    public Paint selectedCirclePaint;

    public Paint textPaint;
    public Paint selectedTextPaint;
    public Paint futureTextPaint;

    public Drawable lastCheckDrawable;
    public Drawable checkDrawable;

    /**
     * Half the icon edge; integer division rounds down when DP_14 is odd, so the icon can be one
     * pixel smaller than DP_14.
     */
    public int iconHalfSize;

    public final static int DAY_COUNT = 7;

    /**
     * Indexed by day number 1 to 7, so slot 0 is never read or written.
     */
    public final boolean[] signed = new boolean[DAY_COUNT + 1];
    public int currentDay;
    /**
     * Y passed to drawText so the digits sit vertically centered in the circles; set in onLayout.
     */
    public float textBaseline;

    /**
     * 当前时间是否已签到
     */
    public boolean checkedToday = false;

    public WeekSignView(Context context) {
        super(context);
        initPaints(context);
    }

    public WeekSignView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public WeekSignView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    public WeekSignView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints(context);
    }

    private void initPaints(Context context) {
        iconHalfSize = AppConstants.DP_14 / 2;

        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(ResourceUtil.getColor(R.color.Bg_ContentCard));

        selectedCirclePaint = new Paint(circlePaint);
        selectedCirclePaint.setColor(ResourceUtil.getColor(R.color.BranColor_Other_OrangeD));

        circleRadius = AppConstants.DP_14;
        minDayGap = AppConstants.DP_4;


        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(AppConstants.TEXT_SIZE_HEADER_4);
        textPaint.setColor(AppConstants.COLOR_TEXT_80);

        selectedTextPaint = new Paint(textPaint);
        selectedTextPaint.setColor(AppConstants.COLOR_TEXT_FLOAT_WHITE);
        futureTextPaint = new Paint(textPaint);
        futureTextPaint.setColor(AppConstants.COLOR_TEXT_16);
    }

    public void setSignState(int signState, int currentDay, boolean checkedToday) {
        this.checkedToday = checkedToday;
        // A day outside 1..7, including 0 or a negative value, falls back to day 1.
        this.currentDay = (currentDay < 1 || currentDay > DAY_COUNT) ? 1 : currentDay;
        // Example: signState 11 (binary 1011) with currentDay 3 marks days 1 and 2; day 3's bit is
        // clear, and day 4's bit is ignored because it comes after the current day.
        for (int i = 1; i <= DAY_COUNT; i++) {
            // bit (i - 1) of signState marks day i as signed; later days are cleared
            signed[i] = i <= this.currentDay && ((1 << (i - 1)) & signState) > 0;
            // Each icon is built once, the first time a signed current day or a signed earlier day
            // appears, and is reused by later calls.
            if (signed[i]) {
                if (i == this.currentDay && lastCheckDrawable == null) {
                    lastCheckDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_gou, AppConstants.COLOR_TEXT_16, iconHalfSize * 2);
                } else if (i != this.currentDay && checkDrawable == null) {
                    checkDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_gou, AppConstants.COLOR_TEXT_16, iconHalfSize * 2);
                }
            }
        }
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int centerX = getPaddingLeft() + circleRadius;
        for (int i = 1; i <= 7; i++) {
            // Only the current day before today's check gets the highlighted circle; once
            // checkedToday is true it uses the plain circle like the other days.
            canvas.drawCircle(centerX, centerY, circleRadius,
                    i == currentDay && !checkedToday ? selectedCirclePaint : circlePaint);

            Drawable image = null;
            if (signed[i]) {
                image = i == currentDay ? lastCheckDrawable : checkDrawable;
            }

            if (image != null) {
                image.setBounds(centerX - iconHalfSize, centerY - iconHalfSize, centerX + iconHalfSize, centerY + iconHalfSize);
                image.draw(canvas);
            } else {
                // The current day's number uses selectedTextPaint, earlier days use
                // futureTextPaint and later days use textPaint.
                canvas.drawText(String.valueOf(i), centerX, textBaseline, i == currentDay ? selectedTextPaint : i < currentDay ? futureTextPaint : textPaint);
            }
            // Each step moves one diameter plus one gap, so day 7's center lands at left padding +
            // radius + 6 × (2 × radius + dayGap).
            centerX += circleRadius * 2 + dayGap;
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
        // ascent is negative and descent positive, so shifting by half their sum centers the
        // glyphs: ascent -30 and descent 8 give a baseline of centerY + 11.
        textBaseline = centerY - (textPaint.ascent() + textPaint.descent()) / 2;
        // Six gaps share the width left after seven diameters. For example, 360 px of content with
        // radius 20 leaves 80 px, and 80 / 6 gives 13 px. A narrower view clamps to minDayGap, and
        // the row can then run past the right padding.
        dayGap = Math.max(minDayGap, (getWidth() - getPaddingLeft() - getPaddingRight() - circleRadius * 2 * DAY_COUNT) / (DAY_COUNT - 1));
    }
}

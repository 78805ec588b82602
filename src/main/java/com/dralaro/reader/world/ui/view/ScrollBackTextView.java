/*
 * Draws one line of text character by character on a canvas, coloring digits differently. When the
 * text is wider than the view, it scrolls the text left and back again in an endless linear loop.
 * draw() paints the text and, after measuring an overflow while the text is at rest, sets the
 * animator's duration and starts it. The animator's updates then shift offsetX and redraw. setText
 * and setHighlightText replace the text, stop the loop and reset the offset so the next draw
 * measures again, and pauseScroll, resumeScroll and cancelScroll let the host control the loop.
 */
package com.dralaro.reader.world.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.google.android.material.animation.AnimationUtils;
import com.brinotro.reader.R;

import app.api.AppConstants;

public class ScrollBackTextView extends View {

    /**
     * Milliseconds per pixel of overflow in each direction: the duration is overflowWidth *
     * SCROLL_SPEED * 2, with MIN_DURATION as the floor. For example, 40 px of overflow gives 2400
     * ms, raised to 3000; 100 px gives 6000 ms.
     */
    public static final int SCROLL_SPEED = 30; //滑动速度，最终的滑动速度是动画时间控制的
    public static final int MIN_DURATION = 3000;
    public Paint paint;
    public ValueAnimator animator;
    public String text = "";
    public int baseline;
    public int textSize;
    public int offsetX = 0;
    public int drawX;
    public int highlightColor;
    public int normalColor;
    public int nameColor;
    public String currentChar = ""; // 当前字符
    /**
     * True from construction; setHighlightText clears it, which switches draw() to the name, digit
     * and text coloring.
     */
    public boolean useDefaultColor = true;
    /**
     * In highlight mode, characters before this index use nameColor.
     */
    public int highlightEnd = 0;

    // 动画控制变量
    public float fraction;
    public int overflowWidth = 0; // 记录超出部分的宽度

    public ScrollBackTextView(Context context, int textSize) {
        super(context);
        initPaint(textSize);
    }

    public ScrollBackTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint(AppConstants.TEXT_SIZE_NORMAL_5);
    }

    public ScrollBackTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(AppConstants.TEXT_SIZE_NORMAL_5);
    }

    private int measureWidth(String text, Paint paint) {
        return TextUtils.isEmpty(text) ? 0 : (int) paint.measureText(text);
    }


    private void initPaint(int textSize) {
        this.textSize = textSize;
        highlightColor = ResourceUtil.getColor(R.color.BranColor_Main_Main);
        normalColor = ResourceUtil.getColor(R.color.Text_60);
        nameColor = ResourceUtil.getColor(R.color.UserName);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The font's full ascent-to-descent height, used as the y position of every drawText call.
        baseline = (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);

        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(AnimationUtils.LINEAR_INTERPOLATOR);
        // Maps the 0..1 fraction onto a left-and-back path. With overflowWidth 100, fraction 0.25
        // gives offsetX -50, 0.5 gives -100 and 0.75 gives -50 again, returning to 0 at the end of
        // each cycle.
        animator.addUpdateListener(animation -> {
            fraction = animation.getAnimatedFraction();
            if (fraction <= 0.5f) {
                offsetX = -(int) ((overflowWidth * fraction) * 2); // 前半段向左滚动
            } else {
                offsetX = -(int) ((overflowWidth * (1f - fraction)) * 2); // 后半段滚回
            }
            invalidate();
        });
    }

    /**
     * Only a single digit character matches. currentChar is one char or a surrogate pair, and a
     * pair never matches.
     */
    private boolean isDigit(String str) {
        return "0123456789".contains(str);
    }

    public void cancelScroll(){
        if(animator != null && animator.isRunning()){
            animator.cancel();
        }
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawX = offsetX;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            currentChar = text.substring(i, i + 1);
            // A high surrogate followed by a low surrogate is drawn as one two-unit character, and
            // i skips the low half.
            if (Character.isHighSurrogate(currentChar.charAt(0)) && (i + 1 < len) && Character.isLowSurrogate(text.charAt(i + 1))) {
                currentChar = text.substring(i, i + 2);
                i++;
            }

            // Reset for every character, because a digit in highlight mode switches the size to
            // TEXT_SIZE_NORMAL_3.
            paint.setTextSize(textSize);
            if (useDefaultColor) {
                paint.setColor(isDigit(currentChar) ? highlightColor : normalColor);
            } else {
                // i counts UTF-16 units, so highlightEnd has to be given in those units too.
                if (i < highlightEnd) {
                    paint.setColor(nameColor);
                } else if (isDigit(currentChar)) {
                    // 数字
                    paint.setColor(highlightColor);
                    paint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_3);
                } else {
                    // 文本
                    paint.setColor(normalColor);
                }
            }
            int width = measureWidth(currentChar, paint);
            canvas.drawText(currentChar, drawX, baseline, paint);
            drawX += width;

            // 检查是否需要启动动画
            if (i == len - 1 && offsetX == 0 && drawX > getWidth() && !animator.isRunning()) {
                overflowWidth = drawX - getWidth();

                // 完整周期时间 = 2段动画
                long duration = overflowWidth * SCROLL_SPEED * 2;
                animator.setDuration(Math.max(duration, MIN_DURATION));
                animator.start();
            }
        }
    }

    public void pauseScroll() {
        if (animator != null && animator.isRunning()) {
            animator.pause();
        }
    }

    public void resumeScroll() {
        if (animator != null && animator.isPaused()) {
            animator.resume();
        }
    }

    // 动态切换文本
    public void setText(String newText) {
        text = newText;
        // Stops any running loop and resets the offset, so the next draw measures the new text
        // from the left edge.
        animator.cancel();
        offsetX = 0;
        invalidate();
    }

    // 自定义颜色
    public void setHighlightText(String newText, int endIndex) {
        // Switches to highlight mode and replaces the digit and plain-text colors; a later setText
        // keeps these colors and this mode.
        text = newText;
        highlightEnd = endIndex;
        useDefaultColor = false;
        highlightColor = ResourceUtil.getColor(R.color.Text_80);
        normalColor = ResourceUtil.getColor(R.color.Text_40);
        animator.cancel();
        offsetX = 0;
        invalidate();
    }
}

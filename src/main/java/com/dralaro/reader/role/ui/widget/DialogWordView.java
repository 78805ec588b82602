/*
 * Shows a line of dialog text that reveals itself one character at a time, wrapped to at most two
 * lines. setText stores the text and requests layout. onMeasure then picks the wrap width, and
 * layoutText splits the text with the paint's breakText, trims it to two lines and starts a
 * ValueAnimator that raises visibleCount from 0 to the text length. draw renders only the first
 * visibleCount characters across the lines, and finishAnimation jumps straight to the full text.
 * Because layoutText runs in every measure pass that has both text and a width, each such pass
 * restarts the reveal from zero.
 */
package com.dralaro.reader.role.ui.widget;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import text.TextMeasure;

public class DialogWordView extends View {
    /**
     * Milliseconds per character in the reveal, so a 20-character text animates for 1000 ms.
     */
    private static final int SPACING = 50;
    public String text;
    public ArrayList<String> lines;
    public int lineHeight = 0;
    public int lineSpace;
    public int maxWidth = 0;
    public Paint paint;
    public float descent;
    /**
     * Count of characters drawn so far, counted across all lines in order; draw compares it with a
     * running sum of line lengths.
     */
    public int visibleCount = 0;
    public ValueAnimator animator;
    public int textSize;
    /**
     * When true the wrap width is the measured width; when false it is the width of a five- or
     * ten-character sample.
     */
    public boolean fullWidth = true;

    public DialogWordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public DialogWordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public DialogWordView(Context context, boolean fullWidth) {
        super(context);
        this.fullWidth = fullWidth;
        initPaint();
    }

    private void layoutText() {
        // Runs only once both text and maxWidth are set, so a measure before setText, or in
        // sample-width mode without text, keeps the old lines.
        if (!TextUtils.isEmpty(text) && maxWidth != 0) {
            lines.clear();
            String rest = text;
            int charNum = rest.length();
            // 获取拆分行的index
            int breakPtr = paint.breakText(text, true, maxWidth, null);
            while (charNum > breakPtr) {
                String line = rest.substring(0, breakPtr);
                lines.add(line);
                // 循环拆分出每一行
                rest = rest.substring(breakPtr);
                charNum = rest.length();
                breakPtr = paint.breakText(rest, true, maxWidth, null);
            }
            if (charNum > 0) {
                lines.add(rest);
            }
            // 最多保留两行，第二行末尾省略
            if (lines != null && lines.size() > 2) {
                for (int i = lines.size() - 1; i >= 0; i--) {
                    if (i > 1) {
                        lines.remove(i);
                    }
                }
                int length = lines.get(1).length();
                if (length > 2) {
                    String ellipse = lines.get(1).substring(0, length - 2) + "...";
                    lines.set(1, ellipse);
                }
                if (lines.size() > 0) {
                    text = lines.get(0);
                }
                if (lines.size() > 1) {
                    text += lines.get(1);
                }
            }
            // 逐字显示动画
            if (animator != null) {
                // Cancelling the previous animator keeps its listener from overwriting
                // visibleCount once the new reveal starts.
                animator.cancel();
            }
            animator = ValueAnimator.ofInt(0, text.length());
            animator.setDuration(text.length() * SPACING);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                visibleCount = (int) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }
    }

    private int getSampleWidth() {
        if (text.length() <= 10) {
            return TextMeasure.measureWidth("五个汉字宽", textSize, false);
        }
        return TextMeasure.measureWidth("十个汉字宽十个汉字宽", textSize, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initPaint() {
        textSize = ResourceUtil.getDimen(R.dimen.TextSize_Normal1);
        int color = ResourceUtil.getColor(R.color.Reading_Text_80);
        lineSpace = ResourceUtil.getDimen(R.dimen.LineSpace_Normal1);
        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setFakeBoldText(false);
        paint.setTextSize(textSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        lineHeight = (int) Math.ceil(fm.descent - fm.ascent);
        descent = paint.getFontMetrics().descent;
        lines = new ArrayList<>();
    }

    // 跳出动画
    public void finishAnimation() {
        // Stops the reveal and shows every character; with empty text only the animator is
        // stopped.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (!TextUtils.isEmpty(text)) {
            visibleCount = text.length();
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Baseline of the first line: lineHeight minus descent sits the glyph descent at the
        // bottom of the first line box, and each later line moves down by lineHeight plus
        // lineSpace.
        int y = (int) (lineHeight - descent);
        int add = 0;
        for (int i = 0; i < lines.size(); i++) {
            String lineText = lines.get(i);
            // Cuts the line at the characters not yet revealed; with 10-character lines and
            // visibleCount 13, line one draws in full, line two draws 3 characters, add reaches 13
            // and the loop stops.
            if (add + lineText.length() > visibleCount) {
                lineText = lineText.substring(0, visibleCount - add);
            }
            canvas.drawText(lineText, 0, y, paint);
            y += lineHeight + lineSpace;
            add += lineText.length();
            if (add >= visibleCount) {
                break;
            }
        }
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    public void setText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Empty text has already returned above and kept the old content; new text restarts the
        // count, and requestLayout leads to onMeasure, which rewraps the text and starts the
        // animation.
        visibleCount = 0;
        this.text = text;
        requestLayout(); // 重新布局
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 全宽
        if (fullWidth) {
            maxWidth = MeasureSpec.getSize(widthMeasureSpec);
        } else { // 默认宽度
            if (!TextUtils.isEmpty(text)) {
                maxWidth = getSampleWidth();
            }
        }
        layoutText();
        if (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT || lines.size() > 0) {
            // Height is the line count times line height plus the gaps between lines, so two lines
            // give 2*lineHeight+lineSpace; max keeps zero lines at 0 instead of -lineSpace.
            int measureHeight = Math.max(0, (lineHeight + lineSpace) * lines.size() - lineSpace);
            setMeasuredDimension(maxWidth, measureHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

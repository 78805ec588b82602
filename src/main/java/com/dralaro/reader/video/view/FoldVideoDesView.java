/*
 * Draws wrapping description text straight onto a canvas and lets a tap toggle between a
 * three-line collapsed view and the full text. onMeasure records the width, refreshes font metrics
 * and rebuilds lines, then sizes the view from the row count. draw walks the same lines, ending a
 * collapsed view with a trimmed third line plus an expand label and an expanded view with a
 * collapse label. currentMaxLines is the shared switch: equal to collapsedMaxLines means
 * collapsed, Integer.MAX_VALUE means expanded, and onTouchEvent flips it. Padding lives in this
 * view's own fields, not in the base View padding.
 */
package com.dralaro.reader.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.bookinfo.TextMeasureUtil;

/**
 * 功能：支持点击展开和自定义padding的多行文本控件
 */
public class FoldVideoDesView extends View {
    public               Paint  paint;
    public               String text;
    /**
     * The last collapsed line, cut to leave room for the ellipsis and the expand label; it is only
     * set when there are more lines than collapsedMaxLines.
     */
    public               String foldedText;
    public               int    textSize;
    public               int    textColor;
    public               int    highlightColor;
    public               int    lineSpacing;
    public               int    paddingLeft         = 0;
    public               int    paddingTop          = 0;
    public               int    paddingRight        = 0;
    public               int    paddingBottom       = 0;
    public               int    viewWidth           = 0;
    public               int    collapsedMaxLines   = 3;
    /**
     * Equals collapsedMaxLines while collapsed and Integer.MAX_VALUE while expanded; draw and
     * onMeasure compare the two to pick a layout.
     */
    public               int    currentMaxLines     = 3;
    public               ArrayList<String> lines;
    public int   lineHeight = 0;
    public float descent;   // 文字基线到文字底部的距离，用于计算绘制基线
    public int   expandX = 0;    // 展开文字起始绘制x位置

    /**
     * Press position and movement flag used to tell a tap from a drag. isMoved is set once either
     * axis strays beyond touchSlop and stays set until the next press.
     */
    public int     touchDownX;
    public int     touchDownY;
    public int     touchSlop;
    public boolean isMoved;

    public FoldVideoDesView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Splits text into lines that fit the width minus horizontal padding. Before the first
     * measure, or with empty text, it clears the previous lines and returns with none.
     */
    private void splitTextIntoLines() {
        lines.clear();
        if (TextUtils.isEmpty(text) || viewWidth == 0) {
            return;
        }
        String remainingText = text;
        int textLength = remainingText.length();
        int totalMeasuredWidth = viewWidth - paddingLeft - paddingRight;
        // breakText returns how many leading chars fit the width. For example, with room for 10
        // chars, a 25-char text with no newline yields lines of 10 and 10, and the last 5 are
        // added after the loop.
        int breakCharLength = paint.breakText(text, true, totalMeasuredWidth, null);
        while (textLength > breakCharLength) {
            String rawLine = remainingText.substring(0, breakCharLength);
            // 追行避头标点
            if (isOpeningPunctuation(rawLine.substring(rawLine.length() - 1, rawLine.length())) || isClosingPunctuation(remainingText.substring(rawLine.length(), rawLine.length() + 1))) {
                // If the line would end on an opening mark, or the next line would start on a
                // closing mark, one char moves to the next line. For example, when char 11 is a
                // closing full stop, the line keeps 9 chars, so the mark follows the 10th char
                // instead of starting a line.
                rawLine = remainingText.substring(0, --breakCharLength);
            }
            // A newline inside the fitted span ends the line early; the text resumes after the
            // newline, which is dropped, and breakText runs again on the rest.
            int newlineIndex = rawLine.indexOf("\n");
            if (newlineIndex != -1) {
                lines.add(rawLine.substring(0, newlineIndex));
                remainingText = remainingText.substring(newlineIndex + 1);
            } else {
                lines.add(rawLine);
                remainingText = remainingText.substring(breakCharLength);
            }
            textLength = remainingText.length();
            breakCharLength = paint.breakText(remainingText, true, totalMeasuredWidth, null);
        }
        // The tail that fits on one row is still split on newlines, so each hard break starts its
        // own line.
        if (textLength > 0) {
            String[] parts = remainingText.split("\n");
            lines.addAll(Arrays.asList(parts));
        }
        // With more lines than fit collapsed, the last visible line is shortened to leave space
        // for 4/3 of a line height plus the width of the ellipsis, which is where the expand label
        // is drawn. If no chars fit, foldedText stays the untrimmed line.
        if (lines.size() > collapsedMaxLines) {
            foldedText = lines.get(collapsedMaxLines - 1);
            int foldBreakLength = paint.breakText(foldedText, true, viewWidth - paddingLeft - paddingRight - lineHeight * 4 / 3f - paint.measureText("..."), null);
            if (foldBreakLength > 0) { // 第三行能保留的文字太少时不展示...
                foldedText = foldedText.substring(0, foldBreakLength) + "...";
            }
        }
    }

    /**
     * Line height is the font's ascent-to-descent span rounded up; for example, ascent -37.2 and
     * descent 9.8 give ceil(47.0) = 47. It runs in init and again at every measure.
     */
    private void updateFontMetrics() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        lineHeight = (int) Math.ceil(fm.descent - fm.ascent);
        descent = fm.descent;
    }

    /**
     * Loads size, colors and spacing from resources into the paint and computes metrics. It runs
     * from every constructor, so lines is never null afterwards.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textSize = ResourceUtil.getDimen(R.dimen.TextSize_Header5);
        textColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        highlightColor = ResourceUtil.getColor(R.color.BranColor_Main_D);
        lineSpacing = ResourceUtil.getDimen(R.dimen.dp_8); // 行间距
        paint = new Paint();
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setFakeBoldText(false);
        paint.setTextSize(textSize);
        updateFontMetrics();
        lines = new ArrayList<>();
    }

    // 检查字符是否在避头集合内（关闭类标点：不能出现在行首）
    private boolean isClosingPunctuation(String ch) {
        String closingPunctuation = "!%),.:;>?]}￠¨°·ˇˉ―‖’”…‰′″›℃∶、。〃〉》」』】〕〗〞︶︺︾﹀﹄﹚﹜﹞！＂％＇），．：；？］｀｜｝～￠”’";
        return closingPunctuation.contains(ch);
    }

    // 检查字符是否在避尾集合内（开启类标点：不能出现在行尾）
    private boolean isOpeningPunctuation(String ch) {
        String openingPunctuation = "$([{￡￥·‘“〈《「『【〔〖〝﹙﹛﹝＄（．［｛￡￥“‘";
        return openingPunctuation.contains(ch);
    }

    /**
     * Draws rows top to bottom, moving the baseline down by lineHeight + lineSpacing. lineNumber
     * stops counting at currentMaxLines. While collapsed with more than three lines, the third row
     * gets foldedText and the expand label at expandX, then the loop breaks. Exactly three lines
     * are drawn plainly with no label. When expanded, lineNumber passes collapsedMaxLines after
     * the last row, and the collapse label is drawn.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The color is reset on each pass because the labels leave the paint in highlightColor.
        paint.setColor(textColor);
        // 文字基线位于行高底部减去descent处，不同字体的descent不一样，
        // 按实际值计算，避免绘制文字底部被裁剪。
        int bottom = (int) (lineHeight - descent);
        int lineNumber = 1;
        bottom += paddingTop;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (lineNumber == currentMaxLines) {
                if (lines.size() > collapsedMaxLines) {
                    canvas.drawText(foldedText, paddingLeft, bottom, paint);
                    paint.setColor(highlightColor);
                    canvas.drawText(ResourceUtil.getString(R.string.expand), expandX, bottom, paint);
                    break;
                } else {
                    canvas.drawText(line, paddingLeft, bottom, paint);
                }
            } else {
                canvas.drawText(line, paddingLeft, bottom, paint);
                lineNumber++;
                bottom += (lineHeight + lineSpacing);
            }
            if (i == lines.size() - 1 && lineNumber > collapsedMaxLines) {
                paint.setColor(highlightColor);
                // A last row narrower than 80% of the width leaves room for the label, so it moves
                // back up onto that row. When the last row is wider than 80%, onMeasure reserves
                // the row below for the label.
                boolean moveUp = lines.size() > 0 && TextMeasureUtil.measureTextWidth(lines.get(lines.size() - 1), textSize, false) < viewWidth * 0.8f;
                canvas.drawText(ResourceUtil.getString(R.string.not_expand), expandX, moveUp ? bottom - lineHeight - lineSpacing : bottom, paint);
            }
        }
    }

    /**
     * Real newline chars are kept and become line breaks in splitTextIntoLines; text must be
     * non-null. Lines are only rebuilt at the next measure, which requestLayout schedules.
     */
    public void setText(String text) {
        this.text = text.replace("\\n", "");// 去除文本中转义形式的换行符字面量
        requestLayout();
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // expandX right-aligns the label inside the right padding, measured from a fixed label
        // string at textSize.
        expandX = viewWidth - paddingRight - TextMeasureUtil.measureTextWidth("展开", textSize, false);
        updateFontMetrics();
        splitTextIntoLines();
        // A fixed height with no lines falls back to the default measure, and wrap_content with no
        // lines takes only the padding. Otherwise the height comes from rows. Example: lineHeight
        // 48, spacing 24, 3 rows, no padding gives 72 * 3 - 24 = 192.
        if (getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT && lines.size() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int allHeight = (lineHeight + lineSpacing) * lines.size() - lineSpacing + paddingTop + paddingBottom;
            if (lines.isEmpty()) {
                allHeight = paddingTop + paddingBottom;
            } else if (currentMaxLines == collapsedMaxLines) {
                allHeight = (lineHeight + lineSpacing) * Math.min(lines.size(), collapsedMaxLines) - lineSpacing + paddingTop + paddingBottom;
            } else if (lines.size() > 0 && TextMeasureUtil.measureTextWidth(lines.get(lines.size() - 1), textSize, false) > viewWidth * 0.8f) {
                allHeight += lineHeight + lineSpacing;
            }
            setMeasuredDimension(viewWidth, allHeight);
        }
    }

    /**
     * Consumes every event so it sees the whole gesture. A release counts as a tap only if no move
     * strayed past touchSlop, and it toggles state only when there are more lines than
     * collapsedMaxLines. requestLayout then remeasures the view to its new height.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
                isMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isMoved) {
                    isMoved = Math.abs(event.getX() - touchDownX) > touchSlop || Math.abs(event.getY() - touchDownY) > touchSlop;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isMoved && lines != null && lines.size() > collapsedMaxLines) {
                    currentMaxLines = (currentMaxLines == collapsedMaxLines) ? Integer.MAX_VALUE : collapsedMaxLines;
                    requestLayout();
                }
            default:
                break;
        }
        return true;
    }

    /**
     * Any negative value rejects the whole call, and the call is ignored once the stored left plus
     * right padding exceeds half of viewWidth. viewWidth is 0 until the first measure, so nonzero
     * horizontal padding set before then blocks later calls until measure.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (paddingLeft + paddingRight > viewWidth / 2) {
            return;
        }
        if (left >= 0 && top >= 0 && right >= 0 && bottom >= 0) {
            paddingLeft = left;
            paddingRight = right;
            paddingTop = top;
            paddingBottom = bottom;
            requestLayout();
        }
    }

    public FoldVideoDesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FoldVideoDesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}

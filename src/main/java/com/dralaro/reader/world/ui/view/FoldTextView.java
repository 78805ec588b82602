/*
 * Draws text wrapped to the view's own width, showing only the first foldedLineCount lines with an
 * arrow until a tap expands it to all lines with an arrow turned the other way. onMeasure takes
 * the width, then updateMetrics works out line height, folded height and arrow rectangles, and
 * splitLines fills lines and foldedLastLine; draw then paints from those results. A tap that stays
 * within the touch slop switches displayLineCount between foldedLineCount and Integer.MAX_VALUE
 * and requests layout, and onLayout reports the height change to OnFoldHeightListener. Setters
 * that affect size request layout so the lines are split again on the next measure.
 */
package com.dralaro.reader.world.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.Arrays;

import app.bookinfo.TextMeasureUtil;

/**
 * 折叠文本展示控件
 */
public class FoldTextView extends View {

    /**
     * Wrapped lines from the last splitLines call, read by draw, onMeasure and the tap handler.
     */
    public ArrayList<String> lines;
    public Paint paint;
    public Drawable arrowDrawable;
    /*
     文本参数属性
     */
    public String fullText; //完整文本
    /**
     * Set only when there are more lines than foldedLineCount: the line at index foldedLineCount -
     * 1, shortened to leave room for the expand arrow.
     */
    public String foldedLastLine; //折叠后最后一行文本
    public boolean bold = false;
    public int textColor;
    public int textSize;
    public int lineSpacing;
    public int lineHeight = 0;
    public int paddingLeft = 0;
    public int paddingTop = 0;
    public int paddingRight = 0;
    public int paddingBottom = 0;

    /*
    保存折叠行的位置等
     */
    public int foldedLineCount = 3;
    /**
     * Equals foldedLineCount while folded and Integer.MAX_VALUE while expanded; comparing it with
     * foldedLineCount is how every method tells the two states apart.
     */
    public int displayLineCount = 3; //当前展示的行数
    /**
     * Height of exactly foldedLineCount lines with padding; onLayout compares it with
     * measuredHeight.
     */
    public int fullHeight = 0;
    public int viewWidth;
    /*
    箭头绘制区域参数
     */
    public Rect collapseArrowRect; //收起箭头
    public Rect expandArrowRect; //展开箭头
    public float fontDescent;

    /**
     * Written only in the expanded branch of onMeasure, so it stays 0, and onLayout sends nothing,
     * until the view has been expanded once.
     */
    public int measuredHeight = 0; //实际测量的高度

    /*
    点击区域相关参数
     */
    public int touchSlop; //点击的检测误差点
    public boolean moved; //是否移动过
    public int downX, downY; //touch down事件的点

    public OnFoldHeightListener foldListener;

    public FoldTextView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Sets both the fold size and the current display count, so the view starts folded at foldLine
     * lines.
     */
    public FoldTextView(Context context, int foldLine) {
        super(context);
        foldedLineCount = foldLine;
        displayLineCount = foldLine;
        init(context);
    }

    public FoldTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FoldTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void init(Context context) {
        // Movement in pixels past which a touch counts as a drag and no longer toggles the fold.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textSize = ResourceUtil.getDimen(R.dimen.TextSize_Normal2);
        textColor = ResourceUtil.getColor(R.color.Text_FloatWhite2nd);
        lineSpacing = ResourceUtil.getDimen(R.dimen.dp_8);
        // mutate gives this view its own drawable state, so setting bounds here does not affect
        // other users of the same resource.
        arrowDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_down, ResourceUtil.getColor(R.color.Text_FloatWhite2nd)).mutate();

        paint = new Paint();
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setFakeBoldText(bold);
        paint.setTextSize(textSize);
        // viewWidth is still 0 here, so the arrow rectangles are provisional until onMeasure calls
        // this again with the real width.
        updateMetrics();

        lines = new ArrayList<>();
    }

    private boolean isForbiddenAtLineStart(String string) {
        return "".contains(string);
    }

    private boolean isForbiddenAtLineEnd(String string) {
        return "".contains(string);
    }

    /*
    更新于字体有关的变量
     */
    private void updateMetrics() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Example: ascent -28.0 and descent 7.5 give ceil(35.5) = 36.
        lineHeight = (int) Math.ceil(fm.descent - fm.ascent);
        // Example: lineHeight 36, lineSpacing 16, fold of 3 and no padding give 36 * 3 + 2 * 16 =
        // 140.
        fullHeight = lineHeight * foldedLineCount + (foldedLineCount - 1) * lineSpacing + paddingTop + paddingBottom;
        fontDescent = paint.getFontMetrics().descent;

        expandArrowRect = new Rect();
        collapseArrowRect = new Rect();
        // Expand arrow sits at the right end of the last folded line, between 4/3 and 2/3 of a
        // line height in from the right padding; with width 600, lineHeight 36 and spacing 16 it
        // spans x 552 to 576 and y 110 to 134.
        expandArrowRect.left = viewWidth - paddingRight - lineHeight * 4 / 3;
        expandArrowRect.right = viewWidth - paddingRight - lineHeight * 2 / 3;
        expandArrowRect.top = lineHeight * foldedLineCount + (foldedLineCount - 1) * lineSpacing - lineHeight * 5 / 6;
        expandArrowRect.bottom = lineHeight * foldedLineCount + (foldedLineCount - 1) * lineSpacing - lineHeight / 6;

        // Placed near the top-left on purpose: drawArrow rotates the canvas 180 degrees about the
        // view centre, which moves this box to the mirrored bottom-right corner and turns the
        // arrow upside down.
        collapseArrowRect.left = paddingRight + lineHeight * 2 / 3;
        collapseArrowRect.right = paddingRight + lineHeight * 4 / 3;
        collapseArrowRect.top = paddingBottom + lineHeight / 6;
        collapseArrowRect.bottom = paddingBottom + lineHeight * 5 / 6;
    }


    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Baseline of the first line: the line height minus the font descent, below the top
        // padding; later lines move down by lineHeight + lineSpacing.
        int y = (int) (lineHeight - fontDescent) + paddingTop;
        int count = 1;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            // Reached only while folded, because displayLineCount is Integer.MAX_VALUE when
            // expanded; with more lines than the fold, the shortened last line and the expand
            // arrow replace the real line.
            if (count == displayLineCount) {
                if (lines.size() > foldedLineCount) {
                    canvas.drawText(foldedLastLine, paddingLeft, y, paint);
                    drawArrow(true, canvas);
                } else {
                    canvas.drawText(line, paddingLeft, y, paint);
                }
                break;
            } else {
                canvas.drawText(line, paddingLeft, y, paint);
                count++;
                y += lineHeight + lineSpacing;
            }
            // Reached only when the folded branch has not broken the loop; after the last line
            // count is lines.size() + 1, so the collapse arrow is drawn once there are at least
            // foldedLineCount lines.
            if ((i == lines.size() - 1) && count > foldedLineCount) {
                drawArrow(false, canvas);
            }
        }
    }

    private void drawArrow(boolean isExpand, Canvas canvas) {
        arrowDrawable.setBounds(isExpand ? expandArrowRect : collapseArrowRect);
        if (isExpand) {
            canvas.save();
            // A rotation of 0 leaves the canvas unchanged, so the expand arrow is drawn as the
            // drawable points.
            canvas.rotate(0, getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
            arrowDrawable.draw(canvas);
            canvas.restore();
        } else {
            canvas.save();
            // The 180 degree turn about the centre both flips the arrow and moves
            // collapseArrowRect to the opposite corner.
            canvas.rotate(180, getMeasuredWidth() / 2f, getMeasuredHeight() / 2f);
            arrowDrawable.draw(canvas);
            canvas.restore();
        }
    }

    private void splitLines() {
        lines.clear();
        // With no text, or before onMeasure has set a width, lines stays empty and onMeasure uses
        // the empty-lines path.
        if (TextUtils.isEmpty(fullText) || viewWidth == 0) {
            return;
        }
        String remainingText = fullText;
        int start = remainingText.length();
        // breakText returns how many leading characters fit in the text width between the
        // paddings.
        int lineLength = paint.breakText(fullText, true, viewWidth - paddingLeft - paddingRight, null);
        // Loops while the rest of the text is longer than what fits on one line; the shorter
        // remainder is handled after the loop.
        while (start > lineLength) {
            String line = remainingText.substring(0, lineLength);
            // When either check flags the character at the break, the piece is shortened by one
            // character so that character moves to the next line.
            if (isForbiddenAtLineEnd(line.substring(lineLength -1, lineLength )) || isForbiddenAtLineStart(remainingText.substring(lineLength, lineLength + 1))) {
                line = remainingText.substring(0, --lineLength);
            }
            // A newline inside the piece ends the line early and is dropped: for the piece
            // "ab\ncd", "ab" is added and the remaining text continues from "cd".
            int nextLineIndex = line.indexOf("\n");
            if (nextLineIndex != -1) {
                lines.add(line.substring(0, nextLineIndex));
                remainingText = remainingText.substring(nextLineIndex + 1);
            } else {
                lines.add(line);
                remainingText = remainingText.substring(lineLength);
            }
            start = remainingText.length();
            lineLength = paint.breakText(remainingText, true, viewWidth - paddingLeft - paddingRight, null);
        }
        // The remainder fits the width but can still contain newlines; split drops trailing empty
        // strings, so "a\n" adds only "a".
        if (start > 0) {
            String[] lastLines = remainingText.split("\n");
            lines.addAll(Arrays.asList(lastLines));
        }
        // Shortens the fold's last line to leave lineHeight * 4 / 3 pixels for the expand arrow,
        // matching the offset of expandArrowRect.left; width 600, no padding and lineHeight 36
        // leave 552 pixels.
        if (lines.size() > foldedLineCount) {
            foldedLastLine = lines.get(foldedLineCount - 1);
            start = paint.breakText(foldedLastLine, true, viewWidth - paddingLeft - paddingRight - lineHeight * 4 / 3.0f - paint.measureText(""), null);
            if (start > 0) {
                foldedLastLine = foldedLastLine.substring(0, start) + "";
            }
        }
    }

    /**
     * text must not be null, since replace is called on it; requestLayout leads to onMeasure,
     * which splits the new text.
     */
    public void setText(String text) {
        this.fullText = text.replace("", "");
        requestLayout();
    }

    public void setFoldListener(OnFoldHeightListener listener) {
        this.foldListener = listener;
    }

    public void setLineSpacing(int spacing) {
        this.lineSpacing = spacing;
        requestLayout();
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        paint.setFakeBoldText(bold);
        requestLayout();
    }

    /**
     * Color does not change size, so invalidate is enough; the new tinted arrow gets its bounds in
     * drawArrow at the next draw.
     */
    public void setTextColor(int color) {
        this.textColor = color;
        paint.setColor(color);
        arrowDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_down, color).mutate();
        invalidate();
    }

    /**
     * requestLayout makes onMeasure call updateMetrics, which derives a new lineHeight from this
     * size.
     */
    public void setTextSize(int size) {
        this.textSize = size;
        paint.setTextSize(size);
        requestLayout();
    }

    /**
     * Stores padding in this view's own fields without calling super, so View's own padding is
     * left unchanged; the call is ignored if any value is negative or if the stored left and right
     * padding already add up to more than half of viewWidth.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        if (paddingLeft + paddingRight > viewWidth / 2) {
            return;
        }
        if (left < 0 || top < 0 || right < 0 || bottom < 0) {
            return;
        }
        this.paddingLeft = left;
        this.paddingRight = right;
        this.paddingTop = top;
        this.paddingBottom = bottom;
        requestLayout();
    }

    /**
     * Runs on every layout pass once measuredHeight is set, not only after a tap; with fullHeight
     * 140 and measuredHeight 300 it reports 160 when expanded and -160 when folded.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (measuredHeight != 0 && foldListener != null) {
            foldListener.onFoldHeightChanged(displayLineCount == foldedLineCount ? fullHeight - measuredHeight : measuredHeight - fullHeight);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec size whatever the measure mode, and this becomes the wrapping width.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Metrics come first because splitLines uses lineHeight to shorten the last folded line.
        updateMetrics();
        splitLines();
        // Default measuring applies only when the height is not wrap_content and there are no
        // lines; the view must already have layout params.
        if (getLayoutParams().height != ViewGroup.LayoutParams.WRAP_CONTENT && lines.size() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            if (displayLineCount == foldedLineCount) {
                // Folded height covers at most foldedLineCount lines: two lines with lineHeight 36
                // and spacing 16 give 36 * 2 + 16 = 88 plus padding.
                setMeasuredDimension(viewWidth, lineHeight * Math.min(lines.size(), foldedLineCount) + (Math.min(lines.size(), foldedLineCount) - 1) * lineSpacing + paddingTop + paddingBottom);
            } else {
                measuredHeight = lineHeight * lines.size() + (lines.size() - 1) * lineSpacing + paddingTop + paddingBottom;
                if (lines.size() > 0) {
                    float tailLineWidth = TextMeasureUtil.measureTextWidth(lines.get(lines.size() - 1), textSize, false);
                    // A last line wider than 90% of the width (540 of 600) gets one extra line of
                    // height, which leaves room for the collapse arrow drawn in the bottom-right
                    // corner.
                    if (tailLineWidth > viewWidth * 0.9f) {
                        measuredHeight += lineHeight + lineSpacing;
                    }
                }

                setMeasuredDimension(viewWidth, measuredHeight);
            }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event so the view receives the whole gesture, from down through
        // up.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!moved && (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop)) {
                    moved = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    break;
                }
                // Only text longer than the fold can toggle; the flip to Integer.MAX_VALUE makes
                // draw and onMeasure show every line.
                if (lines != null && lines.size() > foldedLineCount) {
                    displayLineCount = displayLineCount == foldedLineCount ? Integer.MAX_VALUE : foldedLineCount;
                    requestLayout();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Receives the height difference worked out in onLayout.
     */
    public interface OnFoldHeightListener {
        void onFoldHeightChanged(int changedValue);
    }
}

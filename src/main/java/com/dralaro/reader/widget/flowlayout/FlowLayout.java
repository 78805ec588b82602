/*
 * Arranges child views left to right and starts a new line when the next child's outer width
 * (measured width plus margins) plus the horizontal spacing would overflow the width inside the
 * padding. onMeasure and onLayout walk the same visible children with the same line-break test:
 * the first sizes the view, the second places each child. Children that would open a line beyond
 * maxLines are not placed. Every child must carry MarginLayoutParams, which the layout-params
 * overrides supply.
 */
package com.dralaro.reader.widget.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子View从左到右排列，一行放不下时换行；maxLines 大于0时超出的行不显示
 */
public class FlowLayout extends ViewGroup {
    /**
     * 0 or less means no line limit; any positive value caps the number of laid-out lines. Writing
     * these public fields directly does not trigger a relayout, unlike the setters.
     */
    public int maxLines = 0;
    public int horizontalSpacing = 0;
    public int verticalSpacing = 0;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * requestLayout makes the new limit take effect on the next measure and layout pass.
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        requestLayout();
    }

    public void setSpacing(int horizontalSpacing, int verticalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
        this.verticalSpacing = verticalSpacing;
        requestLayout();
    }

    /**
     * Each line's width is the sum of its children's outer widths plus one spacing between
     * neighbours; the line's height is its tallest child. The measured height adds the line
     * heights plus verticalSpacing between lines, and the measured width is the widest line.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // An UNSPECIFIED width puts every child on a single line.
        int available = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize - getPaddingLeft() - getPaddingRight();

        int lineWidth = 0;
        int lineHeight = 0;
        int maxWidth = 0;
        int totalHeight = 0;
        int lines = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The full parent specs are passed with zero used space, so each child may take the
            // whole inner width.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // Example with available width 300, spacing 10 and widths 100, 120, 90: 100, then
            // 100+10+120=230 stays on the line, then 230+10+90=330 exceeds 300 and opens line two.
            if (lines == 0 || lineWidth + horizontalSpacing + childWidth > available) {
                // Measuring stops at the first child that would open a line past the limit, so
                // later children are not measured here.
                if (maxLines > 0 && lines >= maxLines) {
                    break;
                }
                if (lines > 0) {
                    totalHeight += lineHeight + verticalSpacing;
                }
                lines++;
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += horizontalSpacing + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            maxWidth = Math.max(maxWidth, lineWidth);
        }
        // The loop adds only finished lines, so the last line's height is added here; with no
        // visible children the height is just the padding.
        totalHeight += lineHeight;

        // A non-exact width shrinks to the widest line plus padding, capped by an AT_MOST size.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : Math.min(maxWidth + getPaddingLeft() + getPaddingRight(),
                widthMode == MeasureSpec.AT_MOST ? widthSize : Integer.MAX_VALUE);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Placement redoes the line breaks using the final width rather than the measure spec, so a
     * view measured wider or narrower than its spec can wrap differently.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int available = r - l - getPaddingLeft() - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int lines = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // x already includes the spacing after the previous child, so x minus left padding
            // equals the measured lineWidth plus spacing, which is the same test as in onMeasure.
            if (lines == 0 || x - getPaddingLeft() + childWidth > available) {
                // A zero-size rectangle hides the child without changing its visibility; the loop
                // continues rather than stopping.
                if (maxLines > 0 && lines >= maxLines) {
                    // 超出行数的子View不显示
                    child.layout(0, 0, 0, 0);
                    continue;
                }
                if (lines > 0) {
                    y += lineHeight + verticalSpacing;
                }
                lines++;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            // The child is inset by its own left and top margins inside its outer box.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += childWidth + horizontalSpacing;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    /**
     * Returning MarginLayoutParams here and in the two overloads below keeps the casts in
     * onMeasure and onLayout valid for children inflated from XML, added without params or added
     * with plain params.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    /**
     * A false result makes ViewGroup convert foreign params through
     * generateLayoutParams(LayoutParams) when a child is added.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}

/*
 * Lays out a toolbar row below an optional status-bar strip. The row holds a left icon or text
 * view, a title, right-side action views and any other children, which are placed by their
 * horizontal gravity. onMeasure measures these groups in a fixed order, each time shrinking the
 * width left for the children that follow. onLayout moves a left cursor rightward past the left
 * view and title and a right cursor leftward past the actions, then places the remaining children
 * in the gap between the cursors. The shared fields leftView, titleView, rightViews and
 * statusBarHeight tie the setters to measurement, layout and drawing. Most setters only change
 * state, so the bar reflects them only on a later measure, layout or draw pass.
 */
package com.dralaro.reader.widget.titlebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import app.api.AppConstants;
import app.titlebar.OnColorChangedListener;
import app.titlebar.TitleBarItem;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Children are split by TitleBarLayoutParams.type: TYPE_ACTION children (left view, reserved
 * title, actions) are placed by dedicated steps, while TYPE_NORMAL children go through the gravity
 * groups at the end of onLayout.
 */
public class TitleBar extends ViewGroup {
    /**
     * Same value as TitleBarLayoutParams.TYPE_ACTION; any type other than TYPE_NORMAL keeps a
     * child out of the gravity groups and out of the last measuring loop.
     */
    private static final int TYPE_ACTION = 1;
    /**
     * The title.
     */
    public TextView titleView;
    /**
     * Pixel size, applied with COMPLEX_UNIT_PX; this field and the next three are copied into
     * titleView only when it is created, except where a setter also updates the existing view.
     */
    public int titleSize;
    public int titleColor;
    public int titlePadding;
    public boolean titleBold;
    /**
     * When true, the dedicated title step in onMeasure and onLayout skips titleView;
     * setTitleInLayout sets it on creation so the title is handled as a centered normal child
     * instead.
     */
    public boolean titleHidden;
    public CharSequence title;
    public View leftView;
    /**
     * Only assigned by setLeftIcon(int); setTintColor filters this drawable.
     */
    public Drawable leftIcon;
    /**
     * The four icon paddings are read only when setLeftIcon or setLeftText creates leftView;
     * changing them later does not touch an existing view.
     */
    public int iconPaddingLeft;
    public int iconPaddingTop;
    public int iconPaddingRight;
    public int iconPaddingBottom;
    /**
     * Action views in the order they were added; onLayout places them from the right edge inward,
     * so index 0 ends up rightmost.
     */
    public final ArrayList<View> rightViews = new ArrayList<>();
    /**
     * Default gravity used when a child has no vertical gravity of its own.
     */
    public int gravity = Gravity.START | Gravity.CENTER_VERTICAL;
    /**
     * Preset height of TitleBar
     */
    public int barHeight;
    /**
     * The distance between the left content and the beginning of the title bar.
     */
    public int leftInset;
    /**
     * The distance between the right content and the end of the title bar.
     */
    public int rightInset;
    /**
     * When true and no visible child has a non-zero measured size, onMeasure reports a height of
     * 0.
     */
    public boolean blankOnEmpty;
    public boolean statusBarFit;

    /**
     * Zero unless setStatusBarFit(true) runs; it is added to the measured height and to every
     * child's top, and it sets the height of the cover rectangle.
     */
    public int statusBarHeight;

    public Paint coverPaint;
    /**
     * Also requires statusBarFit and BarUtil.needDrawStatusBarCover() before dispatchDraw paints
     * the strip.
     */
    public boolean drawStatusBarCover = true;
    // Scratch list during onLayout for grouping children by gravity
    public final ArrayList<View> centerViews = new ArrayList<>();

    /**
     * Every constructor runs initAttributes for the defaults; attrs is passed through but not read
     * there.
     */
    public TitleBar(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Builds the width spec from the parent spec minus padding, margins and widthUsed, then forces
     * the height to EXACTLY. An UNSPECIFIED spec gives maxHeight, and AT_MOST gives min(size,
     * maxHeight). Example: lp.height WRAP_CONTENT under an EXACTLY 200 parent with no padding
     * yields AT_MOST 200, which becomes EXACTLY 56 when barHeight is 56. Callers always pass
     * heightUsed 0.
     */
    private void measureChild(View child, int parentWidthMeasureSpec,
                              int widthUsed, int parentHeightMeasureSpec, int heightUsed, int maxHeight) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

        int childWidthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
                getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin
                        + widthUsed, lp.width);
        int childHeightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
                getPaddingTop() + getPaddingBottom() + lp.topMargin + lp.bottomMargin
                        + heightUsed, lp.height);
        int heightMode = MeasureSpec.getMode(childHeightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            // The variable briefly holds a pixel size, not a spec, until the next line wraps it.
            childHeightMeasureSpec = heightMode == MeasureSpec.UNSPECIFIED ? maxHeight : Math.min(MeasureSpec.getSize(childHeightMeasureSpec), maxHeight);
            childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightMeasureSpec, MeasureSpec.EXACTLY);
        }

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
    }

    /**
     * Returns the horizontal gravity of a child: CENTER_HORIZONTAL, LEFT or RIGHT, defaulting to LEFT.
     */
    @SuppressLint("RtlHardcoded")
    private int normalizeGravity(int g) {
        // START and END share LEFT's and RIGHT's low bits, so they map to LEFT and RIGHT without
        // regard to layout direction. NO_GRAVITY (0) and FILL_HORIZONTAL fall to the LEFT default.
        int horiz = g & Gravity.HORIZONTAL_GRAVITY_MASK;
        if (horiz == Gravity.CENTER_HORIZONTAL
                || horiz == Gravity.LEFT
                || horiz == Gravity.RIGHT) {
            return horiz;
        }
        return Gravity.LEFT;
    }

    /**
     * A null or empty title detaches titleView but keeps the object for reuse. The first non-empty
     * call creates and styles the view, and forAdd decides how it is attached: forAdd adds it as a
     * centered TYPE_NORMAL child and sets titleHidden, while otherwise it is reserved and placed
     * right after the left view. On later calls an existing view is re-added with the layout
     * params it already carries, so only the first creation decides the placement. title is stored
     * even when empty.
     */
    private void setTitleInternal(CharSequence title, boolean forAdd) {
        if (TextUtils.isEmpty(title)) {
            if (titleView != null && isChildAdded(titleView)) {
                removeView(titleView);
            }
        } else {
            if (titleView == null) {
                Context context = getContext();
                titleView = new TextView(context);
                titleView.setSingleLine();
                titleView.setGravity(Gravity.CENTER);
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setPadding(titlePadding, 0, titlePadding, 0);
                titleView.setTextColor(titleColor);
                titleView.getPaint().setFakeBoldText(titleBold);
                if (!isChildAdded(titleView)) {
                    if (forAdd) {
                        // WRAP_CONTENT width and MATCH_PARENT height, with CENTER_HORIZONTAL
                        // putting the title into the centered gravity group.
                        TitleBarLayoutParams params = new TitleBarLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                        params.type = TitleBarLayoutParams.TYPE_NORMAL;
                        addView(titleView, params);
                    } else {
                        addReservedView(titleView);
                    }
                }
                if (forAdd) {
                    titleHidden = true;
                }
            } else if (!isChildAdded(titleView)) {
                addView(titleView);
            }
        }
        // The text is also set on a detached view, so a later re-add shows the latest value.
        if (titleView != null) {
            titleView.setText(title);
        }
        this.title = title;
    }

    /**
     * Adds a view that is laid out on its own rather than with the gravity-based children.
     */
    private void addReservedView(View v) {
        addViewWithType(v, TYPE_ACTION);
    }

    /**
     * Layout params are resolved in three ways: none gives the defaults, non-TitleBar params are
     * converted, and an existing TitleBarLayoutParams is reused and its type overwritten in place.
     */
    private void addViewWithType(View v, int type) {
        ViewGroup.LayoutParams vlp = v.getLayoutParams();
        TitleBarLayoutParams lp;
        if (vlp == null) {
            lp = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(vlp)) {
            lp = generateLayoutParams(vlp);
        } else {
            lp = (TitleBarLayoutParams) vlp;
        }
        lp.type = type;
        addView(v, lp);
    }

    private void addActionItem(TitleBarItem item) {
        addActionInternal(item, TYPE_ACTION);
    }

    /**
     * Reads measured sizes, so it is only meaningful after the children are measured, as at the
     * end of onMeasure. With blankOnEmpty set and no children at all, it returns true.
     */
    private boolean isAllChildrenHidden() {
        if (!blankOnEmpty) {
            return false;
        }
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (isVisibleChild(v) && v.getMeasuredWidth() > 0 && v.getMeasuredHeight() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * A null view or one already attached to this bar is ignored, so re-adding the same item does
     * not add a second entry to rightViews. Only non-zero item margins override the layout params,
     * so an item cannot reset an existing margin to 0.
     */
    private void addActionInternal(TitleBarItem item, int type) {
        View view = item.getView();
        if (view != null && !isChildAdded(view)) {
            ViewGroup.LayoutParams vlp = view.getLayoutParams();
            TitleBarLayoutParams lp;
            if (vlp == null) {
                lp = generateDefaultLayoutParams();
            } else if (!checkLayoutParams(vlp)) {
                lp = generateLayoutParams(vlp);
            } else {
                lp = (TitleBarLayoutParams) vlp;
            }
            lp.type = type;
            if (item.getLeftMargin() != 0) {
                lp.leftMargin = item.getLeftMargin();
            }
            if (item.getRightMargin() != 0) {
                lp.rightMargin = item.getRightMargin();
            }
            if (item.getTopMargin() != 0) {
                lp.topMargin = item.getTopMargin();
            }
            if (item.getBottomMargin() != 0) {
                lp.bottomMargin = item.getBottomMargin();
            }
            addView(view, lp);
            rightViews.add(view);
        }
    }

    private boolean isVisibleChild(View child) {
        // The parent check skips leftView or titleView after they have been detached while still
        // referenced. INVISIBLE children still count, because only GONE is excluded.
        return child != null && child.getParent() == this && child.getVisibility() != GONE;
    }

    /**
     * Collect visible normal-type children whose normalized horizontal gravity equals targetGravity.
     */
    private void collectViewsByGravity(List<View> out, int targetGravity) {
        int count = getChildCount();
        out.clear();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            TitleBarLayoutParams lp = (TitleBarLayoutParams) child.getLayoutParams();
            if (lp.type != TitleBarLayoutParams.TYPE_NORMAL) {
                continue;
            }
            if (!isVisibleChild(child)) {
                continue;
            }
            int g = normalizeGravity(lp.gravity);
            if (g == targetGravity) {
                out.add(child);
            }
        }
    }


    /**
     * compute Top with per child Layout Params
     */
    private int getChildTop(View v) {
        TitleBarLayoutParams lp = (TitleBarLayoutParams) v.getLayoutParams();
        int childHeight = v.getMeasuredHeight();
        int verticalGravity = getVerticalGravity(lp.gravity);

        // TOP
        if (verticalGravity == Gravity.TOP) {
            return getPaddingTop();
        }
        // BOTTOM
        if (verticalGravity == Gravity.BOTTOM) {
            return getHeight() - getPaddingBottom() - childHeight - lp.bottomMargin - statusBarHeight;
        }

        // Otherwise: center with margin awareness
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();

        int availableHeight = getHeight() - statusBarHeight;

        // Example: height 80 with statusBarHeight 24 gives 56 available; with no padding and a 40
        // px child, top is 8.
        int top = (availableHeight - paddingTop - paddingBottom - childHeight) / 2;

        // With topMargin 10 the top becomes 10, and the bottom margin is then not checked. With
        // topMargin 0 and bottomMargin 12 instead, bottomSpace is 56 - 40 - 8 = 8, so diff is 4
        // and top becomes 4.
        if (top < lp.topMargin) {
            // top margin
            top = lp.topMargin;
        } else {
            // bottom margin (margins below)
            int bottomSpace = availableHeight - paddingBottom - childHeight - top - paddingTop;
            if (bottomSpace < lp.bottomMargin) {
                // Shift upward, but not above zero
                int diff = lp.bottomMargin - bottomSpace;
                top = Math.max(0, top - diff);
            }
        }

        return paddingTop + top;
    }

    /**
     * Return a normalized vertical gravity to use for a child. Prefer per-child gravity, fallback to container gravity.
     */
    private int getVerticalGravity(int childGravity) {
        // CENTER_VERTICAL, TOP and BOTTOM are kept as they are. NO_GRAVITY and FILL_VERTICAL fall
        // back to the container's vertical gravity, and if that is also empty, getChildTop centers
        // the child.
        int vertical = childGravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.CENTER_VERTICAL || vertical == Gravity.TOP || vertical == Gravity.BOTTOM) {
            return vertical;
        }
        // otherwise fallback to container gravity
        return gravity & Gravity.VERTICAL_GRAVITY_MASK;
    }

    /**
     * Raw margins, negatives included, unlike sumChildrenWidth.
     */
    private int getHorizontalMargin(View v) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        return lp.leftMargin + lp.rightMargin;
    }

    private int getVerticalMargin(View v) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        return lp.topMargin + lp.bottomMargin;
    }

    /**
     * Negative margins count as 0. Example: margins -4 and 6 around a 30 px child add 36.
     */
    private int sumChildrenWidth(List<View> list) {
        int total = 0;
        for (int i = 0, size = list.size(); i < size; i++) {
            View v = list.get(i);
            TitleBarLayoutParams lp = (TitleBarLayoutParams) v.getLayoutParams();
            int left = lp.leftMargin;
            int right = lp.rightMargin;
            if (left < 0) {
                left = 0;
            }
            if (right < 0) {
                right = 0;
            }
            total += left + v.getMeasuredWidth() + right;
        }
        return total;
    }

    /**
     * Set default values
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        titleColor = ResourceUtil.getColor(R.color.Text_80);
        titleSize = ResourceUtil.getDimen(R.dimen.TextSize_Header3);
        titleBold = true;

        barHeight = ResourceUtil.getDimen(R.dimen.titlebar_height);

        leftInset = AppConstants.DP_12;
        iconPaddingLeft = AppConstants.DP_16;
        iconPaddingRight = AppConstants.DP_8;
        iconPaddingTop = 0;
        iconPaddingBottom = 0;

        titlePadding = AppConstants.DP_6;
        rightInset = AppConstants.DP_12;

        coverPaint = new Paint();
        coverPaint.setColor(BarUtil.getStatusBarCoverColor());
    }

    private boolean isChildAdded(View v) {
        return v != null && v.getParent() == this;
    }

    /**
     * Places the child with its left edge at the cursor plus its left margin and returns the next
     * cursor. For the title the offset is max(leftInset, leftMargin). A child that would reach
     * right is clipped to right - rightMargin, but the returned cursor still advances by the full
     * measured width. Example: with left 100, width 80, right 150 and zero margins, the child is
     * laid out from 100 to 150 and 180 is returned.
     */
    private int layoutChildLeft(View child, int left, int right, boolean isTitle) {
        TitleBarLayoutParams lp = (TitleBarLayoutParams) child.getLayoutParams();
        if (isTitle) {
            left += Math.max(leftInset, lp.leftMargin);
        } else {
            left += lp.leftMargin;
        }
        int childTop = getChildTop(child);
        int measuredWidth = child.getMeasuredWidth();
        int measuredHeight = child.getMeasuredHeight();
        int childRight = left + measuredWidth;
        if (childRight >= right) {
            childRight = right - lp.rightMargin;
        }
        child.layout(left, statusBarHeight + childTop, childRight, statusBarHeight + childTop + measuredHeight);
        return left + (measuredWidth + lp.rightMargin);
    }

    /**
     * Mirror of layoutChildLeft, moving leftward. Example: with right 300, rightMargin 8 and width
     * 40, the child spans 252 to 292 and 252 - leftMargin is returned. If the child would cross
     * left, its left edge becomes left + leftMargin.
     */
    private int layoutChildRight(View child, int left, int right, boolean isTitle) {
        TitleBarLayoutParams lp = (TitleBarLayoutParams) child.getLayoutParams();
        if (isTitle) {
            right -= Math.max(rightInset, lp.rightMargin);
        } else {
            right -= lp.rightMargin;
        }
        int childTop = getChildTop(child);
        int measuredWidth = child.getMeasuredWidth();
        int measuredHeight = child.getMeasuredHeight();
        int childLeft = right - measuredWidth;
        if (childLeft < left) {
            childLeft = left + lp.leftMargin;
        }
        child.layout(childLeft, statusBarHeight + childTop, right, statusBarHeight + childTop + measuredHeight);
        return right - (measuredWidth + lp.leftMargin);
    }

    /**
     * Remove the specified view from the action views of TitleBar.
     *
     * @param actionView item view
     */
    public void removeActionView(View actionView) {
        // Only views registered in rightViews are removed; other children passed here are ignored.
        if (actionView != null && rightViews.contains(actionView)) {
            rightViews.remove(actionView);
            removeView(actionView);
            requestLayout();
        }
    }

    public void removeAction(TitleBarItem action) {
        if (action != null) {
            removeActionView(action.getView());
        }
    }

    /**
     * A layout is requested because this flag can change the measured height to 0.
     */
    public void setBlankOnEmpty(boolean blankOnEmpty) {
        this.blankOnEmpty = blankOnEmpty;
        requestLayout();
    }

    /**
     * Applies the color to the left icon drawable (SRC_ATOP), the left view, the title and every
     * action. The title color is also stored for a title created later.
     */
    public void setTintColor(@ColorInt int color) {
        if (leftIcon != null) {
            leftIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        if (leftView instanceof ImageView) {
            ((ImageView) leftView).setColorFilter(color);
        }
        setTitleColor(color);

        if (leftView instanceof ImageView) {
            ((ImageView) leftView).setColorFilter(color);
        } else if (leftView instanceof TextView) {
            ((TextView) leftView).setTextColor(color);
        }
        setTitleColor(color);
        // Checks are ordered: a TextView gets a text color and an ImageView gets a color filter,
        // while other views are notified only if they implement OnColorChangedListener, so a
        // TextView implementing it is not called.
        if (getRightViews() != null && getRightViews().size() > 0) {
            for (int i = 0; i < getRightViews().size(); i++) {
                View view = getRightViews().get(i);
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(color);
                } else if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(color);
                } else if (view instanceof OnColorChangedListener) {
                    ((OnColorChangedListener) view).onColorChanged(color);
                }
            }
        }


    }

    /**
     * Neither inset setter requests a layout; the new value is used on the next measure and layout
     * pass.
     */
    public void setLeftInset(int leftInset) {
        this.leftInset = leftInset;
    }

    public void setRightInset(int rightInset) {
        this.rightInset = rightInset;
    }

    public void setTitleBold(boolean titleBold) {
        this.titleBold = titleBold;
        if (titleView != null) {
            titleView.getPaint().setFakeBoldText(titleBold);
        }
    }

    /**
     * Does not request a layout, so it should run before the bar is measured, or be followed by
     * requestLayout, for the height and child tops to change.
     */
    public void setStatusBarFit(boolean fit) {
        this.statusBarFit = fit;
        if (fit) {
            statusBarHeight = BarUtil.getStatusBarHeight();
        } else {
            statusBarHeight = 0;
        }
    }

    public void setIconPadding(int iconPaddingLeft, int iconPaddingRight) {
        this.iconPaddingLeft = iconPaddingLeft;
        this.iconPaddingRight = iconPaddingRight;
    }

    public void setIconVerticalPadding(int iconPaddingTop, int iconPaddingBottom) {
        this.iconPaddingTop = iconPaddingTop;
        this.iconPaddingBottom = iconPaddingBottom;
    }

    /**
     * Keeps the drawable in leftIcon so setTintColor can tint it, and sizes it to a square of the
     * titlebar icon width.
     */
    public void setLeftIcon(int icon) {
        int size = ResourceUtil.getDimen(R.dimen.titlebar_icon_width);
        leftIcon = ImageUtil.getVectorDrawable(icon);
        leftIcon.setBounds(0, 0, size, size);
        setLeftIcon(leftIcon);
    }

    /**
     * The first non-null drawable creates an image view whose width is the icon width plus the
     * horizontal icon paddings, reserved so that only the left-view step places it. A null
     * drawable detaches the view but keeps it, clearing its image.
     */
    public void setLeftIcon(Drawable leftIcon) {
        if (leftIcon != null) {
            int size = ResourceUtil.getDimen(R.dimen.titlebar_icon_width);
            leftIcon.setBounds(0, 0, size, size);
            if (this.leftView == null) {
                leftView = new BKNImageView(getContext());
                TitleBarLayoutParams lp = generateDefaultLayoutParams();
                // START maps to LEFT, but the reserved type means this gravity is used only for
                // vertical placement, falling back to the container's vertical gravity.
                lp.gravity = Gravity.START;
                lp.width = leftIcon.getBounds().width() + iconPaddingLeft + iconPaddingRight;
                leftView.setLayoutParams(lp);
                leftView.setPadding(iconPaddingLeft, iconPaddingTop, iconPaddingRight, iconPaddingBottom);

                if (!isChildAdded(leftView)) {
                    addReservedView(leftView);
                }
            } else if (!isChildAdded(leftView)) {
                addView(leftView);
            }
        } else {
            if (leftView != null && isChildAdded(leftView)) {
                removeView(leftView);
            }
        }
        if (leftView != null) {
            ((ImageView) leftView).setImageDrawable(leftIcon);
        }
    }

    public void showBackArrow() {
        int size = ResourceUtil.getDimen(R.dimen.titlebar_icon_width);
        Drawable drawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_left);
        drawable.setBounds(0, 0, size, size);
        setLeftIcon(drawable);
    }

    /**
     * Does nothing until a left view exists; a null listener also clears the background.
     */
    public void setLeftClickListener(OnClickListener l) {
        if (leftView != null) {
            leftView.setOnClickListener(l);
            if (l == null) {
                leftView.setBackgroundResource(0);
            }
        }
    }

    /**
     * The first call creates a TextView with default params; later calls update the same view.
     * textSize goes through TextView.setTextSize(float), so it is read as sp, unlike the
     * pixel-based titleSize.
     */
    public void setLeftText(Typeface typeface, String text, int textSize, int textColor) {
        if (leftView == null) {
            leftView = new TextView(getContext());
            TitleBarLayoutParams lp = generateDefaultLayoutParams();
            leftView.setLayoutParams(lp);
            ((TextView) leftView).setGravity(Gravity.CENTER);
            leftView.setPadding(iconPaddingLeft, iconPaddingTop, iconPaddingRight, iconPaddingBottom);
            if (!isChildAdded(leftView)) {
                addReservedView(leftView);
            }
        } else {
            if (leftView != null && !isChildAdded(leftView)) {
                addView(leftView);
            }
        }
        if (leftView != null) {
            ((TextView) leftView).setTypeface(typeface);
            ((TextView) leftView).setText(text);
            ((TextView) leftView).setTextColor(textColor);
            ((TextView) leftView).setTextSize(textSize);
        }
    }

    /**
     * No invalidate; the new color shows on the next draw.
     */
    public void setCoverColor(int color) {
        coverPaint.setColor(color);
    }

    /**
     * getText keeps any styling in the resource string.
     */
    public void setTitleRes(int resId) {
        setTitle(getContext().getText(resId));
    }

    /**
     * Set title of titleBar.
     *
     * @param title title text
     */
    public void setTitle(CharSequence title) {
        // The title is reserved and placed right after the left view, or leftInset from the start
        // when there is no visible left view.
        setTitleInternal(title, false);
    }

    public void setTitleAlpha(float alpha) {
        if (titleView != null) {
            titleView.setAlpha(alpha);
        }
    }

    /**
     * Same as setTitleInLayout(CharSequence), with styled text read from the resource.
     */
    public void setTitleInLayout(int resId) {
        setTitleInLayout(getContext().getText(resId));
    }

    /**
     * Set title of titleBar, laid out as a centered child.
     *
     * @param title title text
     */
    public void setTitleInLayout(CharSequence title) {
        // The title joins the centered gravity group, so it is centered on the whole bar width
        // when space allows.
        setTitleInternal(title, true);
    }

    public void setTitleColor(@ColorInt int color) {
        titleColor = color;
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    /**
     * Like setTitleOnClickListener, it does nothing before a title exists; a null listener also
     * clears the background.
     */
    public void setTitleClickable(final OnClickListener l) {
        if (titleView != null) {
            titleView.setOnClickListener(l);
            if (l == null) {
                titleView.setBackgroundResource(0);
            }
        }
    }


    public void setTitleOnClickListener(final OnClickListener l) {
        if (titleView != null) {
            titleView.setOnClickListener(l);
        }

    }

    /**
     * Used only when titleView is created; an existing title keeps its padding.
     */
    public void setTitlePadding(int padding) {
        this.titlePadding = padding;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
        if (titleView != null) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        }
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return super.checkLayoutParams(p) && p instanceof TitleBarLayoutParams;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // The cover is painted after the children, so it sits over anything drawn in the
        // status-bar strip.
        super.dispatchDraw(canvas);
        if (drawStatusBarCover && statusBarFit && BarUtil.needDrawStatusBarCover()) {
            canvas.drawRect(0, 0, getRight(), statusBarHeight, coverPaint);
        }
    }

    public void addAction(TitleBarItem item) {
        if (item != null) {
            // The item is initialized before its view is read, so getView can return a view built
            // by init.
            item.init(getContext());
            addActionItem(item);
        }
    }

    public void setDrawStatusBarCover(boolean draw) {
        drawStatusBarCover = draw;
        invalidate();
    }

    @Override
    public TitleBarLayoutParams generateDefaultLayoutParams() {
        return new TitleBarLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public TitleBarLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof TitleBarLayoutParams) {
            return new TitleBarLayoutParams(p);
        } else if (p instanceof ViewGroup.MarginLayoutParams) {
            // MarginLayoutParams sources keep their margins; a plain LayoutParams source keeps
            // only width and height, with gravity NO_GRAVITY.
            return new TitleBarLayoutParams((ViewGroup.MarginLayoutParams) p);
        }
        return new TitleBarLayoutParams(p);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<View> getRightViews() {
        return rightViews;
    }

    public View getLeftView() {
        return leftView;
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        int containerWidth = (getWidth() - paddingRight);
        int left = paddingLeft;
        int right = containerWidth;

        if (isVisibleChild(leftView)) {
            left = layoutChildLeft(leftView, left, right, false);
        }
        if (isVisibleChild(titleView) && !titleHidden) {
            // The title takes leftInset only when no visible left view precedes it.
            left = layoutChildLeft(titleView, left, right, !isVisibleChild(leftView));
        }
        boolean gotFirst = false;
        if (!rightViews.isEmpty()) {
            for (int j = 0; j < rightViews.size(); j++) {
                if (isVisibleChild(rightViews.get(j))) {
                    if (!gotFirst) {
                        // On every layout pass the rightmost visible action is handed to
                        // TitleBarItem.applyRightMargin before it is placed.
                        TitleBarItem.applyRightMargin(rightViews.get(j));
                        gotFirst = true;
                    }
                    right = layoutChildRight(rightViews.get(j), left, right, false);
                }
            }
        }

        // leftInset is compared to an absolute x here, not an offset from the padding.
        int start = Math.max(left, leftInset);
        int end = Math.min(right, containerWidth - rightInset);

        collectViewsByGravity(centerViews, Gravity.LEFT);
        for (int i = 0, size = centerViews.size(); i < size; i++) {
            View v = centerViews.get(i);
            start = layoutChildLeft(v, start, end, false);
        }
        collectViewsByGravity(centerViews, Gravity.RIGHT);
        for (int i = 0, size = centerViews.size(); i < size; i++) {
            View v = centerViews.get(i);
            end = layoutChildRight(v, start, end, false);
        }
        collectViewsByGravity(centerViews, Gravity.CENTER_HORIZONTAL);
        int centerWidth = sumChildrenWidth(centerViews);
        // The center group is centered on the full content width, not on the free gap. Example:
        // width 360, no padding and a 100 px group give 130 to 230. If start is 150, the group
        // begins at 150 instead. If start is 100 and end is 200, it shifts left by 30 to start at
        // 100.
        int centerLeft = paddingLeft + (getWidth() - paddingLeft - paddingRight) / 2 - centerWidth / 2;
        int centerRight = centerLeft + centerWidth;
        if (centerLeft >= start) {
            if (centerRight > end) {
                centerLeft -= (centerRight - end);
            }
            start = centerLeft;
        }
        for (int i = 0, size = centerViews.size(); i < size; i++) {
            View v = centerViews.get(i);
            start = layoutChildLeft(v, start, end, false);
        }
        // Clears the scratch list so it does not hold views between passes.
        centerViews.clear();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int rightWidthTotal = 0;
        // Starts at statusBarHeight, so the content height is never below it, even though the
        // strip is added again after resolveSize.
        int maxChildHeight = statusBarHeight;
        int widthUsed = 0;
        if (isVisibleChild(leftView)) {
            measureChild(leftView, widthMeasureSpec, widthUsed, heightMeasureSpec, 0, barHeight);
            widthUsed += leftView.getMeasuredWidth() + getHorizontalMargin(leftView);
            maxChildHeight = Math.max(maxChildHeight, leftView.getMeasuredHeight() + getVerticalMargin(leftView));
        }
        widthUsed = Math.max(leftInset, widthUsed);

        if (!rightViews.isEmpty()) {
            for (View view : rightViews) {
                if (isVisibleChild(view)) {
                    measureChild(view, widthMeasureSpec, widthUsed, heightMeasureSpec, 0, barHeight);
                    rightWidthTotal += view.getMeasuredWidth() + getHorizontalMargin(view);
                    maxChildHeight = Math.max(maxChildHeight, view.getMeasuredHeight() + getVerticalMargin(view));
                }
            }
        }
        widthUsed += Math.max(rightInset, rightWidthTotal);

        if (isVisibleChild(titleView) && !titleHidden) {
            measureChild(titleView, widthMeasureSpec, widthUsed, heightMeasureSpec, 0, barHeight);
            widthUsed += titleView.getMeasuredWidth() + getHorizontalMargin(titleView);
            maxChildHeight = Math.max(maxChildHeight, titleView.getMeasuredHeight() + getVerticalMargin(titleView));
        }

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            TitleBarLayoutParams layoutParams = (TitleBarLayoutParams) v.getLayoutParams();
            if (layoutParams.type != TitleBarLayoutParams.TYPE_NORMAL) {
                continue;
            }
            if (!isVisibleChild(v)) {
                continue;
            }
            // This loop also measures an in-layout title, which is TYPE_NORMAL and is skipped by
            // the dedicated title step above.
            measureChild(v, widthMeasureSpec, widthUsed, heightMeasureSpec, 0, barHeight);
            widthUsed += v.getMeasuredWidth() + getHorizontalMargin(v);
            maxChildHeight = Math.max(maxChildHeight, v.getMeasuredHeight() + getVerticalMargin(v));
        }

        int width = widthUsed + getPaddingLeft() + getPaddingRight();
        int height = maxChildHeight + getPaddingTop() + getPaddingBottom();
        final int measuredWidth = Math.max(width, getSuggestedMinimumWidth());
        final int measuredHeight = Math.max(height, getSuggestedMinimumHeight());
        int measuredWidthFinal = resolveSize(measuredWidth, widthMeasureSpec);
        int measuredHeightFinal = resolveSize(measuredHeight, heightMeasureSpec);
        // statusBarHeight is added after resolveSize, so the height can exceed an exact spec.
        // Example: 56 px children with a 24 px strip measure 80. When blankOnEmpty finds nothing
        // visible, the height is 0 whatever the spec.
        if (!isAllChildrenHidden()) {
            measuredHeightFinal += statusBarHeight;
        } else {
            measuredHeightFinal = 0;
        }
        setMeasuredDimension(measuredWidthFinal, measuredHeightFinal);
    }

    /**
     * LayoutParams for children of TitleBar to hold title/view gravity, margins and type (normal/action).
     */
    public static class TitleBarLayoutParams extends MarginLayoutParams {
        public static final int TYPE_NORMAL = 0;
        public static final int TYPE_ACTION = 1;
        public int type = TYPE_NORMAL;
        public int gravity = Gravity.NO_GRAVITY;

        /**
         * Only the standard margin and size attributes are read, so children inflated from XML
         * keep NO_GRAVITY. They are placed LEFT, with the container's vertical gravity.
         */
        public TitleBarLayoutParams(Context ctx, AttributeSet attrs) {
            super(ctx, attrs);
        }

        public TitleBarLayoutParams(int width, int height) {
            super(width, height);
            gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        }

        /**
         * Pairs WRAP_CONTENT width with MATCH_PARENT height, as the in-layout title uses.
         */
        public TitleBarLayoutParams(int gravity) {
            this(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, gravity);
        }

        public TitleBarLayoutParams(int width, int height, int gravity) {
            super(width, height);
            this.gravity = gravity;
        }

        public TitleBarLayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public TitleBarLayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
            this.copyMargins(source);
        }

        public void copyMargins(ViewGroup.MarginLayoutParams source) {
            this.leftMargin = source.leftMargin;
            this.topMargin = source.topMargin;
            this.rightMargin = source.rightMargin;
            this.bottomMargin = source.bottomMargin;
        }
    }

    /**
     * @return the drawable of the left view if it is an ImageView, otherwise null
     */
    public Drawable getLeftIconDrawable() {
        // Null both when no left view exists and when setLeftText created a TextView.
        if (leftView != null && leftView instanceof ImageView) {
            return ((ImageView) leftView).getDrawable();
        }
        return null;
    }

    /**
     * @return return leftView object
     */
    public View getLeftViewRef() {
        return leftView;
    }

    /**
     * @return title
     */
    public CharSequence getTitleText() {
        // The last value passed to a title setter, even if it was empty and the title view was
        // detached.
        return title;
    }

    /**
     * @return titleView object
     */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * @return whether any action view is visible
     */
    public boolean hasVisibleAction() {
        // Requires VISIBLE, so an INVISIBLE action counts as absent here even though layout still
        // reserves space for it.
        boolean hasAction = false;
        for (View view : rightViews) {
            if (isVisibleChild(view) && view.getVisibility() == VISIBLE) {
                hasAction = true;
                break;
            }
        }
        return hasAction;
    }


    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new TitleBarLayoutParams(getContext(), attrs);
    }
}

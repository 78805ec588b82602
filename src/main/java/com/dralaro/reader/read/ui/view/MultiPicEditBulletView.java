/*
 * Draws a full-screen editor for one bullet: a masked box with a dashed outline and corner dots, a
 * round move handle with an icon below it, a hint line under the handle, the bullet text centred
 * in the box, and a cancel label at the top left. A drag that starts on the box or handle moves
 * the box within topBound and bottomBound; other gestures are passed to the callback as hide, show
 * or comment clicks. setBulletText resizes the box around its current horizontal centre. getOffset
 * turns the box centre into an offset from centerX/centerY, or a random offset while the box has
 * not been dragged.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.annotation.Nullable;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

public class MultiPicEditBulletView extends View {

    public int maskColor;
    public int textColor;
    public int subTextColor;
    public int hintColor;
    public int accentColor;
    /**
     * Pointer position at ACTION_DOWN; every drag and tap test in the gesture measures from here.
     */
    public int downX;
    public int downY;
    public int minWidth;
    public int textHeight;
    public MultiPicBottomView.Callback listener;
    public Paint dashPaint;
    public Paint fillPaint;
    public Paint textPaint;
    public String text;
    public int textWidth;
    public int buttonSize;
    public int handleRadius;
    public String cancelText;
    public int cancelTextWidth;
    public int cancelTextY;
    /**
     * Becomes true once the pointer passes touchSlop and stays true until the next ACTION_DOWN, so
     * a drag that returns near its start is not a tap.
     */
    public boolean hasMoved;
    /**
     * Hit result of ACTION_DOWN: the box plus the handle and hint below it. It decides whether the
     * gesture drags the box or goes to the callback.
     */
    public boolean touchInside = false;
    public int bottomBarHeight;
    public Bitmap moveIcon;
    public String moveHint;
    public int moveHintWidth;
    public int moveHintHeight;
    public int touchSlop;

    /**
     * Reference point for getOffset. centerY works out to (screenHeight - statusBar) / 2; for
     * example, (2000 + 80) / 2 - 80 = 960.
     */
    public int centerX = 0;
    public int centerY = 0;
    public int topBound = 0;
    /**
     * Lowest allowed box bottom. It stays 0 until onLayout sets it to the view height minus
     * bottomBarHeight.
     */
    public int bottomBound = 0;
    /** Set once the user drags the bullet box */
    public boolean userPlaced = false;
    /** Horizontal center kept when the box is resized for new text */
    public float anchorX = 0;

    public final RectF boundsRect = new RectF(0, 0, 0, 0);
    public final RectF moveHintRect = new RectF(0, 0, 0, 0);
    public final RectF iconRect = new RectF(0, 0, 0, 0);
    /**
     * Copy of boundsRect taken at ACTION_DOWN. Each move adds the total pointer displacement to
     * it, so clamping in one frame does not carry into the next.
     */
    public final RectF startRect = new RectF(0, 0, 0, 0);

    public MultiPicEditBulletView(Context context, MultiPicBottomView.Callback listener) {
        super(context);
        this.listener = listener;
        initState();
    }

    public MultiPicEditBulletView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initState();
    }

    public MultiPicEditBulletView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
    }

    /**
     * Every text measurement uses the same textPaint, so its size is set again before each
     * measureTextWidth call. centerX and centerY must be set before resetBulletRect, which places
     * the box from them.
     */
    private void initState() {
        text = "";
        textColor = ResourceUtil.getColor(R.color.Reading_Text_FloatWhite);
        hintColor = ResourceUtil.getColor(R.color.Reading_Text_FloatWhite3);
        subTextColor = ResourceUtil.getColor(R.color.Text_FloatWhite2nd);
        maskColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        accentColor = ResourceUtil.getColor(R.color.BranColor_Main_Main);
        moveIcon = ImageUtil.drawableToBitmap(ResourceUtil.getDrawable(R.drawable.ic_move));
        moveHint = ResourceUtil.getString(R.string.move_bullet_position);
        cancelText = ResourceUtil.getString(R.string.btn_cancel);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        handleRadius = ResourceUtil.getDimen(R.dimen.dp_13);
        buttonSize = ResourceUtil.getDimen(R.dimen.dp_26);
        bottomBarHeight = ResourceUtil.getDimen(R.dimen.dp_56);
        minWidth = ResourceUtil.getDimen(R.dimen.dp_72);
        topBound = AppConstants.BULLET_TOP_LIMIT;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(2);
        textPaint.setStyle(Paint.Style.FILL);
        dashPaint = new Paint();
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeWidth(2);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(textColor);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{8, 6}, 0));
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(2);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(textColor);

        textPaint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_2);
        cancelTextWidth = measureTextWidth(cancelText, textPaint);
        cancelTextY = AppConstants.DP_16 + measureTextHeight(AppConstants.TEXT_SIZE_NORMAL_2);

        centerX = ScreenUtil.getScreenWidth() / 2;
        centerY = (ScreenUtil.getScreenHeight() + AppConstants.STATUS_BAR_HEIGHT) / 2 - AppConstants.STATUS_BAR_HEIGHT;
        anchorX = centerX;

        textPaint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_4);
        moveHintWidth = measureTextWidth(moveHint, textPaint);
        moveHintHeight = measureTextHeight(AppConstants.TEXT_SIZE_NORMAL_4);

        textHeight = measureTextHeight(AppConstants.TEXT_SIZE_NORMAL_3);

        resetBulletRect();
        layoutMoveArea();
    }

    private void resetBulletRect() {
        // default box sits at 70% of the center height
        boundsRect.top = centerY * 0.7f - AppConstants.DP_16;
        boundsRect.bottom = centerY * 0.7f + AppConstants.DP_16;
        boundsRect.left = centerX - minWidth;
        boundsRect.right = centerX + minWidth;
        userPlaced = false; // program placed
    }

    /** Places the move handle and its icon below the bullet box. */
    private void layoutMoveArea() {
        moveHintRect.top = boundsRect.bottom + AppConstants.DP_10;
        moveHintRect.bottom = moveHintRect.top + buttonSize;
        // The square starts handleRadius left of the box centre and is buttonSize wide. Its top
        // matches the circle that draw() places at bottom + DP_10 + handleRadius.
        moveHintRect.left = (boundsRect.left + boundsRect.right) / 2f - handleRadius;
        moveHintRect.right = moveHintRect.left + buttonSize;

        // The icon sits in the handle square, inset by DP_4 on each side.
        iconRect.top = moveHintRect.top + AppConstants.DP_4;
        iconRect.bottom = moveHintRect.bottom - AppConstants.DP_4;
        iconRect.left = moveHintRect.left + AppConstants.DP_4;
        iconRect.right = moveHintRect.right - AppConstants.DP_4;
    }

    private int measureTextWidth(String text, Paint paint) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        return (int) paint.measureText(text);
    }

    /**
     * Returns the bounds height of only the first character of R.string.me at the given size. It
     * changes dashPaint's text size; dashPaint strokes shapes and never draws text.
     */
    private int measureTextHeight(int textSize) {
        Rect rect = new Rect();
        dashPaint.setTextSize(textSize);
        dashPaint.getTextBounds(ResourceUtil.getString(R.string.me), 0, 1, rect);
        return rect.height();
    }

    /**
     * Offset of the bullet center from the view center; random when the user has not placed it.
     */
    public int[] getOffset() {
        int[] offset = new int[]{0, 0};
        // boundsRect is final, so only userPlaced picks the branch. A dragged box reports its
        // centre minus the reference point.
        if (boundsRect != null && userPlaced) {
            offset[0] = (int) ((boundsRect.left + boundsRect.right) / 2f) - centerX;
            offset[1] = (int) ((boundsRect.top + boundsRect.bottom) / 2f) - centerY;
        } else if (!userPlaced) {
            // Each axis is uniform in [-c, c). For example, centerX 540 with random 0.25 gives 2 *
            // 540 * 0.25 - 540 = -270.
            offset[0] = Double.valueOf(2 * centerX * Math.random() - centerX).intValue();
            offset[1] = Double.valueOf(2 * centerY * Math.random() - centerY).intValue();
        }
        return offset;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // bullet band (editable)
        fillPaint.setColor(maskColor);
        // The fill goes first so the dashed outline and the 8 px corner dots are drawn on top of
        // it.
        canvas.drawRect(boundsRect, fillPaint);
        canvas.drawRect(boundsRect, dashPaint);
        fillPaint.setColor(textColor);
        canvas.drawCircle(boundsRect.left, boundsRect.top, 8, fillPaint);
        canvas.drawCircle(boundsRect.left, boundsRect.bottom, 8, fillPaint);
        canvas.drawCircle(boundsRect.right, boundsRect.top, 8, fillPaint);
        canvas.drawCircle(boundsRect.right, boundsRect.bottom, 8, fillPaint);
        // move handle
        fillPaint.setColor(accentColor);
        canvas.drawCircle((boundsRect.left + boundsRect.right) / 2f, boundsRect.bottom + AppConstants.DP_10 + handleRadius, handleRadius, fillPaint);
        canvas.drawBitmap(moveIcon, null, iconRect, dashPaint);
        // move hint
        textPaint.setColor(hintColor);
        textPaint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_4);
        // Centred under the handle. The baseline is DP_8 plus one text height below the handle
        // square, the same limit that the ACTION_DOWN hit test uses.
        canvas.drawText(moveHint, (boundsRect.left + boundsRect.right) / 2f - moveHintWidth / 2f,
            moveHintRect.bottom + AppConstants.DP_8 + moveHintHeight, textPaint);
        // bullet text & cancel
        textPaint.setColor(textColor);
        textPaint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_3);
        // The baseline is the box's vertical centre plus half the measured glyph height, so the
        // glyph sits roughly centred. textWidth was measured at this same size in setBulletText.
        canvas.drawText(text, (boundsRect.left + boundsRect.right) / 2f - textWidth / 2f, (boundsRect.top + boundsRect.bottom) / 2f + textHeight / 2f, textPaint);
        textPaint.setColor(subTextColor);
        textPaint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_2);
        canvas.drawText(cancelText, AppConstants.DP_16, cancelTextY, textPaint);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Keeps the box above the bottom bar of height bottomBarHeight. The bound is recomputed on
        // every layout.
        bottomBound = getHeight() - bottomBarHeight;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                hasMoved = false;
                // The hit area spans the box width, from the box top down to the baseline of the
                // move hint text, so the handle and hint also start a drag.
                touchInside = downX >= boundsRect.left && downX <= boundsRect.right && downY >= boundsRect.top
                    && downY <= moveHintRect.bottom + AppConstants.DP_8 + measureTextHeight(AppConstants.TEXT_SIZE_NORMAL_4);
                startRect.left = boundsRect.left;
                startRect.right = boundsRect.right;
                startRect.top = boundsRect.top;
                startRect.bottom = boundsRect.bottom;
                break;
            case MotionEvent.ACTION_MOVE:
                int curX = (int) event.getX();
                if (!hasMoved) {
                    boolean movedX = Math.abs(curX - downX) > touchSlop;
                    // movedY is only tested when X has not passed the slop, so the result equals a
                    // plain OR of the two axes.
                    boolean movedY = !movedX && Math.abs(event.getY() - downY) > touchSlop;
                    hasMoved = movedX || movedY;
                }
                if (hasMoved && touchInside) {
                    userPlaced = true;
                    boundsRect.left = startRect.left + event.getX() - downX;
                    boundsRect.right = startRect.right + event.getX() - downX;
                    boundsRect.top = startRect.top + event.getY() - downY;
                    boundsRect.bottom = startRect.bottom + event.getY() - downY;
                    clampToBounds();
                    layoutMoveArea();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    // A swipe that started outside the box hides the editor only when it ends to
                    // the right of its start. A leftward swipe, or the end of a box drag, sends
                    // nothing.
                    if (hasMoved && !touchInside) {
                        if (event.getX() > downX) {
                            listener.onHide();
                        }
                    } else if (!hasMoved) {
                        if (touchInside) {
                            listener.onCommentClick(false);
                        } else if (downX <= AppConstants.DP_16 + cancelTextWidth && downY <= cancelTextY + AppConstants.DP_10 && downY >= cancelTextY - buttonSize) {
                            listener.onHide();
                        } else {
                            // tap on blank area
                            listener.onShow();
                        }
                    }
                }
                break;
        }
        // Every gesture is consumed, so views underneath never receive these touches.
        return true;
    }

    /** Keeps the box inside the screen width and the vertical limits. */
    private void clampToBounds() {
        // Each check shifts both edges so the size stays the same. For example, left -30 and right
        // 170 become 0 and 200. When the box is larger than the limits, the later right or bottom
        // check wins.
        if (boundsRect.left < 0) {
            boundsRect.right -= boundsRect.left;
            boundsRect.left = 0;
        }
        if (boundsRect.right > ScreenUtil.getScreenWidth()) {
            boundsRect.left -= boundsRect.right - ScreenUtil.getScreenWidth();
            boundsRect.right = ScreenUtil.getScreenWidth();
        }
        if (boundsRect.top < topBound) {
            boundsRect.bottom -= boundsRect.top - topBound;
            boundsRect.top = topBound;
        }
        if (boundsRect.bottom > bottomBound) {
            boundsRect.top -= boundsRect.bottom - bottomBound;
            boundsRect.bottom = bottomBound;
        }
    }

    public void setBulletText(String text) {
        // Null or strings longer than 20 characters are ignored, and the previous text and width
        // remain.
        if (text == null || text.length() > 20) {
            return;
        }
        // The box is resized only when the character count changes. An edit of the same length
        // keeps the old box width, though textWidth is still updated.
        if (text.length() != this.text.length()) {
            textPaint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_3);
            anchorX = (boundsRect.left + boundsRect.right) / 2f;
            // The half-width is the larger of minWidth and half the text width plus DP_20,
            // measured with integer division around the current centre. For example, text 300 px
            // wide needs 150 + DP_20 unless minWidth is larger.
            boundsRect.left = anchorX - Math.max(minWidth, measureTextWidth(text, textPaint) / 2 + AppConstants.DP_20);
            boundsRect.right = anchorX + Math.max(minWidth, measureTextWidth(text, textPaint) / 2 + AppConstants.DP_20);
            clampToBounds();
            layoutMoveArea();
        }
        this.text = text;
        textPaint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_3);
        textWidth = measureTextWidth(this.text, textPaint);
        invalidate();
    }

    /**
     * Clears userPlaced through resetBulletRect, so getOffset returns random offsets again until
     * the next drag.
     */
    public void reset() {
        text = "";
        resetBulletRect();
        layoutMoveArea();
        invalidate();
    }
}

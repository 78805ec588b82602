/*
 * Rounds an image view's corners by drawing a mask shape into an offscreen layer, opening a second
 * layer whose paint uses SRC_IN, drawing the content there, and restoring both, so the content
 * stays only where the mask is opaque. cornerMode chooses which corners stay square by adding a
 * rectangle over that half of the mask, and topRadius and bottomRadius drive a second pass built
 * the same way. onLayout derives bounds and strokeRect from the view size, and the stroke is drawn
 * after the layers are restored, so it is never clipped. Radius and mode come from styleable
 * attributes or from the setters.
 */
package com.dralaro.reader.widget.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * 圆角ImageView，通过离屏图层和SRC_IN混合模式（xferPaint）裁剪圆角，可选描边
 */
public class RoundImageView extends AppCompatImageView {
    /**
     * applyRadius adds a squaring rectangle only for TOP, BOTTOM and RIGHT, so any other value
     * rounds all four corners.
     */
    public final static int CORNER_ALL = 1;
    public final static int CORNER_TOP = 2;
    public final static int CORNER_BOTTOM = 3;
    public final static int CORNER_RIGHT = 4;
    public float radius;
    public Paint borderPaint;
    public Paint arcStrokePaint; // 仅供Top圆角
    public Paint backgroundPaint;
    public int backgroundColor;
    public int strokeWidth;
    public RectF strokeRect;
    /**
     * Empty until onLayout runs, so layers and masks drawn earlier cover nothing.
     */
    public final RectF bounds = new RectF();
    public final Paint xferPaint = new Paint();
    public final Paint shapePaint = new Paint();
    public int cornerMode;
    public int viewWidth;
    public int viewHeight;

    // 强制背景颜色
    public int fillColor;
    /**
     * When set, fillColor is painted inside the clipping layers before the image, so it takes the
     * same rounded shape.
     */
    public boolean useFillColor = false;

    // 支持分别配置上下圆角
    public float topRadius;
    public float bottomRadius;

    /**
     * Built from viewWidth at the time setCornerStyle runs.
     */
    public RectF leftArcRect;  // 左上角圆弧
    public RectF rightArcRect; // 右上角圆弧


    public RoundImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void enableFillColor() {
        useFillColor = true;
    }

    public void setRadius(float radius) {
        setRadiusAndStroke(radius, true);
    }

    public void setRadiusAndMode(float radius, int mode) {
        setCornerStyle(radius, mode, true);
    }

    /**
     * Each call creates a new border paint; only CORNER_TOP also gets the arc paint and arc rects,
     * and isStroke false removes both paints.
     */
    public void setCornerStyle(float radius, int mode, boolean isStroke) {
        this.radius = radius;
        this.cornerMode = mode;
        if (isStroke) {
            strokeWidth = ResourceUtil.getDimen(R.dimen.divider_line);
            borderPaint = new Paint();
            borderPaint.setStrokeWidth(strokeWidth);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setAntiAlias(true);
            borderPaint.setColor(getResources().getColor(R.color.DividedLine));

            if (cornerMode == CORNER_TOP) {
                arcStrokePaint = new Paint();
                arcStrokePaint.setStrokeWidth(strokeWidth);
                arcStrokePaint.setStyle(Paint.Style.STROKE);
                arcStrokePaint.setAntiAlias(true);
                arcStrokePaint.setColor(getResources().getColor(R.color.DividedLine));
                // A square with sides of twice the radius: radius 12 gives 0,0,24,24, whose
                // top-left quarter is the corner arc.
                leftArcRect = new RectF(0, 0, radius * 2, radius * 2);
                rightArcRect = new RectF(viewWidth - radius * 2, 0, viewWidth, radius * 2);
            }
        } else {
            borderPaint = null;
            arcStrokePaint = null;
        }
        invalidate();
    }

    public void setRadiusAndStroke(float radius, boolean isStroke) {
        setCornerStyle(radius, CORNER_ALL, isStroke);
    }

    /**
     * 分别设置上下圆角
     *
     * @param top    顶部圆角
     * @param bottom 底部圆角
     */
    public void setTopBottomRadius(float top, float bottom) {
        this.bottomRadius = top;
        this.topRadius = bottom;
        invalidate();
    }

    public void setBorderColor(int color) {
        // A color of 0 is ignored and leaves the current border color.
        if (borderPaint != null && color != 0) {
            borderPaint.setColor(color);
            invalidate();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        boolean useRadius;
        boolean useTopRadius;
        // Each helper opens two layers when it is active, and the matching restores below depend
        // on its return value.
        useRadius = applyRadius(canvas);
        useTopRadius = applyTopBottomRadius(canvas);
        if (useFillColor) {
            canvas.drawColor(fillColor);
        }
        drawBackground(canvas);
        super.onDraw(canvas);
        drawOverlay(canvas);
        if (useRadius) {
            // 恢复两次，对应两次saveLayer
            canvas.restore();
            canvas.restore();
        }
        if (useTopRadius) {
            canvas.restore();
            canvas.restore();
        }
        // Drawn after all restores so the stroke sits on top of the clipped image instead of being
        // masked.
        drawStroke(canvas);
    }

    /**
     * 供子类在图片上绘制浮层
     *
     * @param canvas 画布
     */
    public void drawOverlay(Canvas canvas) {

    }

    private void drawBackground(Canvas canvas) {
        // Shown only when there is no drawable; it always uses the full radius, whatever
        // cornerMode is.
        if (getDrawable() == null) {
            canvas.drawRoundRect(bounds, radius, radius, backgroundPaint);
        }
    }

    private void drawStroke(Canvas canvas) {
        if (borderPaint == null) {
            return;
        }
        if (cornerMode == CORNER_TOP) {
            if (arcStrokePaint != null && leftArcRect != null && rightArcRect != null) {
                // 左边
                canvas.drawLine(0, radius, 0, viewHeight, arcStrokePaint);
                // 左上角
                canvas.drawArc(leftArcRect, 180, 90, false, arcStrokePaint);
                // top
                canvas.drawLine(radius, 0, viewWidth - radius, 0, arcStrokePaint);
                // 右上角
                canvas.drawArc(rightArcRect, -90, 90, false, arcStrokePaint);
                // 右边
                canvas.drawLine(viewWidth, radius, viewWidth, viewHeight, arcStrokePaint);
            }
        } else {
            // The corner radius is reduced by half a stroke to match the inset rect: radius 12
            // with a 2 px stroke gives 11.
            canvas.drawRoundRect(strokeRect, radius - strokeWidth / 2f, radius - strokeWidth / 2f, borderPaint);
        }
    }

    /**
     * 全量圆角模式抗锯齿处理：
     * - 通过saveLayer开启离屏缓冲，定义遮罩
     * - SRC_IN混合模式确保仅保留遮罩区域的内容，实现平滑裁剪
     */
    private boolean applyRadius(Canvas canvas) {
        // A radius of 0 or less opens no layers, so the view draws unclipped.
        boolean useRadius = this.radius > 0;
        if (useRadius) {
            // 保存未裁剪图形
            canvas.saveLayer(bounds, shapePaint, Canvas.ALL_SAVE_FLAG);
            // 绘制图形
            if (this.cornerMode == CORNER_TOP) {
                // Covering the lower half keeps the bottom corners square: for a height of 100 the
                // rectangle spans y 50 to 100.
                canvas.drawRect(bounds.left, (bounds.bottom + bounds.top) / 2f, bounds.right, bounds.bottom, shapePaint);
            } else if (this.cornerMode == CORNER_BOTTOM) {
                // bounds.top is 0, so bottom / 2 covers the upper half and leaves only the bottom
                // corners rounded.
                canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom / 2f, shapePaint);
            } else if (this.cornerMode == CORNER_RIGHT) {
                // bounds.left is 0, so right / 2 covers the left half and leaves only the right
                // corners rounded.
                canvas.drawRect(bounds.left, bounds.top, bounds.right / 2f, bounds.bottom, shapePaint);
            }
            canvas.drawRoundRect(bounds, this.radius, this.radius, shapePaint);
            // 保存裁剪图形
            canvas.saveLayer(bounds, xferPaint, Canvas.ALL_SAVE_FLAG);
        }
        return useRadius;
    }

    /**
     * 单独上下圆角处理方式
     */
    private boolean applyTopBottomRadius(Canvas canvas) {
        boolean useTopRadius = this.topRadius > 0 || this.bottomRadius > 0;
        if (useTopRadius) {
            canvas.saveLayer(bounds, shapePaint, Canvas.ALL_SAVE_FLAG);
            // In every case the lower-half rectangle is drawn first, and the rounded shapes are
            // added to that union.
            canvas.drawRect(bounds.left, (bounds.bottom + bounds.top) / 2f, bounds.right, bounds.bottom, shapePaint);
            // Equal radii, for example 10 and 10, add one rounded rect with radius 10 to the mask.
            if (topRadius == bottomRadius) {
                canvas.drawRoundRect(bounds, topRadius, topRadius, shapePaint);
            } else {
                // 若相等按false处理
                boolean topValueIsBig = bottomRadius > topRadius;
                if (topValueIsBig) {
                    // top按小圆弧处理
                    canvas.drawRoundRect((bounds.left + bounds.right) / 2f, bounds.top, bounds.right, bounds.bottom, topRadius, topRadius, shapePaint);
                } else {
                    // bottom按小圆弧处理
                    canvas.drawRoundRect(bounds.left, bounds.top, bounds.right / 2f, bounds.bottom, bottomRadius, bottomRadius, shapePaint);
                }
                // The larger of the two radii is used for the rounded rect that spans the full
                // bounds.
                canvas.drawRoundRect(bounds, topValueIsBig ? bottomRadius : topRadius, topValueIsBig ? bottomRadius : topRadius, shapePaint);
            }
            canvas.saveLayer(bounds, xferPaint, Canvas.ALL_SAVE_FLAG);
        }
        return useTopRadius;
    }


    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // viewWidth and viewHeight are captured here for drawStroke and for the arc rects built in
        // setCornerStyle.
        viewWidth = getWidth();
        viewHeight = getHeight();
        bounds.set(0, 0, viewWidth, viewHeight);
        // 描边区域向内缩进半个描边宽度
        strokeRect.set(strokeWidth / 2f, strokeWidth / 2f, viewWidth - strokeWidth / 2f, viewHeight - strokeWidth / 2f);
    }


    private void init(Context context, @Nullable AttributeSet attrs) {
        strokeRect = new RectF();
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundColor = ResourceUtil.getColor(R.color.Bg_FloatContentCard);
        backgroundPaint.setColor(backgroundColor);
        // 设置混合模式
        xferPaint.setAntiAlias(true);
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // 设置形状绘制的画笔
        shapePaint.setAntiAlias(true);
        // 获取自定义属性
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        radius = attributes.getDimension(0, 0f);
        cornerMode = attributes.getInt(1, CORNER_ALL);
        attributes.recycle();
        // Used only after enableFillColor has been called.
        fillColor = ResourceUtil.getColor(R.color.Text_FloatWhite);
    }
}

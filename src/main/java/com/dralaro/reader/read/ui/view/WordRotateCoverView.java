/*
 * Covers a run of words with rectangles in the page background colour and animates a snapshot of
 * those words flying off. startAnimation takes the union of the word rects, captures that region
 * of wordView as a bitmap and starts two animators together. The 300 ms move animator turns the
 * snapshot to 270°, shrinks it to nothing and slides its centre from the words' vertical centre to
 * dstY, writing angle and dstRect as it goes. The 1300 ms erase animator keeps every rectangle
 * until offset ms after the move ends, then lowers visibleCount to zero. dispatchDraw paints the
 * rectangles still shown and then the rotated snapshot from that shared state.
 */
package com.dralaro.reader.read.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.utils.ImageUtil;

import app.ui.ImageHelper;

import reader.ad.ReadConfig;
import reader.ad.SkinLoader;

/**
 * 逐字旋转动画覆盖层视图。
 * <p>
 * 播放旋转动画时先截取视图中单字区域的图片，再在本控件中对该图片进行旋转、收缩和移动，
 * 之后按顺序擦除覆盖在单字上的矩形。
 */
public class WordRotateCoverView extends FrameLayout {

    /**
     * The number of rectangles still painted, counted from the end of rects; 0 paints none.
     */
    public int visibleCount;
    public RectF[] rects;
    public Paint paint;
    /**
     * srcRect is the whole snapshot; dstRect is where the moving snapshot is drawn and is
     * rewritten on every move frame.
     */
    public Rect srcRect, dstRect;
    public Bitmap bitmap;
    /**
     * In degrees, applied around the centre of dstRect.
     */
    public float angle;
    /**
     * Both animators are reused across runs; startAnimation swaps their listeners each time.
     */
    public ValueAnimator eraseAnimator;
    public ValueAnimator moveAnimator;

    public WordRotateCoverView(@NonNull Context context) {
        super(context);
        initPaints();
    }

    private void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        eraseAnimator = ValueAnimator.ofFloat(0, 1);
        eraseAnimator.setInterpolator(new LinearInterpolator());
        moveAnimator = ValueAnimator.ofFloat(0, 1);
        // The erase threshold in startAnimation repeats this 300 ms by hand, so the two values
        // must change together.
        moveAnimator.setDuration(300);
        srcRect = new Rect();
        dstRect = new Rect();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Children draw first, so the rectangles and the snapshot land on top of them.
        super.dispatchDraw(canvas);
        drawRects(canvas);
    }

    private void drawRects(Canvas canvas) {
        if (rects != null && rects.length > 0 && visibleCount > 0) {
            //实际能显示多少个矩阵
            int size = Math.min(rects.length, visibleCount);
            for (int i = 0; i < size; i++) {
                //绘制n个矩阵
                canvas.drawRect(rects[rects.length - 1 - i], paint);
            }
        }
        // Drawn after the rectangles so the snapshot stays visible above the covers.
        if (!ImageUtil.isRecycle(bitmap)) {
            canvas.save();
            //将画布以目标区域中心为圆心旋转 angle 度
            canvas.rotate(angle, dstRect.centerX(), dstRect.centerY());
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            canvas.restore();
        }
    }

    /**
     * 重置
     */
    public void reset() {
        // Hides only the rectangles; the bitmap, angle and any running animators are left as they
        // are.
        visibleCount = 0;
        invalidate();
    }

    /**
     * 开始动画
     * 1.截取视图中所有单字所在区域的图片
     * 2.矩阵的位置为每个单字的位置
     *
     * @param rects   矩阵的位置为每个单字的位置
     * @param wordView 被截取图片的视图
     * @param dstY    移动结束时的Y轴坐标
     * @param offset  移动结束后到开始擦除矩形之间的延迟（毫秒）
     * @param loader  皮肤加载器
     */
    public void startAnimation(final RectF[] rects, final View wordView, final int dstY, final float offset, SkinLoader loader) {
        // Returns without changing visibility or any earlier state.
        if (rects == null || rects.length == 0 || wordView == null) {
            return;
        }

        setVisibility(View.VISIBLE);
        //获取包含所有的矩形
        RectF rect = new RectF(-1f, -1f, -1f, -1f);
        for (RectF r : rects) {
            if (rect.left < 0 || r.left < rect.left) {
                rect.left = r.left;
            }
            if (rect.top < 0 || r.top < rect.top) {
                rect.top = r.top;
            }
            if (rect.right < 0 || r.right > rect.right) {
                rect.right = r.right;
            }
            if (rect.bottom < 0 || r.bottom > rect.bottom) {
                rect.bottom = r.bottom;
            }
        }
        //截取该视图中多个单字所在区域的图片
        bitmap = ImageHelper.viewRegionToBitmap(wordView, rect);
        // The source is the whole snapshot from its origin, sized to the union rectangle.
        srcRect.set(0, 0, (int) rect.width(), (int) rect.height());
        //获取背景颜色
        paint.setColor(ReadConfig.isNightMode() ? ReadConfig.getNightBgColor() : ReadConfig.getStyledBgColor(loader));
        this.rects = rects;
        final int total = rects.length;
        visibleCount = rects.length;

        //蒙版消失的动画
        eraseAnimator.setDuration(1300);
        // Clearing the old listener keeps a repeated call from running an earlier closure with
        // stale total and offset values.
        eraseAnimator.removeAllUpdateListeners();
        eraseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = animation.getAnimatedFraction();
                if (visibleCount > 0 && progress > (offset + 300) / 1300f) {
                    // Counts down linearly over the last 1000 - offset ms. With offset 200 and
                    // total 10, the threshold is 500/1300 ≈ 0.385. At progress 0.7 the formula
                    // gives (0.315 × 1300) / 800 ≈ 0.51, so visibleCount = (int) 4.9 = 4; at
                    // progress 1 it reaches 0.
                    visibleCount = (int) (total * (1 - (progress - ((offset + 300) / 1300f)) * 1300 / (1000 - offset)));
                    invalidate();
                }
            }
        });

        //单字移动的动画
        //单字的中间位置的开始位置
        final int srcY = (int) rect.centerY();
        // The image is drawn around the horizontal centre of wordView, not the words' own centre,
        // so the first frame can jump sideways.
        final int centerX = wordView.getWidth() / 2;
        moveAnimator.removeAllUpdateListeners();
        moveAnimator.removeAllListeners();
        moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator valueAnimator) {
                float progress = valueAnimator.getAnimatedFraction();
                //视图旋转的角度
                angle = 270 * progress;
                //视图在进行收缩
                float dw = srcRect.width() * (1 - progress);
                float dh = srcRect.height() * (1 - progress);
                //视图在y轴上移动
                int y = srcY - (int) ((srcY - dstY) * progress);
                //设置绘制的目标区域
                dstRect.set(
                        centerX - (int) dw / 2,
                        y - (int) dh / 2,
                        centerX + (int) dw / 2,
                        y + (int) dh / 2
                );
                invalidate();
            }
        });
        moveAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Drops the snapshot reference when the move ends and redraws, so later frames
                // show only the remaining rectangles.
                bitmap = null;
                invalidate();
            }
        });
        //同时启动单字移动和蒙版消失的动画，擦除在移动结束后才开始
        AnimatorSet set = new AnimatorSet();
        // Both start together; the erase threshold already includes the 300 ms move.
        set.playTogether(moveAnimator, eraseAnimator);
        set.start();
    }

    public WordRotateCoverView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public WordRotateCoverView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public WordRotateCoverView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }
}

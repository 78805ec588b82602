/*
 * Draws a horizontal playback bar in a fixed 50dp-tall view as three rounded rectangles sharing
 * one thin band: a full-width track, a secondary fill, and the primary fill on top. Both fills
 * hold percentages clamped to 0..100, which setProgress turns into pixel widths. Progress moves in
 * two ways. By touch, the finger's x sets it and the listener hears each change. By callers,
 * adjustProgress applies offsets from where a drag began and resetDrag ends the drag. isDragging
 * is shared between the two paths.
 */
package com.dralaro.reader.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

/**
 * 功能：视频进度条
 */
public class VideoProgressView extends View {
    public interface OnProgressChangeListener {
        /**
         * 进度变化回调
         *
         * @param progress 当前进度
         * @param fromUser 拖动时为按下是否已超过200毫秒，松手时为false
         */
        void onProgressChanged(int progress, boolean fromUser);
    }

    public final RectF   progressRect      = new RectF(); // 主进度
    public final RectF   secondaryRect     = new RectF(); // 次进度
    public final RectF   trackRect         = new RectF(); // 背景轨道
    /**
     * Fixed view height; every rect is centered vertically within it.
     */
    public final float   height            = AppConstants.DP_50;
    public       int     primaryColor;
    public       int     secondaryColor;
    public       int     trackColor;
    public Paint paint;
    public float radius;

    public OnProgressChangeListener listener;
    public int                      progress            = 0;
    public int                      secondaryProgress   = 0;
    /**
     * Set by a touch move or by the first adjustProgress call; while it stays true, adjustProgress
     * keeps measuring from dragStartProgress.
     */
    public boolean                  isDragging          = false;
    public int                      dragStartProgress   = 0;
    /**
     * Time of the last press, used to flag moves that come more than 200 ms after it.
     */
    public long touchDownTime = 0;

    public VideoProgressView(Context context) {
        super(context);
        init();
    }

    private void updateRects() {
        // Fill widths are percentages of the current view width. Example: width 600 and progress
        // 25 give right = 150. These are recomputed when setProgress runs and on every layout.
        secondaryRect.right = getWidth() * secondaryProgress / 100f;
        progressRect.right = getWidth() * progress / 100f;
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        primaryColor = ResourceUtil.getColor(R.color.Text_FloatWhite2nd);
        secondaryColor = ResourceUtil.getColor(R.color.Text_FloatWhite4th);
        trackColor = ResourceUtil.getColor(R.color.Bg_FloatImgContentS);
        setRadius(AppConstants.DP_1);
    }

    /**
     * Deltas are relative to the progress when the drag began, not cumulative: from 40, calls with
     * +5 then +10 give 45 then 50. The result is clamped to 0..100, the secondary progress is
     * kept, and the clamped value is returned.
     */
    public int adjustProgress(int deltaProgress) {
        if (!isDragging) {
            isDragging = true;
            dragStartProgress = progress;
        }
        int newProgress = Math.max(Math.min(dragStartProgress + deltaProgress, 100), 0);
        setProgress(newProgress, secondaryProgress);
        return newProgress;
    }

    /**
     * Ends a relative drag so the next adjustProgress captures a fresh start point.
     */
    public void resetDrag() {
        isDragging = false;
        dragStartProgress = 0;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * The painting order puts the primary fill over the secondary fill over the track; all three
     * share the radius and band.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        paint.setColor(trackColor);
        canvas.drawRoundRect(trackRect, radius, radius, paint); // 圆角背景轨道
        paint.setColor(secondaryColor);
        canvas.drawRoundRect(secondaryRect, radius, radius, paint);
        paint.setColor(primaryColor);
        canvas.drawRoundRect(progressRect, radius, radius, paint);
    }

    /**
     * Both values are clamped to 0..100 before the rects are resized; for example, 130 becomes 100
     * and -5 becomes 0.
     */
    public void setProgress(int primaryProgress, int secondaryProgress) {
        this.progress = Math.max(Math.min(primaryProgress, 100), 0);
        this.secondaryProgress = Math.max(Math.min(secondaryProgress, 100), 0);
        updateRects();
        invalidate();
    }

    public void setListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The radius sets both the corner rounding and the band thickness: each rect spans height / 2
     * ± radius, so a 150 px view with radius 3 gives top 72 and bottom 78. Only left and the
     * vertical edges are set here; the right edges come from layout and progress.
     */
    public void setRadius(float radius) {
        this.radius = radius;
        // 主进度
        progressRect.left = 0;
        progressRect.top = height / 2 - radius;
        progressRect.bottom = height / 2 + radius;
        // 次进度
        secondaryRect.left = 0;
        secondaryRect.top = height / 2 - radius;
        secondaryRect.bottom = height / 2 + radius;
        // 背景轨道
        trackRect.left = 0;
        trackRect.top = height / 2 - radius;
        trackRect.bottom = height / 2 + radius;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // 背景轨道
        trackRect.right = right - left;
        updateRects();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; the view always takes its fixed height and the full offered
        // width.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), (int) height);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press only records the time, so a tap with no move leaves progress unchanged,
                // though the release still reports it.
                touchDownTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                isDragging = true;
                // Finger x becomes a percent of the track width: x 300 on a 600 px track gives 50.
                // Values past either end are clamped by setProgress, which also rewrites progress,
                // so the listener receives the clamped value.
                progress = (int) (event.getX() * 100 / trackRect.right);
                setProgress(progress, secondaryProgress);
                getParent().requestDisallowInterceptTouchEvent(true); // 手动拖动进度条时禁止父控件滑动
                if (listener != null) {
                    listener.onProgressChanged(progress, System.currentTimeMillis() - touchDownTime > 200);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release clears isDragging, so a later adjustProgress recaptures its start point.
                isDragging = false;
                if (listener != null) {
                    listener.onProgressChanged(progress, false);
                }
                break;
        }
        // Every event is consumed so moves and the release keep arriving here.
        return true;
    }

    public VideoProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}

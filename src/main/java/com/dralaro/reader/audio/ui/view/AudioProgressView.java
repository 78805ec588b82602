/*
 * Draws a horizontal audio progress bar as four rounded rectangles painted in order: track,
 * progressRect, bufferRect, thumb. updateRects recomputes their right edges from two percentages
 * whenever a percentage or the layout changes. The setters clamp values to 0..100 and redraw.
 * Touch down or move turns the finger's x into a percentage, applies it, blocks parent
 * interception and reports it to the listener with fromUser true; lifting the finger reports the
 * last value with fromUser false.
 */
package com.dralaro.reader.audio.ui.view;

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
 * 有声书 - 进度条控件
 */
public class AudioProgressView extends View {

    /**
     * Start from dimension resources; onLayout replaces them with half the thumb height and half
     * the view height.
     */
    public float cornerRadius;
    public float trackRadius;

    public int progressColor;
    public final RectF bufferRect = new RectF();
    public int bufferColor;
    public final RectF thumbRect = new RectF();
    public int thumbColor;
    public final RectF progressRect = new RectF();
    public int trackColor;
    public final RectF trackRect = new RectF();
    public Paint paint;

    /**
     * Both are kept within 0..100 by the setters.
     */
    public int bufferPercent = 0;
    public int progressPercent = 0;

    public OnProgressChangeListener listener;

    public AudioProgressView(Context context) {
        super(context);
        initResources();
    }

    public AudioProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public AudioProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initResources();
    }

    /**
     * Right edges start at DP_30 and grow over the remaining width: progressRect follows
     * bufferPercent, while bufferRect and the thumb follow progressPercent. Example: width 330 px,
     * DP_30 = 30 px, progressPercent 50 gives bufferRect.right 180; the thumb ends DP_4 inside
     * that edge and is 2 * cornerRadius wide.
     */
    private void updateRects() {
        progressRect.right = AppConstants.DP_30 + (getWidth() - AppConstants.DP_30) * bufferPercent / 100f;
        bufferRect.right = AppConstants.DP_30 + (getWidth() - AppConstants.DP_30) * progressPercent / 100f;
        thumbRect.right = bufferRect.right - AppConstants.DP_4;
        thumbRect.left = thumbRect.right - 2 * cornerRadius;
    }

    private void initResources() {
        cornerRadius = ResourceUtil.getDimen(R.dimen.dp_11);
        trackRadius = ResourceUtil.getDimen(R.dimen.dp_15);
        trackColor = ResourceUtil.getColor(R.color.Reading_Text_16);
        progressColor = ResourceUtil.getColor(R.color.Reading_Text_60);
        bufferColor = ResourceUtil.getColor(R.color.Bg_ContentCard);
        thumbColor = ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light);

        paint = new Paint();
        paint.setAntiAlias(true);
        // 背景轨道，上下不要顶头
        trackRect.left = 0;
        trackRect.top = AppConstants.DP_12;
        trackRect.bottom = AppConstants.DP_18;

        progressRect.left = 0;
        progressRect.top = AppConstants.DP_12;
        progressRect.bottom = AppConstants.DP_18;

        bufferRect.left = 0;
        bufferRect.top = 0;
        // Provisional; onLayout resets the bottom to the full view height.
        bufferRect.bottom = trackRadius * 2;

        // 圆圈
        thumbRect.top = AppConstants.DP_4;
        thumbRect.bottom = AppConstants.DP_26;
    }

    public void setBufferProgress(int percent) {
        bufferPercent = Math.max(Math.min(percent, 100), 0);
        updateRects();
        invalidate();
    }

    public void setProgress(int percent) {
        progressPercent = Math.max(Math.min(percent, 100), 0);
        updateRects();
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Each later rectangle paints over the earlier ones, so the thumb ends up on top.
        super.draw(canvas);

        // 背景轨道
        paint.setColor(trackColor);
        canvas.drawRoundRect(trackRect, AppConstants.DP_3, AppConstants.DP_3, paint);

        paint.setColor(progressColor);
        canvas.drawRoundRect(progressRect, AppConstants.DP_3, AppConstants.DP_3, paint);

        paint.setColor(bufferColor);
        canvas.drawRoundRect(bufferRect, trackRadius, trackRadius, paint);

        paint.setColor(thumbColor);
        canvas.drawRoundRect(thumbRect, cornerRadius, cornerRadius, paint);
    }

    public void setProgressColor(int valueTextColor) {
        this.progressColor = valueTextColor;
        invalidate();
    }

    public void setOnProgressListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        trackRect.right = right - left;
        thumbRect.top = AppConstants.DP_4;
        // The thumb spans DP_4 down to the height minus DP_4, with a corner radius of half that
        // span, which makes it a pill. Example: height 30 px with DP_4 = 4 px gives a thumb from 4
        // to 26 and cornerRadius 11. bufferRect fills the full height with a radius of half of it.
        cornerRadius = ((thumbRect.bottom = (bottom - top) - AppConstants.DP_4) - thumbRect.top) / 2.0f;
        trackRadius = (bufferRect.bottom = (bottom - top)) / 2.0f;
        updateRects();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Height is fixed at DP_30 whatever the height spec asks.
        setMeasuredDimension(viewWidth, AppConstants.DP_30);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Maps x onto the track inset by trackRadius on both sides. Example:
                // trackRect.right 330, trackRadius 15, x 165 gives (150 * 100) / 300 = 50.
                // setProgress then clamps the value and stores it, so the listener receives
                // 0..100.
                final int percentOfTrack = (int) ((event.getX() - trackRadius) * 100 / (trackRect.right - trackRadius * 2));
                progressPercent = percentOfTrack;
                setProgress(percentOfTrack);
                // Keeps a scrolling parent from taking over the gesture mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onProgressChanged(progressPercent, true);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onProgressChanged(progressPercent, false);
                }
                break;
        }
        // Returning true for every action keeps the whole gesture coming to this view.
        return true;
    }

    public interface OnProgressChangeListener {
        void onProgressChanged(int progress, boolean fromUser);
    }
}

/*
 * A FrameLayout that acts as a VideoContainer by handing the video view, measuring, layout and
 * release to a VideoLayoutHelper bound to this view. Each public video method forwards to one
 * helper call as written; for example, isPlaying returns the result of exitFullscreen and pause
 * calls enterFullscreen.
 */
package com.dralaro.libs.media.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import app.video.VideoLayoutHelper;
import videocontainer.VideoContainer;

public class VideoFrameLayout extends FrameLayout implements VideoContainer {
    /**
     * Set in every constructor through setupHelper, so it is non-null once construction finishes.
     */
    public VideoLayoutHelper layoutHelper;

    public VideoFrameLayout(Context context) {
        super(context);
        setupHelper(context);
    }

    public VideoFrameLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupHelper(context);
    }

    public VideoFrameLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupHelper(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VideoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setupHelper(context);
    }

    /**
     * The helper is built from this view alone, and the context argument is not passed on.
     */
    private void setupHelper(Context context) {
        layoutHelper = new VideoLayoutHelper(this);
    }

    public View getVideoView() {
        return this.layoutHelper.getVideoView();
    }

    public boolean isPlaying() {
        return this.layoutHelper.exitFullscreen();
    }

    public void resume() {
        this.layoutHelper.pause();
    }

    public void pause() {
        this.layoutHelper.enterFullscreen();
    }

    public void stop() {
        this.layoutHelper.deactivate();
    }

    public void setVideoView(View videoView) {
        this.layoutHelper.setVideoView(videoView);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The superclass detach runs first, then the helper's release runs.
        this.layoutHelper.release();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // When the helper returns true, the standard FrameLayout layout of children is skipped
        // entirely.
        if (this.layoutHelper.layout(changed, left, top, right, bottom)) {
            // helper handled the layout.
            return;
        }

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Pair<Integer, Integer> pair = this.layoutHelper.measure(widthMeasureSpec, heightMeasureSpec);

        // Both branches set the measured size, as onMeasure requires: a non-null pair supplies
        // width then height, and null falls back to normal FrameLayout measuring.
        if (pair != null) {
            setMeasuredDimension(pair.first, pair.second);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

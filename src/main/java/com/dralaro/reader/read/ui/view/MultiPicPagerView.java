/*
 * A ViewPager that feeds every touch to a GestureDetector before normal paging, turning confirmed
 * single taps and double taps into TouchListener calls. A down event resets the scrolling flag and
 * calls onPause, and an up or cancel event calls onResume. The first scroll of a gesture calls
 * onCancel, and the scrolling flag stops later scroll events in the same gesture from calling it
 * again.
 */
package com.dralaro.reader.read.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * 多图阅读的翻页容器：单击、双击交给监听处理；手指按下时暂停、抬起时继续，开始拖动时取消本次点击手势
 */
public class MultiPicPagerView extends ViewPager {

    public interface TouchListener {
        void onTap(MotionEvent e);

        void onDoubleTap(MotionEvent e);

        void onResume();

        void onPause();

        void onCancel();
    }

    /**
     * Set once at construction and null-checked at each use.
     */
    public final TouchListener touchListener;
    public final GestureDetector gestureDetector;
    /** 本次手势已经变成拖动 */
    public boolean scrolling;

    public MultiPicPagerView(@NonNull Context context, TouchListener listener) {
        super(context);
        this.touchListener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes without a second tap, so a double
                // tap never also produces onTap.
                if (touchListener != null) {
                    touchListener.onTap(e);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (touchListener != null) {
                    touchListener.onDoubleTap(e);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scrolling) {
                    scrolling = true;
                    if (touchListener != null) {
                        touchListener.onCancel();
                    }
                }
                // dispatchTouchEvent ignores the detector's result, so this return value does not
                // affect paging.
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every event before the pager handles it, whatever the pager then does with it.
        gestureDetector.onTouchEvent(ev);
        if (touchListener != null) {
            switch (ev.getActionMasked()) {
                // Every gesture pauses on down and resumes on up or cancel, whether it ends as a
                // tap, a double tap or a drag.
                case MotionEvent.ACTION_DOWN:
                    scrolling = false;
                    touchListener.onPause();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchListener.onResume();
                    break;
                default:
                    break;
            }
        }
        // The pager still receives every event; the listener calls never consume any.
        return super.dispatchTouchEvent(ev);
    }
}

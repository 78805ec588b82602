/*
 * ImageView that passes touch events to a TouchEventHelper at two points: every event reaching
 * dispatchTouchEvent goes to preHandleTouchEvent first, and events reaching onTouchEvent go to
 * handleTouchEvent. Both then defer to the superclass and return its result, so the helper does
 * not change whether an event is consumed.
 */
package com.dralaro.reader.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import touch.TouchEventHelper;

/**
 * 统一ImageView：
 * 将Touch事件交给TouchEventHelper处理
 */
public class BKNImageView extends AppCompatImageView {
    public TouchEventHelper touchHelper;

    public BKNImageView(Context context) {
        super(context);
        init();
    }

    public BKNImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BKNImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called from every constructor, so touchHelper is never null once the view exists.
     */
    private void init() {
        touchHelper = new TouchEventHelper(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        touchHelper.preHandleTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchHelper.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }
}

/*
 * Extends the library's SlidingTabLayout so every touch event, both intercepted and delivered,
 * first goes to a TouchEventHelper bound to this view, while the superclass result is still
 * returned unchanged.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.flyco.tablayout.SlidingTabLayout;

import touch.TouchEventHelper;

public class BKNSlidingTabLayout extends SlidingTabLayout {

    public TouchEventHelper touchEventHelper;

    public BKNSlidingTabLayout(Context context) {
        super(context);
        init();
    }

    public BKNSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BKNSlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchEventHelper = new TouchEventHelper(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The helper sees each event before the superclass decides whether to intercept it.
        touchEventHelper.preHandleTouchEvent(event);
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchEventHelper.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }
}

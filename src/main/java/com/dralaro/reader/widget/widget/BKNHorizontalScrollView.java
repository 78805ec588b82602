/*
 * A HorizontalScrollView with its scroll bar hidden that shows touch events to a TouchEventHelper.
 * onInterceptTouchEvent passes each event it receives to preHandleTouchEvent, and onTouchEvent
 * passes each one to handleTouchEvent. Both then return the superclass result unchanged. All four
 * constructors create the helper, so it is set before any event arrives.
 */
package com.dralaro.reader.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import touch.TouchEventHelper;

/**
 * 统一HorizontalScrollView：
 */
public class BKNHorizontalScrollView extends HorizontalScrollView {
    public TouchEventHelper touchHelper;

    public BKNHorizontalScrollView(Context context) {
        super(context);
        initTouchHelper();
    }

    public BKNHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchHelper();
    }

    public BKNHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchHelper();
    }

    public BKNHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr,
                                   int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTouchHelper();
    }

    private void initTouchHelper() {
        touchHelper = new TouchEventHelper(this);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The helper only observes the event here; the superclass still decides whether the scroll
        // view intercepts it.
        touchHelper.preHandleTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchHelper.handleTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
}

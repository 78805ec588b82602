/*
 * ScrollView with a TouchEventHelper and an optional listener that receives the vertical scroll
 * offset. Pre-handling is hooked on onInterceptTouchEvent instead of dispatchTouchEvent, and
 * handling on onTouchEvent. Both defer to ScrollView's result.
 */
package com.dralaro.reader.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import touch.TouchEventHelper;

/**
 * 统一ScrollView：
 */
public class BKNScrollView extends ScrollView {
    public TouchEventHelper touchHelper;
    public OnScrollChangedListener scrollChangedListener;

    /** Told the new vertical scroll offset on every scroll. */
    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollY);
    }

    public BKNScrollView(Context context) {
        super(context);
        initTouchHelper();
    }

    public BKNScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchHelper();
    }

    public BKNScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchHelper();
    }

    public BKNScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initTouchHelper();
    }

    /**
     * Called by all four constructors; it also hides the vertical scrollbar.
     */
    private void initTouchHelper() {
        touchHelper = new TouchEventHelper(this);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * ViewGroup skips interception once this view has taken the gesture or a child has disallowed
     * interception, so the helper's pre-handling may not see every event of a gesture here.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        touchHelper.preHandleTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        touchHelper.handleTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    /**
     * Only the new top offset t is forwarded, and the horizontal offset and old values are
     * dropped; the listener is called after ScrollView's own handling.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(t);
        }
    }
}

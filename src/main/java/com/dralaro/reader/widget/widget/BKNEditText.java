/*
 * An AppCompatEditText that turns off extra font padding and shows every touch event to a
 * TouchEventHelper: dispatchTouchEvent calls preHandleTouchEvent and onTouchEvent calls
 * handleTouchEvent. The helper is built in each constructor, so both overrides can use it without
 * a null check.
 */
package com.dralaro.reader.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import touch.TouchEventHelper;

/**
 * 统一EditText：
 * 将Touch事件交给TouchEventHelper处理
 */
public class BKNEditText extends AppCompatEditText {
    public TouchEventHelper touchHelper;

    public BKNEditText(Context context) {
        super(context);
        init();
    }

    public BKNEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BKNEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setIncludeFontPadding(false);
        touchHelper = new TouchEventHelper(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // This runs before the superclass dispatch, so the helper sees the event even when a
        // listener consumes it and onTouchEvent is never reached.
        touchHelper.preHandleTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchHelper.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }
}

/*
 * TextView with font padding turned off that passes touch events to a TouchEventHelper the same
 * way the image view does. Each event reaching dispatchTouchEvent is pre-handled, and each
 * reaching onTouchEvent is handled. The superclass result is returned both times.
 */
package com.dralaro.reader.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import touch.TouchEventHelper;

/**
 * 统一TextView：
 * 将Touch事件交给TouchEventHelper处理
 */
public class BKNTextView extends AppCompatTextView {
    public TouchEventHelper touchHelper;

    public BKNTextView(Context context) {
        super(context);
        init();
    }

    public BKNTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BKNTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * setIncludeFontPadding(false) drops the extra space above and below the glyphs, so the text
     * height follows the font metrics without padding.
     */
    private void init() {
        setIncludeFontPadding(false);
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

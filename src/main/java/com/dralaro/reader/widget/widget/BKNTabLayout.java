/*
 * A material TabLayout that attaches a TouchEventHelper in each constructor and lets it observe
 * touches. onInterceptTouchEvent calls preHandleTouchEvent and onTouchEvent calls
 * handleTouchEvent, each before the superclass does its usual work. The superclass result is
 * returned unchanged.
 */
package com.dralaro.reader.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;

import touch.TouchEventHelper;

/**
 * 统一Tablayout：将Touch事件交给TouchEventHelper处理
 */
public class BKNTabLayout extends TabLayout {
    public TouchEventHelper touchHelper;

    public BKNTabLayout(@NonNull Context context) {
        super(context);
        initTouchHelper();
    }

    public BKNTabLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initTouchHelper();
    }

    public BKNTabLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initTouchHelper();
    }

    private void initTouchHelper() {
        // Creating the helper in every constructor lets both overrides call it without a null
        // check.
        touchHelper = new TouchEventHelper(this);
    }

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
}

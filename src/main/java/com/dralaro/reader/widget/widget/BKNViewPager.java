/*
 * A ViewPager whose animated page changes can be switched off, either by a layout attribute read
 * in init or later by disableSmoothScroll. It passes touch events to a TouchEventHelper before the
 * superclass handles them. Both setCurrentItem overloads check noSmoothScroll, so once the flag is
 * set, no page change animates.
 */
package com.dralaro.reader.widget.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.brinotro.reader.R;

import touch.TouchEventHelper;

/**
 * 统一ViewPager：比如对touch事件的拦截处理
 */
public class BKNViewPager extends ViewPager {
    public boolean noSmoothScroll;
    public TouchEventHelper touchHelper;

    public BKNViewPager(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public BKNViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        touchHelper = new TouchEventHelper(this);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BKNViewPager);
            // Attribute index 0 defaults to true, which means smooth scrolling stays on; the
            // stored flag is its inverse.
            noSmoothScroll = !ta.getBoolean(0, true);
            ta.recycle();
        }
    }

    public void disableSmoothScroll() {
        // This is a one-way switch: outside construction, nothing in this class sets the flag back
        // to false.
        noSmoothScroll = true;
    }

    @Override
    public void setCurrentItem(final int item) {
        if (noSmoothScroll) {
            // This goes through the two-argument overload, which also forces the animation off.
            setCurrentItem(item, false);
        } else {
            super.setCurrentItem(item);
        }
    }

    @Override
    public void setCurrentItem(final int item, final boolean smoothScroll) {
        super.setCurrentItem(item, !noSmoothScroll && smoothScroll);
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

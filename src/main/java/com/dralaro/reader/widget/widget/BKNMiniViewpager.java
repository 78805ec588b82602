/*
 * A ViewPager that can turn off animated page changes through a layout attribute, shows touch
 * events to a TouchEventHelper, and sizes its own height to its tallest child. init reads the flag
 * once at construction, and both setCurrentItem overloads then check it. onMeasure first measures
 * every child with an unbounded height, then passes the tallest result to the superclass as an
 * exact height.
 */
package com.dralaro.reader.widget.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.brinotro.reader.R;

import touch.TouchEventHelper;

/**
 * 统一ViewPager：比如对touch事件的拦截处理
 */
public class BKNMiniViewpager extends ViewPager {
    public boolean noSmoothScroll;
    public TouchEventHelper touchHelper;

    public BKNMiniViewpager(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public BKNMiniViewpager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        touchHelper = new TouchEventHelper(this);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BKNViewPager);
            // Index 0 of the BKNViewPager styleable defaults to true, which means smooth scrolling
            // is on. The field stores the inverse, so a pager built without attributes keeps
            // noSmoothScroll false.
            noSmoothScroll = !ta.getBoolean(0, true);
            ta.recycle();
        }
    }

    @Override
    public void setCurrentItem(int item) {
        if (noSmoothScroll) {
            setCurrentItem(item, false);
        } else {
            super.setCurrentItem(item);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // The page change animates only when the caller asks for it and the flag allows it. For
        // example, noSmoothScroll true with smoothScroll true passes false.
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

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度取所有子view中的最大高度
        int maxChildHeight = 0;
        //遍历所有子view，用widthMeasureSpec和不限制的高度进行测量
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            int measureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            view.measure(widthMeasureSpec, measureSpec);

            //获取子view中最大的高度
            int height = view.getMeasuredHeight();
            if (height > maxChildHeight) {
                maxChildHeight = height;
            }
        }
        // With no children, maxChildHeight stays 0 and the pager measures to zero height. Children
        // of 120 and 300 px give an exact height of 300.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.EXACTLY));

    }
}

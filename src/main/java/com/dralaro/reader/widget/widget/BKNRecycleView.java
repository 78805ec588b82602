/*
 * A RecyclerView whose touch helper and fast scroller are both optional and are created only when
 * a caller runs initTouchHelper or initFastScroller. Until initTouchHelper runs, touch events go
 * straight to the superclass. After that, each event is also passed to the helper: to
 * preHandleTouchEvent before interception and to handleTouchEvent before handling.
 */
package com.dralaro.reader.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import touch.TouchEventHelper;

/**
 * 统一RecycleView：
 */
public class BKNRecycleView extends RecyclerView {
    public TouchEventHelper touchHelper;
    public FastScroller fastScroller;

    public BKNRecycleView(Context context) {
        super(context);
        init();
    }

    public BKNRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BKNRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
    }

    public void initTouchHelper() {
        // Repeated calls keep the first helper and do not replace it.
        if (touchHelper == null) {
            touchHelper = new TouchEventHelper(this);
        }
    }

    /**
     * 快速滑动按钮显示隐藏
     */
    public void setFastScrollVisible(boolean visible) {
        // This does nothing until initFastScroller has been called.
        if (fastScroller != null) {
            fastScroller.setState(visible ? FastScroller.STATE_VISIBLE : FastScroller.STATE_HIDDEN);
        }
    }

    public void initFastScroller() {
        if (fastScroller == null) {
            // The scroller is built once, with a thumb drawable plus a day colour and a night
            // colour.
            fastScroller = FastScroller.create(this, R.drawable.ic_fast_scroll_thumb, ResourceUtil.getColor(R.color.Reading_Text_16), ResourceUtil.getColor(R.color.Reading_Text_16_night));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchHelper != null) {
            touchHelper.preHandleTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchHelper != null) {
            touchHelper.handleTouchEvent(ev);
        }
        return super.onTouchEvent(ev);
    }
}

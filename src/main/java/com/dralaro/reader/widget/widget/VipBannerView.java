/*
 * Turns a horizontal scroll view into a pager that moves one page at a time over the children of
 * its single content ViewGroup. On layout it takes the page count and page width from that
 * content. dispatchTouchEvent records the touch-down X, and on release onTouchEvent moves at most
 * one page and snaps there with a smooth scroll. setCurrentPage jumps without animation, and both
 * paths report the new index to the PageChangeListener.
 */
package com.dralaro.reader.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import app.api.AppConstants;
import app.permission.ToastUtil;

import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * 横向分页滚动控件
 */
public class VipBannerView extends HorizontalScrollView {
    /**
     * 页面数
     */
    public int mPageCount = 0;
    /**
     * 起始触摸位置
     */
    public int touchDownX  = 0;
    /**
     * 当前显示的页面位置
     */
    public int currentPage = 0;
    /**
     * 页面宽度
     */
    public int pageWidth   = 0;
    /**
     * 页面切换监听器
     */
    public PageChangeListener pageSelectListener;

    public VipBannerView(Context context) {
        super(context);
        initView();
    }

    public VipBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VipBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 初始化资源
     */
    private void initView() {
        // 隐藏侧边滚动条
        setHorizontalScrollBarEnabled(false);

    }

    /**
     * 获得当前页数值
     */
    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * 测量每页的尺寸
     */
    private void measurePages() {
        // Count and width are captured only while mPageCount is still 0, so only the first layout
        // that finds pages sets them. The single child must be a ViewGroup, since it is cast
        // without a check.
        if (getChildCount() > 0 && mPageCount == 0) {
            ViewGroup contentView = (ViewGroup) getChildAt(0);
            if (contentView != null) {
                mPageCount = contentView.getChildCount();
                if (mPageCount > 0) {
                    View page = contentView.getChildAt(0);
                    int width = page.getWidth();
                    // A zero width, as seen before the pages are laid out, leaves pageWidth at its
                    // previous value.
                    if (width > 0) {
                        pageWidth = width;
                    }
                }
            }
        }
    }

    /**
     * 滚动到当前页面
     */
    private void scrollToCurrentPage() {
        if (mPageCount > 0) {
            if (currentPage == 0) {
                this.smoothScrollTo(0, 0);
            } else if (currentPage == mPageCount - 1) {
                // 最后一个页面受滚动条的影响需要调整,在layout中无法预计滚动条
                int scrollEnd = pageWidth * mPageCount + AppConstants.DP_12 * (mPageCount - 1) + AppConstants.DP_32;
                // scrollEnd lies past the end of the content; HorizontalScrollView clamps the
                // scroll to its farthest position, so the last page is fully shown.
                this.smoothScrollTo(scrollEnd, 0);
            } else {
                // Pages are separated by DP_12, so page n starts at n × (pageWidth + DP_12). For
                // example, with pageWidth 300 and DP_12 of 36 pixels, page 2 scrolls to 672.
                this.smoothScrollTo(currentPage * (pageWidth + AppConstants.DP_12), 0);
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        measurePages();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The position is recorded here rather than in onTouchEvent so it is kept even when a
            // child consumes ACTION_DOWN.
            touchDownX = (int) ev.getX();
        }
        return super.dispatchTouchEvent(ev);

    }

    /**
     * 监听触摸事件，处理滚动与松开手指时的页面切换
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // 手指松开
            if (Math.abs(event.getX() - touchDownX) > this.getWidth() / 10 && !NetUtil.isInvalid()) {
                // 滑动足够的距离，进行翻页
                if (event.getX() - touchDownX > 0) {
                    // 向右滑，切换到上一页
                    if (currentPage > 0) {
                        currentPage--;
                        scrollToCurrentPage();
                        if (pageSelectListener != null) {
                            pageSelectListener.onPageSelected(currentPage);
                        }
                    }
                } else {
                    // 向左滑，切换到下一页
                    if (currentPage < mPageCount - 1) {
                        currentPage++;
                        scrollToCurrentPage();
                        if (pageSelectListener != null) {
                            pageSelectListener.onPageSelected(currentPage);
                        }
                    }
                }
            } else {
                if (NetUtil.isInvalid()) {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                }
                scrollToCurrentPage();
            }
            // Returning true keeps HorizontalScrollView's own release handling, including its
            // fling, from running, so only the page snap moves the content.
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置当前页
     */
    public void setCurrentPage(int currentPage) {
        // Before the first layout mPageCount is 0, so every call is ignored. A repeated index is
        // also ignored and does not notify the listener.
        if (currentPage < 0 || currentPage >= mPageCount || currentPage == this.currentPage) {
            return;
        }
        this.currentPage = currentPage;
        if (currentPage == mPageCount - 1) {
            // 最后一个页面受滚动条的影响需要调整,在layout中无法预计滚动条
            int scrollEnd = pageWidth * mPageCount + AppConstants.DP_12 * (mPageCount - 1) + AppConstants.DP_32;
            // Unlike the touch path, this jumps instantly with scrollTo, using the same offset
            // formula.
            this.scrollTo(scrollEnd, 0);
        } else {
            this.scrollTo(currentPage * (pageWidth + AppConstants.DP_12), 0);
        }
        if (pageSelectListener != null) {
            pageSelectListener.onPageSelected(this.currentPage);
        }
    }

    /**
     * 设置页面变化监听器
     */
    public void setOnPageChangeListener(PageChangeListener pageSelectListener) {
        this.pageSelectListener = pageSelectListener;
    }

    /**
     * 页面切换实时监听器
     */
    public interface PageChangeListener {
        /**
         * 页面切换时调用
         *
         * @param position 页面下标
         */
        void onPageSelected(int position);
    }
}

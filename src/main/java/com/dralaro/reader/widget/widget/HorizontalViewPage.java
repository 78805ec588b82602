/*
 * Turns a HorizontalScrollView into a pager that snaps to the children of its single content
 * container. On each layout it records, once, the left offset of every child with a nonzero width,
 * plus the first child's start margin and the last child's end margin. On release or cancel, a
 * horizontal move longer than a tenth of the width goes one page back or forward; otherwise the
 * view returns to currentPage. dispatchTouchEvent records the down position before any child sees
 * the event.
 */
package com.dralaro.reader.widget.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import app.api.AppConstants;

public class HorizontalViewPage extends HorizontalScrollView {
    /**
     * pageCount ends as the number of recorded offsets, and currentPage indexes pageOffsets.
     */
    public int pageCount = 0;
    public int touchStartX = 0;
    public int currentPage = 0;
    public ArrayList<Integer> pageOffsets = new ArrayList<>();
    public int pageSpacing = 0;
    public int leadingMargin;
    public int trailingMargin;

    public HorizontalViewPage(Context context) {
        super(context);

        disableHorizontalScrollBar();
    }

    public HorizontalViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        disableHorizontalScrollBar();
    }

    public HorizontalViewPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        disableHorizontalScrollBar();
    }

    // 禁用水平滚动条
    private void disableHorizontalScrollBar() {
        setHorizontalScrollBarEnabled(false);
    }

    public void setPageSpacing(int pageSpacing) {
        this.pageSpacing = pageSpacing;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The start point compared against the release position in onTouchEvent.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartX = (int) ev.getX();
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Offsets are read after the base layout has positioned the pages.
        updatePageOffsets();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Up and cancel are consumed, so the base class does not apply its own release handling
        // and only the snap scroll runs. Other actions go to HorizontalScrollView, which follows
        // the finger.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float deltaX = event.getX() - touchStartX;

                // Example: width 1080 gives a threshold of 108. A release 150 px right of the down
                // point goes back a page; 50 px left snaps to the current page.
                int swipeThreshold = getWidth() / 10;
                if (Math.abs(deltaX) > swipeThreshold) {
                    if (deltaX > 0) {
                        scrollToPreviousPage();
                    } else {
                        scrollToNextPage();
                    }
                } else {
                    snapToCurrentPage();
                }

                return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Runs only while the list is empty, so later changes to the pages are not read again. The
     * container must be a ViewGroup for the cast. Margins are read only from LinearLayout params,
     * and zero-width pages are skipped.
     */
    private void updatePageOffsets() {
        if (getChildCount() > 0) {
            ViewGroup scrollContainer = (ViewGroup) getChildAt(0);
            if (pageOffsets.size() == 0 && scrollContainer != null) {
                pageCount = scrollContainer.getChildCount();
                for (int index = 0; index < pageCount; index++) {
                    View page = scrollContainer.getChildAt(index);
                    ViewGroup.LayoutParams params = page.getLayoutParams();
                    if (index == 0 && params instanceof LinearLayout.LayoutParams) {
                        leadingMargin = ((LinearLayout.LayoutParams) params).getMarginStart();
                    }

                    if (index == pageCount - 1 && params instanceof LinearLayout.LayoutParams) {
                        trailingMargin = ((LinearLayout.LayoutParams) params).getMarginEnd();
                    }

                    int pageWidth = page.getWidth();
                    if (pageWidth > 0) {
                        pageOffsets.add(page.getLeft());
                    }
                }
                pageCount = pageOffsets.size();
            }
        }
    }

    /**
     * Page 0 is aligned by the leading margin, the last page by the trailing margin, and middle
     * pages by AppConstants.DP_12 plus twice pageSpacing.
     */
    private void snapToCurrentPage() {
        if (pageOffsets.size() > 0) {
            if (currentPage == 0) {
                smoothScrollTo(pageOffsets.get(currentPage) - leadingMargin, 0);
            } else if (currentPage == pageCount - 1) {
                smoothScrollTo(pageOffsets.get(currentPage) - trailingMargin, 0);
            } else {
                smoothScrollTo(pageOffsets.get(currentPage) - AppConstants.DP_12 - pageSpacing * 2, 0);
            }
        }
    }

    /**
     * Does nothing on the first page. Otherwise it scrolls to the previous page's offset less the
     * trailing margin and one spacing.
     */
    private void scrollToPreviousPage() {
        if (currentPage > 0) {
            currentPage = currentPage - 1;

            if (pageOffsets.size() > 0) {
                smoothScrollTo(pageOffsets.get(currentPage) - trailingMargin - pageSpacing, 0);
            }
        }
    }

    /**
     * Does nothing on the last page. Otherwise it scrolls to the next page's offset less the
     * leading margin and one spacing.
     */
    private void scrollToNextPage() {
        if (currentPage < pageCount - 1) {
            currentPage = currentPage + 1;

            if (pageOffsets.size() > 0) {
                smoothScrollTo(pageOffsets.get(currentPage) - leadingMargin - pageSpacing, 0);
            }
        }
    }
}

/*
 * Arranges rank board cards in a horizontal row. bindBooks shows up to ten boards, reusing child
 * cards by index and creating missing ones, and it hides surplus children with GONE. For each
 * visible card it rebuilds the layout params and binds its board. A single board takes the screen
 * width less the page edge margins and is bound in single-line mode, while with several boards
 * each card is 70% of the screen wide.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import java.util.List;

import search.RankBoard;

public class SearchRankBookLayout extends LinearLayout {

    public SearchRankBookLayout(Context context) {
        super(context);
        initView();
    }

    public SearchRankBookLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SearchRankBookLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        setOrientation(HORIZONTAL);
    }

    public void bindBooks(List<RankBoard> items) {
        // A null or empty list returns early and leaves the existing cards as they were.
        if (items == null || items.size() == 0) {
            return;
        }
        int len = items.size();
        // Covers both the boards to show and any older children to hide. For example, 3 boards
        // with 5 existing children loops 5 times and hides slots 3 and 4, while 12 boards with no
        // children loops 10 times.
        int rankListSize = Math.max(Math.min(len, 10), getChildCount());
        for (int i = 0; i < rankListSize; i++) {
            View view = getChildAt(i);
            if (i >= len) {
                // Children are contiguous, so a missing view here means no later child exists
                // either.
                if (view == null) {
                    return;
                } else {
                    view.setVisibility(View.GONE);
                    continue;
                }
            }

            if (view != null) {
                view.setVisibility(VISIBLE);
            } else {
                view = new SearchRankBookItemView(getContext());
            }
            int screenWidth = ScreenUtil.getScreenWidth();
            int MARGIN_EDGE = ResourceUtil.getDimen(R.dimen.common_page_margin_hor);
            // 一个榜单时，宽度为屏幕宽度
            int itemWidth = len == 1 ? screenWidth - MARGIN_EDGE * 2 : (int) (screenWidth * 0.7f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            // Inner cards get 6dp on each side, making 12dp between neighbours, and the first
            // card's start is replaced by the page edge margin.
            layoutParams.setMarginStart(ResourceUtil.getDimen(R.dimen.dp_6));
            layoutParams.setMarginEnd(ResourceUtil.getDimen(R.dimen.dp_6));
            if (i == 0) {
                layoutParams.setMarginStart(MARGIN_EDGE);
            }
            // The end margin is set on every bind, only for the last card shown in this bind.
            if (i == Math.min(len, 10) - 1) {
                layoutParams.setMarginEnd(MARGIN_EDGE);
            }
            // A new card is added with the params, while a reused card only has its params
            // swapped. The cast below relies on every child being a SearchRankBookItemView.
            if (view.getParent() == null) {
                addView(view, layoutParams);
            } else {
                view.setLayoutParams(layoutParams);
            }
            ((SearchRankBookItemView) view).bindBook(items.get(i), i, len == 1);
        }
    }
}

/*
 * Lays out up to eight cover-less book entries in a two-column ConstraintLayout grid, with each
 * entry's click tied to the book bound to it. onTabsChanged reuses existing children by index,
 * creates a NoCoverContentView with constraints from createItemLayoutParams only where a slot is
 * empty, and hides children beyond the book count. Tapping an entry opens the detail page for
 * detail or VIP-level books and starts reading for all others.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.api.AppConstants;
import app.feed.SectionGroupItem;
import app.permission.AppRouter;

import com.dralaro.reader.world.ui.view.BaseBookTagItemView;
import com.dralaro.reader.world.ui.view.NoCoverContentView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.model.BookInfo;

/**
 * 无封面书籍列表
 *
 */
public class NoCoverBookTagItemView extends BaseBookTagItemView {

    public ConstraintLayout itemContainer;

    // 计算约束而用
    public int rightPadding;
    /**
     * Outer padding of a cell: the left side in the left column and the right side in the right
     * column, while rightPadding is the inner side.
     */
    public int leftPadding;
    /**
     * Fixed height of every cell; rows stack because each cell's top is chained to the cell two
     * indices back.
     */
    public int itemHeight;

    public NoCoverBookTagItemView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initSubViews() {
        leftPadding = AppConstants.PADDING_HORIZONTAL;
        rightPadding = AppConstants.DP_5;
        itemHeight = ResourceUtil.getDimen(R.dimen.dp_53);

        itemContainer = new ConstraintLayout(this.context);
        itemContainer.setPadding(0, AppConstants.DP_4, 0, 0);
        // The container needs an id because every cell's constraints refer to it.
        itemContainer.setId(View.generateViewId());
        rootLayout.addView(itemContainer);
    }

    @Override
    public void onTabsChanged(SectionGroupItem sectionGroupItem, ArrayList<BookInfo> bookList) {
        // A null or empty list returns early and leaves the previously bound cells as they were.
        if (bookList == null || bookList.size() == 0) {
            return;
        }

        final int bookCount = bookList.size();
        // Loops to the larger of the capped book count and the existing child count: 3 books with
        // 6 children bind 0 to 2 and hide 3 to 5, and 10 books with no children create 8 cells.
        for (int i = 0, childCount = Math.max(Math.min(bookCount, 8), this.itemContainer.getChildCount()); i < childCount; i++) {
            View childItem = this.itemContainer.getChildAt(i);
            if (i < bookCount) {
                if (childItem != null) {
                    childItem.setVisibility(VISIBLE);
                } else {
                    childItem = new NoCoverContentView(this.getContext());
                    childItem.setId(View.generateViewId());
                    // Children are appended in index order, so the cells at index - 1 and index -
                    // 2 that createItemLayoutParams refers to already exist.
                    this.itemContainer.addView(childItem, createItemLayoutParams(childItem, i));
                }
                final BookInfo book = bookList.get(i);
                ((NoCoverContentView) childItem).bind(book);

                // Replaced on every bind so the listener captures the book now shown in this cell.
                childItem.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View view) {
                        if (book.isDetail() || book.isVipLevelBook()) {
                            AppRouter.openBookDetail(book.bookId);
                        } else {
                            AppRouter.startReading(book.bookId);
                        }
                    }
                });
            } else {
                if (childItem == null) {
                    break;
                }
                childItem.setVisibility(GONE);
            }
        }
    }

    /**
     * Builds half-width constraints for the cell at index. Even indices form the left column,
     * anchored to the container start. Odd ones start at the end of the preceding cell and reach
     * the container end. Indices 0 and 1 align their tops to the container, and later cells sit
     * below the cell two back; for example, index 3 starts at the end of cell 2 and sits below
     * cell 1.
     */
    public ConstraintLayout.LayoutParams createItemLayoutParams(View itemView, int index) {
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, itemHeight);
        params.matchConstraintPercentWidth = 0.5f;
        if (index % 2 == 0) {
            // Padding is mirrored between the columns, so the wider outer padding faces the screen
            // edge and the narrow one faces the other column.
            itemView.setPadding(leftPadding, 0, rightPadding, 0);
            params.startToStart = itemContainer.getId();
            if (index == 0) {
                params.topToTop = itemContainer.getId();
            } else {
                params.topToBottom = itemContainer.getChildAt(index - 2).getId();
            }
        } else {
            itemView.setPadding(rightPadding, 0, leftPadding, 0);
            params.endToEnd = itemContainer.getId();
            params.startToEnd = itemContainer.getChildAt(index - 1).getId();
            if (index == 1) {
                params.topToTop = itemContainer.getId();
            } else {
                params.topToBottom = itemContainer.getChildAt(index - 2).getId();
            }
        }
        return params;
    }
}

/*
 * Shows a recommended-books card on the book detail page: a header row followed by up to two rows
 * of four BookDetailHorizontalContentView tiles. recycleItem builds the header and two empty rows.
 * unbindItem fills them, reusing tiles already present, creating only the missing ones and hiding
 * surplus tiles left from an earlier, larger bind. A tile tap goes through handleItemClick to
 * reportItemClick, which tracks the click and opens the tapped book's detail page.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.skin.weiget.SkinLinearLayout;
import com.dralaro.utils.ClickUtil;

import app.model.BookInfo;

import app.ui.card.ContentCardUtil;

import app.permission.AppRouter;

import app.api.AppConstants;

import app.book.presenter.BookDetailPresenter;

import app.feed.TopicGroupItem;

import app.theme.ThemeStyle;

import app.bookstore.util.BookstoreTracker;

import app.ui.Quad;

/**
 * 书籍详情页推荐书籍卡片
 */
public class BookDetailHorizontalItemView extends SkinLinearLayout<TopicGroupItem> {
    public Quad<ViewGroup, TextView, ViewGroup, TextView> headerHelper;
    public LinearLayout firstRow;
    public LinearLayout secondRow;

    public BookDetailHorizontalItemView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void recycleItem(ThemeStyle style) {
        setOrientation(LinearLayout.VERTICAL);
        headerHelper = ContentCardUtil.createHeaderRow(this);
        firstRow = new LinearLayout(getContext());
        firstRow.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = AppConstants.DP_8;
        addView(firstRow, lp);

        secondRow = new LinearLayout(getContext());
        secondRow.setOrientation(LinearLayout.HORIZONTAL);
        lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(secondRow, lp);
    }

    @Override
    public void unbindItem(ThemeStyle style, TopicGroupItem data) {
        // A null or empty topic list returns before touching the header or rows, so whatever an
        // earlier bind left stays shown.
        int itemCount = data.topics == null ? 0 : data.topics.size();

        if (itemCount == 0) { // 没有数据直接返回
            return;
        }
        ContentCardUtil.bindHeader(data, headerHelper, null);
        // 重用view，非重用重新创建
        int firstCount = Math.max(Math.min(itemCount, 4), firstRow.getChildCount());
        for (int i = 0; i < firstCount; i++) {
            if (i >= itemCount) { // item不足4个，隐藏多余item
                // No child exists at this index, so there are no further tiles to hide.
                if (firstRow.getChildAt(i) == null) {
                    break;
                }
                firstRow.getChildAt(i).setVisibility(GONE);
                continue;
            }
            BookDetailHorizontalContentView view;
            if (firstRow.getChildAt(i) != null) {
                view = (BookDetailHorizontalContentView) firstRow.getChildAt(i);
                view.setVisibility(VISIBLE);
            } else {
                view = new BookDetailHorizontalContentView(firstRow.getContext());
                firstRow.addView(view);
            }
            BookInfo book = data.topics.get(i);
            // Reused tiles are made visible again, and the listener is replaced so it captures
            // this bind's book.
            view.bind(i, style, book);
            view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    handleItemClick(BookDetailHorizontalItemView.this, data, book);
                }
            });
        }

        // Only books beyond the fourth go in the second row; with 4 or fewer books the row is
        // hidden.
        if (itemCount <= 4) {
            secondRow.setVisibility(GONE);
        } else {
            secondRow.setVisibility(VISIBLE);
            // Caps the second row at four books, so at most eight books appear however long the
            // list is. With 6 books it binds indices 4 and 5.
            int secondCount = Math.max(Math.min(itemCount - 4, 4), secondRow.getChildCount());
            for (int i = 0; i < secondCount; i++) {
                int bookIndex = i + 4;
                if (bookIndex >= itemCount) { // item不足4个，隐藏多余item
                    if (secondRow.getChildAt(i) == null) {
                        break;
                    }
                    secondRow.getChildAt(i).setVisibility(GONE);
                    continue;
                }
                BookDetailHorizontalContentView view;
                if (secondRow.getChildAt(i) != null) {
                    view = (BookDetailHorizontalContentView) secondRow.getChildAt(i);
                    view.setVisibility(VISIBLE);
                } else {
                    view = new BookDetailHorizontalContentView(secondRow.getContext());
                    secondRow.addView(view);
                }
                BookInfo book = data.topics.get(bookIndex);
                // Passes the row position i, not bookIndex, so the tile's last-in-row margin rule
                // applies within this row.
                view.bind(i, style, book);
                view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        handleItemClick(BookDetailHorizontalItemView.this, data, book);
                    }
                });
            }
        }
    }

    /**
     * The module click is tracked only when the group has trace info. The recommendation click,
     * with the current detail book's id, is tracked only under a BookDetailPresenter. The tapped
     * book's detail page opens in every case.
     */
    private void reportItemClick(TopicGroupItem topicGroup, BookInfo book) {
        if (!TextUtils.isEmpty(topicGroup.traceInfo)) { // 上报模块的点击
            BookstoreTracker.trackModuleClick(topicGroup, topicGroup.moduleId, "", String.valueOf(book.bookId), "", "");
        }
        if (presenter instanceof BookDetailPresenter) {
            BookstoreTracker.trackRecommendBookClick(topicGroup.moduleId,
                    String.valueOf(book.bookId), String.valueOf(((BookDetailPresenter) presenter).bookId));
        }
        AppRouter.openBookDetail(book.bookId);
    }

    private static void handleItemClick(BookDetailHorizontalItemView itemView, TopicGroupItem topicGroup, BookInfo book) {
        itemView.reportItemClick(topicGroup, book);
    }
}

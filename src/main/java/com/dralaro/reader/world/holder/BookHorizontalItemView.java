/*
 * Book card with a header row and two horizontal rows of up to ROW_COUNT book views each, so at
 * most eight books are shown. bindData fills the header and card style, then bindRow reuses,
 * creates or hides the book views in each row. Each click is tracked, then routed by book type.
 * setThemeColor tints the header title and book names from a hue.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.world.ui.view.BookHorizontalContentView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.api.AppConstants;
import app.bookstore.util.BookstoreTracker;
import app.feed.TopicGroupItem;
import app.model.BookInfo;
import app.permission.AppRouter;
import app.ui.CardBackgroundHelper;
import app.ui.Quad;
import app.ui.card.ContentCardUtil;

/**
 * 横排书籍卡片：标题行 + 每排4本、最多两排的封面书名
 */
public class BookHorizontalItemView extends LinearLayout {
    /**
     * Book slots per row; the second row starts at this index in the book list.
     */
    public static final int ROW_COUNT = 4;

    public Context context;
    public Quad<ViewGroup, TextView, ViewGroup, TextView> headerHelper;
    public LinearLayout firstRow;
    public LinearLayout secondRow;

    public BookHorizontalItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        int vMargin = ResourceUtil.getDimen(R.dimen.channel_list_padding_ver);
        setOrientation(VERTICAL);
        setPadding(0, vMargin, 0, vMargin);
        setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        headerHelper = ContentCardUtil.createHeaderRow(this);

        LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowParams.leftMargin = AppConstants.DP_10;
        rowParams.rightMargin = AppConstants.DP_10;
        firstRow = new LinearLayout(context);
        firstRow.setOrientation(HORIZONTAL);
        addView(firstRow, rowParams);

        secondRow = new LinearLayout(context);
        secondRow.setOrientation(HORIZONTAL);
        // The second row gets a copy of the first row's params so each row has its own params
        // object.
        addView(secondRow, new LayoutParams(rowParams));
    }

    /**
     * A null group or empty book list returns early, leaving the previous content in place.
     */
    public void bindData(TopicGroupItem topicGroup, FragmentPresenter presenter) {
        ArrayList<BookInfo> books = topicGroup == null ? null : topicGroup.topics;
        if (books == null || books.size() == 0) {
            return;
        }
        ContentCardUtil.bindHeader(topicGroup, headerHelper, presenter);
        CardBackgroundHelper.applyCardStyle(topicGroup, this);

        bindRow(firstRow, topicGroup, books, 0);
        // Example: 6 books puts books 0–3 in the first row and 4–5 in the second, with its slots
        // 2–3 hidden if they already exist; 10 books shows only the first 8.
        if (books.size() <= ROW_COUNT) {
            secondRow.setVisibility(GONE);
        } else {
            secondRow.setVisibility(VISIBLE);
            bindRow(secondRow, topicGroup, books, ROW_COUNT);
        }
    }

    /**
     * Slot i of the row shows books[start + i]. A missing child past the last book means no later
     * slots were created either, because views are appended in order.
     */
    private void bindRow(LinearLayout row, TopicGroupItem topicGroup, ArrayList<BookInfo> books, int start) {
        for (int i = 0; i < ROW_COUNT; i++) {
            int index = start + i;
            View child = row.getChildAt(i);
            if (index >= books.size()) {
                if (child == null) {
                    break;
                }
                child.setVisibility(GONE);
                continue;
            }
            BookHorizontalContentView bookView;
            if (child != null) {
                bookView = (BookHorizontalContentView) child;
                bookView.setVisibility(VISIBLE);
            } else {
                bookView = new BookHorizontalContentView(context);
                row.addView(bookView);
            }
            final BookInfo info = books.get(index);
            bookView.bind(info);
            // The listener is replaced on every bind, so it always captures the current book.
            bookView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    BookstoreTracker.trackModuleClick(topicGroup, topicGroup.showName, "", String.valueOf(info.bookId), "", "");
                    // Video books open the player; detail or VIP-level books open the detail page;
                    // any other book starts reading directly.
                    if (info.isVideo()) {
                        AppRouter.playVideo(info.bookId);
                    } else if (info.isDetail() || info.isVipLevelBook()) {
                        AppRouter.openBookDetail(info.bookId);
                    } else {
                        AppRouter.startReading(info.bookId);
                    }
                }
            });
        }
    }

    /**
     * 按封面主色的色相给标题与书名上色
     */
    public void setThemeColor(float[] hsl) {
        // The hue hsl[0] is kept and saturation and lightness are fixed (0.3/0.2 for the title,
        // 0.2/0.3 for names). Any hue therefore yields a dark, muted text color. Arrays shorter
        // than three values are ignored.
        if (hsl == null || hsl.length < 3) {
            return;
        }
        int titleColor = ColorUtils.HSLToColor(new float[]{hsl[0], 0.3f, 0.2f});
        int nameColor = ColorUtils.HSLToColor(new float[]{hsl[0], 0.2f, 0.3f});
        if (headerHelper != null && headerHelper.second != null) {
            headerHelper.second.setTextColor(titleColor);
        }
        // Only book views that exist now are tinted, hidden ones included; views created by a
        // later bind keep their default color.
        applyNameColor(firstRow, nameColor);
        applyNameColor(secondRow, nameColor);
    }

    private void applyNameColor(LinearLayout row, int color) {
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child instanceof BookHorizontalContentView) {
                ((BookHorizontalContentView) child).titleView.setTextColor(color);
            }
        }
    }
}

/*
 * Renders a card made of a header and up to three rows of three VideoHorizontalContentView cells.
 * The cells are filled in order from a TopicGroupItem's topics, so at most nine topics appear.
 * bindData reuses the cells already in a row, creates cells only when a row has too few, and hides
 * surplus ones. Every cell click goes to reportClick. It sends tracking events chosen by the
 * presenter's type and calls AppRouter.playVideo for video books.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.world.ui.view.VideoHorizontalContentView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ui.card.ContentCardUtil;

import app.model.BookInfo;

import app.api.AppConstants;

import app.bookstore.util.BookstoreTracker;

import app.feed.TopicGroupItem;

import app.ui.Quad;

import app.ui.CardBackgroundHelper;

import app.book.presenter.BookDetailPresenter;

import app.book.presenter.WorldPresenter;

import app.permission.AppRouter;

public class VideoHorizontalItemView extends FrameLayout {

    public Quad<ViewGroup, TextView, ViewGroup, TextView> headerViews;
    public LinearLayout row1;
    public LinearLayout row2;
    public LinearLayout row3;
    public LinearLayout container;

    public VideoHorizontalItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        int padding = AppConstants.DP_10;
        int dimen = ResourceUtil.getDimen(R.dimen.channel_list_padding_ver);
        container = new LinearLayout(context);
        container.setPadding(0, dimen, 0, dimen);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerViews = ContentCardUtil.createHeaderRow(container);
        // One params object is shared by all three rows, so they all get the same 10dp side
        // margins and any change to it affects every row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
        row1 = new LinearLayout(context);
        row1.setLayoutParams(layoutParams);
        row1.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(row1);
        row2 = new LinearLayout(context);
        row2.setLayoutParams(layoutParams);
        row2.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(row2);
        row3 = new LinearLayout(context);
        row3.setLayoutParams(layoutParams);
        row3.setOrientation(LinearLayout.HORIZONTAL);
        container.addView(row3);

    }

    public void bindData(TopicGroupItem item, FragmentPresenter presenter) {
        int itemCount = item.topics == null ? 0 : item.topics.size();
        // With no topics the method returns before touching the header or the rows, so they keep
        // what they showed before.
        if (itemCount == 0) return;
        ContentCardUtil.bindHeader(item, headerViews, presenter);
        CardBackgroundHelper.applyCardStyle(item, this);
        VideoHorizontalContentView columnContentView;
        // The loop bound is the larger of the cells needed and the existing children, so cells
        // left from an earlier, longer bind get hidden. For example, if row1 has 3 children and
        // itemCount is 2, size1 is 3 and the third child is set GONE.
        int size1 = Math.max(Math.min(itemCount, 3), row1.getChildCount());
        for (int i = 0; i < size1; i++) {
            if (i >= itemCount) {
                // Children are only ever appended in order, so a missing child here means no later
                // ones exist either.
                if (row1.getChildAt(i) == null) {
                    break;
                }
                row1.getChildAt(i).setVisibility(GONE);
                continue;
            }
            if (row1.getChildAt(i) != null) {
                // The cast relies on the rows holding only VideoHorizontalContentView cells, which
                // are the only views this method adds.
                columnContentView = (VideoHorizontalContentView) row1.getChildAt(i);
                columnContentView.setVisibility(VISIBLE);
            } else {
                columnContentView = new VideoHorizontalContentView(row1.getContext());
                row1.addView(columnContentView);
            }
            BookInfo book = item.topics.get(i);
            columnContentView.bind(book);
            // A new listener is set on every bind, so a reused cell reports the current item and
            // book rather than the ones it was created for.
            columnContentView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View view) {
                    reportClick(item, book, presenter);
                }
            });
        }
        // Row 2 holds topics 3 to 5; with three or fewer topics both lower rows are hidden.
        if (itemCount <= 3) {
            row2.setVisibility(GONE);
            row3.setVisibility(GONE);
        } else {
            row2.setVisibility(VISIBLE);
            // Example: with 5 topics and an empty row, size2 = max(min(2, 3), 0) = 2, so topics 3
            // and 4 are bound.
            int size2 = Math.max(Math.min(itemCount - 3, 3), row2.getChildCount());
            for (int i = 0; i < size2; i++) {
                int pos = i + 3;
                if (pos >= itemCount) {
                    if (row2.getChildAt(i) == null) {
                        break;
                    }
                    row2.getChildAt(i).setVisibility(GONE);
                    continue;
                }
                if (row2.getChildAt(i) != null) {
                    columnContentView = (VideoHorizontalContentView) row2.getChildAt(i);
                    columnContentView.setVisibility(VISIBLE);
                } else {
                    columnContentView = new VideoHorizontalContentView(row2.getContext());
                    row2.addView(columnContentView);
                }
                BookInfo book = item.topics.get(pos);
                columnContentView.bind(book);
                columnContentView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View view) {
                        reportClick(item, book, presenter);
                    }
                });
            }
        }
        // Row 3 holds topics 6 to 8; topics past index 8 are never shown.
        if (itemCount <= 6) {
            row3.setVisibility(GONE);
        } else {
            row3.setVisibility(VISIBLE);
            int size3 = Math.max(Math.min(itemCount - 6, 3), row3.getChildCount());
            for (int i = 0; i < size3; i++) {
                int pos = i + 6;
                if (pos >= itemCount) {
                    if (row3.getChildAt(i) == null) {
                        break;
                    }
                    row3.getChildAt(i).setVisibility(GONE);
                    continue;
                }
                if (row3.getChildAt(i) != null) {
                    columnContentView = (VideoHorizontalContentView) row3.getChildAt(i);
                    columnContentView.setVisibility(VISIBLE);
                } else {
                    columnContentView = new VideoHorizontalContentView(row3.getContext());
                    row3.addView(columnContentView);
                }
                BookInfo book = item.topics.get(pos);
                columnContentView.bind(book);
                columnContentView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View view) {
                        reportClick(item, book, presenter);
                    }
                });
            }
        }
    }

    private void reportClick(TopicGroupItem item, BookInfo book, FragmentPresenter presenter) {
        // A module with a title logs a module click first, and the presenter checks below may log
        // a second event.
        if (!TextUtils.isEmpty(item.title)) {
            BookstoreTracker.trackModuleClick(item, item.moduleId, "", String.valueOf(book.bookId), "", "");
        }
        if (presenter != null) {
            // A book-detail presenter logs a recommendation click, with the detail page's bookId
            // sent as the third argument.
            if (presenter instanceof BookDetailPresenter) {
                BookstoreTracker.trackRecommendBookClick(item.moduleId, String.valueOf(book.bookId), String.valueOf(((BookDetailPresenter) presenter).bookId));
            } else if (presenter instanceof WorldPresenter) {
                BookstoreTracker.trackModuleClick(item, item.moduleId, "", String.valueOf(book.bookId), "", "");
            }
        }
        // Only video books navigate; other books are tracked and nothing opens.
        if (book.isVideo()) {
            AppRouter.playVideo(book.bookId);
        }
    }
}

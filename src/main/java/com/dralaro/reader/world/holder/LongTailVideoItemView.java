/*
 * Shows up to three videos side by side in a horizontal row, reusing its
 * VideoHorizontalContentView children across binds. bindData adds children when the row needs more
 * and hides surplus ones. Each child's click records a module-click event, but only when the
 * presenter is a WorldPresenter with a valid current page and a pending channel. It then opens the
 * video player for that book id in every case.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.world.ui.view.ChannelView;
import com.dralaro.reader.world.ui.view.VideoHorizontalContentView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.api.AppConstants;

import app.bookstore.util.BookstoreTracker;

import app.model.BookInfo;
import app.book.model.BookRow;
import app.model.ChannelInfo;

import app.book.presenter.WorldPresenter;

import app.permission.AppRouter;

/**
 * 长尾页面 视频列表itemView
 */
public class LongTailVideoItemView extends FrameLayout {

    public final Context context;
    public LinearLayout contentLayout;

    public LongTailVideoItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        FrameLayout.LayoutParams itemParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The row has DP_8 side margins, and the inner layout adds DP_10 per side. With both
        // applied, the content sits DP_8 + DP_10 from each edge.
        itemParams.leftMargin = itemParams.rightMargin = AppConstants.DP_8;
        setLayoutParams(itemParams);

        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setGravity(Gravity.CENTER_VERTICAL);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.rightMargin = AppConstants.DP_10;
        addView(contentLayout, params);
    }

    public void bindData(BookRow item, FragmentPresenter presenter) {
        // A null or empty row returns without touching the existing children, which keep their
        // previous contents and visibility.
        if (item == null || item.books == null || item.books.size() == 0) {
            return;
        }

        // 最多显示3个，多余的子View隐藏
        final int size = Math.min(item.books.size(), 3);
        // count covers the children from earlier binds, so surplus ones can be hidden. Example:
        // with 3 children and 2 books, count is 3. Indices 0 and 1 are rebound and shown, and
        // index 2 is hidden. With 5 books and no children, count is 3 and three children are
        // created.
        int count = Math.max(size, contentLayout.getChildCount());
        for (int i = 0; i < count; i++) {
            if (i >= item.books.size()) {
                if (contentLayout.getChildAt(i) == null) {
                    break;
                }

                contentLayout.getChildAt(i).setVisibility(GONE);
                continue;
            }
            final VideoHorizontalContentView itemView;
            // An existing child is reused and made visible again. The cast relies on this method
            // adding only VideoHorizontalContentView children.
            if (contentLayout.getChildAt(i) != null) {
                itemView = (VideoHorizontalContentView) contentLayout.getChildAt(i);
                itemView.setVisibility(VISIBLE);
            } else {
                itemView = new VideoHorizontalContentView(contentLayout.getContext());
                contentLayout.addView(itemView);
            }
            final BookInfo book = item.books.get(i);
            itemView.bind(book);
            // The listener is replaced on every bind, so the captured book always matches the
            // current data.
            itemView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    if (presenter != null && presenter instanceof WorldPresenter) {
                        WorldPresenter worldPresenter = (WorldPresenter) presenter;
                        ArrayList<ChannelView> pageViews = worldPresenter.getView().pagerAdapter.getChannelViews();
                        int worldPageIndex = worldPresenter.getView().currentPosition;
                        // The page index is bounds-checked before the list lookup. If the check
                        // fails, tracking is skipped, but playback below still runs.
                        if (pageViews != null && worldPageIndex >= 0 && worldPageIndex < pageViews.size()) {
                            ChannelInfo channelInfo = pageViews.get(worldPageIndex).pendingRequest;
                            if (channelInfo != null) {
                                String departType = channelInfo.departType;
                                // The channel's departType is passed beside the channel itself,
                                // the book id goes as a string, and the remaining fields are
                                // empty.
                                BookstoreTracker.trackModuleClick(channelInfo, departType, "", String.valueOf(book.bookId), "", "");
                            }
                        }
                    }
                    // This call sits outside the presenter check, so a tap opens the video even
                    // when nothing was tracked.
                    AppRouter.playVideo(book.bookId);
                }
            });
        }
    }
}

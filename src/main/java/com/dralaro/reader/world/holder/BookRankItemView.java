/*
 * Ranking card that rebuilds a vertical list of up to six ranked book rows each time the selected
 * tab changes. initSubViews adds one vertical container to the inherited rootLayout, and
 * onTabsChanged clears and refills it. Clicking a row records a module click and then routes by
 * book type to video playback, the detail page or the reader.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dralaro.reader.world.ui.view.BaseBookTagItemView;
import com.dralaro.reader.world.ui.view.BookRankContentView;
import com.dralaro.utils.ClickUtil;

import java.util.ArrayList;

import app.bookstore.util.BookstoreTracker;
import app.feed.SectionGroupItem;
import app.model.BookInfo;
import app.permission.AppRouter;

/**
 * 排行榜卡片：分区Tab + 当前榜单的排名书籍列表
 */
public class BookRankItemView extends BaseBookTagItemView {
    /** 每个榜单显示的书籍数 */
    public static final int MAX_COUNT = 6;

    public LinearLayout rankContainer;

    public BookRankItemView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initSubViews() {
        // Created in initSubViews; onTabsChanged dereferences it, so initSubViews must run first.
        rankContainer = new LinearLayout(getContext());
        rankContainer.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(rankContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onTabsChanged(final SectionGroupItem section, ArrayList<BookInfo> bookInfos) {
        // With 10 books size is 6, with 3 books it is 3, and a null list gives 0, so the container
        // is only cleared.
        int size = bookInfos == null ? 0 : Math.min(bookInfos.size(), MAX_COUNT);
        // 排名位置固定，按位置重建条目
        rankContainer.removeAllViews();
        for (int i = 0; i < size; i++) {
            final BookInfo info = bookInfos.get(i);
            // The loop index goes to the row, so row 0 is the first entry of the list.
            BookRankContentView rankView = new BookRankContentView(getContext(), i);
            rankContainer.addView(rankView);
            rankView.bind(info);
            rankView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View view) {
                    BookstoreTracker.trackModuleClick(section, section.showName, "", String.valueOf(info.bookId), section.groups.get(section.count).title, "");
                    // Order matters: a video book plays even if it would also pass the detail or
                    // VIP check; only books matching none of them open the reader.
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
}

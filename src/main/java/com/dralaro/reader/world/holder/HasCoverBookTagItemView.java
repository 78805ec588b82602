/*
 * Shows up to eight book covers in two horizontal rows of four under the base view's content.
 * initSubViews adds both rows to rootLayout; onTabsChanged fills them from a book list, reusing
 * existing BookHorizontalContentView children, adding missing ones and hiding spare ones, so a row
 * keeps its children once they exist. Each cover's tap records a click through BookstoreTracker
 * and opens either the book's detail page or the reader.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dralaro.reader.world.ui.view.BaseBookTagItemView;
import com.dralaro.reader.world.ui.view.BookHorizontalContentView;
import com.dralaro.utils.ClickUtil;

import java.util.ArrayList;

import app.model.BookInfo;

import app.api.AppConstants;

import app.bookstore.util.BookstoreTracker;

import app.feed.SectionGroupItem;

import app.permission.AppRouter;

public class HasCoverBookTagItemView extends BaseBookTagItemView {

    /**
     * Holds books 0 to 3; child i shows book i.
     */
    public LinearLayout firstCoverRow;   // 第一排
    /**
     * Holds books 4 to 7; child i shows book i + 4, and the row is hidden when there are four
     * books or fewer.
     */
    public LinearLayout secondCoverRow;  // 第二排

    public HasCoverBookTagItemView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void initSubViews() {
        int margin = AppConstants.DP_10;
        // This one params object is set on both rows, so a change to it affects both.
        LinearLayout.LayoutParams coverRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        coverRowParams.leftMargin = margin;
        coverRowParams.rightMargin = margin;
        firstCoverRow = new LinearLayout(context);
        firstCoverRow.setLayoutParams(coverRowParams);
        firstCoverRow.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(firstCoverRow);

        secondCoverRow = new LinearLayout(context);
        secondCoverRow.setLayoutParams(coverRowParams);
        secondCoverRow.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(secondCoverRow);
    }

    @Override
    public void onTabsChanged(final SectionGroupItem section, ArrayList<BookInfo> bookInfos) {
        // A null list counts as empty, which hides every existing cover in the first row.
        int maxSize = bookInfos == null ? 0 : bookInfos.size();

        // 封面
        for(int i=0;i<4;i++) {
            if(i >= maxSize){
                // Children are only appended in order, so a missing child at i means none exist
                // past it and the loop can stop.
                if (firstCoverRow.getChildAt(i) == null) break;
                firstCoverRow.getChildAt(i).setVisibility(View.GONE);
                continue;
            }

            final BookInfo info = bookInfos.get(i);
            // Reuses child i when present, the cast holding because only this method adds children
            // to the row, or creates a new view.
            BookHorizontalContentView book = firstCoverRow.getChildAt(i) == null ? new BookHorizontalContentView(context) :
                    (BookHorizontalContentView) firstCoverRow.getChildAt(i);
            if(firstCoverRow.getChildAt(i) == null) {
                firstCoverRow.addView(book);
            }
            else{
                // A reused view may have been hidden by an earlier bind with fewer books.
                book.setVisibility(View.VISIBLE);
            }

            book.bind(info);
            // A new listener replaces the old one on every bind, so taps use the current info and
            // section.
            book.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View view) {
                    BookstoreTracker.trackModuleClick(section, section.showName, "", String.valueOf(info.bookId), section.groups.get(section.count).title, "");
                    // Detail and VIP-level books open their detail page; other books open straight
                    // into the reader.
                    if (info.isDetail() || info.isVipLevelBook()) {
                        AppRouter.openBookDetail(info.bookId);
                    } else {
                        AppRouter.startReading(info.bookId);
                    }
                }
            });
        }

        // 隐藏第二排
        if(maxSize <= 4){
            // Example: with 3 books, covers 0 to 2 show, child 3 is hidden if it exists, and the
            // second row is hidden and left as it was.
            secondCoverRow.setVisibility(View.GONE);
            return;
        }
        secondCoverRow.setVisibility(View.VISIBLE);
        // Example: with 6 books, children 0 and 1 show books 4 and 5 and children 2 and 3 are
        // hidden if present; books past index 7 are never shown.
        for(int i = 4;i < 8;i++){
            if(i >= maxSize){
                if (secondCoverRow.getChildAt(i - 4) == null) break;
                secondCoverRow.getChildAt(i - 4).setVisibility(View.GONE);
                continue;
            }
            final BookInfo info = bookInfos.get(i);
            BookHorizontalContentView book = secondCoverRow.getChildAt(i - 4) == null ? new BookHorizontalContentView(context) :
                    (BookHorizontalContentView) secondCoverRow.getChildAt(i - 4);
            if(secondCoverRow.getChildAt(i - 4) == null) {

                secondCoverRow.addView(book);
            }
            else{
                book.setVisibility(View.VISIBLE);
            }

            book.bind(info);
            book.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View view) {
                    BookstoreTracker.trackModuleClick(section, section.showName, "", String.valueOf(info.bookId), section.groups.get(section.count).title, "");
                    if (info.isDetail() || info.isVipLevelBook()) {
                        AppRouter.openBookDetail(info.bookId);
                    } else {
                        AppRouter.startReading(info.bookId);
                    }
                }
            });
        }

    }
}

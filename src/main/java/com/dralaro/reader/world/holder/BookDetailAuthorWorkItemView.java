/*
 * Shows an author's other works as a header, up to three book rows, and an optional "see all" pill
 * button. recycleItem builds the header through ContentCardUtil, a vertical row container and the
 * button. unbindItem binds a TopicGroupItem: it reuses AuthorWorkItemView rows, hides extras and
 * sets click handlers. Row clicks go through handleItemClick and reportClick, which track the
 * click and open that book's detail. "See all" opens the works list for the first book's authorId.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.skin.weiget.SkinLinearLayout;
import com.dralaro.reader.user.ui.widget.AuthorWorkItemView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;
import app.model.BookInfo;
import app.book.presenter.BookDetailPresenter;
import app.ui.card.ContentCardUtil;
import app.feed.TopicGroupItem;
import app.permission.AppRouter;
import app.theme.ThemeStyle;
import app.bookstore.util.BookstoreTracker;
import app.ui.Quad;

public class BookDetailAuthorWorkItemView extends SkinLinearLayout<TopicGroupItem> {

    /**
     * Header parts returned by createHeaderRow and later filled by ContentCardUtil.bindHeader.
     */
    public Quad<ViewGroup, TextView, ViewGroup, TextView> headerView;
    public LinearLayout itemContainer;
    public BKNTextView seeAllButton;

    public BookDetailAuthorWorkItemView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void recycleItem(ThemeStyle theme) {
        // Horizontal padding of the "see all" button, which widens it around its wrap-content
        // text.
        int paddingWidth = ResourceUtil.getDimen(R.dimen.dp_40);
        int seeAllBtnTextColor = ResourceUtil.getColor(R.color.Text_40);

        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        headerView = ContentCardUtil.createHeaderRow(this);

        itemContainer = new LinearLayout(getContext());
        itemContainer.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams listLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listLp.topMargin = AppConstants.PADDING_SMALL;
        addView(itemContainer, listLp);

        seeAllButton = new BKNTextView(getContext());
        seeAllButton.setCompoundDrawablePadding(AppConstants.DRAWABLE_PADDING);
        seeAllButton.setTextColor(seeAllBtnTextColor);
        seeAllButton.setText(ResourceUtil.getString(R.string.see_all_list));
        seeAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        seeAllButton.setGravity(Gravity.CENTER);
        seeAllButton.setPadding(paddingWidth, 0, paddingWidth, 0);

        LayoutParams buttonLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtil.getDimen(R.dimen.dp_38));
        buttonLp.topMargin = AppConstants.BUTTON_MARGIN_TOP;
        buttonLp.gravity = Gravity.CENTER_HORIZONTAL;
        addView(seeAllButton, buttonLp);
        // Draws a 0.5dp divider-colored border, with a 400dp corner radius that rounds the
        // 38dp-tall button into a pill.
        seeAllButton.setBackground(ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.dp_0_5), ResourceUtil.getColor(R.color.DividedLine), ResourceUtil.getDimen(R.dimen.dp_400), ResourceUtil.getColor(R.color.Bg_FloatContentCardLight)));
        // The arrow uses the same color as the button text, at 10dp.
        Drawable drawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, seeAllBtnTextColor, ResourceUtil.getDimen(R.dimen.dp_10));
        seeAllButton.setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public void unbindItem(ThemeStyle theme, TopicGroupItem item) {
        // A null or empty list returns before anything is bound, so the header, rows and listeners
        // from the previous bind stay as they were.
        int dataSize = item.topics == null ? 0 : item.topics.size();
        if (dataSize == 0) {
            return;
        }
        ContentCardUtil.bindHeader(item, headerView, null);
        // The button appears only when the item has more works than are shown.
        seeAllButton.setVisibility(item.more ? View.VISIBLE : View.GONE);

        // Same reuse rule as the topic strip: max(min(size, 3), children) iterations. With 2 books
        // and 3 existing rows, rows 0 and 1 are rebound and row 2 is hidden.
        for (int i = 0, size = Math.max(Math.min(dataSize, 3), itemContainer.getChildCount()); i < size; i++) {
            AuthorWorkItemView itemView;
            if (i >= dataSize) {
                if (itemContainer.getChildAt(i) == null) {
                    break;
                } else {
                    itemContainer.getChildAt(i).setVisibility(View.GONE);
                }
            } else {
                if (itemContainer.getChildAt(i) != null) {
                    // The cast holds because this loop is the only place that adds children to
                    // itemContainer, and it only adds AuthorWorkItemView rows.
                    itemView = (AuthorWorkItemView) itemContainer.getChildAt(i);
                    itemView.setVisibility(View.VISIBLE);
                } else {
                    itemView = new AuthorWorkItemView(itemContainer.getContext());
                    LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemContainer.addView(itemView, contentLp);
                }
                BookInfo book = item.topics.get(i);
                // Text width for a row: screen width minus 100dp, minus the theme padding and
                // margin on both sides.
                int maxWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_100) - theme.paddingHor * 2 - theme.marginHor * 2;
                itemView.setBookInfo(item.topics.get(i), maxWidth);
                // Each bind replaces the listener, which captures the book at this index for
                // tracking and navigation.
                itemView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View view) {
                        handleItemClick(BookDetailAuthorWorkItemView.this, item, book);
                    }
                });
            }
        }
        seeAllButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // Reads the topics list at click time; the author of the first book stands for the
                // whole group.
                AppRouter.openWorks(item.topics.get(0).authorId);
            }
        });
    }

    /**
     * A module click is recorded only when the group has a title, and a recommend click only under
     * a BookDetailPresenter, using that book as the current one. The detail screen opens in every
     * case.
     */
    private void reportClick(TopicGroupItem item, BookInfo book) {
        if (!TextUtils.isEmpty(item.title)) {
            BookstoreTracker.trackModuleClick(item, item.moduleId, "", String.valueOf(book.bookId), "", "");
        }
        if (this.presenter instanceof BookDetailPresenter) {
            BookDetailPresenter bookDetailPresenter = (BookDetailPresenter)this.presenter;
            String currentBookid = String.valueOf(bookDetailPresenter.bookId);
            BookstoreTracker.trackRecommendBookClick(item.moduleId, String.valueOf(book.bookId), currentBookid);
        }

        AppRouter.openBookDetail(book.bookId);
    }

    /**
     * Static entry point used by the row listeners to reach the private reportClick.
     */
    public static void handleItemClick(BookDetailAuthorWorkItemView target, TopicGroupItem item, BookInfo book) {
        target.reportClick(item, book);
    }
}

/*
 * Renders one series block: a header row with the series title and a finished/total count, above a
 * horizontally scrolling strip of shaded book cards. initViews builds the fixed skeleton once.
 * bindSeries fills it from a BookCard and reuses card views already in the strip, creating new
 * ones only when more are needed, so the same view can be rebound. Tapping a card opens that book,
 * and tapping the header opens the series.
 */
package com.dralaro.reader.card.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNHorizontalScrollView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import router.CardNavigator;

import model.BookCard;
import model.CardBookItem;

import constants.UiConstants;

public class CardSeriesItemView extends LinearLayout {
    public LinearLayout headerLayout;
    public BKNTextView titleView;
    public BKNTextView countView;
    public LinearLayout itemContainer;
    /**
     * A scratch params object that is reassigned for each child added. After initViews it no
     * longer refers to this view's own params.
     */
    public LayoutParams itemLayoutParams;
    public int itemWidth;
    public int itemHeight;

    public CardSeriesItemView(Context context) {
        super(context);
        initViews(context);
    }

    public CardSeriesItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public CardSeriesItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        itemWidth = ResourceUtil.getDimen(R.dimen.dp_110);
        // Cards have a 2:3 shape. For example, a 330 px width gives (int)(330 × 1.5) = 495 px of
        // height.
        itemHeight = (int) (itemWidth * 1.5f);

        setOrientation(VERTICAL);
        // A throwaway card is created only to read its shadow offset. The bottom padding is the
        // block spacing minus that vertical offset.
        SmallShadedCardView itemView = new SmallShadedCardView(getContext());
        setPadding(0, 0, 0, UiConstants.SPACE_BLOCK - itemView.getShadowOffsetY());
        itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(itemLayoutParams);

        headerLayout = new LinearLayout(context);
        headerLayout.setPadding(UiConstants.SPACE_EDGE, UiConstants.ICON_SIZE, UiConstants.SPACE_EDGE, UiConstants.SPACE_SECTION);
        headerLayout.setOrientation(HORIZONTAL);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(headerLayout, itemLayoutParams);

        titleView = new BKNTextView(context);
        titleView.setTextColor(ResourceUtil.getColor(R.color.CardColor_Dark));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TITLE);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // Zero width with weight 1 lets the title take all the space the count leaves, so a long
        // title ellipsizes instead of pushing the count out.
        itemLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        headerLayout.addView(titleView, itemLayoutParams);

        countView = new BKNTextView(context);
        countView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40));
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CAPTION);
        countView.setSingleLine();
        countView.setEllipsize(TextUtils.TruncateAt.END);
        itemLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        headerLayout.addView(countView, itemLayoutParams);

        HorizontalScrollView scrollView = new BKNHorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        itemLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(scrollView, itemLayoutParams);

        // Edge spacing minus the per-card left margin, so the first card starts exactly at the
        // edge spacing.
        int padding = UiConstants.SPACE_EDGE - UiConstants.SPACE_ITEM;
        itemContainer = new LinearLayout(context);
        itemContainer.setPadding(padding, 0, padding, 0);
        itemContainer.setOrientation(HORIZONTAL);
        itemLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        scrollView.addView(itemContainer, itemLayoutParams);
    }

    @SuppressLint("SetTextI18n")
    public void bindSeries(BookCard series) {
        if (series == null) {
            return;
        }
        titleView.setText(series.title);
        // The count reads finished/total, such as "2/5". A null book list counts as 0.
        countView.setText(series.finishedCount + "/" + (series.books == null ? 0 : series.books.size()));

        if (series.books != null && series.books.size() > 0) {
            itemContainer.setVisibility(VISIBLE);
            headerLayout.setVisibility(VISIBLE);
            int bookCount = series.books.size();
            // The loop runs over the larger of the new list and the existing children, so binding
            // new books and hiding leftover cards happen in one pass.
            int maxCount = Math.max(bookCount, itemContainer.getChildCount());
            for (int i = 0; i < maxCount; i++) {
                if (i >= bookCount) {
                    // hide surplus views left over from an earlier, longer list
                    if (itemContainer.getChildAt(i) == null) {
                        break;
                    }
                    itemContainer.getChildAt(i).setVisibility(GONE);
                    continue;
                }
                CardBookItem item = series.books.get(i);
                CardView itemView;
                // A missing child, or one that is not a CardView, leads to a new
                // SmallShadedCardView being appended to the strip.
                if (itemContainer.getChildAt(i) == null || !(itemContainer.getChildAt(i) instanceof CardView)) {
                    SmallShadedCardView shadedView = new SmallShadedCardView(getContext());
                    itemView = shadedView;
                    // The card's box is itemWidth by itemHeight, plus the shadow offset on each
                    // axis.
                    itemLayoutParams = new LayoutParams(itemWidth + shadedView.getShadowOffsetX(), itemHeight + shadedView.getShadowOffsetY());
                    itemLayoutParams.leftMargin = itemLayoutParams.rightMargin = UiConstants.SPACE_ITEM;
                    // The right margin shrinks by the horizontal shadow offset that was added to
                    // the width. For example, with spacing 24 and offset 6, the left margin is 24
                    // and the right margin 18.
                    itemLayoutParams.rightMargin -= shadedView.getShadowOffsetX();
                    itemContainer.addView(itemView, itemLayoutParams);
                } else {
                    itemView = (CardView) itemContainer.getChildAt(i);
                    // A reused child may have been hidden as surplus by an earlier bind, so it is
                    // made visible again.
                    itemView.setVisibility(VISIBLE);
                }
                itemView.setImage(item.coverUrl, item.backUrl);
                // Books the user does not own are shown under a mask.
                itemView.setMaskVisible(!item.isOwned());
                // Each bind replaces the listener, so a reused card always opens the book it now
                // shows.
                itemView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        CardNavigator.openBookDetail(item.bookId);
                    }
                });
            }
        } else {
            // An empty or missing book list hides the header as well as the strip, leaving only
            // this view's padding.
            itemContainer.setVisibility(GONE);
            headerLayout.setVisibility(GONE);
        }

        headerLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openSeries(series.seriesId);
            }
        });
    }

}

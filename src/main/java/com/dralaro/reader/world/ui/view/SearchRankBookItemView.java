/*
 * Lays out a rank board card by inflating a layout that holds a title, a vertical row container
 * and a "more" row. It then puts a screen-wide gradient square behind the content, shifted up and
 * left, and a small corner view at the top left. bindBook picks one of three gradient colour pairs
 * by index mod 3 and shows the board name. It fills exactly ten row slots, reusing SearchItemView
 * children and hiding or replacing the others, so the card keeps the same height whatever the book
 * count. The more row is shown and enabled only when the board has at least ten books, and it
 * opens the full rank list.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import app.permission.AppRouter;

import app.ui.ImageHelper;

import com.dralaro.reader.widget.view.QuarterBlackRadiusView;
import com.dralaro.reader.world.holder.RewardGradientView;
import com.dralaro.reader.world.holder.SearchItemView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import search.RankBoard;

public class SearchRankBookItemView extends FrameLayout {
    public TextView titleView;
    public LinearLayout itemContainer;
    public LinearLayout moreLayout;
    public RewardGradientView gradientView;
    public int colorIndex;
    public int bookCount;
    public int itemHeight;

    public SearchRankBookItemView(@NonNull Context context) {
        super(context);
        initView();
    }

    private int getColor(@ColorRes int id) {
        return ResourceUtil.getColor(id);
    }

    private void initView() {
        int RADIUS_S = ResourceUtil.getDimen(R.dimen.dp_8);
        // The layout is attached to this view, so the findViewById calls below resolve against it.
        LayoutInflater.from(getContext()).inflate(R.layout.itemview_search_rank, this);
        titleView = findViewById(R.id.tv_search_rank_table);
        itemContainer = findViewById(R.id.ll_search_rank_container);
        moreLayout = findViewById(R.id.ll_search_rank_more);
        moreLayout.setBackground(ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_FloatContentCardLight), RADIUS_S, false, true));

        int gradientSize = ScreenUtil.getScreenWidth();
        gradientView = new RewardGradientView(getContext(), gradientSize);
        LayoutParams layoutParams = new LayoutParams(gradientSize, gradientSize);
        // Negative margins of a third pull the square up and left. For example, a 1080px screen
        // gives a 1080px square offset by -360px on both axes, so about two thirds of it covers
        // the card from its top-left corner.
        layoutParams.leftMargin = layoutParams.topMargin = -gradientSize / 3;
        gradientView.setLayoutParams(layoutParams);
        // Index 0 places it beneath the inflated content so the gradient shows as a background.
        addView(gradientView, 0);

        setBackground(ImageUtil.getShapeRoundBg(0, 0, RADIUS_S, ResourceUtil.getColor(R.color.Bg_FloatContentCardLight)));

        QuarterBlackRadiusView leftTopRoundView = new QuarterBlackRadiusView(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(RADIUS_S, RADIUS_S);
        leftTopRoundView.setLayoutParams(params);
        leftTopRoundView.setColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        leftTopRoundView.setCorner(QuarterBlackRadiusView.TYPE_TOP_LEFT);
        addView(leftTopRoundView);
    }

    /**
     * index 榜单 index
     */
    public void bindBook(RankBoard item, int index, boolean singleLine) {
        // For example, indexes 0, 3 and 6 get the RanCard2 pair, 1 and 4 get RanCard1, and 2 and 5
        // get RanCard3.
        int rank = index % 3;
        if (rank == 0) {
            gradientView.setColors(getColor(R.color.Bg_RanCard2_start2), getColor(R.color.Bg_RanCard2_end));
        } else if (rank == 1) {
            gradientView.setColors(getColor(R.color.Bg_RanCard1_start_1), getColor(R.color.Bg_RanCard1_end));
        } else {
            gradientView.setColors(getColor(R.color.Bg_RanCard3_start3), getColor(R.color.Bg_RanCard3_end));
        }

        titleView.setText(item.showName);
        int bookSize = item.books.size();
        // INVISIBLE rather than GONE, so the more row keeps its space even when it is hidden.
        if (bookSize < 10) {
            moreLayout.setEnabled(false);
            moreLayout.setVisibility(View.INVISIBLE);
        } else {
            moreLayout.setEnabled(true);
            moreLayout.setVisibility(View.VISIBLE);
        }
        // Replaced on every bind so the listener captures the current board; it routes by
        // item.name, not showName.
        moreLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openRankList("", item.name);
            }
        });
        // Always walks ten slots, so books after the tenth are never shown.
        for (int i = 0; i < 10; i++) {
            View childAt = itemContainer.getChildAt(i);
            // An unused slot that already has a child is only hidden. A missing one gets a blank
            // 56dp View appended at index i, because the container then holds exactly i children,
            // so ten slots always exist after a bind.
            if (i >= bookSize) {
                if (childAt != null) {
                    childAt.setVisibility(View.INVISIBLE);
                } else {
                    childAt = new View(getContext());
                    itemContainer.addView(childAt, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_56)));
                }
                continue;
            }

            // A blank placeholder left by an earlier bind with fewer books is removed and a
            // SearchItemView is inserted at the same index. For example, binding 3 books and then
            // 5 replaces the placeholders at slots 3 and 4.
            if (childAt instanceof SearchItemView) {
                childAt.setVisibility(VISIBLE);
            } else {
                if (childAt != null) {
                    itemContainer.removeViewAt(i);
                }
                childAt = new SearchItemView(getContext());
                itemContainer.addView(childAt, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_56)));
            }

            // Each row gets its book, its slot index, the single-line flag and the board display
            // name.
            if (childAt instanceof SearchItemView) {
                ((SearchItemView) childAt).bindCompactItem(item.books.get(i), i, singleLine, item.showName);
            }
        }
    }
}

/*
 * Actor section of the book detail list: a header row with a title, the actor count and a see-more
 * action, above a fixed-height horizontal scroller of actor tiles. recycleItem builds the layout
 * and unbindItem fills it, so the layout must exist before any data is bound. bindData reuses
 * tiles already in the row, adds new ones only as needed, and shows at most six. The header's
 * action opens the full actor list for the book.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dralaro.reader.skin.weiget.SkinLinearLayout;
import com.dralaro.reader.widget.widget.BKNHorizontalScrollView;
import com.dralaro.reader.world.ui.widget.ListWithHeadView;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import i4.ThemeConfig;
import app.theme.ThemeStyle;

import i6.BookDetailActor;

import router.CardNavigator;

import constants.UiConstants;

public class BookDetailActorItemView extends SkinLinearLayout<BookDetailActor> {

    public ListWithHeadView actorList;
    public LinearLayout     actorContainer;

    public BookDetailActorItemView(@NonNull Context context) {
        super(context);
    }

    public int getBackgroundColor() {
        return UiConstants.smallSpacing;
    }

    @Override
    public void recycleItem(ThemeStyle style) {
        initLayout(ThemeConfig.from(style));
    }

    /**
     * Side padding adds page and extra padding and keeps the current top and bottom padding. The
     * scroller and its inner row share the dp_100 height.
     */
    public void initLayout(ThemeConfig theme) {
        int itemViewHeight = ResourceUtil.getDimen(R.dimen.dp_100);
        setOrientation(VERTICAL);
        setPadding(theme.pagePadding + theme.extraPadding, getPaddingTop(), theme.pagePadding + theme.extraPadding, getPaddingBottom());
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        actorList = new ListWithHeadView(getContext());
        actorList.setPadding(theme.contentPadding, 0, theme.contentPadding, 0);
        LayoutParams actorListParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(actorList, actorListParams);

        HorizontalScrollView scrollView = new BKNHorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        LayoutParams scrollViewParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemViewHeight);
        addView(scrollView, scrollViewParams);

        // Actor tiles go into this row; its WRAP_CONTENT width lets it grow past the screen so the
        // scroller around it can scroll.
        actorContainer = new LinearLayout(getContext());
        actorContainer.setOrientation(LinearLayout.HORIZONTAL);
        actorContainer.setPadding(theme.contentPadding, 0, theme.contentPadding, 0);
        LayoutParams actorContainerParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemViewHeight);
        scrollView.addView(actorContainer, actorContainerParams);
    }

    public int getDividerColor() {
        return UiConstants.actorDivider;
    }

    @Override
    public void unbindItem(ThemeStyle style, BookDetailActor actor) {
        bindData(ThemeConfig.from(style), actor);
    }

    public void bindData(ThemeConfig theme, BookDetailActor actor) {
        // A missing or empty list returns before the header or tiles are touched, so whatever was
        // bound before stays on screen.
        if (actor.actors == null || actor.actors.size() == 0) {
            return;
        }
        int actorSum = actor.actors.size();
        // The see-more arrow follows the reported actorCount, not the list size: it shows only
        // when actorCount is more than six.
        if (actor.actorCount > 6) {
            actorList.setRightVisibility(VISIBLE);
        } else {
            actorList.setRightVisibility(GONE);
        }
        actorList.updateHeader(ResourceUtil.getString(R.string.role), actor.actorCount, null, ResourceUtil.getString(R.string.see_more));
        actorList.setAccentColor(theme.accentColor);
        actorList.setClickActions(null, new Runnable() {
            @Override
            public void run() {
                CardNavigator.openActorList(null, actor.bookId, true);
            }
        });
        int itemWidth;
        // Up to three actors share the row evenly after padding and gaps. With screen 1080, page
        // padding 40, content padding 20, spacing 10 and two actors, the width is
        // (1080-80-40-10)/2 = 475. With more actors, 3.5 tiles fit across, (1080-80-40-30)/3.5 =
        // 265, so a partly visible tile shows the row scrolls.
        if (actorSum <= 3) { //不超过三个
            itemWidth = (ScreenUtil.getScreenWidth() - theme.pagePadding * 2 - theme.contentPadding * 2 - UiConstants.itemSpacing * (actorSum - 1)) / actorSum;
        } else {
            itemWidth = (int) ((ScreenUtil.getScreenWidth() - theme.pagePadding * 2 - theme.contentPadding * 2 - UiConstants.itemSpacing * 3) / 3.5f);
        }

        // The loop covers the larger of the list size and the existing tile count, capped at six.
        // Indexes inside the list bind a tile, reusing one if present. Extra tiles are hidden, and
        // the first empty index past the list ends the method.
        int childrens = Math.max(actorSum, actorContainer.getChildCount());
        BookDetailActorContentView actorContentView;
        for (int i = 0; i < Math.min(childrens, 6); i++) {
            if (i < actorSum) {
                if (actorContainer.getChildAt(i) != null) {
                    actorContentView = (BookDetailActorContentView) actorContainer.getChildAt(i);
                    actorContentView.setVisibility(VISIBLE);
                } else {
                    // Only new tiles take the current itemWidth and cover flag; reused tiles keep
                    // the values they were built with. The first tile has no left margin.
                    actorContentView = new BookDetailActorContentView(getContext(), itemWidth, i == 0 ? 0 : UiConstants.itemSpacing,
                            actorSum <= 3);
                    actorContainer.addView(actorContentView);
                }
                // The book id is passed as bindActor's kind argument.
                actorContentView.bindActor(actor.bookId, actor.actors.get(i));
            } else if (actorContainer.getChildAt(i) != null) {
                actorContainer.getChildAt(i).setVisibility(GONE);
            } else {
                return;
            }
        }
    }
}

/*
 * Builds one list entry for a publication's illustrations: a bold title over a horizontally
 * scrolling row of up to four InsertAlbumContentView cards. recycleItem creates the title and the
 * empty row from the theme and must run before unbindItem, which fills them. unbindItem reuses the
 * cards already in the row, creates missing ones, hides surplus ones and sets each card's click to
 * open the multi-picture reader. An item whose id is zero or less is shown as the hint card
 * instead of its content.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.skin.weiget.SkinLinearLayout;
import com.dralaro.reader.widget.widget.BKNHorizontalScrollView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.world.bean.InsertAlbumBean;
import com.dralaro.utils.ClickUtil;

import java.util.List;

import app.permission.AppRouter;

import app.theme.ThemeStyle;

import app.api.AppConstants;

/**
 * 插图预览 》 出版物插图列表 item
 */
public class InsertAlbumItemView extends SkinLinearLayout<InsertAlbumBean> {
    /**
     * Used by recycleItem to create the title, the scroll view and the card container.
     */
    public Context context;
    public BKNTextView titleText;
    public LinearLayout itemContainer;

    public InsertAlbumItemView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public InsertAlbumItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public InsertAlbumItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void recycleItem(ThemeStyle themeStyle) {
        setOrientation(LinearLayout.VERTICAL);
        // Horizontal padding adds the theme's side margin and scroll margin. For example, 16 + 4
        // gives 20 px on each side; top and bottom padding keep their current values.
        int hor = themeStyle.marginHor + themeStyle.scrollMargin;
        setPadding(hor, getPaddingTop(), hor, getPaddingBottom());
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        {   // 标题
            titleText = new BKNTextView(context);
            titleText.setPadding(themeStyle.paddingHor, 0, themeStyle.paddingHor, 0);
            titleText.setTextColor(AppConstants.COLOR_TEXT_80);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);
            titleText.getPaint().setFakeBoldText(true);
            addView(titleText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        {   // 横滑列表
            HorizontalScrollView scrollView = new BKNHorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.topMargin = AppConstants.DP_16;
            addView(scrollView, params);

            // Cards are appended to this horizontal container, which wraps its content, so the
            // scroll view can scroll once the cards are wider than the screen.
            itemContainer = new LinearLayout(context);
            itemContainer.setPadding(themeStyle.paddingHor, 0, themeStyle.paddingHor, 0);
            itemContainer.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            scrollView.addView(itemContainer, layoutParams);
        }
    }

    @Override
    public void unbindItem(ThemeStyle themeStyle, InsertAlbumBean bean) {
        // A null bean or an empty album list returns before anything is set, so the views keep
        // whatever they showed before, title included.
        if (bean == null) {
            return;
        }
        List<InsertAlbumBean.AlbumItem> list = bean.albumItems;
        if (list == null || list.size() == 0) {
            return;
        }
        int size = list.size();
        titleText.setText(bean.extraUrl);

        // At most four cards are bound, however long the album list is.
        int count = Math.min(size, 4);

        // 最多新建 4 个 item，复用已有 item，超出数据数量的 item 隐藏
        for (int i = 0, max = Math.max(count, itemContainer.getChildCount()); i < max; i++) {
            View v = itemContainer.getChildAt(i);
            if (i >= size) {
                // Children are only ever appended, so a missing child here means there is none
                // after it either, and the loop can stop.
                if (v == null) { // 后续无可另绑数据
                    return;
                } else { // 屏蔽多余 item
                    v.setVisibility(View.GONE);
                }
                continue;
            }
            InsertAlbumContentView insertAlbumItem;
            if (v != null) {
                insertAlbumItem = (InsertAlbumContentView) v;
                insertAlbumItem.setVisibility(View.VISIBLE);
            } else {
                // The new card is added without params, so LinearLayout supplies its default
                // LinearLayout.LayoutParams, which the cast below relies on.
                insertAlbumItem = new InsertAlbumContentView(getContext());
                itemContainer.addView(insertAlbumItem);
            }
            InsertAlbumBean.AlbumItem item = bean.albumItems.get(i); // 单个预览文章对应插图数据
            LinearLayout.LayoutParams itemIconLP = (LinearLayout.LayoutParams) insertAlbumItem.getLayoutParams();
            // Every slot except the last gets an 8dp gap after it. The last slot counts up to max,
            // which may be a hidden card, so it gets zero end margin.
            if (i != max - 1) {
                itemIconLP.setMarginEnd(AppConstants.DP_8);
            } else {
                itemIconLP.setMarginEnd(0);
            }
            // 插图数据赋值
            if (item.mId <= 0) {
                insertAlbumItem.showMoreHint();
            } else {
                insertAlbumItem.bindData(themeStyle, item);
            }

            // Each bind sets a new listener that captures this bind's item and bean, so a reused
            // card acts on its latest data. A non-positive id opens the reader with only the album
            // count; any other id also passes the item's id.
            insertAlbumItem.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    if (item.mId <= 0) {
                        AppRouter.openReadMultiPic(bean.albumCount);
                    } else {
                        AppRouter.openReadMultiPic(bean.albumCount, null, item.mId);
                    }
                }
            });
        }
    }
}

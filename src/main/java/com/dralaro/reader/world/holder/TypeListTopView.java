/*
 * Builds a rounded card strip holding a horizontally scrollable row of tab views, one per
 * key/value pair of a KeyValueListItem. bindData rebuilds the row from scratch and creates the
 * first tab with a true flag, which matches selectedIndex 0. It then attaches click handlers that
 * move the highlight between tabs. selectedIndex is the state shared by bindData and every
 * handler. A click on a different tab updates it and passes that pair's value to the presenter,
 * through loadData or reloadTab depending on the presenter's type.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.widget.widget.BKNHorizontalScrollView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.feed.KeyValueListItem;

import app.ui.ImageHelper;

import app.book.presenter.TypeListPresenter;

import app.book.presenter.TypeTabPresenter;

public class TypeListTopView extends LinearLayout {
    /**
     * Inner horizontal row with one TypeListTopContentView per pair; a child's index equals its
     * pair's index in the bound data.
     */
    public LinearLayout contentContainer;
    /**
     * Index of the highlighted tab; reset to 0 on every bind.
     */
    public int selectedIndex = 0;

    public final Context context;

    public TypeListTopView(@NonNull Context context) {
        super(context);
        this.context = context;
        initView();
    }

    private void initView() {
        LinearLayout.LayoutParams layoutParams =
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = AppConstants.DP_8;
        setLayoutParams(layoutParams);
        setGravity(Gravity.BOTTOM);
        setBackground(ImageHelper.createVerticalRoundRect(ResourceUtil.getColor(R.color.Bg_ContentCard), ResourceUtil.getDimen(R.dimen.common_content_radius), true, false));
        // 外层容器可横向滑动
        HorizontalScrollView horizontalScrollView = new BKNHorizontalScrollView(context);
        // The scroll view and the inner row both use the dp_51 height, so the strip's height stays
        // fixed whatever the tabs contain.
        LayoutParams scrollParams =
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ResourceUtil.getDimen(R.dimen.dp_51));
        addView(horizontalScrollView, scrollParams);
        // 内层容器加载数据
        contentContainer = new LinearLayout(context);
        contentContainer.setPadding(AppConstants.DP_8, 0, AppConstants.DP_8, 0);
        contentContainer.setOrientation(HORIZONTAL);
        LayoutParams contentParams =
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_51));
        horizontalScrollView.addView(contentContainer, contentParams);
    }

    public void bindData(KeyValueListItem data, FragmentPresenter fragmentPresenter) {
        // Old tabs and the old selection are dropped first, so a null or empty item leaves an
        // empty strip rather than stale tabs.
        contentContainer.removeAllViews();
        selectedIndex = 0;
        if (data == null || data.pairs == null || data.pairs.size() <= 0) {
            return;
        }
        for (int i = 0; i < data.pairs.size(); i++) {
            // Copied into a final local so each click handler keeps its own tab position.
            final int index = i;
            TypeListTopContentView typeListTypeContentView = new TypeListTopContentView(context);
            typeListTypeContentView.bindTitle(data.pairs.get(i).key, i == 0);
            contentContainer.addView(typeListTypeContentView);
            typeListTypeContentView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View view) {
                    // Clicking the tab that is already selected does nothing, so no reload is
                    // triggered.
                    if (index == selectedIndex) return;
                    // Rejects indexes at or past the current child count, so getChildAt below
                    // cannot return null.
                    if (contentContainer.getChildCount() <= index || contentContainer.getChildCount() <= selectedIndex)
                        return;
                    View childAt = contentContainer.getChildAt(index);
                    View selectedAt = contentContainer.getChildAt(selectedIndex);
                    if (childAt instanceof TypeListTopContentView && selectedAt instanceof TypeListTopContentView) {
                        ((TypeListTopContentView) childAt).applyHighlight(true);
                        ((TypeListTopContentView) selectedAt).applyHighlight(false);
                        // The selection moves only after both views are restyled, and the
                        // presenter is then given the newly selected pair's value; with a
                        // presenter of any other type only the highlight moves.
                        selectedIndex = index;
                        if (fragmentPresenter instanceof TypeListPresenter) {
                            ((TypeListPresenter) fragmentPresenter).loadData(data.pairs.get(selectedIndex).value);
                        } else if (fragmentPresenter instanceof TypeTabPresenter) {
                            ((TypeTabPresenter) fragmentPresenter).reloadTab(data.pairs.get(selectedIndex).value);
                        }
                    }
                }
            });
        }
    }

}

/*
 * Assembles the bookshelf screen as a vertical LinearLayout: a title bar on top and, below it, a
 * page view that wraps a grid RecyclerView and takes the remaining height. One BaseAdapter maps
 * view type 1 to shelf holders and type 2 to browse holders, with the presenter as their callback.
 * A bottom action bar is also built here but is not added to this layout, so it is reachable only
 * through its field.
 */
package com.dralaro.reader.bookshelf.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bookshelf.ui.BookShelfPresenter;

import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.bookshelf.ui.holder.BookBrowseViewHolder;
import com.dralaro.reader.bookshelf.ui.holder.BookShelfViewHolder;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

public class BookShelfLayout extends LinearLayout {
    public GridLayoutManager gridLayoutManager;
    public BaseAdapter adapter;
    public RecyclerView recyclerView;
    public BookShelfTitleView titleView;
    public BasePageView pageView;
    public static final int VIEW_TYPE_SHELF = 1;
    public static final int VIEW_TYPE_BROWSE = 2;
    public Context context;
    public BookShelfBottomView bottomView;

    private void init(Context context, BookShelfPresenter callback, BookShelfTitleView.EditListener editListener) {
        this.context = context;
        // 纵向线性布局：标题栏 + 列表
        this.setClickable(true);
        this.setOrientation(VERTICAL);
        // Three columns by default; setGridMode changes the span count on this same manager.
        this.gridLayoutManager = new GridLayoutManager(this.getContext(), 3);
        this.adapter = new BaseAdapter();
        this.adapter.setPresenter(callback);
        this.adapter.registerItemType(VIEW_TYPE_SHELF, BookShelfViewHolder.class);
        this.adapter.registerItemType(VIEW_TYPE_BROWSE, BookBrowseViewHolder.class);

        // 标题视图：占满宽度，在最上方
        titleView = new BookShelfTitleView(this.context, callback, editListener);
        this.addView(titleView);

        // 内容区域（RecyclerView）
        LinearLayout.LayoutParams recyclerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        this.recyclerView = new RecyclerView(this.getContext());
        Drawable bgDrawable = ResourceUtil.getShapeRoundBg(0, 0, AppConstants.DP_8, ResourceUtil.getColor(R.color.Bg_ContentCard));
        this.recyclerView.setBackground(bgDrawable);
        this.recyclerView.setLayoutParams(recyclerParams);
        this.recyclerView.setLayoutManager(this.gridLayoutManager);
        this.recyclerView.setAdapter(this.adapter);
        // 基础分页视图
        this.pageView = new BasePageView(getContext(), false, false, this.recyclerView, false, false);
        this.pageView.getTitleBar();
        Drawable pageBgDrawable = ResourceUtil.getShapeRoundBg(0, 0, AppConstants.DP_8, ResourceUtil.getColor(R.color.Bg_ContentCard));
        pageView.setBackground(pageBgDrawable);
        // 用权重占满剩余空间，并设置外边距
        LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                0,
                1f
        );

        // There is no top margin, so the page sits directly under the title bar, with DP_8 on the
        // other three sides.
        pageParams.setMargins(AppConstants.DP_8, 0, AppConstants.DP_8, AppConstants.DP_8);

        this.addView(pageView, pageParams);


        bottomView = new BookShelfBottomView(getContext());
    }

    public BookShelfLayout(@NonNull Context context, BookShelfPresenter callback, BookShelfTitleView.EditListener editListener) {
        super(context);
        init(context, callback, editListener);
    }

    /**
     * Going from 3 spans to 1 turns the grid into a single-column list of the same items.
     */
    public void setGridMode(boolean isGrid) {
        this.gridLayoutManager.setSpanCount(isGrid ? 3 : 1);
    }

}

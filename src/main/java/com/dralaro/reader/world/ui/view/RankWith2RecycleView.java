/*
 * Shows a two-pane ranking page: a left list of category items, sized to its longest title, and a
 * right list of books for the selected category. Selecting an item updates each item's expanded
 * flag, refreshes the left adapter and asks the presenter to load books, and loadCallback then
 * fills the right list and scrolls it to the top, or clears it and shows an error. The constructor
 * posts the first selection so it runs after the views have been set up, and pulling to refresh on
 * the right list reloads the current category.
 */
package com.dralaro.reader.world.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.world.holder.LastMonthChampionViewHolder;
import com.dralaro.reader.world.holder.RankLeftViewHolder;
import com.dralaro.reader.world.holder.SearchViewHolder;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.feed.SelectableItem;
import app.feed.ViewTypes;

import app.book.presenter.RankListPresenter;

import app.recycler.ListItem;

import app.permission.ToastUtil;

public class RankWith2RecycleView extends LinearLayout {

    public BasePageRecyclerView leftList;
    public BasePageRecyclerView rightList;
    public Context context;
    /**
     * Every element is cast to SelectableItem, so the list must hold only that type.
     */
    public ArrayList<ListItem> items;
    public GridLayoutManager rightLayoutManager;
    public RankListPresenter presenter;
    public int leftWidth = 0;
    /**
     * -1 means nothing is selected yet, so the first selectItem call passes the change check even
     * for index 0.
     */
    public int selectedIndex = -1;
    public String categoryId;
    public String categoryName;
    public RankListPresenter.RankListCallback loadCallback = new RankListPresenter.RankListCallback() {
        @Override
        public void onCategoriesLoaded(ArrayList<SelectableItem> categories) {
        }

        @Override
        public void onBooksLoaded(ArrayList<ListItem> bookItems) {
            // Scrolling to the top keeps the right list from staying at the scroll position of the
            // previous category.
            rightList.showItems(bookItems, true);
            rightLayoutManager.scrollToPositionWithOffset(0, 0);
        }

        @Override
        public void onFailed() {
            // Clearing first makes the error view replace the previous category's books.
            rightList.getItems().clear();
            rightList.showError();
        }
    };

    public RankWith2RecycleView(@NonNull Context context, RankListPresenter presenter, final String categoryId, String categoryName, ArrayList<ListItem> items, final int position) {
        super(context);
        this.context = context;
        this.presenter = presenter;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.items = items;
        initViews();
        // Posting puts the first selection in the view's message queue instead of running it
        // inside the constructor.
        leftList.post(new Runnable() {
            @Override
            public void run() {
                selectItem(position, false);
            }
        });
    }

    private void initViews() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Picks the longest title by character count, not by drawn width: of "Hot" and "Newest",
        // "Newest" is measured.
        String maxTitle = "";//找出最长的标题来确定左侧列表宽度
        for (int i = 0; i < items.size(); i++) {
            if (((SelectableItem) items.get(i)).title.length() > maxTitle.length()) {
                maxTitle = ((SelectableItem) items.get(i)).title;
            }
        }
        // 算出左侧列表宽度
        Paint paint = new Paint();
        paint.setTextSize(ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        leftWidth = (int) paint.measureText(maxTitle);

        // dp_32 is added to the measured text width as room around the title.
        LayoutParams leftParam = new LayoutParams(leftWidth + ResourceUtil.getDimen(R.dimen.dp_32), LayoutParams.MATCH_PARENT);
        leftList = new BasePageRecyclerView(context, false, false);
        leftList.setLayoutParams(leftParam);
        leftList.getRecyclerView().setFooterVisible(true);
        leftList.setTips("lottie/loading/rank_item_book.json");
        leftList.setLayoutManager(new GridLayoutManager(context, 1));
        leftList.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));
        leftList.bindPresenter(presenter);
        leftList.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        leftList.registerItemType(ViewTypes.RANK_LEFT, RankLeftViewHolder.class);
        leftList.showItems(items, true);
        addView(leftList);


        // Zero width with weight 1 makes the right list fill whatever width the left list leaves.
        LayoutParams rightParam = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        rightParam.weight = 1;
        rightList = new BasePageRecyclerView(context, false, false);
        rightList.setLayoutParams(rightParam);
        rightList.setTips("lottie/loading/rank_item_book.json");
        rightLayoutManager = new GridLayoutManager(context, 1);
        rightList.setLayoutManager(rightLayoutManager);
        rightList.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        rightList.getRecyclerView().setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        rightList.bindPresenter(presenter);
        rightList.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        rightList.registerItemType(ViewTypes.LAST_MONTH_CHAMPION, LastMonthChampionViewHolder.class);
        rightList.registerItemType(ViewTypes.SEARCH, SearchViewHolder.class);
        // A refresh reloads the category at selectedIndex, passing true for the refresh flag.
        rightList.setRefreshListener(() -> {
            presenter.loadRankBooks(loadCallback, categoryId, categoryName, ((SelectableItem) items.get(selectedIndex)).key, ((SelectableItem) items.get(selectedIndex)).title, true, leftWidth);
        });
        addView(rightList);
    }

    /**
     * Unlike selectItem there is no network check; expanded flags are set before the range check,
     * so with 5 items a position of 7 marks no item, loads item 0 and sets selectedIndex to 0.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void selectTab(int position) {
        if (selectedIndex == position) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            ((SelectableItem) items.get(i)).expanded = position == i;
        }
        leftList.getAdapter().notifyDataSetChanged();
        if (position >= items.size()) {
            position = 0;
        }
        presenter.loadRankBooks(loadCallback, categoryId, categoryName, ((SelectableItem) items.get(position)).key, ((SelectableItem) items.get(position)).title, false, leftWidth);
        selectedIndex = position;

    }

    /**
     * Shows a toast and changes nothing when the network is unavailable; a repeat of the current
     * index or an index past the end is ignored.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void selectItem(int index, boolean isRefresh) {
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
            return;
        }
        if (selectedIndex != index && index < items.size()) {
            selectedIndex = index;
            for (int i = 0; i < items.size(); i++) {
                ((SelectableItem) items.get(i)).expanded = selectedIndex == i;
            }
            leftList.getAdapter().notifyDataSetChanged();
            presenter.loadRankBooks(loadCallback, categoryId, categoryName, ((SelectableItem) items.get(index)).key, ((SelectableItem) items.get(index)).title, isRefresh, leftWidth);
        }
    }


}

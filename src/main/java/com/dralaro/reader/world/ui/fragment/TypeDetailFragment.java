/*
 * Shows one category's books with a filter header as the first list item and a hint bar that
 * floats over the list once that header scrolls away. onCreateView builds a title bar, stacks
 * filterHintView over bookListView inside a RelativeLayout, and builds the filter options. It then
 * calls applyFilter with the defaults, which starts the first load. Every load sends the category
 * id, pageIndex and the three filter strings to the presenter, which answers through onBooksLoaded
 * or onLoadFailed. pageIndex, the filter strings and firstLoad are shared by the refresh, scroll
 * and filter paths.
 */
package com.dralaro.reader.world.ui.fragment;

import android.graphics.PointF;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.widget.titlebar.TitleBar;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.world.holder.BookListViewHolder;
import com.dralaro.reader.world.holder.FilterTypeViewHolder;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.feed.FilterTypeData;
import app.feed.ViewTypes;
import app.book.presenter.TypeDetailPresenter;
import app.recycler.ListItem;

import org.json.JSONObject;

public class TypeDetailFragment extends BaseFragment<TypeDetailPresenter> implements TypeDetailPresenter.TypeDetailView {

    public static final String ARG_TYPE_NAME = "TYPE_NAME";
    public static final String ARG_TYPE_ID = "TYPE_ID";

    public BasePageRecyclerView bookListView;
    /**
     * Next page to request, 1-based. onBooksLoaded advances it after every successful answer,
     * including an empty one.
     */
    public int pageIndex = 1;
    public String categoryName, categoryId;
    public FilterTypeData filterData;
    public TextView filterHintView;
    /**
     * The selected filter values as display strings. The refresh, scroll and applyFilter paths all
     * send them to the presenter unchanged.
     */
    public String statusFilter, wordCountFilter, sortFilter;
    /**
     * Stays true until the first onBooksLoaded. It lets an empty first result show without the
     * filter header.
     */
    public boolean firstLoad = true;
    public GridLayoutManager layoutManager;
    public int firstVisiblePosition = 0;
    /**
     * Hides the hint bar while the first visible item is the filter header and shows it otherwise.
     * findFirstVisibleItemPosition returns NO_POSITION (-1) when nothing is visible, so the early
     * return keeps get from being called with -1.
     */
    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
            if (firstVisiblePosition == RecyclerView.NO_POSITION) {
                return;
            }
            // the hint bar is hidden while the filter item itself is at the top
            if (bookListView.getItems().get(firstVisiblePosition).viewType == ViewTypes.FILTER_TYPE) {
                filterHintView.setVisibility(View.GONE);
            } else {
                filterHintView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Stores the new selection, updates the hint text and reloads from page 1. filterHintView and
     * mPresenter must already be set, so this can only run from onCreateView onward.
     */
    public void applyFilter(String status, String wordCount, String sort) {
        statusFilter = status;
        wordCountFilter = wordCount;
        sortFilter = sort;
        // Joins the three values with bullet separators and replaces every "+" with the
        // R.string.above text, so a word-count label containing "+" is shown with that word in its
        // place.
        filterHintView.setText((status + " \u2022 " + wordCount + " \u2022 " + sort).replace("+", ResourceUtil.getString(R.string.above)));
        pageIndex = 1;
        mPresenter.loadBooks(this, false, categoryId, pageIndex, statusFilter, wordCountFilter, sortFilter);
    }

    @Override
    public void onLoadFailed(boolean isRefresh) {
        if (isRefresh) {
            bookListView.reset();
        } else {
            // A failure that is not a refresh clears the list and leaves only the filter header,
            // with hasMore true, so the header remains on screen.
            bookListView.clearData();
            ArrayList<ListItem> array = new ArrayList<>();
            array.add(filterData);
            bookListView.showItems(array, true);
        }
    }

    @Override
    public void onBooksLoaded(ArrayList<ListItem> result, boolean hasMore) {
        // 1次加载
        if (pageIndex == 1) {
            // 空数据
            if (result == null || result.size() == 0) {
                // 1次加载则不显示
                if (!firstLoad) {
                    if (result == null) {
                        result = new ArrayList<>();
                    }
                    result.add(0, filterData);
                }
            } else {
                // 有数据
                result.add(0, filterData);
            }
            bookListView.showItems(result, hasMore);
            // 后续加载
        } else {
            // Later pages are passed to setItems as they are, even when null or empty.
            bookListView.setItems(result, hasMore);
        }
        // Advances whatever the size of the result, so after an empty page 3 the next scroll asks
        // for page 4.
        pageIndex++;

        firstLoad = false;
    }

    @Override
    public String getTitle() {
        return categoryName;
    }

    @Override
    public JSONObject getPageKeys() {
        // Alternating keys and values for createPageKeys, with the category id and name sent both
        // as category keys and as element keys.
        return createPageKeys(
                "categoryId", categoryId, "categoryName", categoryName,
                "pageType", "\u5206\u7c7b\u4e8c\u7ea7\u9875",
                "elementId", categoryId, "elementName", categoryName
        );
    }

    @Override
    public String getPageName() {
        return "\u5206\u7c7b\u4e8c\u7ea7\u9875";
    }

    @Override
    public String getPageId() {
        return "show-page-category";
    }

    @Override
    public String getSubtitle() {
        return "bookstore_booklistShow";
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // The arguments Bundle must be present and should hold ARG_TYPE_NAME and ARG_TYPE_ID.
        Bundle bundle = getArguments();
        categoryName = bundle.getString(ARG_TYPE_NAME);
        categoryId = bundle.getString(ARG_TYPE_ID);

        LinearLayout root = new LinearLayout(getContext());
        root.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));

        // title
        TitleBar titleBar = new TitleBar(getContext());
        titleBar.setId(R.id.id_common_titlebar);
        titleBar.setStatusBarFit(true);
        titleBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.titlebar_height)));
        root.addView(titleBar);

        // In a RelativeLayout, children without rules stack at the top-left. filterHintView is
        // added after the list, so it draws over the list's top edge.
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        bookListView = new BasePageRecyclerView(getContext(), true, false);
        bookListView.setTips("lottie/loading/rank_item_book.json");
        // Kept in a field because both scrollListener and the hint bar's click handler use it.
        layoutManager = new GridLayoutManager(getContext(), 1);
        bookListView.setLayoutManager(layoutManager);
        bookListView.setLayoutParams(params);
        bookListView.setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        bookListView.getRecyclerView().setBackgroundColor(ResourceUtil.getColor(R.color.transparent));
        bookListView.bindPresenter(mPresenter);
        bookListView.getRecyclerView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        bookListView.registerItemType(ViewTypes.FILTER_TYPE, FilterTypeViewHolder.class);
        bookListView.registerItemType(ViewTypes.BOOK_LIST, BookListViewHolder.class);
        // Added straight to the inner RecyclerView so the hint bar tracks every scroll. This is
        // separate from the load-more callback set with setOnScrollListener.
        bookListView.getRecyclerView().addOnScrollListener(scrollListener);
        relativeLayout.addView(bookListView);

        filterHintView= new TextView(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ResourceUtil.getDimen(R.dimen.dp_23)
        );
        filterHintView.setLayoutParams(layoutParams);
        filterHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        filterHintView.setTextColor(ResourceUtil.getColor(R.color.BranColor_Main_D));
        filterHintView.setGravity(Gravity.CENTER_HORIZONTAL);
        filterHintView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));
        // Starts hidden and appears only after scrolling moves the header out of the first visible
        // position.
        filterHintView.setVisibility(View.GONE);
        // Tapping the hint bar smooth-scrolls the list back to position 0, where the filter header
        // sits.
        filterHintView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(bookListView.getContext()) {

                    @Override
                    public int calculateTimeForScrolling(int dx) {
                        // Caps the distance used for timing at 1000 px, so a 5000 px jump takes as
                        // long as a 1000 px scroll.
                        return super.calculateTimeForScrolling(dx > 1000 ? 1000 : dx);
                    }

                    @Override
                    public PointF computeScrollVectorForPosition(int targetPosition) {
                        // Scroll direction comes from the GridLayoutManager, which
                        // LinearSmoothScroller needs to move toward the target.
                        return layoutManager.computeScrollVectorForPosition(targetPosition);
                    }
                };
                smoothScroller.setTargetPosition(0);
                layoutManager.startSmoothScroll(smoothScroller);
            }
        });
        relativeLayout.addView(filterHintView);

        root.addView(relativeLayout);

        // Refresh restarts at page 1 with the current filters. The scroll callback below requests
        // the current pageIndex with true as the second argument.
        bookListView.setRefreshListener(() -> {
            pageIndex = 1;
            mPresenter.loadBooks(this, false, categoryId, pageIndex, statusFilter, wordCountFilter, sortFilter);
        });
        bookListView.setOnScrollListener(() -> {
            mPresenter.loadBooks(this, true, categoryId, pageIndex, statusFilter, wordCountFilter, sortFilter);
        });

        ArrayList<String> status = new ArrayList<>();
        ArrayList<String> wordCount = new ArrayList<>();
        ArrayList<String> sortType = new ArrayList<>();
        status.add(ResourceUtil.getString(R.string.all));
        status.add(ResourceUtil.getString(R.string.serial));
        status.add(ResourceUtil.getString(R.string.end));

        wordCount.add(ResourceUtil.getString(R.string.all));
        wordCount.add(ResourceUtil.getString(R.string.words50w));
        wordCount.add(ResourceUtil.getString(R.string.words100w));
        wordCount.add(ResourceUtil.getString(R.string.words150w));

        sortType.add(ResourceUtil.getString(R.string.popularity));
        sortType.add(ResourceUtil.getString(R.string.recent_update));
        sortType.add(ResourceUtil.getString(R.string.recent_release));
        sortType.add(ResourceUtil.getString(R.string.max_words));

        // The header's choices: three status options, four word-count options and four sort
        // options.
        filterData = new FilterTypeData(status, wordCount, sortType);

        // Selects the first status, word-count and sort options and starts the first load. It runs
        // last because it needs filterHintView, filterData and the bound presenter.
        applyFilter(ResourceUtil.getString(R.string.all), ResourceUtil.getString(R.string.all), ResourceUtil.getString(R.string.popularity));
        return root;
    }
}

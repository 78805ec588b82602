/*
 * Builds a paged list screen on top of BasePageView. The constructor hands a new BaseRecyclerView
 * to the base class as its content view, then attaches a linear layout manager, a BaseAdapter and
 * a reusable top-aligned smooth scroller to it. showItems replaces the list with a first page,
 * while setItems appends a later one; both switch the empty state and the footer. clearData and
 * showError choose between the empty view, a toast and the full error page by whether the adapter
 * already holds items. bindPresenter gives one presenter to both the recycler view and the
 * adapter.
 */
package com.dralaro.reader.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;

import app.permission.ToastUtil;
import app.recycler.ListItem;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.utils.NetUtil;
import com.brinotro.reader.R;

import java.util.List;

/**
 * @Description: 列表Page View
 */
@SuppressLint("ViewConstructor")
public class BasePageRecyclerView extends BasePageView {
    /**
     * Created in initRecyclerView and replaced by setLayoutManager; smoothScrollTo and
     * getLayoutManager always use the manager currently set on the RecyclerView.
     */
    public LinearLayoutManager layoutManager;
    /**
     * One instance serves every smoothScrollTo call; its offset and target position are
     * overwritten before each start.
     */
    public PageSmoothScroller smoothScroller;
    public BaseRecyclerView recyclerView;
    public BaseAdapter adapter;

    public BasePageRecyclerView(@NonNull Context context, boolean needRefresh) {
        this(context, needRefresh, true);
    }

    public BasePageRecyclerView(@NonNull Context context, boolean needRefresh, boolean needTitle) {
        // statusBarFit takes the value of needTitle and titleOnTop is false, so with a title the
        // list starts below the title bar.
        this(context, needTitle, needTitle, false, needRefresh);
    }

    public BasePageRecyclerView(@NonNull Context context, boolean needRefresh, boolean needTitle, int refreshStyle) {
        this(context, needTitle, needTitle, false, needRefresh, refreshStyle);
    }

    public BasePageRecyclerView(@NonNull Context context, boolean statusBarFit, boolean needTitle,
                                boolean titleOnTop, boolean needRefresh) {
        this(context, statusBarFit, needTitle, titleOnTop, needRefresh, 0);
    }

    /**
     * @param titleOnTop 将标题栏置于refresh_layout之上（refresh_layout不会向下偏移）
     */
    public BasePageRecyclerView(@NonNull Context context, boolean statusBarFit, boolean needTitle, boolean titleOnTop,
                                boolean needRefresh, int refreshStyle) {
        // The recycler view is created inside the super call because the base class places the
        // content view while it builds its layout, so initRecyclerView can only run afterwards.
        super(context, statusBarFit, needTitle, new BaseRecyclerView(context), titleOnTop, needRefresh, refreshStyle);
        initRecyclerView(context);
    }

    private void initRecyclerView(Context context) {
        recyclerView = (BaseRecyclerView) getContentView();
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new BaseAdapter();
        recyclerView.setAdapter(adapter);
        smoothScroller = new PageSmoothScroller(getContext());
    }

    /**
     * Appends to the items already in the adapter and shows the list (data has arrived); the
     * footer is shown only while more pages remain.
     */
    public void setItems(List<ListItem> items, boolean hasMore) {
        recyclerView.setFooterVisible(hasMore);
        adapter.addLoadMoreData(items);
        // Through setContentVisible this also ends any running pull refresh.
        setEmptyState(false);
    }

    public void reset() {
        recyclerView.showRetryFooter();
    }

    /**
     * Returns this so several item types can be registered in one chain.
     */
    public BasePageRecyclerView registerItemType(int line, Class<?> mode) {
        adapter.registerItemType(line, mode);
        return this;
    }

    public void clearData() {
        // The adapter is cleared only when it holds items, but the empty view is shown in both
        // cases.
        if (adapter.getItemCount() > 0) {
            adapter.setItems(null);
        }
        setEmptyState(true);
    }

    public void bindPresenter(FragmentPresenter presenter) {
        recyclerView.setPresenter(presenter);
        adapter.setPresenter(presenter);
    }

    /**
     * Leaves half the space around every item, so neighbouring items stand one space apart.
     */
    public void setItemSpace(final int space) {
        // Each call adds another decoration, so repeated calls stack their offsets. With space 10
        // each item gets 5 on every side and neighbours stand 10 apart; with space 7 the integer
        // halves give 3 and a gap of 6.
        recyclerView.addItemDecoration(new androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull android.graphics.Rect outRect, @NonNull android.view.View view,
                                       @NonNull androidx.recyclerview.widget.RecyclerView parent,
                                       @NonNull androidx.recyclerview.widget.RecyclerView.State state) {
                outRect.set(space / 2, space / 2, space / 2, space / 2);
            }
        });
    }

    public void setHorizontalPadding(int padding) {
        // Top and bottom padding are set to 0, replacing any earlier values.
        recyclerView.setPadding(padding, 0, padding, 0);
    }

    /**
     * The RecyclerView and the layoutManager field both get the grid manager, which smoothScrollTo
     * then drives.
     */
    public void setLayoutManager(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        recyclerView.setLayoutManager(layoutManager);
    }

    public void setOnScrollListener(BaseRecyclerView.OnLoadMoreListener presenter) {
        recyclerView.setLoadMoreListener(presenter);
    }

    public void scrollToPosition(int index) {
        // This does not jump instantly: it animates like smoothScrollTo with no extra offset.
        smoothScrollTo(index, 0);
    }

    public void smoothScrollTo(int position, int offset) {
        smoothScroller.setOffset(offset);
        smoothScroller.setTargetPosition(position);
        // Offset and target must be set before the start, because the scroller uses them while it
        // runs.
        layoutManager.startSmoothScroll(smoothScroller);
    }

    @Override
    public void showError() {
        // With items already loaded, the list stays on screen and only a toast appears; it uses
        // the network message when NetUtil.isInvalid() is true. An empty adapter falls through to
        // the full-page error.
        if (adapter.getItemCount() > 0) {
            setContentVisible(true);
            getCompositeView().hideEmpty();
            ToastUtil.showToast(NetUtil.isInvalid() ? R.string.common_net_error : R.string.common_error_page_retry);
            return;
        }

        super.showError();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public List<ListItem> getItems() {
        return adapter.getItems();
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public BaseRecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 如果数据为空，切换到加载空态，否则显示列表
     */
    public void showItems(List<ListItem> items, boolean isEnd) {
        // A null list counts as empty, just like a list of size 0, and leaves the adapter
        // untouched.
        boolean isEmpty = items == null || items.size() == 0;
        setEmptyState(isEmpty);
        if (!isEmpty) {
            // Replaces the adapter's items, unlike setItems, which appends.
            adapter.setItems(items);
            // The footer is hidden first and shown again only when isEnd is true.
            recyclerView.hideFooter();
            if (isEnd) {
                recyclerView.setFooterVisible(true);
            }
        }
    }

    /**
     * 平滑滚动到指定位置时附加偏移量
     */
    public static class PageSmoothScroller extends LinearSmoothScroller {
        public int offset;

        public PageSmoothScroller(Context context) {
            super(context);
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Adds the stored offset to the distance the base class computes; with a base distance
            // of -120 and an offset of 40, the scroll covers -80.
            return super.calculateDtToFit(viewStart, viewEnd, boxStart, boxEnd, snapPreference) + offset;
        }

        @Override
        public int getVerticalSnapPreference() {
            // 以顶部对齐
            return SNAP_TO_START;
        }
    }
}

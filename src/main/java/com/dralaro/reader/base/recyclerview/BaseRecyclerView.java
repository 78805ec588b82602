/*
 * Wraps whatever adapter is set in a LoadMoreAdapter that appends one footer row after the items,
 * while getAdapter still returns the caller's adapter. Notifications from the caller's adapter
 * pass through dataObserver to the wrapper, with counts widened by one when the footer row appears
 * or vanishes. Each scroll runs tryLoadMore, which near the end of the list sets the shared
 * FooterData to loading and calls the OnLoadMoreListener. The caller then moves the footer to
 * retry, finish or hidden through the public footer methods. setAdapter must run before those
 * methods and setPresenter, because footerAdapter is created there.
 */
package com.dralaro.reader.base.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.widget.widget.BKNRecycleView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.LogUtil;

import app.reading.callback.ReadEngineCallback;

public class BaseRecyclerView extends BKNRecycleView {
    public static final String TAG = "BaseRecyclerView";
    /**
     * Rows before the footer at which a downward scroll starts loading; in a grid this is
     * multiplied by the span count.
     */
    public static final int PRELOAD_THRESHOLD = 5;
    /**
     * One FooterData shared by this view, every wrapper it builds and each footer bind, so state
     * set here appears on the next footer bind.
     */
    public FooterHolder.FooterData footerState;
    public RecyclerView.Adapter adapter;
    public LoadMoreAdapter footerAdapter;

    public BaseRecyclerView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public BaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Nullable
    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    public void showEnd() {
        // Only sets hideFooter and hasFinishState; neither method changes state or rebinds, so
        // they take effect when the footer is next bound in STATE_FINISH.
        footerState.setFinished(true);
    }

    public void hideEnd() {
        footerState.setFinished(false);
    }

    public void setFooterVisible(boolean visible) {
        // Visible maps to STATE_FINISH, which also stops further loads; hidden maps to
        // STATE_HIDDEN, which allows them.
        footerState.state = visible ? FooterHolder.FooterData.STATE_FINISH : FooterHolder.FooterData.STATE_HIDDEN;
        notifyFooterChanged();
    }

    public void showRetryFooter() {
        footerState.state = FooterHolder.FooterData.STATE_RETRY;
        notifyFooterChanged();
    }

    /** A footer change asked for while an item is being bound (list in layout) is applied right after that pass. */
    private void notifyFooterChanged() {
        // RecyclerView throws if an adapter notifies while it computes layout, so the footer
        // rebind is posted instead.
        if (isComputingLayout()) {
            post(new Runnable() {
                @Override
                public void run() {
                    footerAdapter.notifyItemChanged(footerAdapter.getItemCount() - 1);
                }
            });
            return;
        }
        footerAdapter.notifyItemChanged(footerAdapter.getItemCount() - 1);
    }

    public void hideFooter() {
        footerState.state = FooterHolder.FooterData.STATE_HIDDEN;
        // With dy 0 this only loads when the footer row itself is visible, since the preload
        // window needs a downward scroll.
        tryLoadMore(0);
    }

    public void setFooterText(String text) {
        footerState.setFooterText(text);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }

        // A new wrapper is built on each call; a null adapter gives a wrapper with no rows at all,
        // footer included.
        footerAdapter = new LoadMoreAdapter(adapter, footerState, retryClickListener);
        super.setAdapter(footerAdapter);
    }

    @Override
    public void setLayoutManager(@Nullable LayoutManager layout) {
        super.setLayoutManager(layout);
        if (layout instanceof GridLayoutManager) {
            ((GridLayoutManager) layout).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Reads footerAdapter each time spans are asked for, so the lookup can be
                    // installed before any wrapper exists.
                    int viewType = footerAdapter.getItemViewType(position);
                    if (viewType == LoadMoreAdapter.FOOTER_VIEW_TYPE) {
                        // The footer fills a whole grid row; every other item takes one span.
                        return ((GridLayoutManager) layout).getSpanCount();
                    }
                    return 1;
                }
            });
        }
    }

    public void setFooterBottomMargin(int margin) {
        // 0 means use the footer view's default margin, which bind then writes back here.
        footerState.marginBottom = margin;
    }

    public void setPresenter(FragmentPresenter presenter) {
        if (presenter instanceof ReadEngineCallback) {
            // Night mode is read only when the wrapper creates a footer holder, so a footer that
            // already exists keeps its colors.
            footerAdapter.setNightMode(((ReadEngineCallback) presenter).isNightMode());
        }
    }

    //region 加载更多
    public OnLoadMoreListener loadMoreListener;

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    private void tryLoadMore(int dy) {
        // canLoadMore is false while loading or finished, so HIDDEN and RETRY both let a scroll
        // start a load.
        if (loadMoreListener == null || !footerState.canLoadMore()) {
            return;
        }

        if (!isAttachedToWindow()) {
            return;
        }

        int lastVisiblePosition = getLastVisiblePosition();
        // When there are items, the wrapper's last position is the footer row. In a linear list
        // with no rows, NO_POSITION (-1) equals 0 - 1, so an empty list also counts as reached.
        boolean arriveEndPos = lastVisiblePosition == footerAdapter.getItemCount() - 1;

        //预加载逻辑
        int snap = PRELOAD_THRESHOLD;
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // Example: a 3-span grid gives 15 positions, five rows of cells.
            snap *= ((GridLayoutManager) layoutManager).getSpanCount();
        }

        // Example: 40 items plus the footer give 41 rows, with the footer at 40. In a linear list
        // a downward scroll loads once the last visible position reaches 35.
        if (arriveEndPos || (dy > 0 && lastVisiblePosition >= footerAdapter.getItemCount() - 1 - snap)) {
            // The check is repeated inside the posted run because several scroll callbacks can
            // pass the outer test before the first run sets STATE_LOADING. Only that first run
            // calls the listener.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (footerState.canLoadMore() && isAttachedToWindow()) {
                        footerState.state = FooterHolder.FooterData.STATE_LOADING;
                        footerAdapter.notifyItemChanged(footerAdapter.getItemCount() - 1);
                        loadMoreListener.onLoadMore();
                    }
                }
            });
        }
    }

    private int getLastVisiblePosition() {
        // Stays 0 when no layout manager is set.
        int lastVisiblePosition = 0;
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            // Last item at least partly visible, or NO_POSITION (-1) when nothing is laid out.
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager != null) {
            // without a linear layout manager, treat the last item as visible
            lastVisiblePosition = layoutManager.getItemCount() - 1;
        }
        return lastVisiblePosition;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public static class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The wrapped adapter must not use Integer.MAX_VALUE as a view type, or its rows would be
         * built as footers.
         */
        public static final int FOOTER_VIEW_TYPE = Integer.MAX_VALUE;

        public RecyclerView.Adapter adapter;
        public FooterHolder.FooterData footerData;
        public View.OnClickListener retryListener;
        public boolean nightMode;

        public LoadMoreAdapter(RecyclerView.Adapter adapter, FooterHolder.FooterData footerData, View.OnClickListener retryListener) {
            this.adapter = adapter;
            this.footerData = footerData;
            this.retryListener = retryListener;
        }

        public RecyclerView.Adapter getWrappedAdapter() {
            return adapter;
        }

        public void setNightMode(boolean isNightMode) {
            this.nightMode = isNightMode;
        }

        @Override
        public int getItemCount() {
            int count;
            if (adapter == null) {
                count = 0;
            } else {
                count = adapter.getItemCount();
            }

            // The footer row exists only when there is at least one item: 10 items give 11 rows,
            // none give 0.
            return count == 0 ? 0 : count + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int count = getItemCount();
            // Only the last position is the footer. All other positions map one to one onto the
            // wrapped adapter, which is why range notifications below pass through without
            // shifting.
            return count == position + 1 ? FOOTER_VIEW_TYPE : adapter.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof FooterHolder) {
                ((FooterHolder) holder).bind(footerData);
            } else {
                adapter.onBindViewHolder(holder, position);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == FOOTER_VIEW_TYPE) {
                return new FooterHolder(parent.getContext(), nightMode, retryListener);
            } else {
                return adapter.onCreateViewHolder(parent, viewType);
            }
        }
    }
    //endregion


    //region Item增删自动展示
    public View.OnClickListener retryClickListener = new ClickUtil.OnAvoidQuickClickListener() {
        @Override
        public void onAvoidQuickClick(View v) {
            // The footer view takes clicks only after a bind in STATE_RETRY, so this path skips
            // canLoadMore and starts a load directly.
            if (loadMoreListener != null) {
                footerState.state = FooterHolder.FooterData.STATE_LOADING;
                footerAdapter.notifyItemChanged(footerAdapter.getItemCount() - 1);
                loadMoreListener.onLoadMore();
            }
        }
    };

    public AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            LogUtil.i(TAG, "Adapter, onChanged");
            footerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            LogUtil.i(TAG, "Adapter, onItemRangeChanged");
            footerAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, @Nullable Object payload) {
            LogUtil.i(TAG, "Adapter, onItemRangeChanged, payload=" + payload);
            footerAdapter.notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            LogUtil.i(TAG, "Adapter, onItemRangeInserted");
            // The footer row appears together with the first items.
            boolean footerAdded = itemCount > 0 && adapter.getItemCount() == itemCount;
            footerAdapter.notifyItemRangeInserted(positionStart, footerAdded ? itemCount + 1 : itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            LogUtil.i(TAG, "Adapter, onItemRangeRemoved");
            // The footer row goes away together with the last items.
            boolean footerRemoved = itemCount > 0 && adapter.getItemCount() == 0;
            footerAdapter.notifyItemRangeRemoved(positionStart, footerRemoved ? itemCount + 1 : itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            LogUtil.i(TAG, "Adapter, onItemRangeMoved");
            footerAdapter.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onStateRestorationPolicyChanged() {
            LogUtil.i(TAG, "Adapter, onStateRestorationPolicyChanged");
            // RecyclerView consults the adapter it holds, which is the wrapper, so the wrapped
            // adapter's policy is copied onto it.
            footerAdapter.setStateRestorationPolicy(adapter.getStateRestorationPolicy());
        }
    };

    public static RecyclerView.Adapter unwrapAdapter(BaseHolder holder) {
        if (holder == null) {
            return null;
        }

        // RecyclerView bound the holder through the wrapper, which calls the wrapped adapter's
        // onBindViewHolder directly, so the binding adapter is the wrapper and is unwrapped here.
        RecyclerView.Adapter adapter = holder.getBindingAdapter();

        if (adapter instanceof LoadMoreAdapter) {
            return ((LoadMoreAdapter) adapter).getWrappedAdapter();
        }

        return adapter;
    }
    //endregion

    public void resetFooter() {
        // Clears only the finish flags and leaves state as it is, so a FINISH state still blocks
        // loading until it is changed.
        footerState.reset();
    }

    private void init(Context context) {
        // Created first because the scroll listener and every footer method read it.
        footerState = new FooterHolder.FooterData();
        setItemAnimator(null);
        // Goes through the override above, which adds a span lookup only for grids.
        setLayoutManager(new LinearLayoutManager(context));
        setOverScrollMode(OVER_SCROLL_NEVER);
        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Runs on every scroll in either direction; dy is positive when scrolling down.
                tryLoadMore(dy);
            }
        });
    }
}

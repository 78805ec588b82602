/*
 * Keeps rows in one ArrayList of ListItem, answers each row's view type from the item's viewType,
 * and hands holder creation and binding to a HolderFactory that item types are registered with.
 * Add, insert, remove and replace methods change the list and then send the matching RecyclerView
 * notification. A load-more flag set by startLoadMore makes the next appended batch also refresh
 * the row that was last before it.
 */
package com.dralaro.reader.base.recyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import app.recycler.HolderFactory;
import app.recycler.ListItem;

public class BaseAdapter extends RecyclerView.Adapter<BaseHolder<?, ?>> {
    public static final String TAG = "BaseAdapter";
    /**
     * Live list that getItems returns; changing it directly needs a notify call afterwards.
     */
    public ArrayList<ListItem> items = new ArrayList<>();
    public HolderFactory delegate;
    public boolean isLoadingMore;

    public BaseAdapter() {
        delegate = new HolderFactory();
    }

    public void addItem(ListItem item) {
        items.add(item);
        notifyItemInserted(items.size() - 1);
    }

    public void addLoadMoreData(List<? extends ListItem> newItems) {
        if (newItems == null) {
            return;
        }
        // Example: 20 rows plus 10 new ones give a change at 19 and an insert of positions 20 to
        // 29. A null batch returns before the flag is cleared; an empty batch still clears it.
        int oldDataNum = items.size();
        items.addAll(newItems);
        if (isLoadingMore) {
            // set finish load more
            isLoadingMore = false;
            if (oldDataNum > 0) {
                notifyItemChanged(oldDataNum - 1);
            }
        }
        LogUtil.i(TAG, "addLoadMoreDate, index=" + oldDataNum + ", size=" + newItems.size());
        notifyItemRangeInserted(oldDataNum, newItems.size());
    }

    public List<ListItem> getItems() {
        return items;
    }

    public void insertItem(int index, ListItem item) {
        if (item == null) {
            return;
        }
        // Index must lie within 0 to size, or ArrayList throws.
        items.add(index, item);
        notifyDataSetChanged();
    }

    public void insertItems(int index, List<ListItem> itemList) {
        if (itemList == null) {
            return;
        }
        items.addAll(index, itemList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the end, or holding null, fall back to the default view type 0.
        if (items.size() > position && items.get(position) != null) {
            return items.get(position).viewType;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        delegate.bindHolder(holder, items.get(position), position);
    }

    @NonNull
    @Override
    public BaseHolder<?, ?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return delegate.createHolder(parent, viewType);
    }

    public void startLoadMore() {
        isLoadingMore = true;
    }

    public BaseAdapter registerItemType(int viewType, Class clazz) {
        delegate.registerHolder(viewType, clazz);
        return this;
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    public void setItems(List<? extends ListItem> newItems) {
        items.clear();
        if (newItems != null && !newItems.isEmpty()) {
            // Items are copied into the adapter's own list, so a null or empty argument leaves it
            // empty.
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void setPresenter(FragmentPresenter presenter) {
        delegate.setPresenter(presenter);
    }
}

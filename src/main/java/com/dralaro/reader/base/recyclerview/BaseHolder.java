/*
 * Base for row holders: keeps the row view typed as T, its Context and the presenter, and declares
 * bindData for subclasses to fill from item data of type D.
 */
package com.dralaro.reader.base.recyclerview;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;

import app.recycler.ListItem;

public abstract class BaseHolder<T extends View, D extends ListItem> extends RecyclerView.ViewHolder {
    public T view;
    public Context context;
    public FragmentPresenter presenter;
    public int lastDataHash;

    public BaseHolder(@NonNull T itemView) {
        super(itemView);
        view = itemView;
        context = view.getContext();
    }

    // 是否过滤多次相同数据
    public boolean shouldCheckDataChange() {
        return false;
    }

    /**
     * Null data counts as unchanged, and without the opt-in every call counts as a change. With
     * the opt-in, a hash equal to the last one is skipped; since lastDataHash starts at 0, a first
     * item hashing to 0 also counts as unchanged.
     */
    public final boolean isDataChanged(D itemData) {
        if (itemData == null) {
            return false;
        }
        if (!shouldCheckDataChange()) {
            return true;
        }
        int itemDataHash = itemData.hashCode();
        if (lastDataHash == itemDataHash) {
            return false;
        }
        lastDataHash = itemDataHash;
        return true;
    }

    public void onInitView(View view) {
    }

    /** Whether the row spans the full width of a multi-column list. */
    public boolean isFullSpan() {
        return false;
    }

    public abstract void bindData(D itemData, int position);

    public void setPresenter(FragmentPresenter p) {
        presenter = p;
    }

}

/*
 * Holder whose row is inflated from a layout resource.
 */
package com.dralaro.reader.base.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.recycler.ListItem;

/**
 * T = Data 数据对象
 */
public abstract class BaseXmlHolder<T extends ListItem> extends BaseHolder<View, T> {

    /**
     * Uses the parent for layout params but does not attach, since RecyclerView adds the row
     * itself.
     */
    public BaseXmlHolder(@NonNull ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }
}

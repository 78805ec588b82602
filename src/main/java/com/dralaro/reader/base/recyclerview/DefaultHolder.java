/*
 * Holder that wraps any view and binds nothing, so the row shows its view unchanged.
 */
package com.dralaro.reader.base.recyclerview;

import android.view.View;

import androidx.annotation.NonNull;

import app.recycler.ListItem;

public class DefaultHolder extends BaseHolder<View, ListItem> {

    public DefaultHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bindData(ListItem d, int p) {
    }
}

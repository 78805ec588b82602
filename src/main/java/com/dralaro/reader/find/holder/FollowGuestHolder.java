/*
 * Holder for the guest prompt view; bindData does nothing, because the view's text and login
 * action are set when it is built.
 */
package com.dralaro.reader.find.holder;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;

import app.recycler.ListItem;

public class FollowGuestHolder extends BaseHolder<FollowGuestView, ListItem> {
    public FollowGuestHolder(@NonNull FollowGuestView view) {
        super(view);
    }

    @Override
    public void bindData(ListItem data, int position) {

    }
}

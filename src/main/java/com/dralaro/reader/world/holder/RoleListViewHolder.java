/*
 * Holds one RoleContentView as a list item and binds a single RoleData.RoleContent to it. It
 * passes null where RoleItemView passes the group RoleData.
 */
package com.dralaro.reader.world.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.reader.world.ui.view.RoleContentView;

import i6.RoleData;

public class RoleListViewHolder extends BaseHolder<RoleContentView, RoleData.RoleContent> {


    public RoleListViewHolder(@NonNull RoleContentView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View itemView) {
        super.onInitView(itemView);
    }

    @Override
    public void bindData(final RoleData.RoleContent data, int position) {
        view.bindData(null, data);
    }
}

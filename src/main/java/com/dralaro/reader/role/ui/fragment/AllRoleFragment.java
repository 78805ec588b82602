/*
 * Shows the full role list as a non-refreshable recycler list whose rows are all bound to
 * RoleDetailViewHolder. initContent registers that holder type, and onViewCreated, after the base
 * setup, turns off pull-to-refresh, pads the list top and bottom and binds the presenter.
 */
package com.dralaro.reader.role.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.dralaro.reader.base.fragment.BaseRecyclerViewFragment;
import com.dralaro.reader.role.holder.RoleDetailViewHolder;

import rolepresenter.RoleListItem;

import itemtype.HolderTypes;

import constants.UiConstants;

/**
 * 功能: 全部角色列表
 */
public class AllRoleFragment extends BaseRecyclerViewFragment<RoleListItem> {

    @Override
    public void initContent() {
        setItemType(HolderTypes.ROLE_DETAIL, RoleDetailViewHolder.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The base setup runs first so that recyclerView exists before it is configured here.
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setRefreshEnabled(false);
        recyclerView.setPadding(0, UiConstants.ITEM_SPACING, 0, UiConstants.ITEM_SPACING);
        recyclerView.bindPresenter(mPresenter);
    }

    @Override
    public String getPageName() {
        return "全部角色";
    }

    @Override
    public String getTitle() {
        return "全部角色";
    }

}

/*
 * Shows a recycler-list page of VIP records driven by RechargeRecordPresenter2. It associates one
 * item type with its holder and supplies the empty-list text, the title, the page name and the
 * page id.
 */
package com.dralaro.reader.user.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.dralaro.reader.base.fragment.BaseRecyclerViewFragment;
import com.dralaro.reader.user.ui.holder.VIPRecordItemHolder;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.user.presenter.RechargeRecordPresenter2;

public class VIPRecordFragment extends BaseRecyclerViewFragment<RechargeRecordPresenter2> {

    @Override
    public void initContent() {
        // Rows with item type 14 are bound with VIPRecordItemHolder; no other type is registered
        // here.
        setItemType(14, VIPRecordItemHolder.class);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // recyclerView is touched only after the base class's onViewCreated has run.
        recyclerView.setEmptyText(ResourceUtil.getString(R.string.vip_record_empty));
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.vip_record_title);
    }

    @Override
    public String getPageName() {
        return "VIP开通记录";
    }

    @Override
    public String getPageId() {
        return "show-VIP-history";
    }
}

/*
 * Recharge record list: BaseRecyclerViewFragment loads records through RechargeRecordPresenter,
 * and this class binds item type 1 to CommonRecordItemHolder and sets the empty-list text.
 */
package com.dralaro.reader.user.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.dralaro.reader.base.fragment.BaseRecyclerViewFragment;
import com.dralaro.reader.common.ui.holder.CommonRecordItemHolder;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.user.presenter.RechargeRecordPresenter;

/**
 * 类描述：充值记录
 */

public class RechargeRecordFragment extends BaseRecyclerViewFragment<RechargeRecordPresenter> {

    @Override
    public void initContent() {
        setItemType(1, CommonRecordItemHolder.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set after super, once the base class has set up recyclerView.
        recyclerView.setEmptyText(ResourceUtil.getString(R.string.recharge_record_empty));
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.recharge_record_title);
    }

    @Override
    public String getPageName() {
        return "充值记录";
    }
}

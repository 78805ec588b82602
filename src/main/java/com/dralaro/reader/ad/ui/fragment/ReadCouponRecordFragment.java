/*
 * Shows the read coupon record list. It registers CommonRecordItemHolder for item type 1, sets the
 * empty-list text after the base class has set up its views, and supplies the title and page name.
 * Its data comes through ReadCouponRecordPresenter.
 */
package com.dralaro.reader.ad.ui.fragment;

import android.os.Bundle;
import android.view.View;

import com.dralaro.reader.base.fragment.BaseRecyclerViewFragment;
import com.dralaro.reader.common.ui.holder.CommonRecordItemHolder;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import presenter.ReadCouponRecordPresenter;

public class ReadCouponRecordFragment extends BaseRecyclerViewFragment<ReadCouponRecordPresenter> {

    @Override
    public void initContent() {
        setItemType(1, CommonRecordItemHolder.class);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Runs after super.onViewCreated, which precedes any use of recyclerView here.
        recyclerView.setEmptyText(ResourceUtil.getString(R.string.read_coupon_record_empty));
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.read_coupon_record_title);
    }

    @Override
    public String getPageName() {
        return "阅读券获取记录";
    }
}

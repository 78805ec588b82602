/*
 * Lists a user's works on a recycler page. Rows of type TYPE_WORKS are bound with WorksViewHolder,
 * and the page title is taken from the presenter.
 */
package com.dralaro.reader.user.ui.fragment;

import com.dralaro.reader.base.fragment.BaseRecyclerViewFragment;
import com.dralaro.reader.user.ui.holder.WorksViewHolder;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.user.presenter.WorksPresenter;

/**
 * Desc：用户作品页面
 *
 */
public class WorksFragment extends BaseRecyclerViewFragment<WorksPresenter> {
    public static final int TYPE_WORKS = 1;
    public static final String EXTRA_TO_USER = "toUsr";

    @Override
    public void initContent() {
        setItemType(TYPE_WORKS, WorksViewHolder.class);
        // The horizontal padding uses the common page margin, so the rows line up with the margins
        // of other pages.
        this.recyclerView.setHorizontalPadding(ResourceUtil.getDimen(R.dimen.common_page_margin_hor));
    }

    @Override
    public String getTitle() {
        // Read from the presenter on every call, so the title reflects whatever pageTitle holds at
        // that moment.
        return mPresenter.pageTitle;
    }

    @Override
    public String getPageName() {
        return "Ta的作品";
    }
}

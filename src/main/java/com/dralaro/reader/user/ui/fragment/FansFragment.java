/*
 * Lists a user's fans in a paging recycler view. The first load, pull-to-refresh and load-more all
 * call the same presenter method, which decides what to fetch. When a page opened from here
 * returns RESULT_OK with a follow status, the presenter updates that user's entry so the list
 * matches.
 */
package com.dralaro.reader.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.user.presenter.FansPresenter;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.user.ui.holder.FansViewHolder;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

/**
 * Description:粉丝列表
 */
public class FansFragment extends BaseFragment<FansPresenter> implements BaseRecyclerView.OnLoadMoreListener, BasePageView.OnRefreshListener {

    public BasePageRecyclerView recyclerView;

    public static final String USER_NAME_KEY = "userName";


    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        super.onResultReceived(requestCode, resultCode, data);
        // Any request code is accepted here; only the result code and a non-null intent are
        // checked.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String userName = data.getStringExtra("user_name");
            int followStatus = data.getIntExtra("follow_status", -1);
            // -1 is the default when the extra is absent, so a result without a follow status
            // changes nothing; userName may be null if its extra is missing.
            if (followStatus != -1) {
                // 更新关注状态
                mPresenter.updateFollowStatus(userName, followStatus);
            }
        }
    }

    @Override
    public void onLoadMore() {
        mPresenter.loadFansList();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new BasePageRecyclerView(getContext(), false, true);
        // Item type 1 is the only type registered, so every row is drawn by FansViewHolder.
        recyclerView.registerItemType(1, FansViewHolder.class);
        recyclerView.bindPresenter(mPresenter);
        recyclerView.setOnScrollListener(this);
        recyclerView.setRefreshListener(this);
        recyclerView.setHorizontalPadding(ResourceUtil.getDimen(R.dimen.common_page_margin_hor));
        // Called after the presenter and listeners are wired to the view, so the first page
        // arrives in a fully set-up list.
        mPresenter.loadFansList();
        return recyclerView;
    }

    @Override
    public void onRefresh() {
        mPresenter.loadFansList();
    }

    @Override
    public void onTitleBarInit() {
        // Adds nothing beyond the base title bar setup.
        super.onTitleBarInit();
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.fans);
    }

    @Override
    public String getPageName() {
        return "粉丝列表";
    }

}

/*
 * Shows the notification-settings page as a single paging RecyclerView backed by
 * UpdateNotifyPresenter. View types 17 and 18 are mapped to an item holder and a switch holder.
 * The presenter builds the setting items once when the view is created. It reloads switch states
 * on every resume and on each pull-to-refresh. Load-more asks for the notify page at pageIndex.
 */
package com.dralaro.reader.user.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.user.ui.holder.UpdateNotifyItemHolder;
import com.dralaro.reader.user.ui.holder.UpdateNotifySwitchHolder;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.user.presenter.UpdateNotifyPresenter;

/**
 * 消息通知界面
 */
public class UpdateNotifyFragment extends BaseFragment<UpdateNotifyPresenter> implements BaseRecyclerView.OnLoadMoreListener, BasePageView.OnRefreshListener {
    public BasePageRecyclerView recyclerView;
    /**
     * Page number passed to loadNotifyPage; this class only sets it back to 1 on refresh.
     */
    public int pageIndex = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 初始化RecyclerView
        recyclerView = new BasePageRecyclerView(getContext(), false, true);
        recyclerView.setLayoutParams(layoutParams);
        // 注册Item
        recyclerView.registerItemType(17, UpdateNotifyItemHolder.class);
        recyclerView.registerItemType(18, UpdateNotifySwitchHolder.class);
        // 绑定Presenter
        recyclerView.bindPresenter(mPresenter);
        // 监听滚动刷新
        recyclerView.setOnScrollListener(this);
        // 监听下拉刷新
        recyclerView.setRefreshListener(this);
        // 设置是否可下拉刷新
        recyclerView.setRefreshEnabled(true);
        recyclerView.setHorizontalPadding(ResourceUtil.getDimen(R.dimen.common_page_margin_hor));

        // Runs after the list is fully configured and bound.
        mPresenter.initSettingItems();
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads switch states each time the page comes back to the foreground.
        mPresenter.loadSwitchStates();
    }

    @Override
    public void onRefresh() {
        // Refresh resets pageIndex to 1 and reloads the switch states; it does not itself call
        // loadNotifyPage.
        pageIndex = 1;
        mPresenter.loadSwitchStates();
    }

    @Override
    public void onLoadMore() {
        mPresenter.loadNotifyPage(pageIndex);
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.msg_notify_label);
    }

    @Override
    public String getPageName() {
        return "消息通知";
    }

}

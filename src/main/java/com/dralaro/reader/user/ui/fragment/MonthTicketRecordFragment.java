/*
 * Lists month-ticket records for one chosen month, with a date bar above a list and a composite
 * view for empty and error states. The month string in currentDate drives every load: the first
 * load, error retry, load more and a newly picked month all pass it to loadRecords. showRecords
 * and hideRecords switch between the list layout and a full-height error layout.
 */
package com.dralaro.reader.user.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.user.ui.holder.MonthTicketRecordViewHolder;
import com.dralaro.reader.widget.view.CommonCompositeView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

import app.permission.AppRouter;

import app.user.presenter.MonthTicketRecordPresenter;

import app.ui.DateHelper;

import app.net.SignedNetHelper;

/*
 * 记录页面
 */
public class MonthTicketRecordFragment extends BaseFragment<MonthTicketRecordPresenter> {
    public static final String BUNDLE_TYPE_KEY = "BUNDLE_TYPE";

    public static final int TYPE_DEFAULT = 1;
    public View recordLayout;
    public BaseRecyclerView recyclerView;
    public TextView dateText;
    public CommonCompositeView compositeView;
    public View rootView;
    /**
     * Month now on screen, formatted with the yyyy_mm resource pattern; shared by every load call,
     * so paging and retry stay on the same month.
     */
    public String currentDate;

    public BaseAdapter adapter;

    @Override
    public String getTitle() {
        // Presenter type 0 gives the gain-record title; any other type gives the vote-record
        // title.
        return ResourceUtil.getString(mPresenter.type == 0 ? R.string.month_ticket_gain_record : R.string.month_ticket_vote_record);
    }

    @Override
    public String getPageName() {
        // Built from the title, so the page name also follows the presenter type.
        return getTitle() + "页";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so no container's layout params are applied to the root here.
        rootView = inflater.inflate(R.layout.fragment_month_ticket_record, null);
        recordLayout = rootView.findViewById(R.id.ll_recode);
        recyclerView = rootView.findViewById(R.id.rv_record);
        dateText = rootView.findViewById(R.id.tv_record_date);
        dateText.getPaint().setFakeBoldText(true);
        compositeView = rootView.findViewById(R.id.common_composite_view);
        adapter = new BaseAdapter();
        adapter.setPresenter(mPresenter);
        // Every record row uses item type 1.
        adapter.registerItemType(1, MonthTicketRecordViewHolder.class);
        recyclerView.setAdapter(adapter);
        // Listeners are bound before initDefaultDate starts the first load, so retry and load more
        // work from the first response on.
        bindListeners();
        initDefaultDate();
        return rootView;
    }

    private void initDefaultDate() {
        long now = DateUtil.getNowMills();
        // A clock reading earlier than this fixed instant is raised to it, so the first month
        // shown is never earlier than that instant's month.
        if (now < 1669824720000L) {
            //防止数值太小
            now = 1669824720000L;
        }
        currentDate = DateHelper.formatDate(ResourceUtil.getString(R.string.yyyy_mm), now);
        dateText.setText(currentDate);
        mPresenter.loadRecords(currentDate);
    }

    private void bindListeners() {
        rootView.findViewById(R.id.ll_recode).setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                // Opens the month picker seeded with the month on show.
                AppRouter.openRecordSelectDate(currentDate);
            }
        });
        compositeView.setErrorRetry(new Runnable() {
            @Override
            public void run() {
                mPresenter.loadRecords(currentDate);
            }
        });
        recyclerView.setLoadMoreListener(new BaseRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load more passes only the month; where to continue from is left to the
                // presenter.
                mPresenter.loadRecords(currentDate);
            }
        });
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        super.onResultReceived(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 23) {
                // An empty month keeps the current one and skips the reload.
                String date = data.getStringExtra("BUNDLE_CURRENT_DATE");
                if (TextUtils.isEmpty(date)) {
                    return;
                }
                currentDate = date;
                dateText.setText(currentDate);
                // Shows a progress indicator before loading the newly picked month.
                SignedNetHelper.getInstance().setProgress(true, "");
                mPresenter.loadRecords(date);
            }
        }
    }

    /**
     * Hides the list and the date bar and stretches the composite view to full height for the
     * error state.
     */
    public void hideRecords() {
        recyclerView.setVisibility(View.GONE);
        recordLayout.setVisibility(View.GONE);
        compositeView.setBackground(null);
        compositeView.showError();
        compositeView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Restores the list layout that hideRecords hides, and sets the rounded bottom background that
     * hideRecords clears.
     */
    public void showRecords(List records) {
        recyclerView.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.VISIBLE);
        adapter.setItems(records);
        compositeView.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_bottom_radius_18));
        // With records, the composite view is hidden and the list footer shows. With none, the
        // composite view's empty page shows.
        if (records.size() > 0) {
            compositeView.hideEmpty();
            recyclerView.setFooterVisible(true);
        } else {
            compositeView.setEmptyVisible(true);
        }
        // Replaces the full height set by hideRecords with the fixed dp_280 height, for both the
        // empty and the filled case.
        compositeView.getLayoutParams().height = ResourceUtil.getDimen(R.dimen.dp_280);
    }
}

/*
 * Builds, entirely in code, a scrolling page with two sections: the usable vouchers with their
 * summed balance, and below them the expired voucher records. The whole page is wrapped in a
 * BasePageView that offers refresh. onCreateView creates every view and stores the lists, adapters
 * and text views in public fields, then asks the presenter to load vouchers, both straight away
 * and on each refresh. showVoucherLists takes the two item lists, fills the adapters, and toggles
 * the section containers and the empty message. Both lists use the same single-column grid and the
 * same voucher holder under viewType30.
 */
package com.dralaro.reader.user.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.user.ui.holder.VoucherRecordViewHolder;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.api.AppConstants;

import app.feed.ViewTypes;

import app.recycler.ListItem;

import app.user.presenter.VoucherRecordPresenter;

import bean.VoucherBean;

/**
 * Desc: 我的代金券记录列表
 */
public class VoucherRecordFragment extends BaseFragment<VoucherRecordPresenter> {
    /**
     * This field shares its name with a showVoucherLists parameter, so inside that method the
     * field is reached through this.
     */
    public RecyclerView usableList;
    public BaseAdapter usableAdapter;
    public RecyclerView expiredList;
    public BaseAdapter expiredAdapter;

    public TextView balance;
    public TextView recordTitle;

    public BasePageView pageView;

    public void showLoadingPage() {
        pageView.showError();
    }

    /**
     * Either list may be null or empty, and that hides its container. Every usable item must be a
     * VoucherBean, because each one is cast to read its amount.
     */
    public void showVoucherLists(ArrayList<ListItem> usableList, ArrayList<ListItem> expiredList) {
        pageView.setEmptyState(false);
        if (usableList != null && usableList.size() > 0) {

            // The balance is the sum of amount over all usable vouchers. For example, amounts 5,
            // 10 and 20 give 35, which is then formatted with voucher_format.
            int totalVoucher = 0;
            for (ListItem listItem : usableList) {
                VoucherBean bean = (VoucherBean) listItem;
                totalVoucher += bean.amount;
            }
            balance.setText(ResourceUtil.getString(R.string.voucher_format, totalVoucher));
            usableAdapter.setItems(usableList);
            // The whole list is redrawn after setItems replaces its data.
            usableAdapter.notifyDataSetChanged();
            ((ViewGroup) this.usableList.getParent()).setVisibility(View.VISIBLE);

        } else {
            // The parent is usableContainer from onCreateView. Only the list is hidden; the balance row
            // above it stays visible.
            ((ViewGroup) this.usableList.getParent()).setVisibility(View.GONE);
        }

        // Expired records and emptyView are shown one at a time: when one is visible, the other is
        // gone.
        if (expiredList != null && expiredList.size() > 0) {
            emptyView.setVisibility(View.GONE);
            ((ViewGroup) this.expiredList.getParent()).setVisibility(View.VISIBLE);
            this.expiredAdapter.setItems(expiredList);
            this.expiredAdapter.notifyDataSetChanged();
        } else {
            // Hides expiredContainer. emptyView is a sibling of expiredContainer, so it is not affected.
            ((ViewGroup) this.expiredList.getParent()).setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The message for having no expired records; it is created in onCreateView.
     */
    public TextView emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // A ScrollView takes a single child, so all content goes into one vertical LinearLayout.
        // The horizontal padding uses the page margin.
        ScrollView rootView = new ScrollView(getContext());
        rootView.setPadding(AppConstants.PAGE_MARGIN_HOR,0,AppConstants.PAGE_MARGIN_HOR,0);
        rootView.setVerticalScrollBarEnabled(false);

        LinearLayout layout = new LinearLayout(getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the same pair is used throughout this
        // method.
        rootView.addView(layout, new ViewGroup.LayoutParams(-1,-2));
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0,0,0,ResourceUtil.getDimen(R.dimen.common_page_bottom_margin));

        // bigMargin is shared by the balance row and the record title, so both section headers sit
        // the same distance below what comes before them.
        int bigMargin = ResourceUtil.getDimen(R.dimen.dp_22);
        LinearLayout topContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams topParam = new LinearLayout.LayoutParams(-1,-2);
        topParam.topMargin = bigMargin;
        topParam.bottomMargin = AppConstants.DP_8;
        topContainer.setLayoutParams(topParam);
        topContainer.setOrientation(LinearLayout.HORIZONTAL);
        topContainer.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(topContainer);

        //可用优惠券
        TextView title = new TextView(getContext());
        // A width of 0 with weight 1 makes the title take all the space the balance text leaves,
        // which pushes the balance to the right end of the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,-2);
        params.weight = 1;
        title.setLayoutParams(params);
        title.setText(ResourceUtil.getString(R.string.balance));
        title.setTextAppearance(getContext(),R.style.Text_Header3);
        topContainer.addView(title);

        balance = new TextView(getContext());
        params = new LinearLayout.LayoutParams(-2,-2);
        balance.setLayoutParams(params);
        // Shows a formatted zero until showVoucherLists sums the real amounts.
        balance.setText(ResourceUtil.getString(R.string.voucher_format, 0));
        balance.setTextAppearance(getContext(),R.style.Text_Normal3_Bold);
        balance.setTextColor(ResourceUtil.getColor(R.color.BranColor_Other_OrangeD));
        topContainer.addView(balance);

        //可用优惠券列表
        RelativeLayout usableContainer = new RelativeLayout(getContext());
        // Blocking descendant focus keeps the RecyclerView inside the ScrollView from taking
        // focus.
        usableContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-1,-2);
        containerParams.topMargin = containerParams.bottomMargin = AppConstants.DP_12;
        usableContainer.setLayoutParams(containerParams);
        layout.addView(usableContainer);

        usableList = new RecyclerView(getContext());
        RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(-1, -2);
        usableList.setLayoutParams(listParams);

        // A GridLayoutManager with span count 1 lays the items out as a single column.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        usableList.setLayoutManager(layoutManager);

        BaseAdapter adapter = new BaseAdapter();
        adapter.registerItemType(ViewTypes.viewType30, VoucherRecordViewHolder.class);
        usableAdapter = adapter;

        usableList.setAdapter(adapter);
        // With nested scrolling off, the list moves with the outer ScrollView instead of scrolling
        // on its own.
        usableList.setNestedScrollingEnabled(false);
        usableContainer.addView(usableList);

        //代金券记录
        recordTitle = new TextView(getContext());
        LinearLayout.LayoutParams recordTitleParam = new LinearLayout.LayoutParams(-2,-2);
        recordTitleParam.topMargin = bigMargin;
        recordTitleParam.bottomMargin = AppConstants.DP_8;
        recordTitle.setLayoutParams(recordTitleParam);
        recordTitle.setText(ResourceUtil.getString(R.string.my_voucher_record));
        recordTitle.setTextAppearance(getContext(),R.style.Text_Header3);
        layout.addView(recordTitle);

        RelativeLayout expiredContainer = new RelativeLayout(getContext());
        expiredContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        LinearLayout.LayoutParams expiredContainerParams = new LinearLayout.LayoutParams(-1,-2);
        expiredContainerParams.topMargin = expiredContainerParams.bottomMargin = AppConstants.DP_12;
        expiredContainer.setLayoutParams(expiredContainerParams);
        layout.addView(expiredContainer);

        expiredList = new RecyclerView(getContext());
        RelativeLayout.LayoutParams expiredListParams = new RelativeLayout.LayoutParams(-1, -2);
        expiredList.setLayoutParams(expiredListParams);

        GridLayoutManager expiredLayoutManager = new GridLayoutManager(getContext(), 1);
        expiredList.setLayoutManager(expiredLayoutManager);

        // Only the expired list gets the rounded card background; the usable list has none here.
        expiredList.setBackgroundResource(R.drawable.shape_bg_contentcard_radius_18);

        BaseAdapter expiredListAdapter = new BaseAdapter();
        expiredListAdapter.registerItemType(ViewTypes.viewType30, VoucherRecordViewHolder.class);
        expiredAdapter = expiredListAdapter;
        expiredList.setAdapter(expiredListAdapter);
        expiredList.setNestedScrollingEnabled(false);
        expiredContainer.addView(expiredList);

        // Added after expiredContainer and visible by default. It shows whenever there are no expired
        // records.
        emptyView = new TextView(getContext());
        // The height is fixed to one common item line rather than wrapping the text.
        LinearLayout.LayoutParams emptyParam = new LinearLayout.LayoutParams(-1, ResourceUtil.getDimen(R.dimen.common_item_line_height));
        emptyParam.topMargin = ResourceUtil.getDimen(R.dimen.dp_12);
        emptyParam.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_12);
        emptyView.setLayoutParams(emptyParam);
        emptyView.setText(ResourceUtil.getString(R.string.no_voucher_record));
        emptyView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        emptyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal4));
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setBackgroundResource(R.drawable.shape_bg_contentcard_radius_18);
        layout.addView(emptyView);

        // The page view wraps rootView and is the view that onCreateView returns, so the
        // fragment's view is the BasePageView, not the ScrollView.
        pageView = new BasePageView(getContext(), rootView,  false);
        pageView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard_Bk));
        pageView.setRefreshListener(new BasePageView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh re-runs the same load as the first display.
                mPresenter.loadVouchers();
            }
        });
        // The first load starts only after every view field that showVoucherLists uses has been
        // assigned, so those fields are not null if it is called during this load.
        mPresenter.loadVouchers();



        return pageView;
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.voucher_record);
    }

    @Override
    public String getPageName() {
        return "赠券记录";
    }
}

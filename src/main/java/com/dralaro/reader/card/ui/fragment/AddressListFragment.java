/*
 * Shows the user's saved addresses in a recycler list inside a page view whose title bar also
 * carries an add action. The presenter loads the addresses on every resume and whenever the page
 * view's refresh listener fires; the listener first checks the network. refreshList redraws the
 * list from the presenter's addressList. When the page is left by the back arrow or the back key,
 * saveResult returns the selected address to the caller unless the presenter's isFromSet is set.
 */
package com.dralaro.reader.card.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.card.ui.holder.AddressListViewHolder;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import itemtype.HolderTypes;

import background.CardBackgrounds;

import q1.AddressInfo;

import presenter.AddressListPresenter;

import router.CardNavigator;

import app.permission.ToastUtil;

import constants.UiConstants;

import app.titlebar.TitleBarItem;

/**
 * 地址管理-地址列表
 */
public class AddressListFragment extends BaseFragment<AddressListPresenter> {
    public static final String INFO_ID_KEY = "INFO_ID";
    public static final String FROM_SET_KEY = "FROM_SET";

    public BaseAdapter adapter;
    public BaseRecyclerView recyclerView;
    public BasePageView pageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // createContentView runs inside this constructor call, before pageView is assigned, so it
        // must not touch pageView.
        pageView = new BasePageView(getContext(), true, true, createContentView(), true, false);
        pageView.getTitleBar().setTitle(ResourceUtil.getString(R.string.address_mine));
        TitleBarItem addButtonItem = new TitleBarItem<BKNTextView>() {
            @Override
            public BKNTextView createView() {
                BKNTextView textView = new BKNTextView(AddressListFragment.this.getContext());
                textView.setTextColor(ResourceUtil.getColor(R.color.CardColor_Dark));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.textSizeNormal);
                textView.setText(ResourceUtil.getString(R.string.address_add));
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(UiConstants.horizontalPadding, 0, UiConstants.horizontalPadding, 0);
                textView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        CardNavigator.openAddressAdd();
                    }
                });
                return textView;
            }
        };
        pageView.getTitleBar().addAction(addButtonItem);
        requestData();
        return pageView;
    }

    private View createContentView() {
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setBackground(CardBackgrounds.createPageBackground());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        // 列表
        adapter = new BaseAdapter();
        // mPresenter is handed to the adapter here, so it must already be set when the view is
        // created.
        adapter.setPresenter(mPresenter);
        adapter.registerItemType(HolderTypes.ADDRESS_ITEM, AddressListViewHolder.class);
        recyclerView = new BaseRecyclerView(getContext());
        recyclerView.setAdapter(adapter);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        scrollParams.topMargin = UiConstants.statusBarHeight + ResourceUtil.getDimen(R.dimen.titlebar_height);
        scrollParams.leftMargin = scrollParams.rightMargin = UiConstants.horizontalPadding;
        contentLayout.addView(recyclerView, scrollParams);
        return contentLayout;
    }

    /**
     * This only registers the listener; loads in this class are started by that listener and by
     * onResume.
     */
    private void requestData() {
        pageView.setRefreshListener(() -> {
            // With no network the load is skipped: a toast and the error state are shown, and
            // addressList keeps its previous contents.
            if (NetUtil.isInvalid()) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                showErrorState();
                return;
            }
            mPresenter.loadAddresses();
        });
    }

    public void saveResult() {
        // When isFromSet is true, no result is set at all. Otherwise the result is always
        // RESULT_OK, carrying either the chosen address's fields or, for an empty list, only an
        // empty INFO_ID.
        if (!mPresenter.isFromSet) {
            Intent intent = new Intent();
            if (!mPresenter.addressList.isEmpty()) {
                int index = 0;
                boolean isFind = false;
                // Every element is cast to AddressInfo, so the list must hold only that type. For
                // ids a, b, c and selectedId b, index becomes 1; for selectedId z, the loop ends
                // with isFind false.
                for (int i = 0; i < mPresenter.addressList.size(); i++) {
                    if (TextUtils.equals(((AddressInfo) mPresenter.addressList.get(i)).id, mPresenter.selectedId)) {
                        isFind = true;
                        index = i;
                        break;
                    }
                }
                // 未找到选中的地址时取第一条
                AddressInfo infoBean = (AddressInfo) mPresenter.addressList.get(isFind ? index : 0);
                intent.putExtra(INFO_ID_KEY, infoBean.id);
                intent.putExtra("NAME", infoBean.name);
                intent.putExtra("PHONE", infoBean.phone);
                intent.putExtra("PRO", infoBean.province);
                intent.putExtra("CITY", infoBean.city);
                intent.putExtra("DIS", infoBean.district);
                intent.putExtra("DETAIL_ADDRESS", infoBean.detailAddress);
                intent.putExtra("IS_DEFAULT", infoBean.isDefault);
            } else {
                intent.putExtra(INFO_ID_KEY, "");
            }
            setResult(Activity.RESULT_OK, intent);
        }
    }

    public void showErrorState() {
        pageView.showError();
    }

    /**
     * Sets the empty state, gives the list to the adapter and shows the footer. It also reinstalls
     * the back-arrow listener on each call, so leaving by the arrow reports the result through
     * saveResult.
     */
    public void refreshList() {
        pageView.setEmptyState(mPresenter.addressList.isEmpty());
        adapter.setItems(mPresenter.addressList);
        recyclerView.setFooterVisible(true);
        pageView.getTitleBar().setLeftClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                saveResult();
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports the result the same way as the back arrow, then leaves the key
        // handling to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveResult();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches the list again each time the page returns to the foreground.
        mPresenter.loadAddresses();
    }
}

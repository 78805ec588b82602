/*
 * Builds the card exchange page: a BasePageView with a title bar wraps a vertical layout holding a
 * list of exchange items above a fixed exchange button. The presenter owns the list (items) and
 * the selected index, and this fragment reads both when rendering in showData and when the button
 * is pressed. Data is reloaded on every onResume, and on refresh when the network check passes.
 * Confirming the exchange dialog either opens an address form or calls the presenter's exchange
 * directly. onCreateView must build the content before initEvents, because the listeners are
 * attached to pageView and exchangeButton.
 */
package com.dralaro.reader.card.ui.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.base.recyclerview.BaseRecyclerView;
import com.dralaro.reader.card.ui.holder.CardExchangeViewHolder;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import itemtype.HolderTypes;

import background.CardBackgrounds;

import org.json.JSONObject;

import q1.CardExchangeItem;

import r1.CardExchangePresenter;

import app.recycler.ListItem;

import router.CardNavigator;
import app.permission.ToastUtil;

import constants.UiConstants;

/**
 * Description: 兑换页
 */
public class CardExchangeFragment extends BaseFragment<CardExchangePresenter> {
    public static final String SERIES_ID_EXTRA = "SERIES_ID";
    public static final String SERIES_TYPE_EXTRA = "SERIES_TYPE";
    /**
     * Created in onCreateView and used without null checks by showError, showData and the refresh
     * listener, so none of these may run before onCreateView.
     */
    public BasePageView pageView;
    public BaseAdapter adapter;
    public BaseRecyclerView recyclerView;
    public BKNTextView exchangeButton;

    /**
     * Called from onCreateView before pageView exists; the adapter gets the presenter so its view
     * holders can reach the shared state.
     */
    private View createContentView() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setBackground(CardBackgrounds.createPageBackground());
        layout.setOrientation(LinearLayout.VERTICAL);

        adapter = new BaseAdapter();
        adapter.setPresenter(mPresenter);
        adapter.registerItemType(HolderTypes.CARD_EXCHANGE, CardExchangeViewHolder.class);

        recyclerView = new BaseRecyclerView(getContext());
        recyclerView.setAdapter(adapter);

        // Height 0 with weight 1 makes the list take all the vertical space the button leaves; the
        // top margin is the status bar height plus the title bar height.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
        layoutParams.topMargin = UiConstants.statusBarHeight + ResourceUtil.getDimen(R.dimen.titlebar_height);
        layoutParams.leftMargin = layoutParams.rightMargin = UiConstants.pageMargin;
        layout.addView(recyclerView, layoutParams);

        exchangeButton = new BKNTextView(getContext());
        exchangeButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_main_radius));
        exchangeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.buttonTextSize);
        exchangeButton.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        exchangeButton.setText(ResourceUtil.getString(R.string.card_order_btn_exchange));
        exchangeButton.setGravity(Gravity.CENTER);

        // The button is added after the list, so it sits at the bottom at a fixed dp_42 height
        // with the page margin on all four sides.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_42));
        layoutParams.setMargins(UiConstants.pageMargin, UiConstants.pageMargin, UiConstants.pageMargin, UiConstants.pageMargin);
        layout.addView(exchangeButton, layoutParams);
        return layout;
    }

    private void initEvents() {
        pageView.setRefreshListener(() -> {
            // When the network check fails, the presenter is not called at all; the user gets a
            // toast and the page switches to its error state.
            if (NetUtil.isInvalid()) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                showError();
            } else {
                mPresenter.loadData();
            }
        });
        exchangeButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                showExchangeConfirm();
            }
        });
    }

    @Override
    public String getPageName() {
        return "\u5151\u5956\u9875";
    }

    /**
     * Does nothing when there is no selection (-1), no list, or an index past the end; for example
     * selectedIndex 3 with 3 items is rejected, since the valid indices are 0 to 2.
     */
    private void showExchangeConfirm() {
        if (mPresenter.selectedIndex == -1
                || mPresenter.items == null || mPresenter.items.size() == 0
                || mPresenter.items.size() <= mPresenter.selectedIndex) {
            return;
        }
        ToastUtil.showConfirmDialog(ResourceUtil.getString(R.string.card_exchange_confirm),
                ResourceUtil.getString(R.string.btn_cancel), ResourceUtil.getString(R.string.card_order_btn_exchange), (event, data) -> {
                    // 11: confirm button clicked
                    if (event == 11) {
                        // The list and index are read again when confirm is clicked, not when the
                        // dialog opens, so they reflect the presenter's state at that moment.
                        ListItem item = mPresenter.items.get(mPresenter.selectedIndex);
                        // List entries of any other type are ignored, and the dialog simply
                        // closes.
                        if (item instanceof CardExchangeItem) {
                            CardExchangeItem exchangeItem = (CardExchangeItem) item;
                            // Prizes that need an address open the form prefilled with the item's
                            // stored receiver and address fields; all other prizes are exchanged
                            // at once with only the prize fields.
                            if (exchangeItem.needAddress) {
                                CardNavigator.openExchangeForm(
                                        exchangeItem.prizeId,
                                        exchangeItem.prizeName,
                                        exchangeItem.prizeImage,
                                        exchangeItem.cost,
                                        exchangeItem.receiverName,
                                        exchangeItem.receiverPhone,
                                        exchangeItem.province,
                                        exchangeItem.city,
                                        exchangeItem.district,
                                        exchangeItem.street,
                                        exchangeItem.detailAddress,
                                        exchangeItem.postcode
                                );
                            } else {
                                mPresenter.exchange(exchangeItem.prizeId, exchangeItem.prizeName, exchangeItem.prizeImage, exchangeItem.cost);
                            }
                        }
                    }
                });
    }

    public void showError() {
        pageView.showError();
    }

    /**
     * Runs after the presenter has loaded; items must be non-null here. The whole list is
     * replaced, and the footer is always shown because this page has no paging.
     */
    public void showData() {
        pageView.setEmptyState(mPresenter.items.isEmpty());
        adapter.setItems(mPresenter.items);
        recyclerView.setFooterVisible(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The content must exist before the page wrapper is built, and initEvents must follow,
        // because it dereferences pageView and exchangeButton.
        pageView = new BasePageView(getContext(), true, true, createContentView(), true, false);
        pageView.getTitleBar().setTitle(ResourceUtil.getString(R.string.card_exchange));
        initEvents();
        return pageView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is the only place the first load starts, and it runs again on every resume, so the
        // list is refetched when the user returns from the address form.
        mPresenter.loadData();
    }

    @Override
    public JSONObject getPageKeys() {
        // Reports the presenter's seriesId as the page key.
        return createPageKeys("seriesId", mPresenter.seriesId);
    }

    @Override
    public String getUmengEventId() {
        return "drawCard_pageShow";
    }

    @Override
    public boolean enableScrollRight() {
        return false;
    }
}

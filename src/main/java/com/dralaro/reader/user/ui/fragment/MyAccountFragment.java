/*
 * Shows the signed-in user's two balances and routes taps to recharge, order records, recharge
 * records or an info tip. onCreateView inflates the layout, and initViews finds the views, wires
 * every tappable view to one debounced listener and fills in the balances. onResultReceived
 * refills the balances whenever any result comes back, so a finished recharge shows without
 * rebuilding the view.
 */
package com.dralaro.reader.user.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;
import app.permission.AppRouter;
import app.reward.ReaderRewardHelper;
import app.ui.FontUtil;

/**
 * 类描述：我的账户
 */
public class MyAccountFragment extends BaseFragment {

    /**
     * Set in initViews and written by updateMoney, so updateMoney must not run before initViews
     * has found them.
     */
    public TextView mainMoneyText;
    public TextView voucherMoneyText;

    /**
     * One listener serves all four tappable views and dispatches by view id, so a new clickable
     * view needs both a branch here and a setOnClickListener call in initViews.
     */
    public final ClickUtil.OnAvoidQuickClickListener quickClickListener = new ClickUtil.OnAvoidQuickClickListener() {

        @Override
        public void onAvoidQuickClick(View view) {
            // Guests go to login before any id is checked, so no branch below runs for a guest,
            // not even the info tip.
            if (VipUtil.isGuest()) {
                AppRouter.openLogin();
                return;
            }
            int id = view.getId();
            if (id == R.id.account_recharge) {
                AppRouter.openRecharge(false);
            } else if (id == R.id.account_order_record_layout) {
                AppRouter.openOrderRecord();
            } else if (id == R.id.account_recharge_record_layout) {
                AppRouter.openRechargeRecord();
            } else if (id == R.id.iv_info) {
                // The info icon opens a tip dialog by a fixed key rather than navigating to
                // another page.
                ReaderRewardHelper.showTipDialogDefault("brinotro_my_voucher");
            }
        }
    };

    private void initViews(ViewGroup rootView) {
        mainMoneyText = rootView.findViewById(R.id.account_money_main);
        voucherMoneyText = rootView.findViewById(R.id.account_money_voucher);
        BKNImageView infoView = rootView.findViewById(R.id.iv_info);
        // The vector icon is tinted in code with the Reading_Text_40 color instead of using the
        // drawable's own color.
        infoView.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_doubt, ResourceUtil.getColor(R.color.Reading_Text_40)));

        rootView.findViewById(R.id.account_recharge).setOnClickListener(quickClickListener);
        rootView.findViewById(R.id.account_order_record_layout).setOnClickListener(quickClickListener);
        rootView.findViewById(R.id.account_recharge_record_layout).setOnClickListener(quickClickListener);
        infoView.setOnClickListener(quickClickListener);
        FontUtil.applyFont(mainMoneyText);
        FontUtil.applyFont(voucherMoneyText);
        // Runs last, after the text views are found and the font is applied.
        updateMoney();
    }

    private void updateMoney() {
        // String.valueOf writes the raw values with no currency or grouping formatting.
        mainMoneyText.setText(String.valueOf(VipUtil.getBalanceValue()));
        voucherMoneyText.setText(String.valueOf(VipUtil.getScoreValue()));
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        // Any result refreshes both balances whatever its request or result code, so returning
        // from recharge or login shows current values.
        updateMoney();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the root's XML layout params are not applied against a container.
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_my_account, null, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.my_account);
    }

    @Override
    public String getPageName() {
        return "我的账户";
    }
}

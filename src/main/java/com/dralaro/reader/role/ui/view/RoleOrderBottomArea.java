/*
 * Order-screen bottom bar, inflated from a layout resource, that shows either the price or a free
 * label, the current balance and a submit button. setPrice and refreshBalance each store their
 * value and then call updateSubmitButton, which enables the button and picks its label from price
 * and balance. setSubmitAction stores the label and installs a click handler. That handler
 * compares the same two values to either run the success callback or open recharge.
 */
package com.dralaro.reader.role.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.BalanceManager;

import util.DrawableUtil;
import util.TextStyleUtil;

import router.CardNavigator;

import constants.UiConstants;

/**
 * 订单界面底部价格、余额及提交按钮区域
 * 布局：view_role_order_bottom_area.xml
 */
public class RoleOrderBottomArea extends FrameLayout {
    //免费金额
    public TextView freePriceText;
    //价格
    public TextView priceText;
    //价格Layout
    public ViewGroup priceLayout;
    //余额
    public TextView balanceText;
    //提交订单按钮
    public TextView submitButton;
    /**
     * Label used when the balance covers the price. It is null until setSubmitAction runs and only
     * appears on the next setPrice or refreshBalance.
     */
    public String submitText;
    //价格
    public int price;
    public int balance;

    public RoleOrderBottomArea(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public RoleOrderBottomArea(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RoleOrderBottomArea(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public RoleOrderBottomArea(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    public static int getBalance(RoleOrderBottomArea area) {
        return area.balance;
    }

    public static int getPrice(RoleOrderBottomArea area) {
        return area.price;
    }

    private void initView(Context context) {
        setPadding(UiConstants.PADDING_BOTTOM_AREA, 0, UiConstants.PADDING_BOTTOM_AREA, 0);
        // Inflating into this view attaches the children, so the findViewById calls below resolve
        // them.
        LayoutInflater.from(context).inflate(R.layout.view_role_order_bottom_area, this, true);

        freePriceText = findViewById(R.id.role_order_bottom_price_free);
        priceLayout = findViewById(R.id.role_order_bottom_price_layout);
        priceText = findViewById(R.id.role_order_bottom_price);
        balanceText = findViewById(R.id.role_order_bottom_balance);
        submitButton = findViewById(R.id.role_order_bottom_submit);
        submitButton.setBackground(DrawableUtil.createRoundDrawable(ResourceUtil.getColor(R.color.CardColor_Main), UiConstants.RADIUS_BUTTON));

        TextStyleUtil.setNumberTypeface(priceText);
        TextStyleUtil.setNumberTypeface(balanceText);
        // The balance is read once at construction; call refreshBalance again after a recharge to
        // update the text and the button.
        refreshBalance();
    }

    private void updateSubmitButton() {
        // A negative price disables the button at 30% opacity, while zero keeps it enabled. For
        // the label, price 50 with balance 30 gives the recharge text, and price 30 with balance
        // 50 gives submitText.
        boolean isEnabled = price >= 0;
        submitButton.setEnabled(isEnabled);
        submitButton.setAlpha(isEnabled ? 1f : 0.3f);
        submitButton.setText(price <= balance ? submitText : ResourceUtil.getString(R.string.card_order_btn_recharge));
    }

    public void setSubmitAction(String text, Runnable runSuccess, Runnable runFail) {
        submitText = text;
        submitButton.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The choice is made at tap time from the stored fields, and a balance equal to
                // the price counts as enough. Otherwise recharge opens before runFail runs.
                if (balance >= price) {
                    if(runSuccess != null) {
                        runSuccess.run();
                    }

                } else {
                    CardNavigator.openRecharge(false);
                    if (runFail != null) {
                        runFail.run();
                    }
                }
            }
        });
    }

    public void refreshBalance() {
        balance = BalanceManager.getBalance();
        balanceText.setText(String.valueOf(balance));
        updateSubmitButton();
    }

    /**
     * @param price 小于等于0 时显示免费并隐藏价格区域
     */
    public void setPrice(int price) {
        this.price = price;
        // setPrice(0) shows the free label with an enabled button; setPrice(-1) also shows the
        // free label but disables the button.
        if (price <= 0) {
            freePriceText.setVisibility(VISIBLE);
            priceLayout.setVisibility(GONE);
        } else {
            freePriceText.setVisibility(GONE);
            priceLayout.setVisibility(VISIBLE);
            priceText.setText(String.valueOf(Math.max(0, price)));
        }
        updateSubmitButton();
    }
}

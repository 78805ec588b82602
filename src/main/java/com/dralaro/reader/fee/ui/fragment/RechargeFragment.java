/*
 * Shows a recharge page: the current balance and score, a two-column grid of price gears with an
 * optional custom-amount cell at the end, and two pay buttons that ask the presenter to start a
 * payment for the selected gear. Selection and list state live on the RechargePresenter2 instance
 * (gearList, selectedGear, customAmount, closeAfterSuccess), and both the fragment and GearAdapter
 * read and write those fields directly. onCreateView builds the views and then starts loading
 * gears. The payment outcome arrives in onResultReceived, which reports it and then either
 * finishes the page or refreshes the account. The balance listener added in initViews is removed
 * in onDestroy.
 */
package com.dralaro.reader.fee.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.fee.model.bean.RechargeGearInfo;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.widget.view.ViewSoftKeyboard;
import com.dralaro.reader.widget.widget.BKNEditText;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.KeyboardUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.VipUtil;
import analytics.UserEventTracker;
import app.api.AppConstants;
import app.fee.FeeHelper;
import app.fee.FeeTrackReporter;
import fee.presenter.RechargePresenter2;
import app.permission.AppRouter;
import span.ClickableLinkSpan;
import span.LinkMovement;
import app.text.SimpleTextWatcher;
import app.ui.FontUtil;
import app.ui.ImageHelper;
import app.ui.NumberParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RechargeFragment extends AbsFeeFragment<RechargePresenter2> {

    public static final String KEY_CLOSE_AFTER_SUCCESS = "BUNDLE_CLOSE_AFTER_SUCCESS";
    public BasePageView pageView;
    public RecyclerView priceList;
    public TextView mainMoneyText;
    public TextView voucherMoneyText;
    public ScrollView scrollView;
    public ViewGroup submitBottomLayout;
    public ViewSoftKeyboard softKeyboard;
    /**
     * Reusable buffer for getLocationInWindow in scrollToInput, so each call writes into the same
     * array instead of allocating one.
     */
    public int[] location;

    /**
     * Registered with VipUtil in initViews and removed in onDestroy. Only the failure callback
     * reacts, by redrawing both balance texts when the flag bit is set.
     */
    public final VipUtil.VipListener balanceListener = new VipUtil.VipListener() {
        @Override
        public void onResult(boolean success) {

        }

        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailure(int errorFlag) {
            // 0x200: 余额变化
            if ((errorFlag & 0x200) != 0) {
                updateBalanceText();
            }
        }
    };

    private void initViews(LayoutInflater inflater) {
        Context context = getContext();
        // The layout is inflated without a parent. BasePageView then wraps it, and pageView
        // becomes the view this fragment returns.
        View root = inflater.inflate(R.layout.fragment_recharge, null);
        scrollView = root.findViewById(R.id.recharge_scrollview);
        pageView = new BasePageView(context, root, false);
        pageView.setBackgroundResource(R.drawable.shape_bg_cardwallet);
        priceList = pageView.findViewById(R.id.recharge_price_list);
        // Two columns, so the custom cell, which is always the last item, shares a row with a gear
        // when the gear count is odd.
        priceList.setLayoutManager(new GridLayoutManager(context, 2));
        mainMoneyText = pageView.findViewById(R.id.recharge_money_main);
        voucherMoneyText = pageView.findViewById(R.id.recharge_money_voucher);

        softKeyboard = new ViewSoftKeyboard(context);
        // The keyboard view starts at zero height, pinned to the bottom of the page.
        pageView.addView(softKeyboard, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, Gravity.BOTTOM));
        location = new int[2];
        softKeyboard.setKeyboardListener(new ViewSoftKeyboard.KeyboardListener() {
            @Override
            public void onKeyboardShown(int height) {      // 监听键盘弹出, 根据键盘高度设置底部间距, 实现底部按钮的位移效果
                // Raising the root's bottom margin by the keyboard height lifts the content,
                // including the submit bar, above the keyboard.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)root.getLayoutParams();
                layoutParams.bottomMargin = height;
            }

            @Override
            public void onKeyboardHidden() {     // 恢复底部间距
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)root.getLayoutParams();
                layoutParams.bottomMargin = 0;
            }
        });

        VipUtil.addListener(balanceListener);
        FontUtil.applyFont(mainMoneyText);
        FontUtil.applyFont(voucherMoneyText);
        // The listener only fires on changes, so the current values are drawn once here.
        updateBalanceText();

        pageView.setRefreshListener(new BasePageView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the gears through the same presenter call that
                // onCreateView uses.
                mPresenter.loadGears();
            }
        });

        submitBottomLayout = pageView.findViewById(R.id.recharge_submit_bottom_layout);
        // 当前处于底部导航栏模式, 并且底部导航栏显示时, 不需要 container 预留间距
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)submitBottomLayout.getLayoutParams();
        // With no current activity, the margin is kept.
        boolean needBottomMargin = AbsAppHelper.getCurActivity() == null
                || !BarUtil.isNavBarVisible(AbsAppHelper.getCurActivity());
        // DP_12 when needBottomMargin is true, otherwise zero.
        layoutParams.setMargins(0, 0, 0, needBottomMargin ? AppConstants.DP_12 : 0);

        pageView.findViewById(R.id.recharge_submit_alipay_layout).setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {    // 支付宝支付点击回调
                // Both buttons pass the presenter's current selectedGear. They differ only in the
                // boolean argument.
                mPresenter.startRecharge(mPresenter.selectedGear, false);
            }
        });

        pageView.findViewById(R.id.recharge_submit_wx_layout).setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {     // 微信支付点击回调
                mPresenter.startRecharge(mPresenter.selectedGear, true);
            }
        });

        String rechargeLegal = ResourceUtil.getString(R.string.about_legal_provision);
        String fullText = String.format(ResourceUtil.getString(R.string.fee_recharge_page_desc_content), rechargeLegal);
        SpannableStringBuilder sb = new SpannableStringBuilder(fullText);
        // Locates the inserted legal title inside the formatted description so that only that
        // range becomes a link.
        int index = fullText.indexOf(rechargeLegal);
        int end = index + rechargeLegal.length();
        ClickableLinkSpan clickSpan = new ClickableLinkSpan(ResourceUtil.getColor(R.color.BranColor_Main_Main)) {
            @Override
            public void onLinkClick(View widget) {
                AppRouter.openUserAgreement();
            }
        };
        clickSpan.setUnderline(true);
        sb.setSpan(clickSpan, index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView intro = pageView.findViewById(R.id.recharge_intro);
        intro.setText(sb);
        // The span only receives taps when the TextView has a link-aware movement method.
        intro.setMovementMethod(new LinkMovement());
    }

    private void updateBalanceText() {
        // Both texts show the raw integer values from VipUtil, with no unit conversion.
        mainMoneyText.setText(String.valueOf(VipUtil.getBalanceValue()));
        voucherMoneyText.setText(String.valueOf(VipUtil.getScoreValue()));
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {      // 处理支付结果
        // Only a successful return for request code 22 is handled. Any other result is ignored.
        if (requestCode == 22 && resultCode == Activity.RESULT_OK) {
            if (mPresenter.selectedGear != null) {
                UserEventTracker.trackRecharge(mPresenter.selectedGear.amount);
                boolean success = data.getBooleanExtra("BUNDLE_PAY_RESULT", true);
                // The gear amount is scaled by 100 and truncated. An amount of 6 adds 600 to the
                // predicted balance, and a failed payment adds 0.
                int rechargeAmount = success ? (int)(mPresenter.selectedGear.amount * 100) : 0;
                // Bonus is counted only when the payment succeeded and giftType is "2". giftValue
                // is parsed with a fallback of 0.
                int presentBonus = success && TextUtils.equals(mPresenter.selectedGear.giftType, "2")
                        ? NumberParser.parseInt(mPresenter.selectedGear.giftValue, 0) : 0;

                // Predicted totals: the current balance plus what this payment should add. They
                // are reported without waiting for the account refresh.
                int afterRechargeAmount = VipUtil.getBalanceValue() + rechargeAmount;
                int afterRechargeBonus = VipUtil.getScoreValue() + presentBonus;
                // The pay-way name is picked from presenter.isSubscribe.
                FeeTrackReporter.reportRechargeResult(afterRechargeAmount, afterRechargeBonus, mPresenter.selectedGear.amount,
                        mPresenter.selectedGear.gearId, ResourceUtil.getString(mPresenter.isSubscribe ? R.string.wechat : R.string.fee_pay_way_alipay),
                        mPresenter.selectedGear.getTypeName(), success, data.getStringExtra("BUNDLE_MSG"));
            }

            // In close-after-success mode the account is refreshed only for gift-VIP gears before
            // the result is returned. Otherwise the page stays open, drops unsupported gears and
            // refreshes the account.
            if (mPresenter.closeAfterSuccess) {
                if (mPresenter.selectedGear != null && mPresenter.selectedGear.isGiftVip()) {
                    VipUtil.refreshAccount();
                }
                setResultCode(Activity.RESULT_OK);
                finish();
            } else {
                mPresenter.removeUnsupportedGears();
                VipUtil.refreshAccount();
            }
        }
    }

    @Override
    public boolean enableScrollRight() {
        // Swipe-right navigation is turned off while the page runs in close-after-success mode.
        return !mPresenter.closeAfterSuccess;
    }

    @Override
    public String getTitle() {
        return ResourceUtil.getString(R.string.fee_recharge_page_title);
    }

    @Override
    public String getPageName() {
        return "充值页";
    }

    @Override
    public String getSubtitle() {
        return "recharge_show";
    }

    @Override
    public JSONObject getPageKeys() {
        return createPageKeys(
                "rechargedBalance", VipUtil.getBalanceValue(),
                "nonRechargerBalance", VipUtil.getScoreValue());
    }

    @Override
    public int onCreateAnimation(boolean enter) {
        // In close-after-success mode the page slides in from and out to the bottom, matching the
        // down-arrow icon set in onTitleBarInit.
        if (mPresenter.closeAfterSuccess) {
            return enter ? R.anim.push_bottom_in : R.anim.push_bottom_out;
        }
        return super.onCreateAnimation(enter);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Views are built before loading starts.
        initViews(inflater);
        mPresenter.loadGears();
        return pageView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VipUtil.removeListener(balanceListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard view is suspended while paused and resumed in onResume.
        softKeyboard.suspendKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        softKeyboard.resumeKeyboard();
    }

    @Override
    public void onTitleBarInit() {
        super.onTitleBarInit();
        titleBar.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_CardWallet_start));
        if (mPresenter.closeAfterSuccess) {
            titleBar.setLeftIcon(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_down, ResourceUtil.getColor(R.color.Reading_Text_80)));
        }
    }

    /**
     * Hides the grid, its title and both pay buttons after clearing the empty state.
     */
    public void hideContent() {
        pageView.setEmptyState(false);
        priceList.setVisibility(View.GONE);
        pageView.findViewById(R.id.tv_recharge_title).setVisibility(View.GONE);
        pageView.findViewById(R.id.recharge_submit_alipay_layout).setVisibility(View.GONE);
        pageView.findViewById(R.id.recharge_submit_wx_layout).setVisibility(View.GONE);
    }

    /**
     * inputBottom is a window y coordinate. The view scrolls by the distance between it and a
     * point DP_8 above the submit bar's top. If that point is at 1380 and inputBottom is 1500, it
     * scrolls down 120 px, and a negative difference scrolls up.
     */
    public void scrollToInput(int inputBottom) {
        submitBottomLayout.getLocationInWindow(location);
        int y = location[1] - AppConstants.DP_8;
        scrollView.scrollBy(0, inputBottom - y);
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * index is an adapter position. Only attached children are searched, from last to first, and a
     * match gets its countdown text set directly without a rebind.
     */
    public void updateItemText(int index, String time) {
        // 查找可见的item
        for (int i = priceList.getChildCount() - 1; i >= 0; i--) {
            View view = priceList.getChildAt(i);
            if (priceList.getChildAdapterPosition(view) == index) {
                GearAdapter.GearViewHolder holder = (GearAdapter.GearViewHolder)priceList.getChildViewHolder(view);
                holder.setCountDownText(time);
                return;
            }
        }
        // 不可见刷一下adapter
        adapter.notifyItemChanged(index);
    }

    /**
     * Only notifies the adapter. The item must already be gone from the list, which is the
     * presenter's gearList itself, since setGearList only builds an adapter when that list is
     * non-null.
     */
    public void removeItemAt(int index) {
        adapter.notifyItemRemoved(index);
    }

    /**
     * Null until setGearList succeeds. refreshList, updateItemText and removeItemAt all depend on
     * it.
     */
    public GearAdapter adapter;
    public void setGearList(boolean canPay) {
        // An error page is shown when payment is unavailable or the list is null or empty.
        // Otherwise a new adapter is built on each call.
        if (!canPay || mPresenter.gearList == null || mPresenter.gearList.size() == 0) {
            pageView.showError();
        } else {
            pageView.setEmptyState(false);
            adapter = new GearAdapter(mPresenter.gearList, mPresenter.showCustom, mPresenter);
            priceList.setAdapter(adapter);
        }
    }

    /**
     * Selection is kept by reference in presenter.selectedGear. Changing it rebinds every cell,
     * which redraws the backgrounds.
     */
    public static class GearAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public static final int VIEW_TYPE_GEAR = 1;
        public static final int VIEW_TYPE_CUSTOM = 2;
        public final RechargePresenter2 presenter;
        public List<RechargeGearInfo> gears;
        public boolean showCustom;
        public Drawable normalBackground;
        public Drawable selectedBackground;
        /**
         * Placeholder gear for the custom cell, with gearId "-1". Its amount is rewritten from the
         * edit text on every change.
         */
        public final RechargeGearInfo customGear;

        public GearAdapter(List<RechargeGearInfo> gears, boolean showCustom, RechargePresenter2 presenter) {
            this.presenter = presenter;
            this.gears = gears;
            this.showCustom = showCustom;
            if (gears == null) {
                this.gears = new ArrayList<>();
            }
            customGear = new RechargeGearInfo();
            customGear.gearId = "-1";
            initDrawables();
        }

        @Override
        public int getItemCount() {
            // With three gears and showCustom set, the count is 4.
            return gears.size() + (showCustom ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            // The custom view type goes only to the last position when showCustom is set. With
            // three gears, position 3 is custom.
            return showCustom && getItemCount() == position + 1 ? VIEW_TYPE_CUSTOM : VIEW_TYPE_GEAR;
        }

        /**
         * Built once per adapter and shared by all holders.
         */
        private void initDrawables() {
            // 默认背景为圆角矩形, 选中时使用选中背景
            normalBackground = ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_8, ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));
            selectedBackground = ResourceUtil.getDrawable(R.drawable.shape_bg_charge_choose);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_CUSTOM) {
                View view = View.inflate(parent.getContext(), R.layout.recharge_list_item_custom, null);
                return new CustomViewHolder(view);
            }
            View view = View.inflate(parent.getContext(), R.layout.recharge_list_item, null);
            return new GearViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof GearViewHolder) {
                // Gear holders only get positions below gears.size(), because the custom slot is
                // always last.
                RechargeGearInfo gear = gears.get(position);
                ((GearViewHolder)holder).bind(gear, position);
            } else if (holder instanceof CustomViewHolder) {
                ((CustomViewHolder)holder).bindState();
            }
        }

        public class GearViewHolder extends RecyclerView.ViewHolder {
            public final TextView amountText;
            public final TextView giftText;
            public final TextView priceText;
            public final TextView typeText;
            public final TextView countDownText;
            public final View itemLayout;
            public final ViewGroup typeLayout;

            public GradientDrawable normalTypeBackground;
            public GradientDrawable countDownTypeBackground;

            public GearViewHolder(View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.recharge_amount_item_layout);
                amountText = itemLayout.findViewById(R.id.recharge_amount_main_tv);
                giftText = itemLayout.findViewById(R.id.recharge_gift_desc);
                priceText = itemLayout.findViewById(R.id.recharge_amount_tv);
                typeLayout = itemView.findViewById(R.id.recharge_type_layout);
                typeText = typeLayout.findViewById(R.id.recharge_type);
                countDownText = typeLayout.findViewById(R.id.recharge_count_down);
            }

            /**
             * Tapping an unselected gear makes it the selection and redraws the whole list.
             * Tapping the selected gear does nothing.
             */
            private void bindClick(RechargeGearInfo gear, int position) {
                itemLayout.setTag(gear);
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (presenter.selectedGear != gear) {
                            presenter.selectedGear = gear;
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            public void setCountDownText(String time) {
                countDownText.setText(time);
            }

            @SuppressLint("SetTextI18n")
            public void bind(RechargeGearInfo gear, int position) {
                if (gear == null) {
                    return;
                }
                bindClick(gear, position);
                // Truncated amount times 100, so 6 shows as 600.
                amountText.setText(String.valueOf((int)(gear.amount * 10 * 10)));
                if (TextUtils.isEmpty(gear.giftDesc)) {
                    giftText.setVisibility(View.GONE);
                } else {
                    giftText.setVisibility(View.VISIBLE);
                    giftText.setText(gear.giftDesc);
                }
                priceText.setText(ResourceUtil.getString(R.string.rmb_symbol) +
                        gear.amount + ResourceUtil.getString(R.string.rmb_unit));

                // 优先设置背景
                if (gear == presenter.selectedGear) {
                    itemLayout.setBackground(selectedBackground);
                } else {
                    itemLayout.setBackground(normalBackground);
                }

                // The type tag and countdown appear only for gears that need an expiry check.
                // Otherwise the tag is made INVISIBLE, which keeps its layout space.
                if (gear.needCheckExpired()) {
                    typeLayout.setVisibility(View.VISIBLE);
                    int backgroundColor;
                    // Tag colour by type: 2 and 3 have their own colours, and every other type
                    // uses the red notification colour.
                    if (gear.type == 2) {
                        backgroundColor = ResourceUtil.getColor(R.color.BranColor_Other_OrangeD);
                    } else if (gear.type == 3) {
                        backgroundColor = ResourceUtil.getColor(R.color.BranColor_Other_Rang3Yellow);
                    } else {
                        backgroundColor = ResourceUtil.getColor(R.color.FunctionColor_NotificationRed);
                    }

                    if (gear.mNeedTimeCountDown) {
                        countDownText.setVisibility(View.VISIBLE);
                        countDownText.setTextColor(backgroundColor);
                        countDownText.setText(gear.getFormatLeftTime(presenter.getCurrentServerTime()));
                    } else {
                        // INVISIBLE keeps the countdown's space while hiding it.
                        countDownText.setVisibility(View.INVISIBLE);
                    }

                    // The tag shape depends on whether the countdown shows. Each shape is created
                    // lazily once per holder and then reused.
                    boolean isCountAnimationBackground = countDownText.getVisibility() == View.VISIBLE;
                    GradientDrawable typeBackground;
                    if (isCountAnimationBackground) {
                        if (countDownTypeBackground == null) {
                            countDownTypeBackground = ImageHelper.createHorizontalRoundRect(0, AppConstants.DP_4, true);
                        }
                        typeBackground = countDownTypeBackground;
                    } else {
                        if (normalTypeBackground == null) {
                            normalTypeBackground = ImageHelper.createVerticalRoundRect(0, AppConstants.DP_4,
                                    true, true);
                        }
                        typeBackground = normalTypeBackground;
                    }
                    // The colour is reset on every bind because recycled holders keep the previous
                    // gear's drawable.
                    typeBackground.setColor(backgroundColor);
                    typeText.setBackground(typeBackground);
                    typeText.setText(gear.getTypeName());

                } else {
                    typeLayout.setVisibility(View.INVISIBLE);
                }
            }
        }

        public class CustomViewHolder extends RecyclerView.ViewHolder {
            public final BKNEditText amountEdit;
            public final BKNTextView amountHintText;
            public final View itemLayout;
            public final int[] location;

            public CustomViewHolder(@NonNull View itemView) {
                super(itemView);
                itemLayout = itemView.findViewById(R.id.recharge_amount_item_layout);
                amountEdit = itemView.findViewById(R.id.recharge_amount_main_custom);
                amountHintText = itemView.findViewById(R.id.recharge_amount_tv);
                location = new int[2];

                amountEdit.addTextChangedListener(new SimpleTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        String text = s.toString();
                        // Every edit updates the placeholder's amount, so starting a payment with
                        // customGear uses the latest text.
                        customGear.amount = FeeHelper.centsToYuan(NumberParser.parseInt(text));
                        // A value of zero or less clears the hint and skips the leading-zero
                        // handling, so "0" and "00" stay as typed.
                        if (customGear.amount <= 0) {
                            amountHintText.setText("");
                        } else {
                            if (text.length() > 0) {
                                int intValue = NumberParser.parseInt(text, 0);
                                String firstChar = text.substring(0, 1); //得到首字符
                                // For "05" the text is replaced by "5" with the cursor at the end.
                                // That replacement runs this watcher again, and it then stops
                                // because the first character is no longer "0".
                                if (firstChar.equals("0")) { //首字符为0
                                    amountEdit.setText(String.valueOf(intValue));
                                    amountEdit.setSelection(String.valueOf(intValue).length());
                                }
                            }
                            amountHintText.setText("¥" + customGear.amount + "元");
                        }
                    }
                });

                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // True only when the tap switches the selection to the custom cell.
                        final boolean selected = presenter.selectedGear != customGear;
                        if (selected) {
                            presenter.selectedGear = customGear;
                            notifyDataSetChanged();
                        }
                        // Focusability is restored here because bindState turns it off while the
                        // cell is not selected.
                        amountEdit.setFocusable(true);
                        amountEdit.setFocusableInTouchMode(true);

                        presenter.getView().softKeyboard.refreshKeyboard();
                        // Posting defers the focus, text, scroll and keyboard work until after the
                        // rebind triggered above. It is skipped if the presenter's view has
                        // detached by then.
                        amountEdit.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!presenter.isViewAttached()) {
                                    return;
                                }

                                amountEdit.requestFocus();
                                if (presenter.customAmount > 0) {
                                    String value = String.valueOf(presenter.customAmount);
                                    // The saved custom amount is restored only on a fresh switch,
                                    // because bindState cleared the text while the cell was
                                    // unselected. A reselect keeps what the user typed.
                                    if (selected) {
                                        amountEdit.setText(value);
                                        amountEdit.setSelection(value.length());
                                    }
                                }

                                // 联动展开键盘
                                itemLayout.getLocationInWindow(location);
                                // Window y of the cell's bottom edge, which scrollToInput compares
                                // with the submit bar.
                                int y = location[1] + itemLayout.getHeight();
                                presenter.getView().scrollToInput(y);
                                KeyboardUtil.showSoftKeyboard(amountEdit, true);
                            }
                        });
                    }
                });
            }

            public void bindState() {
                if (customGear == presenter.selectedGear) {
                    itemLayout.setBackground(selectedBackground);
                } else {
                    itemLayout.setBackground(normalBackground);
                    // When the cell is not selected its text is cleared, the keyboard is closed if
                    // the field has focus or the keyboard view has height, and focusability is
                    // turned off until the next tap.
                    amountEdit.setText("");
                    // 有焦点或键盘已展开时收起键盘
                    if (amountEdit.hasFocus() || presenter.getView().softKeyboard.getHeight() > 0) {
                        amountEdit.clearFocus();
                        KeyboardUtil.hideSoftKeyboard(presenter.getView().softKeyboard);
                    }
                    amountEdit.setFocusable(false);
                    amountEdit.setFocusableInTouchMode(false);
                }
            }
        }
    }
}

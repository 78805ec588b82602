/*
 * Order sheet for cards, with two modes chosen by presenter.isTemplate. Buy mode lets the user set
 * a count with a custom keypad and minus/plus buttons; template mode shows the required, owned and
 * missing counts. Both modes multiply the count by 20 to get the main amount. They compare that
 * amount with BalanceManager's balance to label the button either exchange or recharge. The count,
 * owned and required values live in the presenter; the fragment redraws from them in
 * refreshCounts, updateCount and updateExchangeButton, and results from other pages arrive through
 * onFragmentResult.
 */
package com.dralaro.reader.card.ui.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.text.SimpleTextWatcher;

import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.widget.view.ViewSoftKeyboard;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.BalanceManager;

import util.TextStyleUtil;
import util.DrawableUtil;
import util.NumberUtil;

import r1.CardOrderPresenter;

import router.CardNavigator;

import constants.UiConstants;

public class CardOrderFragment extends BaseFragment<CardOrderPresenter> {
    /**
     * Only the views of the active mode are assigned in onCreateView: buyMainText, buyAmountText,
     * buyCountEdit and softKeyboard stay null in template mode, and the template views stay null
     * in buy mode.
     */
    public TextView buyMainText;
    public TextView buyAmountText;
    public TextView templateAmountText;
    public TextView lackCountText;
    public TextView lackMainText;
    public TextView btnExchange;
    public EditText buyCountEdit;
    public ViewSoftKeyboard softKeyboard;

    // 更新拥有数和缺少数
    private void refreshCounts() {
        // In buy mode only the owned count is redrawn; the count being bought is left unchanged.
        if (!mPresenter.isTemplate) {
            buyAmountText.setText(String.valueOf(mPresenter.ownedCount));
        } else {
            // The missing count becomes the order count, e.g. required 5 and owned 2 gives count 3
            // and a main amount of 60. Once owned reaches required, the count is 0 or less and the
            // sheet closes itself.
            mPresenter.count = mPresenter.requiredCount - mPresenter.ownedCount;
            if (mPresenter.count <= 0) {
                this.finish();
            } else {
                templateAmountText.setText(String.valueOf(mPresenter.ownedCount));
                lackCountText.setText(String.valueOf(mPresenter.count));
                int mainCount = mPresenter.count * 20;
                lackMainText.setText(String.valueOf(mainCount));

                // 设置兑换按钮
                updateExchangeButton(mainCount);
            }
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        // For request code 3, only the button is rechecked against the current balance; for 29,
        // the intent's cardMoney is applied.
        if (requestCode == 3) {
            int mainCount = mPresenter.count * 20;
            updateExchangeButton(mainCount);
        } else if (requestCode == 29) {
            // -1 stands for a null intent or a missing extra, and only values of 0 or more update
            // the presenter; the redraw can close the sheet in template mode.
            int cardMoney = -1;
            if (data != null) {
                cardMoney = data.getIntExtra("cardMoney", -1);
            }
            if (cardMoney >= 0) {
                mPresenter.updateCardMoney(cardMoney);
                refreshCounts();
            }
        }
    }

    /**
     * When fromEdit is true the text already came from the edit box, so it is not written back.
     * When it is false, setText fires the text watcher, which parses the same value again and
     * calls this method with true.
     */
    private void updateCount(boolean fromEdit) {
        if (!fromEdit) {
            buyCountEdit.setText(String.valueOf(mPresenter.count));
            buyCountEdit.clearFocus();
        }

        int mainCount = mPresenter.count * 20;
        // A count of 0 or less shows "--"; a count of 3 shows "60".
        buyMainText.setText(mainCount > 0 ? String.valueOf(mainCount) : "--");
        updateExchangeButton(mainCount);
    }

    private void updateExchangeButton(int mainCount) {
        // The click handler always calls mPresenter.exchange(), so only the label tells exchange
        // from recharge; the button is disabled and drawn at 0.5 alpha when the amount is not
        // positive.
        boolean enough = BalanceManager.getBalance() >= mainCount;
        btnExchange.setText(ResourceUtil.getString(enough ? R.string.card_order_btn_exchange : R.string.card_order_btn_recharge));
        btnExchange.setEnabled(mainCount > 0);
        btnExchange.setAlpha(mainCount > 0 ? 1f : 0.5f);
    }

    /**
     * Template mode closes the sheet outright. Buy mode redraws the owned count and the button but
     * leaves the edit text alone; the null check covers calls made before onCreateView has
     * assigned the view.
     */
    public void refreshState() {
        if (mPresenter.isTemplate) {
            finish();
        } else {
            if (buyAmountText != null) {
                buyAmountText.setText(String.valueOf(mPresenter.ownedCount));
            }
            int mainCount = mPresenter.count * 20;
            updateExchangeButton(mainCount);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card_order, null);

        // 容器
        ViewGroup orderContainer = view.findViewById(R.id.card_order_container);
        Drawable containerBg = DrawableUtil.createCorners(ResourceUtil.getColor(R.color.CardColor_Light),
                UiConstants.dialogCornerRadius, true, false);
        orderContainer.setBackground(containerBg);

        // 标题
        TextView title = view.findViewById(R.id.card_order_title);
        title.setText(ResourceUtil.getString(mPresenter.isTemplate ? R.string.card_order_title_template : R.string.card_order_title_buy));


        // 关闭按钮
        ImageView close = view.findViewById(R.id.card_order_close);
        close.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_close, UiConstants.iconColor, UiConstants.closeIconSize));
        close.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                finish();
            }
        });

        // 赚券按钮
        TextView btnTask = view.findViewById(R.id.card_order_btn_task);
        Drawable task = DrawableUtil.createRoundDrawable(ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light), UiConstants.buttonCornerRadius);
        btnTask.setBackground(task);
        btnTask.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                CardNavigator.openTaskPage(false);
            }
        });

        // 兑换按钮
        btnExchange = view.findViewById(R.id.card_order_btn_exchange);
        btnExchange.setBackground(DrawableUtil.createRoundDrawable(ResourceUtil.getColor(R.color.CardColor_Main), UiConstants.buttonCornerRadius));
        btnExchange.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The presenter uses its own count field, which every path above keeps up to date.
                mPresenter.exchange();
            }
        });

        // Template mode unhides its layout and shows requiredCount as the price; the owned and
        // missing figures are filled in later by refreshCounts.
        if (mPresenter.isTemplate) {
            ViewGroup templateLayout = view.findViewById(R.id.card_order_template_layout);
            templateLayout.setVisibility(View.VISIBLE);
            TextView price = templateLayout.findViewById(R.id.card_order_template_price);
            TextStyleUtil.setNumberTypeface(price);
            price.setText(String.valueOf(mPresenter.requiredCount));
            templateAmountText = templateLayout.findViewById(R.id.card_order_template_amount);
            TextStyleUtil.setNumberTypeface(templateAmountText);

            ViewGroup lackLayout = view.findViewById(R.id.card_order_lack_layout);
            lackCountText = lackLayout.findViewById(R.id.card_order_lack_count);
            TextStyleUtil.setNumberTypeface(lackCountText);
            lackMainText = lackLayout.findViewById(R.id.card_order_lack_main);
            TextStyleUtil.setNumberTypeface(lackMainText);
        } else {
            ViewGroup buyLayout = view.findViewById(R.id.card_order_buy_layout);
            buyLayout.setVisibility(View.VISIBLE);
            buyAmountText = buyLayout.findViewById(R.id.card_order_buy_amount);
            TextStyleUtil.setNumberTypeface(buyAmountText);
            buyCountEdit = buyLayout.findViewById(R.id.card_order_buy_count);
            TextStyleUtil.setNumberTypeface(buyCountEdit);
            // Text that is empty or not a number parses to 0. A leading zero is stripped by
            // rewriting the text, e.g. "05" becomes count 5, text "5" and the cursor at the end,
            // while "0" or "00" becomes empty. The rewrite fires this watcher again with text that
            // no longer starts with "0".
            buyCountEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    String count = s.toString();
                    mPresenter.count = NumberUtil.parseInt(count, 0);
                    if (count.startsWith("0")) {
                        if (mPresenter.count > 0) {
                            count = String.valueOf(mPresenter.count);
                            buyCountEdit.setText(count);
                            buyCountEdit.setSelection(count.length());
                        } else {
                            buyCountEdit.setText("");
                        }
                    }
                    updateCount(true);
                }
            });
            // The custom keypad is bound to the count box and is suspended and resumed in onPause
            // and onResume.
            softKeyboard = view.findViewById(R.id.card_order_soft_keyboard);
            softKeyboard.setVisibility(View.VISIBLE);
            softKeyboard.bindEditText(buyCountEdit);
            buyMainText = buyLayout.findViewById(R.id.card_order_buy_main);
            TextStyleUtil.setNumberTypeface(buyMainText);
            // Writes the presenter's starting count into the box and sets the initial main amount
            // and button state.
            updateCount(false);

            // 减少数量
            Drawable btnNumBg = ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.divider_line), ResourceUtil.getColor(R.color.DividedLine),
                    UiConstants.countButtonCornerRadius, ResourceUtil.getColor(R.color.Bg_FloatContentCardLight));

            ViewGroup reduceContainer = buyLayout.findViewById(R.id.card_order_buy_count_reduce);
            ImageView reduce = reduceContainer.findViewById(R.id.card_order_buy_count_reduce_iv);
            reduce.setBackground(btnNumBg);
            reduce.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_jianhao, UiConstants.iconColor, UiConstants.countIconSize));
            reduceContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The step is 10 above 10 and 1 otherwise, with a floor of 1: 15 becomes 5, 10
                    // becomes 9, and 1 stays 1. Typing can still give 0, which disables the
                    // button.
                    mPresenter.count -= (mPresenter.count > 10 ? 10 : 1);
                    mPresenter.count = Math.max(1, mPresenter.count);
                    updateCount(false);
                }
            });
            // 增加数量
            ViewGroup addContainer = buyLayout.findViewById(R.id.card_order_buy_count_add);
            ImageView add = addContainer.findViewById(R.id.card_order_buy_count_add_iv);
            add.setBackground(btnNumBg);
            add.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_follow_add, UiConstants.iconColor, UiConstants.countIconSize));
            addContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plus always adds 10, with no upper limit checked here.
                    mPresenter.count += 10;
                    updateCount(false);
                }
            });
        }

        // Runs after every view of the active mode is bound; in template mode it can close the
        // sheet at once when nothing is missing.
        refreshCounts();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // softKeyboard only exists in buy mode, which is why onPause and onResume check it for
        // null.
        if (softKeyboard != null) {
            softKeyboard.suspendKeyboard();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (softKeyboard != null) {
            softKeyboard.resumeKeyboard();
        }
    }
}

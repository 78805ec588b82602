/*
 * Binds a RewardBean to a custom-amount card and routes user input to a RewardPresenter. On init,
 * the amount field starts non-focusable and the presenter configures it. On each bind, the holder
 * sets the selection look and installs a focus listener that switches the suffix text and colour.
 * It also swaps in a fresh text watcher that clamps and normalises the typed amount, updates the
 * ticket label and reports the amount. Clicking the card forwards the bean to the presenter.
 */
package com.dralaro.reader.user.ui.holder;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import b6.TextWatcherAdapter;

import com.dralaro.reader.base.recyclerview.BaseHolder;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import j5.RewardBean;

import presenter.RewardPresenter;

import util.NumberUtil;

import constants.UiConstants;

public class RewardCustomViewHolder extends BaseHolder<RewardCustomItemView, RewardBean> {

    /**
     * Kept so that the previous bind's watcher can be removed before a new one is added; without
     * this, a recycled holder would stack watchers, each still reporting for an old bean.
     */
    private TextWatcherAdapter amountWatcher;

    public RewardCustomViewHolder(@NonNull RewardCustomItemView itemView) {
        super(itemView);
    }

    @Override
    public void onInitView(View view) {
        super.onInitView(view);
        // Both flags are cleared so that tapping the field does not take focus by itself. The cast
        // below assumes the holder's presenter is a RewardPresenter.
        this.view.amountEdit.setFocusable(false);
        this.view.amountEdit.setFocusableInTouchMode(false);
        RewardPresenter p = (RewardPresenter) presenter;
        p.setupAmountInput(this.view.amountEdit, this.view.suffixText);
    }

    @Override
    public void bindData(RewardBean data, int pos) {
        RewardPresenter p = (RewardPresenter) presenter;
        // This is an identity comparison: the card counts as chosen only when this exact bean
        // object is the presenter's selectedReward, not an equal copy.
        view.updateChooseState(data == p.selectedReward);

        if (data == p.selectedReward) {
            p.selectAmountEdit(view.amountEdit);
        } else {
            p.unselectAmountEdit(view.amountEdit);
        }
        // The listener is replaced on every bind. Text that does not parse counts as an amount of
        // 0.
        view.amountEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                int amount = NumberUtil.parseInt(view.amountEdit.getText().toString(), 0);
                if (hasFocus) {
                    view.suffixText.setText(ResourceUtil.getString(R.string.fee_unit_money_main));
                    if (amount > 0) {
                        view.suffixText.setTextColor(UiConstants.TEXT_COLOR_PRIMARY);
                    } else {
                        view.suffixText.setTextColor(UiConstants.TEXT_COLOR_HINT);
                    }
                } else {
                    // With no amount, the suffix falls back to the fixed label text; otherwise it
                    // shows the currency unit. In both cases it uses the primary colour.
                    if (amount == 0) {
                        view.suffixText.setText("自定义");
                    } else {
                        view.suffixText.setText(ResourceUtil.getString(R.string.fee_unit_money_main));
                    }
                    view.suffixText.setTextColor(UiConstants.TEXT_COLOR_PRIMARY);
                }
            }
        });
        if (amountWatcher != null) {
            view.amountEdit.removeTextChangedListener(amountWatcher);
        }
        amountWatcher = new TextWatcherAdapter() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                String str = s.toString();
                int amount = NumberUtil.parseInt(str, 0);
                if (s.length() > 0) {
                    // A lone zero is cleared, so the field never holds just 0. Clearing re-enters
                    // this watcher with empty text, which reports 0.
                    if (s.length() == 1 && TextUtils.equals(s, "0")) {
                        view.amountEdit.setText("");
                    } else {
                        // Clamp: typing 6000000 rewrites the field to 5000000, moves the cursor to
                        // the end and continues with 5000000. The setText call re-enters this
                        // watcher, which sees 5000000 and passes it through.
                        if (amount > 5000000) {
                            view.amountEdit.setText("5000000");
                            view.amountEdit.setSelection(view.amountEdit.getText().length());
                            amount = 5000000;
                        }

                        // A leading zero is removed by writing back the parsed value. This setText
                        // call also re-enters the watcher.
                        if (str.length() > 0 && str.substring(0, 1).equals("0")) {
                            view.amountEdit.setText(String.valueOf(amount));
                        }
                        // One ticket is given per full ticketUnit, using integer division: with a
                        // ticketUnit of 1000, an amount of 2500 gives 2. Below one unit, the label
                        // is emptied.
                        if (amount >= data.ticketUnit) {
                            view.ticketText.setText("送" + amount / data.ticketUnit + "月票");
                        } else {
                            view.ticketText.setText("");
                        }
                        p.onAmountChanged(amount);
                    }
                    view.suffixText.setTextColor(UiConstants.TEXT_COLOR_PRIMARY);
                } else {
                    // Empty text reports 0 and dims the suffix to the hint colour.
                    p.onAmountChanged(0);
                    view.suffixText.setTextColor(UiConstants.TEXT_COLOR_HINT);
                }
            }
        };
        view.amountEdit.addTextChangedListener(amountWatcher);

        // Forwards the bound bean to the presenter through ClickUtil's listener wrapper.
        view.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                p.onRewardClick(data);
            }
        });
    }
}

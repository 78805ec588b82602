/*
 * Shows a full-screen overlay with a centered card that asks the user to spend balance on a role,
 * and routes the confirm tap to a purchase, an invite or a recharge. The view builds its whole
 * tree in code at construction. updateData then supplies the presenter, role id and hasEnough
 * flag, reads the required amount from the presenter, and rewrites the title, content, balance and
 * button label. Button handlers read the public fields that updateData last set. Every button
 * path, and a tap on the backdrop, hides the view with GONE.
 */
package com.dralaro.reader.role.ui.view;

import presenter.RoleDetailPresenter;
import rolepresenter.RoleInfoExt;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil.OnAvoidQuickClickListener;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.BalanceManager;

import router.CardNavigator;

import util.TextStyleUtil;

import constants.UiConstants;

public class RoleBuyInvitationView extends LinearLayout {
    /**
     * Set only by updateData and null before it; while null, the invite button can still open
     * recharge, but otherwise it only hides the view.
     */
    public FragmentPresenter presenter;
    /**
     * Amount compared against the balance and highlighted in the content text. It keeps 100 until
     * updateData reads the amount from a RoleDetailPresenter or RoleInfoExt; any other presenter
     * type leaves the previous value in place.
     */
    public int needAmount = 100;
    /**
     * Chooses both the text set in updateData and the branch taken by the invite button: true
     * calls buy(), false calls buyRole or invite.
     */
    public boolean hasEnough = false;
    /**
     * Passed only to RoleDetailPresenter.buyRole; the RoleInfoExt path does not use it.
     */
    public String roleId = "";
    public BKNTextView inviteButton;
    public BKNTextView bottomInfoView;
    public BKNTextView titleView;
    public BKNTextView contentView;
    public BKNTextView balanceView;

    public RoleBuyInvitationView(Context context) {
        super(context);
        initView(context);
    }

    public RoleBuyInvitationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RoleBuyInvitationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Builds the tree in this order: a root column with horizontal page padding, then a card
     * holding the title, content, balance, a two-button row and bottom info text. Each child keeps
     * the insertion order below.
     */
    private void initView(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(ResourceUtil.getColor(R.color.Reading_Text_60));
        setPadding(UiConstants.PAGE_PADDING_H, 0, UiConstants.PAGE_PADDING_H, 0);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(VERTICAL);
        card.setGravity(Gravity.CENTER);
        card.setPadding(UiConstants.CARD_PADDING, UiConstants.CARD_PADDING_TOP, UiConstants.CARD_PADDING, UiConstants.SPACE_MEDIUM);
        card.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = new BKNTextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TITLE);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        titleView.setText(ResourceUtil.getString(R.string.role_buy_invite_title));
        LayoutParams titleLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        card.addView(titleView, titleLp);

        contentView = new BKNTextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_SMALL);
        contentView.setTextColor(ResourceUtil.getColor(R.color.Text_60));
        contentView.setSingleLine();
        contentView.setGravity(Gravity.CENTER);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLp.topMargin = UiConstants.CARD_PADDING;
        card.addView(contentView, contentLp);
        // Built from needAmount's initial 100; updateData replaces this text once the real amount
        // is known.
        TextStyleUtil.setHighlightText(contentView, ResourceUtil.getString(R.string.role_buy_invite_content, needAmount), String.valueOf(needAmount), ResourceUtil.getDimen(R.dimen.TextSize_BKN17), ResourceUtil.getColor(R.color.CardColor_Dark));

        balanceView = new BKNTextView(context);
        balanceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_SMALL);
        balanceView.setTextColor(ResourceUtil.getColor(R.color.Text_60));
        balanceView.setSingleLine();
        balanceView.setGravity(Gravity.CENTER);
        balanceView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams balanceLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        balanceLp.topMargin = UiConstants.SPACE_SMALL;
        card.addView(balanceView, balanceLp);
        // The balance is read once here and refreshed only when updateData runs again.
        TextStyleUtil.setHighlightText(balanceView, ResourceUtil.getString(R.string.reward_balance, BalanceManager.getBalance()),String.valueOf(BalanceManager.getBalance()), ResourceUtil.getDimen(R.dimen.TextSize_BKN17), ResourceUtil.getColor(R.color.CardColor_Dark));

        LinearLayout buttonAreaLayout = new LinearLayout(context);
        buttonAreaLayout.setOrientation(HORIZONTAL);
        LayoutParams buttonAreaLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonAreaLp.topMargin = UiConstants.SPACE_MEDIUM;
        card.addView(buttonAreaLayout, buttonAreaLp);

        BKNTextView closeButton = new BKNTextView(context);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_reading_bg_floatcontentcard_light_dividedline_radius_20));
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BUTTON);
        closeButton.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        closeButton.setText(ResourceUtil.getString(R.string.btn_cancel));
        // A zero width with weight 1 on both buttons splits the row evenly; only the invite button
        // adds a left margin for the gap.
        LayoutParams closeButtonLp = new LayoutParams(0, ResourceUtil.getDimen(R.dimen.dp_38), 1);
        buttonAreaLayout.addView(closeButton, closeButtonLp);

        inviteButton = new BKNTextView(context);
        inviteButton.setGravity(Gravity.CENTER);
        inviteButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_main_radius));
        inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BUTTON);
        inviteButton.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        inviteButton.setText(ResourceUtil.getString(R.string.role_invite_now));
        LayoutParams inviteButtonLp = new LayoutParams(0, ResourceUtil.getDimen(R.dimen.dp_38), 1);
        inviteButtonLp.leftMargin = UiConstants.SPACE_NORMAL;
        buttonAreaLayout.addView(inviteButton, inviteButtonLp);

        bottomInfoView = new BKNTextView(context);
        bottomInfoView.setGravity(Gravity.CENTER);
        bottomInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BUTTON);
        bottomInfoView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        bottomInfoView.setText(ResourceUtil.getString(R.string.role_invite_bottom_info));
        bottomInfoView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal3), 1.0f);
        LayoutParams bottomInfoViewLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomInfoViewLp.topMargin = UiConstants.SPACE_MEDIUM;
        card.addView(bottomInfoView, bottomInfoViewLp);

        // Swallows clicks so that tapping the card does not dismiss the view
        card.setOnClickListener(new OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
            }
        });
        closeButton.setOnClickListener(new OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Only a RoleDetailPresenter gets the dismissed mark; with any other presenter the
                // cancel button just hides the view.
                if (presenter instanceof RoleDetailPresenter) {
                    ((RoleDetailPresenter) presenter).dismissed = true;
                }
                setVisibility(View.GONE);
            }
        });
        inviteButton.setOnClickListener(new OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Re-read at tap time, so a recharge done after updateData counts. With needAmount
                // 100, a balance of 80 opens recharge. A balance of 150 with hasEnough true calls
                // buy(), and with hasEnough false calls buyRole or invite.
                int balance = BalanceManager.getBalance();
                if (balance < needAmount) {
                    CardNavigator.openRecharge(false);
                } else if (hasEnough) {
                    if (presenter != null && presenter instanceof RoleDetailPresenter) {
                        ((RoleDetailPresenter) presenter).buy();
                    }
                } else {
                    if (presenter != null) {
                        if (presenter instanceof RoleDetailPresenter) {
                            ((RoleDetailPresenter) presenter).buyRole(false, roleId);
                        } else if (presenter instanceof RoleInfoExt) {
                            ((RoleInfoExt) presenter).invite();
                        }
                    }

                }
                // Runs after every branch, including after recharge is opened, so the overlay
                // never stays up after a confirm tap.
                setVisibility(View.GONE);
            }
        });
        // Taps on the dimmed area outside the card close the view without setting dismissed,
        // unlike the cancel button. Taps inside the card are consumed by the card's own listener.
        setOnClickListener(new OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads needAmount from the presenter before any text is built, so the content and the button
     * label both use the new amount. Example: amount 50 with a balance of 30 gives the recharge
     * label, and with a balance of 60 gives the invite label.
     */
    public void updateData(boolean hasEnough, FragmentPresenter presenter, String roleId) {
        if (presenter instanceof RoleDetailPresenter) {
            needAmount = ((RoleDetailPresenter) presenter).amount;
        } else if (presenter instanceof RoleInfoExt) {
            needAmount = ((RoleInfoExt) presenter).amount;
        }
        this.presenter = presenter;
        this.roleId = roleId;
        this.hasEnough = hasEnough;
        // True hides the bottom info and uses the invite title and content strings; false shows
        // the bottom info and switches to the not-enough title and role content strings.
        if (hasEnough) {
            bottomInfoView.setVisibility(GONE);
            titleView.setText(ResourceUtil.getString(R.string.role_buy_invite_title));
            TextStyleUtil.setHighlightText(contentView, ResourceUtil.getString(R.string.role_buy_invite_content, needAmount), String.valueOf(needAmount), ResourceUtil.getDimen(R.dimen.TextSize_BKN17), ResourceUtil.getColor(R.color.CardColor_Dark));
        } else {
            bottomInfoView.setVisibility(VISIBLE);
            titleView.setText(ResourceUtil.getString(R.string.role_buy_invite_title_not_enough));
            TextStyleUtil.setHighlightText(contentView, ResourceUtil.getString(R.string.role_buy_role_content, needAmount), String.valueOf(needAmount), ResourceUtil.getDimen(R.dimen.TextSize_BKN17), ResourceUtil.getColor(R.color.CardColor_Dark));
        }
        int balance = BalanceManager.getBalance();

        TextStyleUtil.setHighlightText(balanceView, ResourceUtil.getString(R.string.reward_balance, balance), String.valueOf(balance), ResourceUtil.getDimen(R.dimen.TextSize_BKN17), ResourceUtil.getColor(R.color.CardColor_Dark));

        // Uses the same balance < needAmount test as the click handler, but that handler re-reads
        // the balance, so the label can lag behind a later recharge.
        inviteButton.setText(ResourceUtil.getString(balance < needAmount ? R.string.fee_recharge_page_submit : R.string.role_invite_now));
    }
}

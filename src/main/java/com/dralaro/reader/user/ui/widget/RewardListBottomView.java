/*
 * Builds the bottom bar of a ranking list: the user's avatar, a two-row text column and an action
 * button. isDevote picks the button's text and background and the accent color. The lower row
 * shows one of two forms. updateRewardState shows label and value views with rank-based gaps, and
 * setSpendTips writes one sentence into a ScrollBackTextView. Each method hides the other form's
 * views, so the last one called decides what is shown. The name and avatar are read from
 * BalanceManager once, at construction.
 */
package com.dralaro.reader.user.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.view.BookTicketFansView;
import com.dralaro.reader.world.ui.view.ScrollBackTextView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import account.BalanceManager;

import constants.UiConstants;

import app.image.ImageCallback;

import app.image.ImageLoader;

import viewfactory.TextViewFactory;

public class RewardListBottomView extends LinearLayout {
    /**
     * Kept because updateRewardState needs it for setTextAppearance.
     */
    public Context context;
    public TextView rewardHintText;
    public TextView rewardButton;
    public TextView spendLabelText;
    public TextView spendValueText;
    public TextView deltaLabelText;
    public TextView deltaValueText;
    public TextView hiddenText;

    /**
     * This and the fields below are stored during initViews so updateRewardState can restore or
     * reapply the same styling later.
     */
    public int grayTextColor;
    public ScrollBackTextView scrollText;
    public int smallTextSize;
    public int textStyle;
    /**
     * Set from isDevote at construction. It colors the numeric values and the rank.
     */
    public int accentColor;
    /**
     * Limit for the devote first-place gap in setSpendTips. A gap above it drops the become-leader
     * wording and shows only the total.
     */
    public int maxSpend = 10000;

    /**
     * isDevote is fixed for the life of the view. setSpendTips takes its own flag and does not
     * read this one.
     */
    public RewardListBottomView(Context context, boolean isDevote) {
        super(context);
        this.context = context;
        initViews(isDevote);
    }

    private void initViews(boolean isDevote) {
        int labelSpacing = UiConstants.SPACING_SMALL;
        int topPadding = ResourceUtil.getDimen(R.dimen.dp_7);
        int contentSideMargin = UiConstants.SPACING_MEDIUM;
        int bottomPadding = ResourceUtil.getDimen(R.dimen.dp_9);
        int marginHorizontal = UiConstants.SPACING_LARGE;
        int buttonPadding = ResourceUtil.getDimen(R.dimen.dp_23);
        int userIconSize = ResourceUtil.getDimen(R.dimen.dp_36);
        int rewardButtonHeight = ResourceUtil.getDimen(R.dimen.dp_40);
        int rewardButtonTextSize = UiConstants.TEXT_SIZE_BUTTON;
        smallTextSize = UiConstants.TEXT_SIZE_SMALL;
        int spendTextSize = UiConstants.TEXT_SIZE_CAPTION;
        textStyle = UiConstants.TEXT_STYLE_HEADER;
        int textColorWhite = ResourceUtil.getColor(R.color.Reading_Text_FloatWhite);
        grayTextColor = UiConstants.TEXT_COLOR_TERTIARY;
        int textColorSecondary = UiConstants.TEXT_COLOR_SECONDARY;
        int textColorPrimary = UiConstants.TEXT_COLOR_PRIMARY;
        accentColor = ResourceUtil.getColor(isDevote ? R.color.BranColor_Main_Main : R.color.BranColor_Other_OrangeD);

        // Layout params for the bar itself. A host that passes its own params to addView replaces
        // them.
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPadding(marginHorizontal, topPadding, marginHorizontal, bottomPadding);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ContentCard));

        RoundImageView userIcon = new RoundImageView(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(userIconSize, userIconSize);
        userIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        userIcon.setLayoutParams(iconParams);
        userIcon.setRadiusAndStroke(marginHorizontal, false);
        addView(userIcon);
        // Loaded once, decoded at the icon's pixel size in RGB_565 (2 bytes per pixel, no alpha).
        // This view never reloads the avatar after an account change.
        ImageLoader.loadPathFull(BalanceManager.getAvatarUrl(), new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                userIcon.setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable errorDrawable) {
            }
        }, userIconSize, userIconSize, Bitmap.Config.RGB_565);

        // Zero width with weight 1 lets the column fill the space between the avatar and the
        // button, which is added last.
        LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        centerParams.weight = 1;
        centerParams.leftMargin = contentSideMargin;
        centerParams.rightMargin = contentSideMargin;
        LinearLayout centerLayout = new LinearLayout(context);
        centerLayout.setLayoutParams(centerParams);
        centerLayout.setOrientation(VERTICAL);
        addView(centerLayout);

        LinearLayout topLayout = new LinearLayout(context);
        topLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        topLayout.setOrientation(HORIZONTAL);
        topLayout.setGravity(Gravity.CENTER_VERTICAL);
        centerLayout.addView(topLayout);

        rewardHintText = TextViewFactory.createTextView(context);
        LinearLayout.LayoutParams rewardHintParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rewardHintParams.rightMargin = labelSpacing;
        rewardHintText.setLayoutParams(rewardHintParams);
        rewardHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
        rewardHintText.setTextColor(grayTextColor);
        rewardHintText.setSingleLine();
        rewardHintText.setText(ResourceUtil.getString(R.string.not_in_reward));
        topLayout.addView(rewardHintText);

        // setTextAppearance can set a text color from the style, so setTextColor must come after
        // it or the primary color would be lost.
        TextView userNameText = TextViewFactory.createTextView(context);
        LinearLayout.LayoutParams userNameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        userNameText.setTextAppearance(context, R.style.Text_Header4);
        userNameText.setTextColor(textColorPrimary);
        userNameText.setSingleLine();
        userNameText.setEllipsize(TextUtils.TruncateAt.END);
        // The name is set once here and never updated by either refresh method.
        userNameText.setText(BalanceManager.getDisplayName(BalanceManager.getUserId(), BalanceManager.getNickName()));
        topLayout.addView(userNameText, userNameParams);

        LinearLayout bottomLayout = new LinearLayout(context);
        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.topMargin = labelSpacing;
        bottomLayout.setLayoutParams(bottomLayoutParams);
        bottomLayout.setOrientation(HORIZONTAL);
        bottomLayout.setGravity(Gravity.CENTER_VERTICAL);
        centerLayout.addView(bottomLayout);

        scrollText = new ScrollBackTextView(context, UiConstants.TEXT_SIZE_CAPTION);
        // Fixed height with weight 1: in sentence mode the scroll text fills the row's width. In
        // label mode it is GONE and the labels take the row.
        LinearLayout.LayoutParams scrollTextParams = new LinearLayout.LayoutParams(0, marginHorizontal);
        scrollTextParams.weight = 1;
        bottomLayout.addView(scrollText, scrollTextParams);

        spendLabelText = TextViewFactory.createTextView(context);
        LinearLayout.LayoutParams spendLabelTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        spendLabelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spendTextSize);
        spendLabelText.setTextColor(textColorSecondary);
        spendLabelText.setSingleLine();
        spendLabelText.setText(ResourceUtil.getString(R.string.has_spend_num));
        bottomLayout.addView(spendLabelText, spendLabelTextParams);

        spendValueText = TextViewFactory.createTextView(context);
        LinearLayout.LayoutParams spendValueTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        spendValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spendTextSize);
        spendValueText.setTextColor(accentColor);
        spendValueText.setEllipsize(TextUtils.TruncateAt.END);
        spendValueText.setSingleLine();
        // Placeholder until updateRewardState writes the user's amount.
        spendValueText.setText("0");
        bottomLayout.addView(spendValueText, spendValueTextParams);

        deltaLabelText = TextViewFactory.createTextView(context);
        LinearLayout.LayoutParams deltaLabelTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        deltaLabelText.setLayoutParams(deltaLabelTextParams);
        deltaLabelText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spendTextSize);
        deltaLabelText.setTextColor(textColorSecondary);
        deltaLabelText.setEllipsize(TextUtils.TruncateAt.END);
        deltaLabelText.setSingleLine();
        deltaLabelText.setText(ResourceUtil.getString(R.string.spend_last_delta_num_center));
        bottomLayout.addView(deltaLabelText);

        deltaValueText = TextViewFactory.createTextView(context);
        LinearLayout.LayoutParams deltaValueTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        deltaValueText.setLayoutParams(deltaValueTextParams);
        deltaValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spendTextSize);
        deltaValueText.setTextColor(accentColor);
        deltaValueText.setEllipsize(TextUtils.TruncateAt.END);
        deltaValueText.setSingleLine();
        // Placeholder until updateRewardState or its not-in-list branch writes a gap.
        deltaValueText.setText("0");
        bottomLayout.addView(deltaValueText);

        hiddenText = TextViewFactory.createTextView(context);
        LinearLayout.LayoutParams hiddenTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hiddenText.setLayoutParams(hiddenTextParams);
        hiddenText.setTextSize(TypedValue.COMPLEX_UNIT_PX, spendTextSize);
        hiddenText.setTextColor(textColorSecondary);
        hiddenText.setEllipsize(TextUtils.TruncateAt.END);
        hiddenText.setSingleLine();
        hiddenText.setVisibility(View.GONE);
        bottomLayout.addView(hiddenText);

        // Fixed height and wrap-content width, added last so it sits at the end of the bar.
        LinearLayout.LayoutParams rewardParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, rewardButtonHeight);
        rewardButton = TextViewFactory.createTextView(context);
        rewardButton.setLayoutParams(rewardParams);
        rewardButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, rewardButtonTextSize);
        rewardButton.setGravity(Gravity.CENTER_VERTICAL);
        rewardButton.setPadding(buttonPadding, 0, buttonPadding, 0);
        rewardButton.setTextColor(textColorWhite);
        if (isDevote) {
            rewardButton.setText(ResourceUtil.getString(R.string.devote));
            rewardButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_brancolor_main_main_radius));
        } else {
            rewardButton.setText(ResourceUtil.getString(R.string.reward));
            rewardButton.setBackground(ResourceUtil.getDrawable(R.drawable.shape_brancolor_other_orange_d_radius));
        }
        addView(rewardButton);
    }

    /**
     * All fixed labels are hidden and the whole sentence is put into scrollText, built by string
     * concatenation. scrollText is made visible here, so it shows again after updateRewardState
     * hides it.
     */
    @SuppressLint("SetTextI18n")
    public void setSpendTips(boolean isDevote, int voteSort, int totalSpend, int bookTicketNum, int leader2RankSpend,
                             int leaderSpend, int minFan1Spend, int minFan1Rank) {
        rewardHintText.setVisibility(GONE);
        spendLabelText.setVisibility(GONE);
        spendValueText.setVisibility(GONE);
        deltaLabelText.setVisibility(GONE);
        deltaValueText.setVisibility(GONE);
        hiddenText.setVisibility(GONE);
        scrollText.setVisibility(VISIBLE);

        // Devote path. When bookTicketNum reaches BookTicketFansView.LARGE_SIZE, first place shows
        // only the total. Other places also show minFan1Spend - totalSpend + 1, the amount needed
        // to pass minFan1Spend; for example 500 and 320 give 181.
        if (isDevote) {
            if (bookTicketNum >= BookTicketFansView.LARGE_SIZE) {
                if (voteSort == 1) {
                    scrollText.setText(ResourceUtil.getString(R.string.has_spend_num) + totalSpend);
                } else {
                    scrollText.setText(ResourceUtil.getString(R.string.has_spend_num) + totalSpend + ResourceUtil.getString(R.string.spend_upgrade_delta_num)
                            + (minFan1Spend - totalSpend + 1) + ResourceUtil.getString(R.string.devote_value));
                }
            } else {
                // Below LARGE_SIZE, first place computes leaderDelta = minFan1Rank - totalSpend.
                // For example 1200 and 200 give 1000, which is within maxSpend, so the gap is
                // shown with wording chosen by gender: "1" picks the boy string, anything else the
                // girl string.
                if (voteSort == 1) {
                    int leaderDelta = minFan1Rank - totalSpend;
                    if (leaderDelta <= maxSpend) {
                        int boyOrGril = TextUtils.equals(BalanceManager.getGender(), "1") ? R.string.become_all_leader_boy : R.string.become_all_leader_girl;
                        scrollText.setText(ResourceUtil.getString(R.string.has_spend_num) + totalSpend + ResourceUtil.getString(R.string.devote_more)
                                + leaderDelta + ResourceUtil.getString(boyOrGril));
                    } else {
                        scrollText.setText(ResourceUtil.getString(R.string.has_spend_num) + totalSpend);
                    }
                } else {
                    scrollText.setText(ResourceUtil.getString(R.string.has_spend_num) + totalSpend + ResourceUtil.getString(R.string.spend_upgrade_delta_num)
                            + (minFan1Spend - totalSpend + 1) + ResourceUtil.getString(R.string.devote_value));
                }

            }
        } else {
            // Reward path. At or above LARGE_SIZE only the total is shown. Below it, the gap is 1
            // when leaderSpend is under 100, else leader2RankSpend + 1 - totalSpend; for example
            // 180 and 50 give 131.
            if (bookTicketNum >= BookTicketFansView.LARGE_SIZE) {
                scrollText.setText(ResourceUtil.getString(R.string.has_spend_num) + totalSpend);
            } else {
                scrollText.setText(ResourceUtil.getString(R.string.has_spend_num) + totalSpend + ResourceUtil.getString(R.string.spend_last_delta_num_center)
                        + (leaderSpend < 100 ? 1 : leader2RankSpend + 1 - totalSpend) + ResourceUtil.getString(R.string.devote_value));
            }
        }
    }

    /**
     * This hides scrollText and shows the label-based form instead. rewardHintText, spendLabelText
     * and spendValueText are made visible here, so they show again after setSpendTips.
     */
    public void updateRewardState(boolean isInRewardList, int rank, int userNum, int lastNum, int delta, int lastRank) {
        scrollText.setVisibility(View.GONE);
        rewardHintText.setVisibility(VISIBLE);
        spendLabelText.setVisibility(VISIBLE);
        spendValueText.setVisibility(VISIBLE);
        // userNum always appears in the value slot, whether or not the user is in the list.
        spendValueText.setText(String.valueOf(userNum));
        // In the list, the hint slot shows the rank number in the accent color. Bold is set after
        // setTextAppearance, because the appearance call can change the typeface.
        if (isInRewardList) {
            rewardHintText.setText(String.valueOf(rank));
            rewardHintText.setTextColor(accentColor);
            rewardHintText.setTextAppearance(context, textStyle);
            rewardHintText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // The gap is shown only for ranks 2 to 10 when the user is still below lastNum. It
            // equals lastNum - userNum + 1; for example 40 and 55 give 16. Rank 1, rank 11 and
            // above, or userNum >= lastNum hide both delta views.
            if (rank > 1 && rank < 11 && userNum < lastNum) {
                deltaLabelText.setText(ResourceUtil.getString(R.string.spend_first_delta_num));
                deltaValueText.setText(String.valueOf(lastNum - userNum + 1));
                deltaLabelText.setVisibility(VISIBLE);
                deltaValueText.setVisibility(VISIBLE);
            } else {
                deltaLabelText.setVisibility(GONE);
                deltaValueText.setVisibility(GONE);
            }
        } else {
            // The same view switches between rank and hint, so color, size and typeface are reset
            // here to undo the in-list styling.
            rewardHintText.setText(ResourceUtil.getString(R.string.not_in_reward));
            rewardHintText.setTextColor(grayTextColor);
            rewardHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize);
            rewardHintText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            // When not in the list, the delta views stay hidden for lastRank below 98. From 98 up
            // they show the last-place label with a fixed value of 1.
            if (lastRank < 98) {
                deltaLabelText.setVisibility(GONE);
                deltaValueText.setVisibility(GONE);
            } else {
                deltaLabelText.setVisibility(VISIBLE);
                deltaValueText.setVisibility(VISIBLE);
                deltaLabelText.setText(ResourceUtil.getString(R.string.spend_last_delta_num_center));
                deltaValueText.setText(String.valueOf(1));
            }
        }
    }
}

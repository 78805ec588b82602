/*
 * Book detail strip with two halves on one row: reward leaders on the left and month-ticket
 * leaders on the right, each showing a title, a count, a leader name, and an avatar with a badge.
 * recycleItem builds the view tree through initViews. unbindItem passes the theme and data to
 * bindData, which stores both in fields and fills each half. addVotes raises the signed-in user's
 * counts and refills only the changed half. The view tree must exist before binding, and bindData
 * must run before addVotes, because addVotes and both click handlers read the stored data.
 */
package com.dralaro.reader.world.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.skin.weiget.SkinFrameLayout;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import tracker.ClickTracker;

import i4.ThemeConfig;
import app.theme.ThemeStyle;

import i6.FansTicketInfo;

import l6.UserProfilePresenter;

import account.BalanceManager;

import util.DrawableUtil;
import util.NumberUtil;
import util.TextStyleUtil;

import app.account.Account;

import router.CardNavigator;

import constants.UiConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

/**
 * Each half picks as leader either the top user or, when the signed-in user's count is at least as
 * high, the signed-in user, then fits the leader's name into about half the row width.
 */
public class BookDetailFansTicketItemView extends SkinFrameLayout<FansTicketInfo> {

    /**
     * Data from the last bindData call; addVotes changes its counts in place and the click
     * handlers read it when tapped.
     */
    public FansTicketInfo ticketInfo;
    /**
     * Theme from the last bindData call; the bind helpers read its accent colour, paddings and
     * badge bitmaps from it.
     */
    public ThemeConfig     skinConfig;
    /**
     * Each avatar frame holds a leader avatar with a badge over it; the frame's left margin is
     * reset on every bind to suit the name width.
     */
    public FrameLayout     rewardAvatarFrame;
    public FrameLayout     ticketAvatarFrame;
    public RoundImageView  firstRewardAvatar;
    public RoundImageView  firstTicketAvatar;
    public BKNImageView    rewardGenderIcon;
    public BKNImageView    ticketGenderIcon;
    public BKNTextView     rewardCountText;
    public BKNTextView     rewardNameText;
    public BKNTextView     ticketCountText;
    public BKNTextView     ticketNameText;
    public BKNTextView     ticketTitleText;

    public BookDetailFansTicketItemView(@NonNull Context context) {
        super(context);
    }

    public int getBackgroundColor() {
        return UiConstants.fansTicketBackground;
    }

    @Override
    public void unbindItem(ThemeStyle style, FansTicketInfo ticket) {
        bindData(ThemeConfig.from(style), ticket);
    }

    @SuppressLint("SetTextI18n")
    public void bindData(ThemeConfig theme, FansTicketInfo ticket) {
        if (ticket == null) {
            return;
        }
        skinConfig = theme;
        ticketInfo = ticket;
        // Badges are chosen by the presenter's gender only when the presenter is a
        // UserProfilePresenter: "1" picks the boy icons and any other value picks the girl icons.
        // A theme badge set later in the bind helpers replaces them.
        if (presenter instanceof UserProfilePresenter) {
            rewardGenderIcon.setImageDrawable(DrawableUtil.getDrawable(TextUtils.equals(((UserProfilePresenter) presenter).gender, "1")
                    ? R.drawable.ic_reward_first_boy : R.drawable.ic_reward_first_girl));
            ticketGenderIcon.setImageDrawable(DrawableUtil.getDrawable(TextUtils.equals(((UserProfilePresenter) presenter).gender, "1")
                    ? R.drawable.ic_ticket_first_boy : R.drawable.ic_ticket_first_girl));
        }
        bindRewardInfo();
        bindTicketInfo();
    }

    /**
     * Only positive deltas are applied; zero or negative deltas change nothing. Each applied delta
     * is added to myCount and refills only that half, which can make the signed-in user the
     * leader.
     */
    public void addVotes(int deltaReward, int deltaTicket) {
        if (deltaReward > 0) {
            ticketInfo.rewardUser.myCount += deltaReward;
            bindRewardInfo();
        }
        if (deltaTicket > 0) {
            ticketInfo.ticketUser.myCount += deltaTicket;
            bindTicketInfo();
        }
    }

    @Override
    public void recycleItem(ThemeStyle style) {
        initViews(ThemeConfig.from(style));
    }

    /**
     * The theme passed here is captured by the reward click handler. Values read at bind time come
     * from skinConfig instead.
     */
    public void initViews(ThemeConfig theme) {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        //--------------打赏------------------
        LinearLayout rewardLayout = new LinearLayout(getContext());
        rewardLayout.setOrientation(LinearLayout.HORIZONTAL);
        rewardLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Both halves sit in this FrameLayout on the same row: the reward block keeps the default
        // start gravity and the ticket block is set to END.
        LayoutParams rewardLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(rewardLayout, rewardLayoutParams);
        // A tap opens the fans ranking with the theme's rank title, cover and author once data and
        // theme exist. It is also tracked whenever the presenter is a UserProfilePresenter.
        rewardLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                if (ticketInfo != null && theme != null) {
                    CardNavigator.openFansRank(ticketInfo.bookId, theme.fansRankTitle, theme.fansRankCover, theme.fansRankAuthor);
                }
                if (presenter instanceof UserProfilePresenter) {
                    ClickTracker.trackClick((UserProfilePresenter) presenter, "粉丝榜", null, null);
                }
            }
        });

        LinearLayout reward = new LinearLayout(getContext());
        reward.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 lets the text column take spare width next to the avatar frame.
        LinearLayout.LayoutParams rewardParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        rewardParams.topMargin = UiConstants.columnTopMargin;
        rewardLayout.addView(reward, rewardParams);

        LinearLayout rewardTopLayout = new LinearLayout(getContext());
        rewardTopLayout.setOrientation(LinearLayout.HORIZONTAL);
        rewardTopLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams rewardTopParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        reward.addView(rewardTopLayout, rewardTopParams);

        BKNTextView rewardTitleText = new BKNTextView(getContext());
        rewardTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.titleTextSize);
        rewardTitleText.setTextColor(UiConstants.titleTextColor);
        rewardTitleText.getPaint().setFakeBoldText(true);
        rewardTitleText.setSingleLine();
        rewardTitleText.setText(ResourceUtil.getString(R.string.reward_all_list));
        rewardTitleText.setEllipsize(TextUtils.TruncateAt.END);
        rewardTopLayout.addView(rewardTitleText, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        rewardCountText = new BKNTextView(getContext());
        rewardCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN14));
        rewardCountText.setSingleLine();
        rewardCountText.setEllipsize(TextUtils.TruncateAt.END);
        // This starting text stays until data arrives; binding changes only the count's visibility
        // and colour.
        rewardCountText.setText(ResourceUtil.getString(R.string.no_1));
        TextStyleUtil.setNumberTypeface(rewardCountText);
        LinearLayout.LayoutParams rewardCountParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rewardCountParams.leftMargin = UiConstants.titleSpacing;
        rewardTopLayout.addView(rewardCountText, rewardCountParams);

        rewardNameText = new BKNTextView(getContext());
        rewardNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.hintTextSize);
        rewardNameText.setTextColor(UiConstants.hintTextColor);
        rewardNameText.setText(ResourceUtil.getString(R.string.none_reward_user));
        rewardNameText.setSingleLine();
        rewardNameText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams rewardNameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rewardNameParams.topMargin = UiConstants.lineSpacing;
        reward.addView(rewardNameText, rewardNameParams);

        rewardAvatarFrame = new FrameLayout(getContext());
        LinearLayout.LayoutParams rewardAvatarFrameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rewardAvatarFrameParams.leftMargin = UiConstants.smallSpacing;
        rewardLayout.addView(rewardAvatarFrame, rewardAvatarFrameParams);

        firstRewardAvatar = new RoundImageView(getContext());
        firstRewardAvatar.setRadius(ResourceUtil.getDimen(R.dimen.dp_400));
        firstRewardAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
        firstRewardAvatar.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
        LayoutParams firstRewardAvatarParams = new LayoutParams(UiConstants.avatarSize, UiConstants.avatarSize);
        firstRewardAvatarParams.gravity = Gravity.CENTER_HORIZONTAL;
        firstRewardAvatarParams.topMargin = UiConstants.smallSpacing;
        rewardAvatarFrame.addView(firstRewardAvatar, firstRewardAvatarParams);

        // The badge has no gravity, so it sits at the frame's top-left corner, over the avatar
        // that is pushed down by smallSpacing.
        rewardGenderIcon = new BKNImageView(getContext());
        rewardGenderIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams rewardGenderIconParams = new LayoutParams(UiConstants.badgeWidth, UiConstants.badgeHeight);
        rewardAvatarFrame.addView(rewardGenderIcon, rewardGenderIconParams);

        //----------------月票-------------------
        LinearLayout ticketLayout = new LinearLayout(getContext());
        ticketLayout.setOrientation(LinearLayout.HORIZONTAL);
        ticketLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams ticketLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        //月票区域靠右显示
        ticketLayoutParams.gravity = Gravity.END;
        addView(ticketLayout, ticketLayoutParams);
        // The book id string is parsed to an int for the month-ticket page, read from ticketInfo
        // at tap time.
        ticketLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                if (ticketInfo != null) {
                    CardNavigator.openMonthTicket(NumberUtil.parseInt(ticketInfo.bookId), 0, false, true);
                }
                if (presenter instanceof UserProfilePresenter) {
                    ClickTracker.trackClick((UserProfilePresenter) presenter, "月票", null, null);
                }
            }
        });

        LinearLayout ticket = new LinearLayout(getContext());
        ticket.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams ticketParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        ticketParams.topMargin = UiConstants.columnTopMargin;
        ticketLayout.addView(ticket, ticketParams);

        LinearLayout ticketTopLayout = new LinearLayout(getContext());
        ticketTopLayout.setOrientation(LinearLayout.HORIZONTAL);
        ticketTopLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams ticketTopParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        ticket.addView(ticketTopLayout, ticketTopParams);

        ticketTitleText = new BKNTextView(getContext());
        ticketTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.titleTextSize);
        ticketTitleText.setTextColor(UiConstants.titleTextColor);
        ticketTitleText.getPaint().setFakeBoldText(true);
        ticketTitleText.setSingleLine();
        ticketTitleText.setText(ResourceUtil.getString(R.string.month_ticket_first));
        ticketTitleText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams ticketTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ticketTopLayout.addView(ticketTitleText, ticketTitleParams);

        ticketCountText = new BKNTextView(getContext());
        ticketCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.countTextSize);
        ticketCountText.setSingleLine();
        ticketCountText.setEllipsize(TextUtils.TruncateAt.END);
        ticketCountText.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams ticketCountParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ticketCountParams.leftMargin = UiConstants.titleSpacing;
        ticketTopLayout.addView(ticketCountText, ticketCountParams);

        ticketNameText = new BKNTextView(getContext());
        ticketNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.hintTextSize);
        ticketNameText.setTextColor(UiConstants.hintTextColor);
        ticketNameText.setText(ResourceUtil.getString(R.string.vote_now));
        ticketNameText.setSingleLine();
        ticketNameText.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams ticketNameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ticketNameParams.topMargin = UiConstants.lineSpacing;
        ticket.addView(ticketNameText, ticketNameParams);

        ticketAvatarFrame = new FrameLayout(getContext());
        LinearLayout.LayoutParams ticketAvatarFrameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ticketAvatarFrameParams.leftMargin = UiConstants.smallSpacing;
        ticketLayout.addView(ticketAvatarFrame, ticketAvatarFrameParams);

        firstTicketAvatar = new RoundImageView(getContext());
        // The ticket avatar starts with the same placeholder drawable as the reward avatar.
        firstTicketAvatar.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
        firstTicketAvatar.setRadius(ResourceUtil.getDimen(R.dimen.dp_400));
        firstTicketAvatar.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams firstTicketAvatarParams = new LayoutParams(UiConstants.avatarSize, UiConstants.avatarSize);
        firstTicketAvatarParams.gravity = Gravity.CENTER_HORIZONTAL;
        firstTicketAvatarParams.topMargin = UiConstants.smallSpacing;
        ticketAvatarFrame.addView(firstTicketAvatar, firstTicketAvatarParams);

        ticketGenderIcon = new BKNImageView(getContext());
        ticketGenderIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // The ticket badge starts as the boy icon until bindData or a theme badge replaces it.
        ticketGenderIcon.setImageDrawable(DrawableUtil.getDrawable(R.drawable.ic_ticket_first_boy));
        LayoutParams ticketGenderIconParams = new LayoutParams(UiConstants.badgeWidth, UiConstants.badgeHeight);
        ticketAvatarFrame.addView(ticketGenderIcon, ticketGenderIconParams);
    }

    /**
     * 绑定打赏部分内容
     */
    @SuppressLint("SetTextI18n")
    private void bindRewardInfo() {
        // When neither the top user nor the signed-in user has rewarded, the count is hidden
        // and the name and avatar go back to their placeholders.
        if (ticketInfo == null || ticketInfo.rewardUser == null
                || (ticketInfo.rewardUser.topCount == 0 && ticketInfo.rewardUser.myCount == 0)) {  //无人打赏
            // Only visibility changes here, so the count keeps its last text while hidden.
            rewardCountText.setVisibility(GONE);
            rewardNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.hintTextSize);
            rewardNameText.setTextColor(UiConstants.hintTextColor);
            rewardNameText.setText(ResourceUtil.getString(R.string.none_reward_user));
            firstRewardAvatar.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
        } else {
            rewardNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.userNameTextSize);
            rewardNameText.setTextColor(ResourceUtil.getColor(R.color.UserName));

            // The top user leads only when topCount is strictly greater than myCount. On a tie, a
            // RewardUserInfo built from the current account's avatar, user name and nickname is
            // shown instead.
            rewardCountText.setVisibility(VISIBLE);

            //玩家打赏的排第一
            FansTicketInfo.RewardUserInfo firstReward = ticketInfo.rewardUser.topCount > ticketInfo.rewardUser.myCount ? ticketInfo.rewardUser : new FansTicketInfo.RewardUserInfo(
                    BalanceManager.getAvatarUrl(), Account.getInstance().userName, BalanceManager.getNickName(), ticketInfo.rewardUser.myCount, 0);

            // skinConfig must have been set by bindData before this runs, which is also why
            // addVotes needs an earlier bind.
            rewardCountText.setTextColor(skinConfig.accentColor);
            String rewardName = BalanceManager.getDisplayName(firstReward.nickName, firstReward.userName);
            //名字 +（Logo +月票 +边距间隙 ）剩余空间的计算
            TextPaint textPaint = rewardNameText.getPaint();
            // The usable line is half the content width; for example, (1080-40-80)/2 = 480. The
            // name may then use 480 minus the badge width and smallSpacing.
            float textLineWidth = (ScreenUtil.getScreenWidth() - skinConfig.contentPadding * 2 - skinConfig.pagePadding * 2) / 2f;
            int fitCount = textPaint.breakText(rewardName, true,
                    textLineWidth - UiConstants.badgeWidth - UiConstants.smallSpacing, null);

            LinearLayout.LayoutParams rewardAvatarFrameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // breakText returns how many characters fit. If fewer than the whole name fit, one
            // more character is dropped to make room for the dots: 8 of 12 fitting gives 7
            // characters plus "...". A result of 0 keeps the full name.
            if (fitCount > 0 && fitCount < rewardName.length()) {
                rewardNameText.setText(rewardName.substring(0, fitCount - 1) + "...");
                rewardAvatarFrameParams.leftMargin = UiConstants.tightSpacing;
            } else {
                rewardNameText.setText(rewardName);
                rewardAvatarFrameParams.leftMargin = UiConstants.smallSpacing;
            }
            // Fresh params are set on every bind. Because bindTicketInfo may tighten this margin
            // afterwards, this method must run first, as it does in bindData.
            rewardAvatarFrame.setLayoutParams(rewardAvatarFrameParams);

            // The leader's avatar URL is loaded at avatar size; a bitmap replaces the placeholder.
            ImageLoader.loadPathFull(firstReward.avatar, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String imageUrl, @NonNull Bitmap bitmap) {
                    firstRewardAvatar.setImageBitmap(bitmap);
                }

                @Override
                public void onDrawableLoaded(String imageUrl, @Nullable Drawable drawable) {
                    // A failed leader avatar falls back to the placeholder avatar.
                    firstRewardAvatar.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
                }
            }, UiConstants.avatarSize, UiConstants.avatarSize, Bitmap.Config.ARGB_8888);
        }
        // A theme reward badge replaces the gender badge in both branches whenever the theme
        // supplies one.
        if (skinConfig.rewardBadge != null) {
            rewardGenderIcon.setImageBitmap(skinConfig.rewardBadge);
        }
    }

    /**
     * 绑定月票部分内容
     */
    @SuppressLint("SetTextI18n")
    private void bindTicketInfo() {
        // Same no-votes rule as the reward half: the count is hidden and the placeholders return.
        if (ticketInfo == null || ticketInfo.ticketUser == null || (ticketInfo.ticketUser.topCount == 0 && ticketInfo.ticketUser.myCount == 0)) {
            ticketCountText.setVisibility(GONE);
            ticketNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.hintTextSize);
            ticketNameText.setTextColor(UiConstants.hintTextColor);
            ticketNameText.setText(ResourceUtil.getString(R.string.vote_now));
            firstTicketAvatar.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
        } else {
            ticketNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.userNameTextSize);
            ticketNameText.setTextColor(ResourceUtil.getColor(R.color.UserName));
            // The leader rule matches the reward half: the top user only when topCount is strictly
            // greater than myCount; otherwise the signed-in account's avatar and names.
            ticketCountText.setVisibility(VISIBLE);
            //点过月票的排第一
            FansTicketInfo.TicketUserInfo firstTicket = ticketInfo.ticketUser.topCount > ticketInfo.ticketUser.myCount ? ticketInfo.ticketUser : new FansTicketInfo.TicketUserInfo(BalanceManager
                    .getAvatarUrl(), Account.getInstance().userName, BalanceManager.getNickName(), ticketInfo.ticketUser.myCount, 0);

            ticketCountText.setTextColor(skinConfig.accentColor);
            String ticketNameString = BalanceManager.getDisplayName(firstTicket.nickName, firstTicket.userName);
            // The count reads as the leader's topCount followed by 票; for example, 25 gives "25票".
            ticketCountText.setText(firstTicket.topCount + "票");

            TextPaint textPaint = ticketNameText.getPaint();
            // The width of the title plus the count text is cast to int and used as a floor for
            // the name width.
            float ticketTailCountWidth = (int) (ticketTitleText.getPaint().measureText(ResourceUtil
                    .getString(R.string.month_ticket_first)) + ticketCountText.getPaint().measureText(
                    firstTicket.topCount + "票"));
            float textLineWidth = (ScreenUtil.getScreenWidth() - skinConfig.contentPadding * 2 - skinConfig.pagePadding * 2) / 2f;
            // The name may use the larger of the header width and half the row minus badge and
            // spacing, so a wide header gives the name more room.
            int fitCount = textPaint.breakText(ticketNameString, true,
                    Math.max(ticketTailCountWidth, textLineWidth - UiConstants.badgeWidth - UiConstants.smallSpacing), null);
            LinearLayout.LayoutParams ticketAvatarFrameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Same truncation rule as the reward name: one extra character is dropped for the
            // dots, and a fit of 0 keeps the full name.
            if (fitCount > 0 && fitCount < ticketNameString.length()) {
                ticketNameText.setText(ticketNameString.substring(0, fitCount - 1) + "...");
                ticketAvatarFrameParams.leftMargin = UiConstants.tightSpacing;
            } else {
                ticketNameText.setText(ticketNameString);
                ticketAvatarFrameParams.leftMargin = UiConstants.smallSpacing;
            }
            ticketAvatarFrame.setLayoutParams(ticketAvatarFrameParams);

            // These are the params just set: the reward frame's from bindRewardInfo and the ticket
            // frame's from the line above.
            LinearLayout.LayoutParams rewardFrameParams = (LinearLayout.LayoutParams) rewardAvatarFrame.getLayoutParams();
            LinearLayout.LayoutParams ticketFrameParams = (LinearLayout.LayoutParams) ticketAvatarFrame.getLayoutParams();
            // A count of 10 or more gives at least three characters, such as "10票", so both avatar
            // frames move closer to their text.
            if (firstTicket.topCount > 9) { // 3个字的情况
                rewardFrameParams.leftMargin = UiConstants.tightSpacing;
                ticketFrameParams.leftMargin = UiConstants.tightSpacing;
            }
            ImageLoader.loadPathFull(firstTicket.avatar, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String imageUrl, @NonNull Bitmap bitmap) {
                    firstTicketAvatar.setImageBitmap(bitmap);
                }

                @Override
                public void onDrawableLoaded(String imageUrl, @Nullable Drawable drawable) {
                    // As with rewards, a failed avatar falls back to the placeholder avatar.
                    firstTicketAvatar.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
                }
            }, UiConstants.avatarSize, UiConstants.avatarSize, Bitmap.Config.ARGB_8888);
        }
        // A theme ticket badge replaces the gender badge whenever the theme supplies one.
        if (skinConfig.ticketBadge != null) {
            ticketGenderIcon.setImageBitmap(skinConfig.ticketBadge);
        }
    }
}

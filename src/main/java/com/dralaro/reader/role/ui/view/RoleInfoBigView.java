/*
 * Builds, entirely in code, a vertical role panel with three parts. A header row holds the avatar,
 * the title, the like stars with a "current/total" count and a close button. Below it sit an
 * impression-reward heading and five fixed reward rows, then a card with a switch that marks this
 * role as the default role. After construction, callers use setRoleInfo to supply the presenter
 * that the card click reads, bindData to fill the title, avatar, rewards and switch state, and
 * setLikeCount to refresh the stars and numbers. The field avatarSize is shared between the layout
 * and the image decode size.
 */
package com.dralaro.reader.role.ui.view;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import presenter.RoleDetailPresenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dralaro.reader.role.ui.widget.RoleLikeView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.reader.widget.widget.SwitchView;
import com.dralaro.reader.world.ui.view.ImpressionRewardView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import rating.RatingRounder;

import java.util.ArrayList;

import util.TextStyleUtil;
import config2.Triple;

import constants.UiConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

import roledata.RoleShelfData;

import order.OrderLauncher;

/**
 * Every child view is created and attached in the constructor, so the public fields are non-null
 * as soon as the constructor returns.
 */
public class RoleInfoBigView extends LinearLayout {

    public BKNImageView avatarImage; // 头像

    public BKNTextView titleView; // 标题

    public RoleLikeView likeView; // 喜爱值星星

    public BKNTextView currentCountView; // 喜爱值当前数量

    public BKNTextView totalCountView; // 喜爱值总数量

    /**
     * Hidden by bindData whenever the reward list is null or empty, and shown again when a later
     * list has items.
     */
    public BKNTextView rewardTitle;

    public ImpressionRewardView firstRewardView, secondRewardView, thirdRewardView, fourthRewardView, fifthRewardView; // 印象值奖励

    public FrameLayout switchCard; // 默认角色开关容器

    public SwitchView reminderSwitch; // 默认角色开关

    /**
     * Public so the owner can attach the close action; no click listener is set on it in this
     * class.
     */
    public FrameLayout closeIconLayout;

    /**
     * Also passed to ImageLoader as the decode width and height, so the bitmap matches the square
     * avatar slot.
     */
    public int avatarSize; // 头像尺寸

    /**
     * Null until setRoleInfo is called; while it is null, tapping the card cannot turn the
     * default-role switch on.
     */
    public RoleDetailPresenter roleInfo;

    public RoleInfoBigView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        int rewardTitleHeight = ResourceUtil.getDimen(R.dimen.dp_46);
        int rewardHeight = ResourceUtil.getDimen(R.dimen.dp_57);
        avatarSize  = ResourceUtil.getDimen(R.dimen.dp_75);
        // Screen width minus one page padding; the info column below subtracts further space from
        // this value.
        int contentWidth = ScreenUtil.getScreenWidth() - UiConstants.pagePadding;
        int likeCountSize = ResourceUtil.getDimen(R.dimen.TextSize_BKN15);

        setOrientation(LinearLayout.VERTICAL);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The header row is exactly as tall as the avatar, and the info column fills that height
        // with MATCH_PARENT so its content is vertically centred beside the avatar.
        LayoutParams contentLl = new LayoutParams(LayoutParams.MATCH_PARENT, avatarSize);
        contentLl.topMargin = UiConstants.headerTopMargin;
        addView(contentLayout, contentLl);

        avatarImage = new BKNImageView(context);
        avatarImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams avatarLl = new LayoutParams(avatarSize, avatarSize);
        contentLayout.addView(avatarImage, avatarLl);

        LinearLayout infoLayout = new LinearLayout(context);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        infoLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The info column gets a fixed width so the close button keeps its place at the right. For
        // example, with a screen width of 1080, pagePadding 48, closeButtonSize 72, avatarSize 225
        // and titleEndSpace 30, the width is 1032 − 96 − 72 − 225 − 30 = 609.
        LayoutParams infoLl = new LayoutParams(contentWidth - UiConstants.pagePadding * 2 - UiConstants.closeButtonSize - avatarSize - UiConstants.titleEndSpace, ViewGroup.LayoutParams.MATCH_PARENT);
        infoLl.leftMargin = UiConstants.itemSpacing;
        contentLayout.addView(infoLayout, infoLl);

        titleView = new BKNTextView(context);
        titleView.setTextSize(COMPLEX_UNIT_PX, UiConstants.titleTextSize);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        LayoutParams titleViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        infoLayout.addView(titleView, titleViewLayoutParams);

        LinearLayout likeBarCountLayout = new LinearLayout(context);
        likeBarCountLayout.setOrientation(LinearLayout.HORIZONTAL);
        // The right padding keeps the "/total" text itemSpacing away from the column's right edge.
        likeBarCountLayout.setPadding(0, 0, UiConstants.itemSpacing, 0);
        likeBarCountLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams likeBarCountLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        likeBarCountLayoutParams.topMargin = UiConstants.smallSpacing;
        infoLayout.addView(likeBarCountLayout, likeBarCountLayoutParams);
        likeView = new RoleLikeView(context);
        // Zero stars and "0" / "/0" are placeholders until setLikeCount is called.
        likeView.setRating(0.0F);
        LayoutParams likeViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        likeBarCountLayout.addView(likeView, likeViewLayoutParams);

        currentCountView = new BKNTextView(context);
        currentCountView.setText(String.valueOf(0));
        TextStyleUtil.setNumberTypeface(currentCountView);
        currentCountView.setTextSize(COMPLEX_UNIT_PX, likeCountSize);
        currentCountView.getPaint().setFakeBoldText(true);
        currentCountView.setGravity(Gravity.END);
        currentCountView.setTextColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
        // A width of 0 with weight 1 gives the current count all the width the stars and "/total"
        // leave free, and END gravity pushes the number against the slash.
        LayoutParams currentCountViewParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        likeBarCountLayout.addView(currentCountView, currentCountViewParams);

        totalCountView = new BKNTextView(context);
        totalCountView.setText("/0");
        TextStyleUtil.setNumberTypeface(totalCountView);
        totalCountView.setTextSize(COMPLEX_UNIT_PX, likeCountSize);
        totalCountView.getPaint().setFakeBoldText(true);
        totalCountView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        LayoutParams totalCountViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        likeBarCountLayout.addView(totalCountView, totalCountViewParams);

        closeIconLayout = new FrameLayout(context);
        LayoutParams closeIconLl = new LayoutParams(UiConstants.closeButtonSize, UiConstants.closeButtonSize);
        closeIconLl.leftMargin = UiConstants.itemSpacing;
        contentLayout.addView(closeIconLayout, closeIconLl);

        // A rounded background with a centred close icon layered on top inside the same
        // FrameLayout.
        View bg = new View(getContext());
        bg.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_newusertimetop_radius));
        FrameLayout.LayoutParams bgLp = new FrameLayout.LayoutParams(UiConstants.closeButtonSize, UiConstants.closeButtonSize);
        closeIconLayout.addView(bg, bgLp);

        AppCompatImageView ivInterval = new BKNImageView(getContext());
        ivInterval.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_close, UiConstants.iconColor));
        FrameLayout.LayoutParams intervalLl = new FrameLayout.LayoutParams(UiConstants.iconSize, UiConstants.iconSize);
        intervalLl.gravity = Gravity.CENTER;
        closeIconLayout.addView(ivInterval, intervalLl);

        rewardTitle = new BKNTextView(context);
        rewardTitle.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        rewardTitle.setTextSize(COMPLEX_UNIT_PX, UiConstants.sectionTextSize);
        rewardTitle.getPaint().setFakeBoldText(true);
        rewardTitle.setText(ResourceUtil.getString(R.string.role_impression_reward));
        rewardTitle.setGravity(Gravity.BOTTOM);
        rewardTitle.setPadding(0, 0, 0, UiConstants.smallSpacing);
        LayoutParams rewardTitleParams = new LayoutParams(LayoutParams.MATCH_PARENT, rewardTitleHeight);
        rewardTitleParams.topMargin = UiConstants.sectionTopMargin;
        addView(rewardTitle, rewardTitleParams);

        // 印象值奖励
        firstRewardView = new ImpressionRewardView(context);
        // Every reward row starts GONE, and bindData reveals only as many rows as the list has
        // items.
        firstRewardView.setVisibility(GONE);
        // Each row has a fixed height of dp_57 and wraps its width; each row gets its own
        // LayoutParams instance.
        LayoutParams msgItemLP = new LayoutParams(LayoutParams.WRAP_CONTENT, rewardHeight);
        addView(firstRewardView, msgItemLP);
        secondRewardView = new ImpressionRewardView(context);
        secondRewardView.setVisibility(GONE);
        LayoutParams secondItemLP = new LayoutParams(LayoutParams.WRAP_CONTENT, rewardHeight);
        addView(secondRewardView, secondItemLP);
        thirdRewardView = new ImpressionRewardView(context);
        thirdRewardView.setVisibility(GONE);
        LayoutParams thirdItemLP = new LayoutParams(LayoutParams.WRAP_CONTENT, rewardHeight);
        addView(thirdRewardView, thirdItemLP);
        fourthRewardView = new ImpressionRewardView(context);
        fourthRewardView.setVisibility(GONE);
        LayoutParams fourthItemLP = new LayoutParams(LayoutParams.WRAP_CONTENT, rewardHeight);
        addView(fourthRewardView, fourthItemLP);
        fifthRewardView = new ImpressionRewardView(context);
        fifthRewardView.setVisibility(GONE);
        LayoutParams fifthItemLP = new LayoutParams(LayoutParams.WRAP_CONTENT, rewardHeight);
        addView(fifthRewardView, fifthItemLP);

        // 开关
        switchCard = new FrameLayout(context);
        switchCard.setPadding(UiConstants.itemSpacing, UiConstants.itemSpacing, UiConstants.itemSpacing, UiConstants.itemSpacing);
        switchCard.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatcontentcardlight_dividedline_radius_8));
        // The card has a fixed height. Inside the FrameLayout the title sits at the top-left, the
        // hint is pinned to the bottom and the switch to the end, so the three children are placed
        // by gravity alone.
        LayoutParams switchCardLp = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_67));
        switchCardLp.topMargin = UiConstants.pagePadding;
        switchCardLp.bottomMargin = UiConstants.verticalSpacing;
        addView(switchCard, switchCardLp);

        // 开关标题
        BKNTextView defaultRoleTV = new BKNTextView(context);
        defaultRoleTV.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        defaultRoleTV.setTextSize(COMPLEX_UNIT_PX, UiConstants.cardTitleTextSize);
        defaultRoleTV.setText(ResourceUtil.getString(R.string.role_default_role_title));
        FrameLayout.LayoutParams defaultRoleTvLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        switchCard.addView(defaultRoleTV, defaultRoleTvLayoutParams);

        // 开关提示内容
        BKNTextView contentView = new BKNTextView(context);
        contentView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40));
        contentView.setTextSize(COMPLEX_UNIT_PX, UiConstants.cardContentTextSize);
        contentView.setText(ResourceUtil.getString(R.string.role_default_role_content_open));
        FrameLayout.LayoutParams contentViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentViewLayoutParams.gravity = Gravity.BOTTOM;
        switchCard.addView(contentView, contentViewLayoutParams);

        // 开关按钮
        reminderSwitch = new SwitchView(getContext());
        reminderSwitch.setCustomColors(true, ResourceUtil.getColor(R.color.Reading_Bg_FloatContentCard_Light),
                ResourceUtil.getColor(R.color.Reading_Text_16), ResourceUtil.getColor(R.color.CardColor_Main_30A), ResourceUtil.getColor(R.color.CardColor_Main));
        // Starts off; bindData sets the real state from the stored default role.
        reminderSwitch.setChecked(false);
        FrameLayout.LayoutParams reminderSwitchLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        reminderSwitchLayoutParams.gravity = Gravity.END;
        switchCard.addView(reminderSwitch, reminderSwitchLayoutParams);

        // Must run after switchCard and reminderSwitch exist, because the listener touches both.
        bindCardClick();
    }

    // 绑定卡片点击行为
    private void bindCardClick() {
        // The whole card acts as the toggle. When the switch is on, a tap turns it off and clears
        // the stored default. When it is off, a tap turns it on only if roleInfo is set, storing
        // the presenter's role fields as the new default.
        switchCard.setOnClickListener(view -> {
            if (reminderSwitch.isChecked()) {
                reminderSwitch.setChecked(false);
                OrderLauncher.clearDefaultRole();
            } else {
                if (!reminderSwitch.isChecked() && roleInfo != null) {
                    reminderSwitch.setChecked(true);
                    // 设为默认角色
                    OrderLauncher.setDefaultRole(roleInfo.actorId, roleInfo.roleName, roleInfo.avatarUrl, roleInfo.bookId,
                            roleInfo.bookName, roleInfo.coverUrl, roleInfo.authorName,
                            roleInfo.roleIntro, roleInfo.roleTag, roleInfo.chatBackground, roleInfo.greeting, roleInfo.voiceId, true,null);
                }
            }
        });
    }

    /**
     * Fills the view for one role. A null or empty title leaves the previous text in place. The
     * avatar is loaded asynchronously at avatarSize by avatarSize. Reward rows are reset and then
     * refilled from the list. The switch reflects whether the stored default role has the same
     * name as name.
     */
    public void bindData(String title, String avatar, ArrayList<Triple<Integer, String, Integer>> impressionRewardList, String name) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        ImageLoader.loadPathFull(avatar, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                // The anonymous callback reaches the avatar view through getAvatarImage.
                getAvatarImage().setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                // This path always shows the bundled default avatar; the drawable passed to the
                // callback is not used.
                Drawable defaultAvatar = ResourceUtil.getDrawable(R.drawable.book_detail_user_default);
                getAvatarImage().setImageDrawable(defaultAvatar);
            }
        }, avatarSize, avatarSize, Bitmap.Config.ARGB_8888);

        // All rows are hidden first, so a shorter list after a longer one leaves no stale rows
        // visible. For example, a 5-item list followed by a 2-item list shows only rows one and
        // two.
        firstRewardView.setVisibility(GONE);
        secondRewardView.setVisibility(GONE);
        thirdRewardView.setVisibility(GONE);
        fourthRewardView.setVisibility(GONE);
        fifthRewardView.setVisibility(GONE);

        // At most the first five entries are shown, and items beyond index 4 are ignored. For
        // example, a list of size 3 reveals the first three rows, while rows four and five stay
        // GONE.
        if (impressionRewardList != null && impressionRewardList.size() > 0) {
            rewardTitle.setVisibility(VISIBLE);
            firstRewardView.setVisibility(VISIBLE);
            firstRewardView.setReward(impressionRewardList.get(0));

            if (impressionRewardList.size() > 1) {
                secondRewardView.setVisibility(VISIBLE);
                secondRewardView.setReward(impressionRewardList.get(1));
            }

            if (impressionRewardList.size() > 2) {
                thirdRewardView.setVisibility(VISIBLE);
                thirdRewardView.setReward(impressionRewardList.get(2));
            }

            if (impressionRewardList.size() > 3) {
                fourthRewardView.setVisibility(VISIBLE);
                fourthRewardView.setReward(impressionRewardList.get(3));
            }

            if (impressionRewardList.size() > 4) {
                fifthRewardView.setVisibility(VISIBLE);
                fifthRewardView.setReward(impressionRewardList.get(4));
            }

        } else {
            rewardTitle.setVisibility(GONE);
        }

        // 当前默认角色是否为该角色
        RoleShelfData roleShelfData = OrderLauncher.getDefaultRole();
        // The match is by name only, through TextUtils.equals. If the stored name and name are
        // both null, the comparison is true and the switch shows on.
        if (roleShelfData != null && TextUtils.equals(roleShelfData.name, name)) {
            reminderSwitch.setChecked(true);
        } else {
            reminderSwitch.setChecked(false);
        }
    }

    /**
     * Used from inside the image callback so the callback reads the field at delivery time.
     */
    private BKNImageView getAvatarImage() {
        return avatarImage;
    }

    /**
     * Only the card click reads the presenter; bindData does not, so the two calls are independent
     * of each other.
     */
    public void setRoleInfo(RoleDetailPresenter mRoleInfo) {
        roleInfo = mRoleInfo;
    }

    /**
     * 更新喜爱值星级与数量
     *
     * @param recentLikeRankCount 当前喜爱值星级
     */
    @SuppressLint("SetTextI18n")
    public void setLikeCount(int recentLikeRankCount) {
        // The raw count sets the star step directly. RatingRounder.round then yields a pair whose
        // first value becomes the current number and whose second value appears after the slash.
        likeView.setRatingStep(recentLikeRankCount);
        Pair data = RatingRounder.round(recentLikeRankCount);
        currentCountView.setText(String.valueOf(data.first));
        totalCountView.setText("/" + data.second);
    }
}

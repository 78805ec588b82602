/*
 * Builds a three-column podium card for the top reward givers and fills it from a RewardData list.
 * initView creates the whole view tree once, sized from the width set by the constructor, and
 * keeps the inner views in fields. bindData writes names, counts, avatars, badges and click
 * targets into those views. It can run again on the same instance, so every slot it may leave
 * empty is reset to the placeholder. Ranks sit second on the left, first in the middle and third
 * on the right. So the left column, firstColumn, holds firstImage with the second* badge, name,
 * count and fans views, and the middle column, secondColumn, holds secondImage with the first*
 * views.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.view.BookTicketFansView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import i6.RewardData;

import java.util.ArrayList;

import presenter.RewardFansPresenter;

import account.BalanceManager;

import util.DrawableUtil;

import router.CardNavigator;

import constants.UiConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

import viewfactory.TextViewFactory;

public class Reward1st2nd3rdView extends FrameLayout {
    public final Context context;
    /**
     * Horizontal padding that bindData applies to the outer card on the home page.
     */
    public int sidePadding;
    /**
     * Top margin for the row of columns and for the name labels; bindData also uses it as the
     * card's vertical padding on the home page.
     */
    public int smallMargin;
    // 控件
    public RoundImageView firstImage;
    /**
     * Middle column avatar, filled with the rank-1 user at items index 0.
     */
    public RoundImageView secondImage;
    /**
     * Right column avatar, filled with the rank-3 user at items index 2.
     */
    public RoundImageView thirdImage;

    /**
     * Card width in pixels; it must be set before initView, because every column, frame and
     * gradient size is derived from it.
     */
    public int width;
    /**
     * Name color for filled slots; bindData switches the rank-2 and rank-3 names to it when a user
     * is present and back to the secondary color when not.
     */
    public int nameColor;
    /**
     * Outer width of each avatar-plus-badge frame; kept as a field because bindData requests
     * avatar bitmaps at five eighths of it.
     */
    public int imageWidth;
    /**
     * Top margin above the count and fans views; it is also passed to
     * BookTicketFansView.setFansTopMargin on every bind.
     */
    public int countMargin;
    public TextView firstNameView;
    public TextView firstCountView;
    /**
     * Badge drawn over the middle, rank-1 avatar.
     */
    public BKNImageView firstBadge;
    public BookTicketFansView firstFansView;
    public TextView secondNameView;
    public TextView secondCountView;
    /**
     * Badge drawn over the left, rank-2 avatar.
     */
    public BKNImageView secondBadge;
    public BookTicketFansView secondFansView;
    public TextView thirdNameView;
    public TextView thirdCountView;
    /**
     * Badge drawn over the right, rank-3 avatar.
     */
    public BKNImageView thirdBadge;
    public BookTicketFansView thirdFansView;
    /**
     * Left column; bindData gives it a click listener only when a rank-2 item with a positive
     * count exists.
     */
    public LinearLayout firstColumn;
    /**
     * Middle column; bindData always wires its click to the rank-1 item.
     */
    public LinearLayout secondColumn;
    /**
     * Right column; it is clickable only when a rank-3 item with a positive count exists.
     */
    public LinearLayout thirdColumn;

    /**
     * Sizes the card to the screen width minus the dp_44 dimension, then builds the views.
     */
    public Reward1st2nd3rdView(@NonNull Context context) {
        super(context);
        this.context = context;
        this.width = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_44);
        this.initView();
    }

    public Reward1st2nd3rdView(@NonNull Context context, int width) {
        super(context);
        this.context = context;
        // width is assigned before initView runs, since initView reads it for every size.
        this.width = width;
        this.initView();
    }

    /**
     * Creates the view tree once: a rounded rankLayout holds a clipped gradient and a horizontal
     * row of three vertical columns. Each column has an avatar frame, a name, a count and a fans
     * view, and all of them show placeholder content until bindData runs.
     */
    private void initView() {
        countMargin = UiConstants.TEXT_MARGIN;
        sidePadding = UiConstants.CARD_PADDING;
        smallMargin = UiConstants.ITEM_MARGIN;
        int dp12 = ResourceUtil.getDimen(R.dimen.dp_12);
        int dp13 = ResourceUtil.getDimen(R.dimen.dp_13);
        // These sizes are pixel values, because they are applied with TypedValue.COMPLEX_UNIT_PX
        // below.
        int nameSize = UiConstants.NAME_TEXT_SIZE;
        int countSize = UiConstants.COUNT_TEXT_SIZE;
        int defaultNameColor = UiConstants.SECONDARY_TEXT_COLOR;
        nameColor = UiConstants.PRIMARY_TEXT_COLOR;
        int countColor = ResourceUtil.getColor(R.color.BranColor_Other_OrangeD);
        FrameLayout rankLayout = new FrameLayout(context);
        // rankLayout is exactly width wide; its dp_13 bottom padding sits below the fans views.
        FrameLayout.LayoutParams rankLp = new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        rankLayout.setLayoutParams(rankLp);
        rankLayout.setPadding(0, 0, 0, dp13);
        rankLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_rankcard_bg_radius_12));
        // 排行榜渐变view
        RewardGradientView rewardGradientView = new RewardGradientView(context, width * 2 / 3);
        FrameLayout.LayoutParams gradientParams = new FrameLayout.LayoutParams(width * 2 / 3, width * 2 / 3);
        // The gradient is a square two thirds of the card width. A top margin of minus one third
        // of the width shifts it up by half its own height, so only its lower half lies inside
        // rankLayout. For width 900 this gives a 600 px square starting at -300.
        gradientParams.topMargin = -(width / 3);
        rewardGradientView.setLayoutParams(gradientParams);
        rankLayout.addView(rewardGradientView);
        // 排名
        LinearLayout columnLayout = new LinearLayout(context);
        FrameLayout.LayoutParams columnsParams = new FrameLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        columnsParams.topMargin = smallMargin;
        columnLayout.setLayoutParams(columnsParams);
        columnLayout.setOrientation(LinearLayout.HORIZONTAL);
        rankLayout.addView(columnLayout);
        // Each column's share is the card width minus dp_40, split three ways; for example, width
        // 900 with dp_40 at 120 px gives 260.
        int totalWidth = (width - ResourceUtil.getDimen(R.dimen.dp_40)) / 3;
        // 第二名 ( 左 )
        // column
        firstColumn = new LinearLayout(context);
        LinearLayout.LayoutParams firstColumnParams = new LinearLayout.LayoutParams(totalWidth, LayoutParams.WRAP_CONTENT);
        // Only this first column gets the dp12 left margin; the other two use smallMargin.
        firstColumnParams.leftMargin = dp12;
        firstColumn.setLayoutParams(firstColumnParams);
        firstColumn.setOrientation(LinearLayout.VERTICAL);
        firstColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        columnLayout.addView(firstColumn);
        // 各项尺寸
        imageWidth = totalWidth - dp12;
        // The frame is slightly taller than wide, 21:20; for imageWidth 240 it is 252 high.
        int imageHeight = imageWidth * 21 / 20;
        // These margins inset the avatar inside the badge frame to a square of about five eighths
        // of imageWidth. For imageWidth 240: top 60, bottom 42, left and right 45, which leaves a
        // 150 by 150 avatar, the same 240*5/8 size bindData requests.
        int imageTopMargin = imageHeight * 20 / 84;
        int badgeBottomMargin = imageHeight * 14 / 84;
        int badgeLeftMargin = imageWidth * 15 / 80;
        int badgeRightMargin = imageWidth * 15 / 80;

        // 头像
        FrameLayout firstImageLayout = new FrameLayout(context);
        LinearLayout.LayoutParams firstImageLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        firstImageLayout.setLayoutParams(firstImageLayoutParams);
        firstColumn.addView(firstImageLayout);
        firstImage = new RoundImageView(context);
        FrameLayout.LayoutParams firstImageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        firstImageParams.topMargin = imageTopMargin;
        firstImageParams.bottomMargin = badgeBottomMargin;
        firstImageParams.leftMargin = badgeLeftMargin;
        firstImageParams.rightMargin = badgeRightMargin;
        firstImage.setLayoutParams(firstImageParams);
        firstImage.setRadius((float) dp13);
        firstImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // This placeholder stays until bindData loads a bitmap; bindData also puts it back when a
        // slot is empty.
        firstImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
        firstImageLayout.addView(firstImage);
        // 勋章
        secondBadge = new BKNImageView(context);
        // The badge spans the whole frame and is added after the avatar, so it is drawn over it.
        FrameLayout.LayoutParams secondBadgeParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        secondBadge.setLayoutParams(secondBadgeParams);
        secondBadge.setScaleType(ImageView.ScaleType.FIT_XY);
        firstImageLayout.addView(secondBadge);
        // 名称
        secondNameView = TextViewFactory.createTextView(context);
        LinearLayout.LayoutParams secondNameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        secondNameParams.topMargin = smallMargin;
        secondNameView.setLayoutParams(secondNameParams);
        secondNameView.setSingleLine();
        secondNameView.setEllipsize(TextUtils.TruncateAt.END);
        // Rank-2 and rank-3 names start in the secondary color with the no-user text; bindData
        // switches them to nameColor only when a user fills the slot.
        secondNameView.setTextColor(defaultNameColor);
        secondNameView.setGravity(Gravity.CENTER);
        secondNameView.setText(ResourceUtil.getString(R.string.none_reward_user));
        secondNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
        firstColumn.addView(secondNameView);
        // 数量
        secondCountView = TextViewFactory.createTextView(context);
        LinearLayout.LayoutParams secondCountParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        secondCountParams.topMargin = countMargin;
        secondCountView.setLayoutParams(secondCountParams);
        secondCountView.setSingleLine();
        secondCountView.setEllipsize(TextUtils.TruncateAt.END);
        secondCountView.setTextColor(countColor);
        secondCountView.setGravity(Gravity.CENTER);
        secondCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, countSize);
        secondCountView.setTypeface(Typeface.DEFAULT_BOLD);
        firstColumn.addView(secondCountView);
        // 粉丝勋章
        secondFansView = new BookTicketFansView(context);
        LinearLayout.LayoutParams secondFansParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        secondFansParams.topMargin = countMargin;
        // Wrap-content width lets the column's CENTER_HORIZONTAL gravity center the fans view
        // instead of stretching it.
        firstColumn.addView(secondFansView, secondFansParams);

        // 第一名 ( 中 )
        // column
        secondColumn = new LinearLayout(context);
        LinearLayout.LayoutParams secondColumnParams = new LinearLayout.LayoutParams(totalWidth, LayoutParams.WRAP_CONTENT);
        // Middle column holds the rank-1 widgets and follows the left column with a smallMargin
        // gap.
        secondColumnParams.leftMargin = smallMargin;
        secondColumn.setLayoutParams(secondColumnParams);
        secondColumn.setOrientation(LinearLayout.VERTICAL);
        secondColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        columnLayout.addView(secondColumn);
        // 头像
        FrameLayout secondImageLayout = new FrameLayout(context);


        LinearLayout.LayoutParams secondImageLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        secondImageLayout.setLayoutParams(secondImageLayoutParams);
        secondColumn.addView(secondImageLayout);
        secondImage = new RoundImageView(context);
        FrameLayout.LayoutParams secondImageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        secondImageParams.topMargin = imageTopMargin;
        secondImageParams.bottomMargin = badgeBottomMargin;
        secondImageParams.leftMargin = badgeLeftMargin;
        secondImageParams.rightMargin = badgeRightMargin;
        secondImage.setLayoutParams(secondImageParams);
        secondImage.setRadius((float) dp13);
        secondImage.setScaleType(ImageView.ScaleType.FIT_XY);
        secondImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
        secondImageLayout.addView(secondImage);
        // 勋章
        firstBadge = new BKNImageView(context);
        FrameLayout.LayoutParams firstBadgeParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        firstBadge.setLayoutParams(firstBadgeParams);
        firstBadge.setScaleType(ImageView.ScaleType.FIT_XY);
        secondImageLayout.addView(firstBadge);
        // 名称
        firstNameView = TextViewFactory.createTextView(context);
        LinearLayout.LayoutParams firstNameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        firstNameParams.topMargin = smallMargin;
        firstNameView.setLayoutParams(firstNameParams);
        firstNameView.setSingleLine();
        firstNameView.setEllipsize(TextUtils.TruncateAt.END);
        // Unlike the side columns, the rank-1 name starts in nameColor and takes its text size
        // from the Text_Header5 style instead of nameSize.
        firstNameView.setTextColor(nameColor);
        firstNameView.setGravity(Gravity.CENTER);
        firstNameView.setText(ResourceUtil.getString(R.string.none_reward_user));
        firstNameView.setTextAppearance(context, R.style.Text_Header5);
        secondColumn.addView(firstNameView);
        // 数量
        firstCountView = TextViewFactory.createTextView(context);
        LinearLayout.LayoutParams firstCountParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        firstCountParams.topMargin = countMargin;
        firstCountView.setLayoutParams(firstCountParams);
        firstCountView.setSingleLine();
        firstCountView.setGravity(Gravity.CENTER);
        firstCountView.setEllipsize(TextUtils.TruncateAt.END);
        firstCountView.setTextColor(countColor);
        firstCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, countSize);
        firstCountView.setTypeface(Typeface.DEFAULT_BOLD);
        secondColumn.addView(firstCountView);
        // 粉丝勋章
        firstFansView = new BookTicketFansView(context);
        LinearLayout.LayoutParams firstFansParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        firstFansParams.topMargin = countMargin;
        secondColumn.addView(firstFansView, firstFansParams);

        // 第三名(右)
        // column
        thirdColumn = new LinearLayout(context);
        LinearLayout.LayoutParams thirdColumnParams = new LinearLayout.LayoutParams(totalWidth, LayoutParams.WRAP_CONTENT);
        // Right column holds the rank-3 widgets, filled from items index 2.
        thirdColumnParams.leftMargin = smallMargin;
        thirdColumn.setLayoutParams(thirdColumnParams);
        thirdColumn.setOrientation(LinearLayout.VERTICAL);
        thirdColumn.setGravity(Gravity.CENTER_HORIZONTAL);
        columnLayout.addView(thirdColumn);
        // 头像
        FrameLayout thirdImageLayout = new FrameLayout(context);

        LinearLayout.LayoutParams thirdImageLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        thirdImageLayout.setLayoutParams(thirdImageLayoutParams);
        thirdColumn.addView(thirdImageLayout);
        thirdImage = new RoundImageView(context);
        FrameLayout.LayoutParams thirdImageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        thirdImageParams.topMargin = imageTopMargin;
        thirdImageParams.bottomMargin = badgeBottomMargin;
        thirdImageParams.leftMargin = badgeLeftMargin;
        thirdImageParams.rightMargin = badgeRightMargin;
        thirdImage.setLayoutParams(thirdImageParams);
        thirdImage.setRadius((float) dp13);
        thirdImage.setScaleType(ImageView.ScaleType.FIT_XY);
        thirdImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
        thirdImageLayout.addView(thirdImage);
        // 勋章
        thirdBadge = new BKNImageView(context);
        FrameLayout.LayoutParams thirdBadgeParams = new FrameLayout.LayoutParams(imageWidth, imageHeight);
        thirdBadge.setLayoutParams(thirdBadgeParams);
        thirdBadge.setScaleType(ImageView.ScaleType.FIT_XY);
        thirdImageLayout.addView(thirdBadge);
        // 名称
        thirdNameView = TextViewFactory.createTextView(context);
        LinearLayout.LayoutParams thirdNameParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        thirdNameParams.topMargin = smallMargin;
        thirdNameView.setLayoutParams(thirdNameParams);
        thirdNameView.setSingleLine();
        thirdNameView.setEllipsize(TextUtils.TruncateAt.END);
        thirdNameView.setTextColor(defaultNameColor);
        thirdNameView.setGravity(Gravity.CENTER);
        thirdNameView.setText(ResourceUtil.getString(R.string.none_reward_user));
        thirdNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameSize);
        thirdColumn.addView(thirdNameView);
        // 数量
        thirdCountView = TextViewFactory.createTextView(context);
        LinearLayout.LayoutParams thirdCountParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        thirdCountParams.topMargin = countMargin;
        thirdCountView.setLayoutParams(thirdCountParams);
        thirdCountView.setSingleLine();
        thirdCountView.setGravity(Gravity.CENTER);
        thirdCountView.setEllipsize(TextUtils.TruncateAt.END);
        thirdCountView.setTextColor(countColor);
        thirdCountView.setTextSize(TypedValue.COMPLEX_UNIT_PX, countSize);
        thirdCountView.setTypeface(Typeface.DEFAULT_BOLD);
        thirdColumn.addView(thirdCountView);
        // 勋章粉丝
        thirdFansView = new BookTicketFansView(context);
        LinearLayout.LayoutParams thirdFansParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        thirdFansParams.topMargin = countMargin;
        thirdColumn.addView(thirdFansView, thirdFansParams);

        // rankLayout is the only direct child; bindData styles this outer view's background and
        // padding around it.
        addView(rankLayout);
    }

    /**
     * Fills the podium from data.items, where index 0 is rank 1. items must hold at least one
     * element, since index 0 is read without a size check. isHomePage picks between two layouts.
     * On the home page the card shows counts and fans levels, and each column opens its user's
     * home. Elsewhere those views are hidden, and every filled column opens the fans list for
     * data.targetId.
     */
    public void bindData(RewardData data, final boolean isHomePage, FragmentPresenter fragmentPresenter) {
        final ArrayList<RewardData.RewardItem> items = data.items;

        // Stays true when the presenter is not a RewardFansPresenter; in that case the badge
        // images are not set here and keep whatever they showed before.
        boolean isBoy = true;
        if (fragmentPresenter instanceof RewardFansPresenter) {
            RewardFansPresenter presenter = (RewardFansPresenter) fragmentPresenter;
            isBoy = presenter.isBoy;
            // Each badge is decoded from a presenter-held file path when that file exists;
            // otherwise it uses a bundled boy or girl drawable chosen by isBoy. firstBadge sits on
            // the middle column.
            if (FileUtil.isExists(presenter.firstBadgePath)) {
                firstBadge.setImageBitmap(ImageLoader.decodeBitmap(presenter.firstBadgePath));
            } else {
                firstBadge.setImageDrawable(DrawableUtil.getDrawable(isBoy ? R.drawable.ic_reward_first_boy : R.drawable.ic_reward_first_girl));
            }

            if (FileUtil.isExists(presenter.secondBadgePath)) {
                secondBadge.setImageBitmap(ImageLoader.decodeBitmap(presenter.secondBadgePath));
            } else {
                secondBadge.setImageDrawable(DrawableUtil.getDrawable(isBoy ? R.drawable.ic_reward_second_boy : R.drawable.ic_reward_second_girl));
            }

            if (FileUtil.isExists(presenter.thirdBadgePath)) {
                thirdBadge.setImageBitmap(ImageLoader.decodeBitmap(presenter.thirdBadgePath));
            } else {
                thirdBadge.setImageDrawable(DrawableUtil.getDrawable(isBoy ? R.drawable.ic_reward_third_boy : R.drawable.ic_reward_third_girl));
            }
        }
        if (isHomePage) {
            firstCountView.setVisibility(VISIBLE);
            secondCountView.setVisibility(VISIBLE);
            thirdCountView.setVisibility(VISIBLE);
            firstFansView.setVisibility(VISIBLE);
            secondFansView.setVisibility(VISIBLE);
            thirdFansView.setVisibility(VISIBLE);
            // The last item gets a shape rounded on all corners with bottom padding; any other
            // item gets a top-only rounded shape and zero bottom padding.
            if (data.isLastItem) {
                setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_radius_18));
                setPadding(sidePadding, smallMargin, sidePadding, smallMargin);
            } else {
                setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_contentcard_top_radius_18));
                setPadding(sidePadding, smallMargin, sidePadding, 0);
            }
        } else {
            // Outside the home page the count and fans views are GONE, and the outer card drops
            // all padding, using the same rank-card shape as rankLayout.
            firstCountView.setVisibility(GONE);
            secondCountView.setVisibility(GONE);
            thirdCountView.setVisibility(GONE);
            firstFansView.setVisibility(GONE);
            secondFansView.setVisibility(GONE);
            thirdFansView.setVisibility(GONE);
            setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_rankcard_bg_radius_12));
            setPadding(0, 0, 0, 0);
        }

        // Rank 1 is filled whatever its count, even zero; ranks 2 and 3 are filled only with a
        // positive count.
        firstNameView.setText(BalanceManager.getDisplayName(items.get(0).userId, items.get(0).nickName));
        firstCountView.setText(String.valueOf(items.get(0).count));
        firstFansView.setFansTopMargin(items.get(0).fansLevel, false, false, countMargin, isBoy);


        // The listener captures this call's items and data, so after a rebind the newer listener
        // replaces the older one and reads the new list.
        secondColumn.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (isHomePage) {
                    CardNavigator.openUserHome(items.get(0).userId);
                } else {
                    CardNavigator.openRewardFansList(data.targetId);
                }
            }
        });

        // The avatar loads asynchronously as an imageWidth*5/8 square, the inset size computed in
        // initView, in RGB_565, which has no alpha channel. Only the bitmap callback updates the
        // view; the drawable callback leaves the current image in place.
        String url = items.get(0).avatarUrl;
        ImageLoader.loadPathFull(url, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                secondImage.setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
            }
        }, imageWidth * 5 / 8, imageWidth * 5 / 8, Bitmap.Config.RGB_565);

        int size = items.size();
        // A slot counts as filled only if the list reaches it and its count is above zero; for
        // example, counts 5, 0, 3 leave rank 2 empty but still fill rank 3.
        if (size > 1 && items.get(1).count > 0) {
            // Rank 2 uses the second* name, count and fans views, but its avatar is firstImage and
            // its click target is firstColumn, all in the left column.
            secondNameView.setText(BalanceManager.getDisplayName(items.get(1).userId, items.get(1).nickName));
            secondNameView.setTextColor(nameColor);
            secondCountView.setText(String.valueOf(items.get(1).count));
            secondFansView.setFansTopMargin(items.get(1).fansLevel, false, false, countMargin, isBoy);
            url = items.get(1).avatarUrl;
            ImageLoader.loadPathFull(url, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                    firstImage.setImageBitmap(bitmap);
                }

                @Override
                public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                }
            }, imageWidth * 5 / 8, imageWidth * 5 / 8, Bitmap.Config.RGB_565);
            firstColumn.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    if (isHomePage) {
                        CardNavigator.openUserHome(items.get(1).userId);
                    } else {
                        CardNavigator.openRewardFansList(data.targetId);
                    }
                }
            });
        } else {
            // The reset restores the placeholder text, the secondary color, an empty count, fans
            // level 0 and the none avatar, and removes the click listener. This way a reused view
            // keeps nothing from earlier data.
            secondNameView.setText(ResourceUtil.getString(R.string.none_reward_user));
            secondNameView.setTextColor(UiConstants.SECONDARY_TEXT_COLOR);
            secondCountView.setText("");
            secondFansView.setFansTopMargin(0, false, false, countMargin, isBoy);
            firstImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
            firstColumn.setOnClickListener(null);
        }
        // Rank 3 follows the same rule in the right column, with thirdImage and thirdColumn.
        if (size > 2 && items.get(2).count > 0) {
            thirdNameView.setText(BalanceManager.getDisplayName(items.get(2).userId, items.get(2).nickName));
            thirdNameView.setTextColor(nameColor);
            thirdCountView.setText(String.valueOf(items.get(2).count));
            thirdFansView.setFansTopMargin(items.get(2).fansLevel, false, false, countMargin, isBoy);
            url = items.get(2).avatarUrl;
            ImageLoader.loadPathFull(url, new ImageCallback() {
                @Override
                public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                    thirdImage.setImageBitmap(bitmap);
                }

                @Override
                public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                }
            }, imageWidth * 5 / 8, imageWidth * 5 / 8, Bitmap.Config.RGB_565);
            thirdColumn.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    if (isHomePage) {
                        CardNavigator.openUserHome(items.get(2).userId);
                    } else {
                        CardNavigator.openRewardFansList(data.targetId);
                    }
                }
            });
        } else {
            // Same reset as rank 2, applied to the right column.
            thirdNameView.setText(ResourceUtil.getString(R.string.none_reward_user));
            thirdNameView.setTextColor(UiConstants.SECONDARY_TEXT_COLOR);
            thirdCountView.setText("");
            thirdFansView.setFansTopMargin(0, false, false, countMargin, isBoy);
            thirdImage.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_reward_none));
            thirdColumn.setOnClickListener(null);
        }
    }
}

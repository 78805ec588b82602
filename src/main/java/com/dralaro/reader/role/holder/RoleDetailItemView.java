/*
 * Builds, in code alone, a horizontal role row: on the left an avatar with a centered lock
 * overlay, on the right a column with the name, a caption line, a rating row (like view, count,
 * "/total") and an invite pill. init creates the child views and keeps them in fields. bind(info,
 * presenter) switches between an unlocked look (full-opacity avatar, stats shown) and a locked
 * look (dimmed avatar, lock and invite shown). It then adjusts the caption and padding for a
 * RoleListPresenter, starts the avatar load and installs click listeners that act according to the
 * presenter's type.
 */
package com.dralaro.reader.role.holder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.role.ui.widget.RoleLikeView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import presenter.RoleDetailPresenter;
import presenter.RoleListPresenter;

import rating.RatingRounder;

import util.TextStyleUtil;

import constants.UiConstants;

import app.image.ImageCallback;
import app.image.ImageLoader;

import w3.RoleDetailInfo;

public class RoleDetailItemView extends LinearLayout {
    public RoleLikeView likeView;
    public BKNImageView avatar;
    public BKNImageView lockIcon;
    public BKNTextView nameText;
    public BKNTextView currentText;
    public LinearLayout statsLayout;
    public BKNTextView likeCountText, totalText;
    public LinearLayout inviteLayout;

    /**
     * Besides sizing the avatar views, these two values are the target size of the image request
     * in bind.
     */
    public int avatarHeight;
    public int avatarWidth;

    public RoleDetailItemView(Context context) {
        super(context);
        init(context);
    }

    public RoleDetailItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoleDetailItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int lockSize = ResourceUtil.getDimen(R.dimen.dp_34);
        avatarHeight = ResourceUtil.getDimen(R.dimen.dp_78);
        avatarWidth = ResourceUtil.getDimen(R.dimen.dp_84);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Starting padding; bind sets wider left and right padding when the presenter is a
        // RoleListPresenter.
        setPadding(0, UiConstants.GAP_NORMAL, 0, UiConstants.PADDING_NORMAL);
        // Row height is the avatar height plus item spacing; a parent that adds this view with its
        // own params replaces these.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, avatarHeight + UiConstants.ITEM_SPACING));

        // 头像容器
        FrameLayout llAvatar = new FrameLayout(context);
        // The container matches the avatar's size, so the lock, centered by gravity, lands in the
        // middle of the avatar.
        LayoutParams centerParams = new LayoutParams(avatarWidth, avatarHeight);
        addView(llAvatar, centerParams);

        // 头像
        avatar = new BKNImageView(context);
        avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams avatarParams = new FrameLayout.LayoutParams(avatarWidth, avatarHeight);
        llAvatar.addView(avatar, avatarParams);

        // 锁头
        lockIcon = new BKNImageView(context);
        lockIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.ic_suo));
        lockIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams lockIconParams = new FrameLayout.LayoutParams(lockSize, lockSize);
        lockIconParams.gravity = Gravity.CENTER;
        llAvatar.addView(lockIcon, lockIconParams);

        // 右侧内容区域
        LinearLayout rightLayout = new LinearLayout(context);
        rightLayout.setOrientation(VERTICAL);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        // Zero width with weight 1 lets the right column take all the width left after the avatar
        // and its margin.
        LayoutParams rightParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        rightParams.leftMargin = UiConstants.PADDING_NORMAL;
        addView(rightLayout, rightParams);

        // 名称行
        nameText = new BKNTextView(context);
        nameText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_TITLE);
        nameText.getPaint().setFakeBoldText(true);
        nameText.setSingleLine();
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams nameParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rightLayout.addView(nameText, nameParams);

        // 当前行
        currentText = new BKNTextView(context);
        currentText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_60));
        currentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CAPTION);
        // Default caption text; bind replaces it with the role description when the presenter is a
        // RoleListPresenter.
        currentText.setText(ResourceUtil.getString(R.string.role_current));
        currentText.setSingleLine();
        currentText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams currentParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        currentParams.topMargin = UiConstants.LINE_SPACING;
        rightLayout.addView(currentText, currentParams);

        // 评分父容器
        statsLayout = new LinearLayout(context);
        statsLayout.setOrientation(HORIZONTAL);
        statsLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams statsParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        statsParams.topMargin = ResourceUtil.getDimen(R.dimen.dp_7);
        rightLayout.addView(statsLayout, statsParams);

        // 评分View
        likeView = new RoleLikeView(context);
        // The rating row shows zero, "0" and "/0" until bind fills it.
        likeView.setRating(0);
        LayoutParams likeParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        statsLayout.addView(likeView, likeParams);

        // 评分文本
        likeCountText = new BKNTextView(context);
        likeCountText.setText(String.valueOf(0));
        TextStyleUtil.setNumberTypeface(likeCountText);
        likeCountText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN15));
        likeCountText.getPaint().setFakeBoldText(true);
        likeCountText.setGravity(Gravity.END);
        likeCountText.setTextColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
        LayoutParams ratingCountParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ratingCountParams.leftMargin = UiConstants.GAP_SMALL;
        statsLayout.addView(likeCountText, ratingCountParams);

        // 评分总分
        totalText = new BKNTextView(context);
        totalText.setText("/" + 0);
        TextStyleUtil.setNumberTypeface(totalText);
        totalText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_BKN15));
        totalText.getPaint().setFakeBoldText(true);
        totalText.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        LayoutParams ratingMaxParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        statsLayout.addView(totalText, ratingMaxParams);

        // 邀请父布局
        inviteLayout = new LinearLayout(context);
        inviteLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_main_radius));
        inviteLayout.setOrientation(HORIZONTAL);
        inviteLayout.setGravity(Gravity.CENTER_VERTICAL);
        inviteLayout.setPadding(UiConstants.PADDING_NORMAL, UiConstants.PADDING_SMALL, UiConstants.PADDING_NORMAL, UiConstants.PADDING_SMALL);
        LayoutParams inviteParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inviteParams.topMargin = UiConstants.LINE_SPACING;
        rightLayout.addView(inviteLayout, inviteParams);

        // 邀请文本
        BKNTextView inviteMain = new BKNTextView(context);
        inviteMain.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        inviteMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_CAPTION);
        inviteMain.setText(ResourceUtil.getString(R.string.role_invite));
        LayoutParams manParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inviteLayout.addView(inviteMain, manParams);

        // 邀请icon
        AppCompatImageView inviteIcon = new BKNImageView(getContext());
        // The vector icon is loaded already tinted with the float-white color.
        inviteIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_invite, ResourceUtil.getColor(R.color.Reading_Text_FloatWhite3)));
        LayoutParams inviteIconParams = new LayoutParams(UiConstants.PADDING_NORMAL, UiConstants.PADDING_NORMAL);
        inviteIconParams.leftMargin = UiConstants.GAP_SMALL;
        inviteIconParams.rightMargin = UiConstants.PADDING_SMALL;
        inviteLayout.addView(inviteIcon, inviteIconParams);

        // 邀请数量
        BKNTextView inviteTips = new BKNTextView(context);
        inviteTips.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_FloatWhite));
        inviteTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_BODY);
        inviteTips.setText(ResourceUtil.getString(R.string.role_more_role_invitation_num_one));
        LayoutParams ckParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        inviteLayout.addView(inviteTips, ckParams);
    }

    @SuppressLint("SetTextI18n")
    public void bind(RoleDetailInfo info, FragmentPresenter presenter) {
        // A null info returns at once and leaves whatever the row showed before.
        if (info == null) return;
        // An empty or null name leaves the previous text in place.
        if (!TextUtils.isEmpty(info.name)) {
            nameText.setText(info.name);
        }
        if (info.isUnlocked) {
            avatar.setAlpha(1.0f);
            lockIcon.setVisibility(GONE);
            inviteLayout.setVisibility(GONE);
            statsLayout.setVisibility(VISIBLE);
            // In the unlocked state the caption shows only for the current role.
            currentText.setVisibility(info.isCurrent ? VISIBLE : GONE);
            likeView.setRatingStep(info.likeScore);
            // split turns the like score into a pair that is shown as "first/second"; the raw
            // Pair's values go through String.valueOf and string concatenation.
            Pair split = RatingRounder.split(info.likeScore);
            likeCountText.setText(String.valueOf(split.first));
            totalText.setText("/" + split.second);
        } else {
            // Locked roles get the avatar at 30% opacity, the lock and invite pill shown, stats
            // and caption hidden, and the rating reset to zero.
            avatar.setAlpha(0.3f);
            lockIcon.setVisibility(VISIBLE);
            inviteLayout.setVisibility(VISIBLE);
            statsLayout.setVisibility(GONE);
            currentText.setVisibility(GONE);
            likeView.setRatingStep(0f);
        }

        // For a RoleListPresenter this runs after both branches, so the caption is shown with the
        // description even for locked roles, and the row gets the page padding on both sides.
        if (presenter instanceof RoleListPresenter) {
            setPadding(UiConstants.PAGE_PADDING, UiConstants.GAP_NORMAL, UiConstants.PAGE_PADDING, UiConstants.PADDING_NORMAL);
            currentText.setVisibility(VISIBLE);
            currentText.setText(info.description);
        }

        // Loads at the avatar's size as ARGB_8888; on failure it shows the default user drawable
        // rather than the errorHolder passed to the callback.
        ImageLoader.loadPathFull(info.avatarUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                avatar.setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable errorHolder) {
                Drawable errorDrawable = ResourceUtil.getDrawable(R.drawable.book_detail_user_default);
                avatar.setImageDrawable(errorDrawable);
            }
        }, avatarWidth, avatarHeight, Bitmap.Config.ARGB_8888);
        // Replaced on every bind so it captures this info; only a RoleDetailPresenter reacts, by
        // selecting this role, and any other presenter makes the tap do nothing.
        inviteLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (presenter instanceof RoleDetailPresenter) {
                    ((RoleDetailPresenter) presenter).getView().onSelectActor(info.roleId);
                }
            }
        });

        // Under a RoleDetailPresenter, tapping the current unlocked role returns to the main view,
        // and any other role (locked, or unlocked but not current) is switched to; a
        // RoleListPresenter gets the whole info.
        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                if (presenter instanceof RoleDetailPresenter) {
                    if (info.isUnlocked && info.isCurrent) {
                        ((RoleDetailPresenter) presenter).getView().showMainView();
                    } else {
                        ((RoleDetailPresenter) presenter).getView().switchActor(info.roleId);
                    }
                } else if (presenter instanceof RoleListPresenter) {
                    ((RoleListPresenter) presenter).onRoleItemClick(info);
                }
            }
        });
    }
}

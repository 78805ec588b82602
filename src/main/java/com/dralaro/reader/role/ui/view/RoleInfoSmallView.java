/*
 * Builds the collapsed role card in code: a top row with the avatar (a settings icon layered over
 * it), the nickname and a wish button with a red dot, and a second row with a rating view plus
 * current and total score text. The constructor creates every child view once, and callers then
 * fill them through setUserInfo, setCount and updateRedDot. The children are public fields, so the
 * enclosing RoleInfoView can attach listeners (for example on flWish) and read the score text.
 * getContentWidth measures the text that setCount last wrote into tvRatingTotal, so its result
 * follows the latest score.
 */
package com.dralaro.reader.role.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dralaro.reader.role.ui.widget.RoleLikeView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import constants.UiConstants;
import app.image.ImageCallback;
import app.image.ImageLoader;
import rating.RatingRounder;
import text.TextMeasure;
import util.DrawableUtil;
import util.TextStyleUtil;

public class RoleInfoSmallView extends LinearLayout {
    // 角色头像尺寸
    public int avatarSize;
    // 评分文字大小
    public int textSize;
    // 角色昵称
    public BKNTextView tvName;
    // 角色头像
    public BKNImageView ivAvatar;
    // 心愿按钮
    public FrameLayout flWish;
    // 心愿红点
    public View wishDot;
    // 评分
    public RoleLikeView ratingView;
    // 当前评分
    public BKNTextView tvRatingCurrent;
    // 评分总分
    public BKNTextView tvRatingTotal;

    public RoleInfoSmallView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * The two sizes are read first because avatarSize and textSize are used below for layout
     * params, and later for the avatar decode size and for text measurement.
     */
    private void initView(Context context) {
        avatarSize = ResourceUtil.getDimen(R.dimen.dp_42);
        textSize = ResourceUtil.getDimen(R.dimen.TextSize_BKN15);

        setOrientation(VERTICAL);

        // First row is horizontal and vertically centred, so the avatar, name and wish button
        // share one centre line.
        LinearLayout lytAvatar = new LinearLayout(context);
        lytAvatar.setOrientation(HORIZONTAL);
        lytAvatar.setGravity(Gravity.CENTER_VERTICAL);
        addView(lytAvatar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // A square avatarSize frame lets the settings icon sit on top of the avatar's bottom-end
        // corner.
        FrameLayout flAvatar = new FrameLayout(context);
        lytAvatar.addView(flAvatar, new LayoutParams(avatarSize, avatarSize));

        // 头像
        ivAvatar = new BKNImageView(context);
        ivAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        flAvatar.addView(ivAvatar, new FrameLayout.LayoutParams(avatarSize, avatarSize));

        // 设置图标
        BKNImageView ivSetting = new BKNImageView(context);
        ivSetting.setImageDrawable(DrawableUtil.getDrawable(R.drawable.ic_setting_open));
        ivSetting.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams flSettingLayoutParams =
                new FrameLayout.LayoutParams(UiConstants.contentPadding, UiConstants.contentPadding);
        // END|BOTTOM with equal bottom and right margins insets the icon from the avatar corner by
        // smallGap on both sides.
        flSettingLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        flSettingLayoutParams.bottomMargin = flSettingLayoutParams.rightMargin = UiConstants.smallGap;
        flAvatar.addView(ivSetting, flSettingLayoutParams);

        // 角色姓名
        tvName = new BKNTextView(context);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.titleTextSize);
        tvName.getPaint().setFakeBoldText(true);
        tvName.setSingleLine();
        tvName.setEllipsize(TextUtils.TruncateAt.END);
        tvName.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        // Width 0 with weight 1 gives the name only the space left after the avatar frame and the
        // wish button, so with single line and end ellipsis a long nickname is cut off instead of
        // pushing the wish button out of the row.
        LinearLayout.LayoutParams lytNameLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
        lytNameLayoutParams.leftMargin = UiConstants.leftGap;
        lytAvatar.addView(tvName, lytNameLayoutParams);

        // 心愿按钮
        flWish = new FrameLayout(context);
        // A fixed iconSize square, so the wish button keeps its size however long the name is.
        LinearLayout.LayoutParams wishLayoutParams =
                new LayoutParams(UiConstants.iconSize, UiConstants.iconSize);
        wishLayoutParams.leftMargin = UiConstants.margin;
        lytAvatar.addView(flWish, wishLayoutParams);

        // change背景
        View wishBg = new View(getContext());
        wishBg.setBackground(
                ResourceUtil.getDrawable(R.drawable.shape_bg_newusertimetop_radius));
        // Background, icon and dot are stacked in flWish in the order they are added, so the dot
        // is drawn on top of the other two.
        FrameLayout.LayoutParams wishBgLayoutParams =
                new FrameLayout.LayoutParams(UiConstants.smallIconSize, UiConstants.smallIconSize);
        wishBgLayoutParams.gravity = Gravity.CENTER;
        flWish.addView(wishBg, wishBgLayoutParams);
        // 心愿图标
        AppCompatImageView ivWish = new BKNImageView(getContext());
        ivWish.setImageDrawable(
                ImageUtil.getVectorDrawable(R.drawable.ic_change, UiConstants.accentColor));
        FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams(
                UiConstants.changeIconSize, UiConstants.changeIconSize);
        imageViewLayoutParams.gravity = Gravity.CENTER;
        flWish.addView(ivWish, imageViewLayoutParams);

        // 红点
        wishDot = new View(getContext());
        // Round notification-red shape; it starts visible and is hidden only when updateRedDot
        // receives a count of 0 or less.
        wishDot.setBackground(
                ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_5),
                        ResourceUtil.getColor(R.color.FunctionColor_NotificationRed)));
        FrameLayout.LayoutParams wishDotLayoutParams = new FrameLayout.LayoutParams(UiConstants.dotSize, UiConstants.dotSize);
        // END alone puts the dot at the top-end corner, because FrameLayout uses top as the
        // vertical gravity when none is given.
        wishDotLayoutParams.gravity = Gravity.END;
        flWish.addView(wishDot, wishDotLayoutParams);

        // 评分
        LinearLayout lytRating = new LinearLayout(context);
        lytRating.setOrientation(HORIZONTAL);
        lytRating.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams llRatingLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        llRatingLayoutParams.topMargin = UiConstants.topGap;
        addView(lytRating, llRatingLayoutParams);

        ratingView = new RoleLikeView(context);
        // Starts at zero rating, empty current text and a "/0" total until setCount replaces all
        // three.
        ratingView.setRating(0.0F);
        LayoutParams ratingViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ratingViewLayoutParams.leftMargin = UiConstants.likeGap;
        lytRating.addView(ratingView, ratingViewLayoutParams);

        tvRatingCurrent = new BKNTextView(context);
        tvRatingCurrent.setText("");
        TextStyleUtil.setNumberTypeface(tvRatingCurrent);
        tvRatingCurrent.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvRatingCurrent.getPaint().setFakeBoldText(true);
        tvRatingCurrent.setGravity(Gravity.END);
        tvRatingCurrent.setTextColor(ResourceUtil.getColor(R.color.FunctionColor_NotificationRed));
        // Width 0 with weight 1 lets the current-score text take the row's free width, and its END
        // gravity pushes the digits against the total, so for example "7" and "/10" read together
        // as one score.
        LayoutParams tvRatingCurrentLayoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
        lytRating.addView(tvRatingCurrent, tvRatingCurrentLayoutParams);

        tvRatingTotal = new BKNTextView(context);
        // getContentWidth measures whatever this text holds, so before setCount runs it measures
        // "/0".
        tvRatingTotal.setText("/0");
        TextStyleUtil.setNumberTypeface(tvRatingTotal);
        tvRatingTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tvRatingTotal.getPaint().setFakeBoldText(true);
        tvRatingTotal.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_80));
        LayoutParams tvRatingTotalLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lytRating.addView(tvRatingTotal, tvRatingTotalLayoutParams);
    }

    /**
     * 获取内容宽度
     */
    public int getContentWidth() {
        // Result is smallIconSize plus the measured width of the total text at textSize, so a
        // longer total such as "/100" gives a wider result than "/0"; RoleInfoView uses it as the
        // right margin of its floating score text.
        return UiConstants.smallIconSize +
                TextMeasure.measureWidth(tvRatingTotal.getText().toString(), textSize, true);
    }

    /**
     * 更新红点
     */
    public void updateRedDot(int count) {
        // Any positive count shows the dot; zero or a negative count removes it from layout (GONE,
        // not INVISIBLE).
        wishDot.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /**
     * 设置用户信息
     */
    public void setUserInfo(String nickName, String avatar) {
        // A null or empty nickname leaves the name already shown in place instead of clearing it.
        if (!TextUtils.isEmpty(nickName)) {
            tvName.setText(nickName);
        }

        // The callback refers to ivAvatar, so whichever result the loader delivers lands on this
        // view's avatar.
        ImageCallback target = new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                ivAvatar.setImageBitmap(bitmap);
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable errDrawable) {
                // Any drawable result is replaced by the default user placeholder; the errDrawable
                // passed in is not shown.
                Drawable drawableAvatarPlaceholder =
                        ResourceUtil.getDrawable(R.drawable.book_detail_user_default);
                ivAvatar.setImageDrawable(drawableAvatarPlaceholder);
            }
        };

        // Requests a square avatarSize decode so the bitmap matches the avatar frame size.
        ImageLoader.loadPathFull(avatar, target, avatarSize, avatarSize, Bitmap.Config.ARGB_8888);
    }

    /**
     * 设置评分
     */
    @SuppressLint("SetTextI18n")
    public void setCount(int count) {
        // The raw count goes to the rating view, while the text shows the pair from
        // RatingRounder.round: first as the current value and second after a slash as the total.
        ratingView.setRatingStep(count);
        Pair<Integer, Integer> countNum = RatingRounder.round(count);
        tvRatingCurrent.setText(String.valueOf(countNum.first));
        tvRatingTotal.setText("/" + countNum.second);
    }
}

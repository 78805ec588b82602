/*
 * Lays out a horizontal row of a count text, a like icon and a value text, all built in code by
 * every constructor. updateLikeState must be called to fill the texts; it tints all three children
 * with one of two colors resolved at construction, and sets both texts from RatingRounder results
 * for the same count.
 */
package com.dralaro.reader.role.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import rating.RatingRounder;

import constants.UiConstants;

public class RoleFansContentView extends LinearLayout {

    public BKNTextView valueText;
    public BKNTextView countText;
    public BKNImageView likeIcon;
    public int likedColor;
    public int unlikedColor;

    public RoleFansContentView(Context context) {
        super(context);
        initViews(context);

    }

    public RoleFansContentView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public RoleFansContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Both colors are resolved once here and reused on every updateLikeState call.
        likedColor =  ResourceUtil.getColor(R.color.FunctionColor_NotificationRed);
        unlikedColor = ResourceUtil.getColor(R.color.CardColor_Dark);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Like数量
        countText = new BKNTextView(context);
        countText.getPaint().setFakeBoldText(true);
        countText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_PRIMARY);
        countText.setSingleLine();
        countText.setEllipsize(TextUtils.TruncateAt.END);
        // Children are added in order count, icon, value, which sets their left-to-right order in
        // the row.
        LayoutParams countLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(countText, countLp);
        // Like图标
        likeIcon = new BKNImageView(context);
        LayoutParams iconLp = new LayoutParams(UiConstants.ICON_SIZE, UiConstants.ICON_SIZE);
        // The icon sits a small margin after the count and an item margin before the value text.
        iconLp.leftMargin = UiConstants.ICON_MARGIN;
        iconLp.rightMargin = UiConstants.ITEM_MARGIN;
        addView(likeIcon, iconLp);
        // Like价值
        valueText = new BKNTextView(context);
        valueText.getPaint().setFakeBoldText(true);
        valueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, UiConstants.TEXT_SIZE_SECONDARY);
        valueText.setSingleLine();
        valueText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams valueLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(valueText, valueLp);
    }

    @SuppressLint("SetTextI18n")
    public void updateLikeState(boolean isLiked, int count){
        // One color is chosen from isLiked and applied to both texts and as the icon's vector
        // tint, so the three always match.
        if (isLiked) {
            countText.setTextColor(likedColor);
            valueText.setTextColor(likedColor);
            likeIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_like, likedColor));
        } else {
            countText.setTextColor(unlikedColor);
            valueText.setTextColor(unlikedColor);
            likeIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_like, unlikedColor));
        }
        // The count text is RatingRounder's rounded text for count with an "x" appended, while the
        // value text shows the first element of the pair that round returns for the same count.
        countText.setText(RatingRounder.getRoundedText(count) + "x");
        Pair unit = RatingRounder.round(count);
        valueText.setText(String.valueOf(unit.first));
    }

}

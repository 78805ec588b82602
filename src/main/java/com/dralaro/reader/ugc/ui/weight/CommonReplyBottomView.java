/*
 * A reply bar built entirely in code: a round-cornered avatar, a hint box that takes the leftover
 * width, and a container with the like icon and count. Every color is chosen once in initView from
 * isNight, so the mode must be known before construction finishes. After that, setLikeState
 * updates the icon and count, setSkin replaces the hint background with a skin color, and
 * loadAvatar loads an image URL into the avatar. The view holds no data of its own beyond isNight
 * and its child views.
 */
package com.dralaro.reader.ugc.ui.weight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.card.ContentCardUtil;
import app.api.AppConstants;
import app.image.ImageLoader;
import app.ui.FontUtil;
import app.ui.ImageHelper;
import app.ui.TextFormatter;

import com.dralaro.reader.read.model.bean.SimpleReadSkinInfo;
import com.dralaro.reader.theme.ThemeImageView;
import com.dralaro.reader.widget.view.LikeView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class CommonReplyBottomView extends LinearLayout {
    public TextView likeCountView;   // 点赞数量
    public boolean isNight;
    public LikeView likeView;
    public ThemeImageView avatarView;
    public TextView hintView;
    public LinearLayout countContainer;

    public CommonReplyBottomView(Context context, boolean isSkin) {
        super(context);
        // isNight must be assigned before initView, because initView reads it to pick all the
        // colors.
        isNight = isSkin;
        initView();
    }

    /**
     * This constructor never sets isNight, so it stays false and the bar is built with day colors.
     */
    public CommonReplyBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        int padding = ResourceUtil.getDimen(R.dimen.dp_8);
        int colorCount = ResourceUtil.getColor(isNight ? R.color.Reading_Text_40_night : R.color.Reading_Text_40);
        int colorHintTips =  ResourceUtil.getColor(isNight ? R.color.Reading_Text_16_night : R.color.Reading_Text_16);
        int colorhintBg =  ResourceUtil.getColor(isNight ? R.color.Bg_FloatContentCardLight_night : R.color.Bg_FloatContentCardLight);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(ResourceUtil.getColor(isNight ? R.color.Bg_ContentCard_night : R.color.Bg_ContentCard));
        // 头像
        avatarView = new ThemeImageView(getContext());
        avatarView.setRadius(ResourceUtil.getDimen(R.dimen.dp_14));
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams avatarLP = new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_28),
                ResourceUtil.getDimen(R.dimen.dp_28));
        avatarLP.leftMargin = ResourceUtil.getDimen(R.dimen.dp_16);
        avatarLP.rightMargin = padding;
        avatarView.setLayoutParams(avatarLP);
        if (isNight) {
            avatarView.setNightMode(true);
        }

        // 输入提示
        hintView = ContentCardUtil.createTextView(getContext());
        hintView.setGravity(Gravity.CENTER_VERTICAL);
        Drawable hintBg = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_8), colorhintBg);
        hintView.setBackground(hintBg);
        hintView.setPadding(padding, 0, padding, 0);
        // The text appearance is applied first because it sets its own color; the setTextColor
        // call after it then overrides that color.
        hintView.setTextAppearance(getContext(), R.style.Text_Normal3);
        LinearLayout.LayoutParams hintLP =
                new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ResourceUtil.getDimen(R.dimen.dp_30), 1.0f);
        hintView.setLayoutParams(hintLP);
        hintView.setTextColor(colorHintTips);
        hintView.setText(ResourceUtil.getString(R.string.publisher_hint_give_u_opinion));

        // 点赞图标
        likeView = new com.dralaro.reader.widget.view.LikeView(getContext());
        LayoutParams likeViewLP =
                new LayoutParams(ResourceUtil.getDimen(R.dimen.dp_23), ResourceUtil.getDimen(R.dimen.dp_41));
        likeViewLP.topMargin = ResourceUtil.getDimen(R.dimen.dp_2);
        likeViewLP.rightMargin = ResourceUtil.getDimen(R.dimen.dp_1);
        likeView.setLayoutParams(likeViewLP);
        likeView.setIconSize(ResourceUtil.getDimen(R.dimen.dp_18), ResourceUtil.getDimen(R.dimen.dp_5));

        // 点赞数量
        likeCountView = ContentCardUtil.createTextView(getContext());
        LayoutParams likeNumLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        likeNumLP.gravity = Gravity.CENTER_VERTICAL;
        likeCountView.setLayoutParams(likeNumLP);
        // As with the hint, the style is applied before the explicit count color so that color
        // wins.
        likeCountView.setTextAppearance(getContext(), R.style.Text_BKN10);
        likeCountView.setTextColor(colorCount);
        // Shows the formatted zero count until setLikeState supplies real values.
        likeCountView.setText(TextFormatter.formatLikeNum(0));
        FontUtil.applyFont(likeCountView);

        countContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams countContainerLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The count container gets 2 × dp_8 on both sides, separating it from the hint and the
        // bar's right edge.
        countContainerLP.rightMargin = padding * 2;
        countContainerLP.leftMargin = padding * 2;
        countContainer.setLayoutParams(countContainerLP);
        countContainer.addView(likeView);
        countContainer.addView(likeCountView);
        addView(avatarView);
        addView(hintView);
        // Children are added in display order: avatar, hint, then like icon and count.
        addView(countContainer);
    }

    public void loadAvatar(String avatar) {
        ImageLoader.loadUrl(avatar).into(avatarView);
    }

    public void setLikeState(boolean isLike, int likeCount) {
        likeView.setLiked(isLike);
        likeCountView.setText(TextFormatter.formatLikeNum(likeCount));
        // Four cases: liked uses Reading_Text_80_night at night and Text_80 by day, and unliked
        // uses Reading_Text_40_night at night and Text_40 by day.
        int likeCountColor = isLike ?
                ResourceUtil.getColor(isNight ? (R.color.Reading_Text_80_night) : R.color.Text_80) :
                ResourceUtil.getColor(isNight ? (R.color.Reading_Text_40_night) : R.color.Text_40);
        likeCountView.setTextColor(likeCountColor);
    }

    public void setSkin(SimpleReadSkinInfo skinInfo) {
        // A null skin leaves the hint background set in initView unchanged.
        if (skinInfo != null) {
            GradientDrawable drawableHint =
                    ImageHelper.createRoundRect(skinInfo.colorReadingBgFloatContentCardLight,
                            AppConstants.DP_8);
            hintView.setBackground(drawableHint);
        }
    }
}

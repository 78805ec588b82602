/*
 * Builds a horizontal row of a rounded avatar image followed by a single-line name that is cut
 * with an ellipsis at the end. Calling initIdentity appends an identity badge, a bordered tag and
 * a reward text after them. Every method that touches those three extra views checks them for
 * null, so before initIdentity those methods do nothing. All the width setters go through
 * updateNameWidth, which caps the name's max width by subtracting reserved widths from the screen
 * width. The nightMode flag is set only by applyNightMode and is read by refreshLayout and
 * setFloatWhiteStyle, so those two pick night colors only when called after it.
 */
package com.dralaro.reader.widget.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import account.VipUtil;

import app.api.AppConstants;

import app.image.ImageLoader;

import app.ui.card.ContentCardUtil;

import com.dralaro.reader.theme.ThemeImageView;
import com.dralaro.reader.user.ui.widget.CommonUserIdentity;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

/**
 * 通用头像+用户名view
 */
public class CommonAvatarNameView extends LinearLayout {
    public ThemeImageView avatarView;
    public TextView nameView;
    public CommonUserIdentity identityView;
    /**
     * Null until initIdentity runs; it is created GONE and is shown only through setLzVisible.
     */
    public TextView lzView;
    /**
     * Null until initIdentity runs; updateNameWidth sets its text and shows it only when the
     * reward info is non-empty, and hides it otherwise.
     */
    public TextView rewardView;

    /**
     * Only ever switched on, by applyNightMode; nothing in this class sets it back to false.
     */
    public boolean nightMode;

    /**
     * Pixel sizes are read from resources once for each instance, when it is created;
     * updateNameWidth counts pageMarginHor four times beside the avatar.
     */
    public int pageMarginHor = ResourceUtil.getDimen(R.dimen.common_page_margin_hor);
    public int compactNameTextSize = ResourceUtil.getDimen(R.dimen.dp_13);
    public int nameTextSize = ResourceUtil.getDimen(R.dimen.dp_15);
    public int compactAvatarSize = ResourceUtil.getDimen(R.dimen.dp_20);
    /**
     * Sizes the avatar box at creation and is counted in every name-width calculation, even after
     * refreshLayout shrinks the avatar to compactAvatarSize.
     */
    public int avatarSize = ResourceUtil.getDimen(R.dimen.dp_24);
    /**
     * Fixed width of the bordered tag; updateNameWidth also reserves it when hasIdentityWidth is
     * true.
     */
    public int identityWidth = ResourceUtil.getDimen(R.dimen.dp_30);
    public int maxAvatarSize = ResourceUtil.getDimen(R.dimen.dp_38);

    public CommonAvatarNameView(Context context) {
        this(context, null);
    }

    public CommonAvatarNameView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonAvatarNameView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // 头像
        int imageSize = avatarSize;
        avatarView = new ThemeImageView(getContext());
        LayoutParams layoutParams = new LayoutParams(imageSize, imageSize);
        avatarView.setLayoutParams(layoutParams);
        // The DP_12 corner radius is fixed here, and refreshLayout keeps it when it shrinks the
        // box.
        avatarView.setRadius(AppConstants.DP_12);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // 名字
        nameView = ContentCardUtil.createTextView(getContext());
        nameView.setPadding(AppConstants.DP_8, 0, 0, 0);
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameView.setLayoutParams(layoutParams);
        // The style is applied before the explicit pixel size and color below, so those two
        // override what the style sets.
        nameView.setTextAppearance(getContext(), R.style.Text_Normal1);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nameTextSize);
        nameView.setTextColor(ResourceUtil.getColor(R.color.UserName));
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        // Starting cap of dp_90; any width setter below replaces it.
        nameView.setMaxWidth(ResourceUtil.getDimen(R.dimen.dp_90));

        // The order of addView calls fixes the row: avatar, then name, then whatever initIdentity
        // appends.
        addView(avatarView);
        addView(nameView);
    }

    public void setUserInfo(String avatar, String nick, String userName) {
        // Both nick and userName go to VipUtil.getDisplayName, which picks the shown text.
        ImageLoader.loadUrl(avatar).into(avatarView);
        nameView.setText(VipUtil.getDisplayName(userName, nick));
    }

    public int getNameMaxWidth() {
        return nameView.getMaxWidth();
    }

    /**
     * 初始化身份标识、楼主标签和打赏文字
     */
    public void initIdentity() {
        // Call at most once: each call creates three new views, adds them to the row and replaces
        // the fields, so views from an earlier call stay in the row.
        identityView = new CommonUserIdentity(getContext());
        // The badge starts visible; its content is set later through setIdentityDetail.
        identityView.setVisibility(VISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMarginStart(AppConstants.DP_4);
        identityView.setLayoutParams(layoutParams);

        lzView = ContentCardUtil.createTextView(getContext());
        lzView.setVisibility(GONE);
        lzView.setText(ResourceUtil.getString(R.string.reply_user_identity_lz));
        lzView.setTextAppearance(getContext(), R.style.Text_Normal5);
        lzView.setTextColor(ResourceUtil.getColor(R.color.UserName));
        layoutParams = new LinearLayout.LayoutParams(identityWidth, ResourceUtil.getDimen(R.dimen.dp_16));
        layoutParams.setMarginStart(ResourceUtil.getDimen(R.dimen.dp_4));
        lzView.setLayoutParams(layoutParams);
        lzView.setGravity(Gravity.CENTER);
        // The tag gets a thin border in the UserName color, a dp_3 corner radius and a transparent
        // fill, with the text centered in its fixed box.
        Drawable drawable = ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.dp_0_5), ResourceUtil.getColor(R.color.UserName),
                ResourceUtil.getDimen(R.dimen.dp_3), ResourceUtil.getColor(R.color.transparent));
        lzView.setBackground(drawable);

        rewardView = ContentCardUtil.createTextView(getContext());
        // Starts hidden; updateNameWidth replaces this text and shows the view only when reward
        // info is given.
        rewardView.setVisibility(GONE);
        rewardView.setText(ResourceUtil.getString(R.string.reply_user_identity_lz));
        rewardView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal3));
        rewardView.setTextColor(ResourceUtil.getColor(R.color.Text_40));
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMarginStart(ResourceUtil.getDimen(R.dimen.dp_4));
        rewardView.setLayoutParams(layoutParams);

        addView(identityView);
        addView(lzView);
        addView(rewardView);
    }

    /**
     * 切换为小尺寸：缩小头像和名字字号，并按日夜模式设置名字颜色
     */
    public void refreshLayout() {
        LayoutParams lp = (LayoutParams) avatarView.getLayoutParams();
        // updateNameWidth still counts avatarSize, so width setters called after this reserve the
        // larger avatar width.
        lp.width = lp.height = compactAvatarSize;
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, compactNameTextSize);
        nameView.setTextColor(ResourceUtil.getColor(nightMode ? R.color.UserName_night : R.color.UserName));
    }

    public void setIdentity(int identity) {
        // Shorthand that passes identityType -1 and every flag false; it does nothing until
        // initIdentity has created the badge.
        setIdentityDetail(identity, -1, false, false, false, false);
    }

    public void setIdentityDetail(int identity, int identityType, boolean hideSpecial, boolean hideVip, boolean showV, boolean userOldAuthorIcon) {
        if (identityView != null) {
            identityView.applyIdentity(identity, identityType, hideSpecial, hideVip, showV, userOldAuthorIcon);
        }
    }

    public void resetNameWidth() {
        // Reserves only the avatar and its margins; because the reward info is empty, it also
        // hides rewardView.
        updateNameWidth(false, false, false, false, false, "");
    }

    public void setNameMaxWidth(int maxWidth) {
        nameView.setMaxWidth(maxWidth);
    }

    public void setUserTipWidth(boolean hasTip) {
        // Like every width setter except setRewardWidth, this passes empty reward info, so any
        // reward text already shown is hidden again.
        updateNameWidth(false, false, false, hasTip, false, "");
    }

    /**
     * 按是否有身份标识、是否额外预留屏宽的1/3.5计算名字的最大宽度
     */
    public void setIdentityWidth(boolean hasIdentity, boolean needAdjustNameWidth) {
        updateNameWidth(hasIdentity, false, false, false, needAdjustNameWidth, "");
    }

    /**
     * 设置名字的最大宽度：屏宽-头像及边距-标识宽-评论提示宽，有评论提示时再减半
     *
     * @param hasIdentity 是否有标识
     */
    public void setNameWidth(boolean hasIdentity, boolean hasIdentityWidth, boolean hasComment) {
        updateNameWidth(hasIdentity, hasIdentityWidth, hasComment, false, false, "");
    }

    /**
     * 设置名字的最大宽度：屏宽-头像及边距-标识宽-评论提示宽-打赏文字宽，有评论提示时再减半
     *
     * @param hasIdentity      是否有标识
     * @param hasIdentityWidth 是否预留标识的宽度
     * @param rewardText       打赏内容的文字信息，如果为null或者空则不显示
     */
    public void setRewardWidth(boolean hasIdentity, boolean hasIdentityWidth, boolean hasComment, String rewardText) {
        updateNameWidth(hasIdentity, hasIdentityWidth, hasComment, false, false, rewardText);
    }

    public void setFloatWhiteStyle() {
        // Uses the FloatWhite color for the current nightMode and a fixed dp_135 cap, replacing
        // any width set by updateNameWidth.
        nameView.setTextColor(ResourceUtil.getColor(nightMode ? R.color.Text_FloatWhite_night : R.color.Text_FloatWhite));
        nameView.setMaxWidth(ResourceUtil.getDimen(R.dimen.dp_135));
    }

    public void setLzVisible(boolean visible) {
        if (lzView != null) {
            lzView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Adds up everything beside the name in avatarSizeTotal, then sets the max width to the screen
     * width minus that sum, halved when hasComment is true. For example, with screenWidth 1080,
     * avatarSize 72, pageMarginHor 48 and dp_55 at 165 px, the base is 72 + 4 × 48 = 264.
     * hasIdentity raises it to 429, which gives a cap of 651. A 120 px comment prompt then makes
     * it 549, and the cap becomes (1080 − 549) / 2 = 265.
     */
    private void updateNameWidth(boolean hasIdentity, boolean hasIdentityWidth, boolean hasComment,
            boolean hasUserTip, boolean needAdjustNameWidth, String rewardInfo) {
        int avatarSizeTotal = avatarSize + pageMarginHor * 4;
        int screenWidth = ScreenUtil.getScreenWidth();
        if (hasIdentity) {
            int space = ResourceUtil.getDimen(R.dimen.dp_55);
            avatarSizeTotal += space;
        }
        if (hasIdentityWidth) {
            avatarSizeTotal += identityWidth;
        }
        if (hasUserTip) {
            // Compound assignment of the float width into the int total truncates the fraction;
            // texts are measured with the name's paint at its current text size.
            avatarSizeTotal += nameView.getPaint().measureText(ResourceUtil.getString(R.string.posts_item_user_tip));
        }
        if (hasComment) {
            avatarSizeTotal += nameView.getPaint().measureText(ResourceUtil.getString(R.string.posts_details_comment_to));
        }
        if (!TextUtils.isEmpty(rewardInfo)) {
            // The reward info is formatted into a resource string, and that full string is both
            // measured and shown in rewardView.
            String rewardText = ResourceUtil.getString(R.string.reward_topic_user_reward_tips, rewardInfo);
            avatarSizeTotal += nameView.getPaint().measureText(rewardText);
            if (rewardView != null) {
                rewardView.setVisibility(VISIBLE);
                rewardView.setText(rewardText);
            }
        } else if (rewardView != null) {
            rewardView.setVisibility(GONE);
        }
        if (needAdjustNameWidth) {
            // Adds screenWidth / 3.5 truncated to an int, so 1080 / 3.5 = 308.57 adds 308.
            avatarSizeTotal += screenWidth / 3.5;
        }
        nameView.setMaxWidth(hasComment ? (screenWidth - avatarSizeTotal) / 2 : screenWidth - avatarSizeTotal);
    }

    public void applyNightMode() {
        // The flag is set first so that later refreshLayout or setFloatWhiteStyle calls keep night
        // colors; this class has no matching day-mode method.
        nightMode = true;
        int nameColor = ResourceUtil.getColor(R.color.UserName_night);
        avatarView.setNightMode(true);
        nameView.setTextColor(nameColor);
        if (identityView != null) {
            // The badge is dimmed to half opacity rather than recolored.
            identityView.setAlpha(0.5f);
        }
        if (lzView != null) {
            lzView.setTextColor(nameColor);
        }
        if (rewardView != null) {
            rewardView.setTextColor(ResourceUtil.getColor(R.color.Reading_Text_40_night));
        }
    }
}

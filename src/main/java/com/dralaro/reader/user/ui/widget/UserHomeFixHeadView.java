/*
 * Builds the user profile header: it inflates a fixed layout, looks up its views once in initViews
 * and sets them to a self or other-user mode, where only other users get an enabled follow control
 * and only the self header shows the edit button. bindUserInfo then fills avatar, name,
 * introductions, counts, identity and follow state from a ProfileBean, and hides parts that have
 * no data. setFollowState is called by the constructor for the unfollowed look and by
 * bindUserInfo, and can be called again on its own when the follow state changes. A looping
 * loading animation starts as soon as the view is built.
 */
package com.dralaro.reader.user.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import span.SpanDrawable;

import app.api.AppConstants;

import app.image.ImageLoader;

import app.ui.FontUtil;
import app.ui.TextFormatter;

import app.items.ProfileBean;

import account.VipUtil;

import app.permission.ToastUtil;

/**
 * “用户主页-作者主页”页面-用户头像+用户信息头部View
 */
@SuppressLint("ViewConstructor")
public class UserHomeFixHeadView extends FrameLayout {
    public LottieAnimationView loadingAnimation;
    public LinearLayout parentLayout;
    // 头像
    public RoundImageView avatar;
    // 名字
    public TextView nameView;

    // 身份标识
    public CommonUserIdentity identityView;

    // 用户简介
    public TextView descView;

    // 官方简介
    public TextView officeIntroView;
    /**
     * Built once in initViews and reused on every bind; it is attached to the first character of
     * the official introduction.
     */
    public SpanDrawable introSpan;

    // 作者主页 关注
    public LinearLayout followLayout;

    // 作者主页 关注 按钮
    public TextView followButton;

    // 个人主页 编辑 按钮
    public TextView editButton;

    // 头像旁边用户名称位置的布局
    public LinearLayout usernameLayout;

    // 粉丝数码 声明id
    public View fansInclude;
    // 关注数码 声明id
    public View followInclude;
    // 点赞数码 声明id
    public View fabulousInclude;

    // 粉丝分割线
    public View fansLine;

    // 占位View
    public View placeholderView;

    // 粉丝数
    public TextView fansCountView;

    // 关注数
    public TextView followCountView;

    // 点赞数
    public TextView fabulousCountView;

    // 粉丝数码关键字
    public TextView fansKeyView;

    // 关注数码关键字
    public TextView followKeyView;

    // 点赞数码关键字
    public TextView fabulousKeyView;

    /**
     * The self or other-user mode is chosen only here, since both mode methods are private and
     * called only from initViews.
     */
    public UserHomeFixHeadView(@NonNull Context context, boolean isSelf) {
        super(context);
        initViews(isSelf);
    }

    private void initViews(boolean isSelf) {
        // Inflating with this as root places the layout's views directly under this FrameLayout,
        // so the findViewById calls below find them.
        LayoutInflater.from(getContext()).inflate(R.layout.view_user_home_head, this);
        loadingAnimation = findViewById(R.id.user_lottieview);
        parentLayout = findViewById(R.id.parent_layout);
        avatar = findViewById(R.id.iv_head_avatar);
        nameView = findViewById(R.id.tv_userhome_name);
        identityView = (CommonUserIdentity) findViewById(R.id.ll_identity);
        descView = findViewById(R.id.tv_user_desc);
        officeIntroView = findViewById(R.id.tv_office_introduction);
        followLayout = findViewById(R.id.userhome_follow_layout);
        followButton = findViewById(R.id.btn_userhome_follow);
        editButton = findViewById(R.id.btn_userhome_edit);
        usernameLayout = findViewById(R.id.ll_username);

        fansInclude = findViewById(R.id.include_fans);
        // The three included counters share child ids, so each child is looked up inside its own
        // include; a search from the root would return the first include's views for all three.
        fansCountView = fansInclude.findViewById(R.id.head_numerical_value);
        fansKeyView = fansInclude.findViewById(R.id.head_numerical_key);
        fansLine = fansInclude.findViewById(R.id.head_numerical_line);

        followInclude = findViewById(R.id.include_follow);
        followCountView = followInclude.findViewById(R.id.head_numerical_value);
        followKeyView = followInclude.findViewById(R.id.head_numerical_key);

        fabulousInclude = findViewById(R.id.include_fabulous);
        fabulousCountView = fabulousInclude.findViewById(R.id.head_numerical_value);
        fabulousKeyView = fabulousInclude.findViewById(R.id.head_numerical_key);
        View fabulousLine = fabulousInclude.findViewById(R.id.head_numerical_line);

        placeholderView = findViewById(R.id.view_placeholder);

        FontUtil.applyFont(followCountView);
        FontUtil.applyFont(fabulousCountView);
        FontUtil.applyFont(fansCountView);

        // The likes counter's divider is hidden here for good; only the fans divider is toggled
        // later, in bindUserInfo.
        fabulousLine.setVisibility(GONE);
        fansKeyView.setText(ResourceUtil.getString(R.string.fans));
        followKeyView.setText(ResourceUtil.getString(R.string.follow));
        fabulousKeyView.setText(ResourceUtil.getString(R.string.fabulous));
        avatar.setRadius(ResourceUtil.getDimen(R.dimen.dp_30));

        if (isSelf) {
            showSelfProfileState();
        } else {
            showOtherProfileState();
        }

        Drawable drawable = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_400), ResourceUtil.getColor(R.color.Bg_FloatImgContentL));
        editButton.setBackground(drawable);

        // Starts in the unfollowed look until bindUserInfo applies the profile's real state.
        setFollowState(false);

        loadingAnimation.setAnimation("lottie/loading/user_loading.json");
        // Integer.MAX_VALUE repeats with RESTART make the animation loop from its start; this
        // class only starts it.
        loadingAnimation.setRepeatCount(Integer.MAX_VALUE);
        loadingAnimation.setRepeatMode(LottieDrawable.RESTART);
        loadingAnimation.playAnimation();
        introSpan = new SpanDrawable();
        introSpan.setStyle(ResourceUtil.getColor(R.color.BranColor_Main_D), ResourceUtil.getColor(R.color.BranColor_Main_L3), ResourceUtil.getString(R.string.user_home_official_introduction));
        officeIntroView.setBackground(ImageUtil.getShapeRoundBg(0,0, AppConstants.DP_8,ResourceUtil.getColor(R.color.Bg_FloatImgContentS)));
    }


    /**
     * The follow control is INVISIBLE rather than GONE, so it keeps its layout space, and it is
     * disabled so it cannot be tapped.
     */
    private void showSelfProfileState() {
        fansLine.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        followLayout.setVisibility(View.INVISIBLE);
        followLayout.setEnabled(false);
        fabulousInclude.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves fansLine at its layout default; bindUserInfo later sets it from the like count.
     */
    private void showOtherProfileState() {
        editButton.setVisibility(View.GONE);
        followLayout.setVisibility(View.VISIBLE);
        followLayout.setEnabled(true);
        fabulousInclude.setVisibility(View.VISIBLE);
    }

    /**
     * 组装userInfo数据
     */
    public void bindUserInfo(ProfileBean profile) {
        // Expects a non-null profile, since its fields are read directly.
        ImageLoader.loadUrl(profile.avatar).into(avatar);
        nameView.setText(VipUtil.getDisplayName(profile.userName, profile.nick));
        // The long-press dialog showing the account username is attached only when
        // VipUtil.isSpecialGroup() is true.
        if (VipUtil.isSpecialGroup()) {
            nameView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ToastUtil.showDialog(ResourceUtil.getString(R.string.my_account_username, profile.userName), R.array.btn_know, null);
                    return true;
                }
            });
        }
        // An empty or null introduction hides the description and re-anchors the follow control's
        // top and bottom to the avatar, so it centers vertically on the avatar with only a right
        // margin.
        boolean visibility = !TextUtils.isEmpty(profile.introduction);
        descView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        if (!visibility) {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) followLayout.getLayoutParams();
            params.topToTop = avatar.getId();
            params.bottomToBottom = avatar.getId();
            params.setMargins(0, 0, ResourceUtil.getDimen(R.dimen.common_page_margin_hor), 0);
        }
        descView.setText(profile.introduction);

        if (TextUtils.isEmpty(profile.officialIntroduction)) {
            officeIntroView.setVisibility(View.GONE);
        } else {
            officeIntroView.setVisibility(View.VISIBLE);
            // The leading space is a placeholder character: introSpan covers only the range 0 to
            // 1, and the exclusive flags keep text inserted at its edges out of the span.
            SpannableStringBuilder content = new SpannableStringBuilder(" " + profile.officialIntroduction);
            content.setSpan(introSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            officeIntroView.setText(content);
        }

        fansCountView.setText(TextFormatter.formatCompactCount(profile.fansCount));
        followCountView.setText(TextFormatter.formatCompactCount(profile.followCount));
        fabulousCountView.setText(TextFormatter.formatCompactCount(profile.likeCount));

        // isFollowed() chooses between the two looks set up in setFollowState.
        setFollowState(profile.isFollowed());

        identityView.setIdentityType(profile.userType);

        // 头像旁用户昵称最大宽度适配的
        boolean fabulousVisibility = profile.likeCount > 0;
        fabulousInclude.setVisibility(fabulousVisibility ? View.VISIBLE : View.GONE);
        fansLine.setVisibility(fabulousVisibility ? View.VISIBLE : View.GONE);
        // switchWidth is the screen width minus dp_60, three times dp_16 and dp_63. For user types
        // 2 and 4 it is reduced by dp_8 and dp_43 more and becomes the name's maximum width; other
        // types leave the maximum width unchanged.
        int switchWidth = ScreenUtil.getScreenWidth() - ResourceUtil.getDimen(R.dimen.dp_60) -
                ResourceUtil.getDimen(R.dimen.dp_16) * 3 - ResourceUtil.getDimen(R.dimen.dp_63);
        if (profile.userType == 2 || profile.userType == 4) {
            int hideCancelWidth = switchWidth - ResourceUtil.getDimen(R.dimen.dp_8) -
                    ResourceUtil.getDimen(R.dimen.dp_43);
            nameView.setMaxWidth(hideCancelWidth);
        }
    }

    /**
     * Expects followLayout's first child to be the icon ImageView. When followed, the icon is
     * hidden and the background uses Bg_FloatImgContentS. When not followed, the follow-add icon
     * is rebuilt at dp_12 with Text_FloatWhite, shown again, and the background uses
     * BranColor_Main_Main.
     */
    public void setFollowState(boolean isFollow) {
        if (isFollow) {
            Drawable drawable = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_12), ResourceUtil.getColor(R.color.Bg_FloatImgContentS));
            followLayout.setBackground(drawable);
            ((ImageView) followLayout.getChildAt(0)).setVisibility(GONE);
            followButton.setText(R.string.followed);
        } else {
            Drawable drawable = ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_12), ResourceUtil.getColor(R.color.BranColor_Main_Main));
            VectorDrawable vectorDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_follow_add, ResourceUtil.getColor(R.color.Text_FloatWhite), ResourceUtil.getDimen(R.dimen.dp_12));

            ImageView imageView = (ImageView) followLayout.getChildAt(0);
            imageView.setImageDrawable(vectorDrawable);
            imageView.setVisibility(VISIBLE);
            followLayout.setBackground(drawable);
            followButton.setText(R.string.follow);
        }
    }
}

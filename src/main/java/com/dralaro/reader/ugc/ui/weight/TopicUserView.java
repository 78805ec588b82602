/*
 * Renders the author header of a topic: a round avatar, a nickname followed by an identity badge,
 * an optional action line, and a follow button. initView inflates the layout and caches the sizes
 * and colours that ellipsizeName and updateFollowState read later. bindData fills everything from
 * a TopicBean: it picks the badge via getIdentitySpan, shortens the nickname so it and the badge
 * fit beside the follow button, and loads the avatar. A follow tap goes to TopicActions.followUser
 * with a completion that calls the registered SuccessCallback. A tap anywhere else opens the
 * author's home page.
 */
package com.dralaro.reader.ugc.ui.weight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import account.VipUtil;

import app.api.AppConstants;
import span.IdentitySpan;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.items.ProfileBean;
import app.permission.AppRouter;
import app.reward.ReaderRewardHelper;
import span.SpanDrawable;
import app.ugc.TopicActions;
import app.ui.ImageHelper;

import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

public class TopicUserView extends ConstraintLayout {

    public ViewGroup followLayout;
    public BKNImageView followIcon;
    public BKNTextView followText;
    public BKNTextView nickText;
    public BKNTextView descText;
    public RoundImageView headImage;

    /**
     * spacing, reservedWidth, followWidth and sidePadding feed only the nickname width budget in
     * ellipsizeName.
     */
    public int spacing;
    public int reservedWidth;
    public int followWidth;
    public int sidePadding;
    /**
     * Text colours for the followed and not-yet-followed states of the follow label, applied in
     * updateFollowState.
     */
    public int followedColor;
    public int followColor;
    public SuccessCallback followCallback;

    /**
     * Holds the last author or fan badge built by getIdentitySpan. The official and no-badge cases
     * leave it untouched.
     */
    public IdentitySpan identitySpan;
    /**
     * Built once in initView and returned for every official account, so all official binds share
     * this instance.
     */
    public SpanDrawable officialSpan;

    /**
     * Called from the completion that bindData hands to TopicActions.followUser.
     */
    public interface SuccessCallback {
        void onSuccess();
    }

    public TopicUserView(Context context) {
        super(context);
        initView();
    }

    public TopicUserView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TopicUserView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void initView() {
        spacing = AppConstants.DP_8;
        reservedWidth = ResourceUtil.getDimen(R.dimen.dp_40);
        followWidth = ResourceUtil.getDimen(R.dimen.dp_63);
        sidePadding = AppConstants.SIDE_PADDING;
        followedColor = AppConstants.COLOR_TEXT_16;
        followColor = AppConstants.COLOR_TEXT_80;

        LayoutInflater.from(getContext()).inflate(R.layout.view_topic_user, this);
        followLayout = findViewById(R.id.layout_follow);
        followIcon = followLayout.findViewById(R.id.iv_follow);
        followText = followLayout.findViewById(R.id.tv_author_follow);
        nickText = findViewById(R.id.tv_author_nick);
        descText = findViewById(R.id.tv_author_desc);
        headImage = findViewById(R.id.riv_head_img);

        // Fake bold is set on the same paint that ellipsizeName measures with, so the width
        // estimate matches the bold text as drawn.
        nickText.getPaint().setFakeBoldText(true);

        headImage.setRadius(ResourceUtil.getDimen(R.dimen.dp_400));

        final Drawable drawable = ImageUtil.getShapeRoundBg(ResourceUtil.getDimen(R.dimen.dp_0_5),
                ResourceUtil.getColor(R.color.DividedLine), ResourceUtil
                        .getDimen(R.dimen.dp_400), ResourceUtil.getColor(R.color.Bg_FloatContentCard));
        followLayout.setBackground(drawable);

        officialSpan = new SpanDrawable();
        officialSpan.setStyle(ResourceUtil.getColor(R.color.BranColor_Main_Main), ResourceUtil.getColor(R.color.Text_FloatWhite),
                ResourceUtil.getString(R.string.user_home_identity_official));
    }

    public void setFollowCallback(SuccessCallback followCallback) {
        this.followCallback = followCallback;
    }

    public void bindData(TopicBean topic) {
        updateFollowState(topic.mShowFollow, topic.profileBean.isFollowed());
        if (topic.profileBean != null) {
            ProfileBean profileBean = topic.profileBean;

            // 描述
            if (!TextUtils.isEmpty(profileBean.actionDesc)) {
                descText.setVisibility(VISIBLE);
                descText.setText(profileBean.actionDesc);
            } else {
                descText.setVisibility(GONE);
            }

            ReplacementSpan identitySpan = getIdentitySpan(topic.profileBean, topic.mFansGrade, topic.mIsGold, topic.mIsSilver, topic.isBoyBook);

            // 昵称
            int identityWidth = 0;
            // Only SpanDrawable and IdentitySpan report a width. A null span (no badge) leaves 0,
            // which gives the name the full budget.
            if (identitySpan instanceof SpanDrawable) {
                identityWidth = ((SpanDrawable) identitySpan).getWidth();
            } else if (identitySpan instanceof IdentitySpan) {
                identityWidth = ((IdentitySpan) identitySpan).getWidth();
            }

            // Two spaces follow the name: the badge span sits on the last one, and the first keeps
            // a gap between the name and the badge.
            String displayStr = ellipsizeName(VipUtil.getDisplayName(profileBean.userName, profileBean.nick), identityWidth, topic.mShowFollow) + "  ";

            SpannableStringBuilder span = new SpannableStringBuilder(displayStr);
            // 显示标签
            span.setSpan(identitySpan,
                    span.length() - 1, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // 这两个版本设置带标签的昵称失败时退回纯文本
            if (Build.VERSION.SDK_INT > 23 && Build.VERSION.SDK_INT < 26) {
                try {
                    nickText.setText(span);
                } catch (Exception e) {
                    nickText.setText(displayStr);
                }
            } else {
                nickText.setText(span);
            }

            // 头像
            ImageLoader.loadPathFull(profileBean.avatar, new ImageCallback() {

                // Of the two callbacks, only onBitmapLoaded sets the avatar. The size requested is
                // headImage's current width and height, which are 0 before the view's first layout
                // pass.
                @Override
                public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                    // nothing to do
                }

                @Override
                public void onBitmapLoaded(String url, @NonNull Bitmap bmp) {
                    headImage.setImageBitmap(bmp);
                }
            }, headImage.getWidth(), headImage.getHeight(),
                    ImageLoader.getDefaultConfig());
        }

        // Both listeners are replaced on every bind and capture this topic, so a reused view acts
        // on the data it was last bound to.
        followLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                TopicActions.followUser(TopicUserView.this, topic, () -> {
                    if (followCallback != null) {
                        followCallback.onSuccess();
                    }
                });
            }
        });

        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // topic.profileBean is read at tap time, not at bind time.
                AppRouter.openUserHome(topic.profileBean.userName);
            }
        });
    }

    /**
     * 更新关注标签状态
     */
    public void updateFollowState(boolean isShowFollow, boolean isFollowed) {
        // The layout is hidden only when isShowFollow is false. A followed user keeps the button,
        // shown without the icon, with the followed text and followedColor.
        followLayout.setVisibility(isShowFollow ? VISIBLE : GONE);
        followIcon.setVisibility(isFollowed ? GONE : VISIBLE);
        followText.setTextColor(isFollowed ? followedColor : followColor);
        // A disabled layout does not pass taps to its click listener, so a followed user cannot be
        // followed again from here.
        followLayout.setEnabled(!isFollowed);
        followText.setText(isFollowed ? ResourceUtil.getString(R.string.followed) : ResourceUtil.getString(R.string.follow));
    }

    private String ellipsizeName(String name, int identityWidth, boolean isShowFollow) {
        // Width left for the name: the screen width minus both side paddings, four spacings, the
        // badge width, the follow button when it is shown, and a reserved margin.
        int maxWidth = ScreenUtil.getScreenWidth() - 2 * sidePadding - 4 * spacing - identityWidth - (isShowFollow ? followWidth : 0) - reservedWidth;
        // breakText returns how many leading characters of name fit within maxWidth with this
        // paint.
        int maxEms = nickText.getPaint().breakText(name, true, maxWidth, null);
        // At 2 characters or fewer there is no room to drop 2 and add an ellipsis, so the name is
        // left whole. Example: a 10-character name where 6 fit becomes its first 4 characters plus
        // "...".
        if (maxEms >= name.length()  || maxEms <= 2) {
            return name;
        }
        return name.substring(0, maxEms - 2) + "...";
    }

    /**
     * identitySpan is made again on each call, so a view bound again shows the new user's badge.
     */
    public ReplacementSpan getIdentitySpan(ProfileBean userInfo, int fansGrade, boolean isGold, boolean isSilver, boolean isBoyBook ) {
        // Badge priority: the author icon first, then the official span, then a fan-grade icon,
        // otherwise null.
        if (userInfo.isAuthor()) {
            Drawable drawable = ImageHelper.loadVectorDrawable(R.drawable.ic_author);
            drawable.setBounds(0, 0, ResourceUtil.getDimen(R.dimen.dp_38), ResourceUtil.getDimen(R.dimen.dp_16));
            identitySpan = new IdentitySpan(drawable);

            return identitySpan;
        }

        if (userInfo.isOfficial()) {
            return officialSpan;
        }

        Drawable fansDrawable = getIdentityDrawable(fansGrade, isGold, isSilver, isBoyBook);
        if (fansDrawable != null) {
            identitySpan = new IdentitySpan(fansDrawable);
            return identitySpan;
        }
        return null;
    }

    public Drawable getIdentityDrawable(int fansGrade, boolean isGold, boolean isSilver, boolean isBoyBook) {
        Drawable fansDrawable = null;
        // The returned array is read as {resource id, width, height}. Any other length, or an id
        // of -1, means no badge.
        int[] iconInfo = ReaderRewardHelper.getFansIconInfo(fansGrade, isGold, isSilver, isBoyBook);
        if (iconInfo.length == 3 && iconInfo[0] != -1) {
            // mutate() gives this drawable its own state, separate from other drawables loaded
            // from the same resource, before its bounds are set.
            fansDrawable = ImageHelper.loadVectorDrawable(iconInfo[0]).mutate();
            fansDrawable.setBounds(0, 0, iconInfo[1], iconInfo[2]);
        }
        return fansDrawable;
    }
}

/*
 * Builds a topic card as a vertical list of views, in one of two fixed layouts chosen once in the
 * constructor. With withContent the card has a cover image, a two-line content preview and an
 * avatar; without it, the card is text only, with a divider on top and a one-line preview. bind
 * fills the views from a TopicBean, keeps that bean in topic, and sets the click handlers.
 * toggleLike reads and changes topic, so it does nothing until bind has run. It updates the like
 * state, count and animation on screen before it sends the like or unlike request.
 */
package com.dralaro.reader.world.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import account.VipUtil;
import app.model.ChannelInfo;
import app.api.ApiEndpoints;
import app.api.AppConstants;
import app.ui.TextFormatter;
import app.forum.ForumTracker;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.login.LoginChecker;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import net.ellazo.Param;
import app.permission.AppRouter;
import app.bookstore.util.BookstoreTracker;
import app.ugc.LikeHelper;
import app.ugc.UgcBeanParser;
import viewfactory.TextViewFactory;

/**
 * 话题卡片
 */
public class TopicVerticalContentView extends LinearLayout {

    public RoundImageView coverView;

    public TextView titleView;

    public TextView contentView;

    public RoundImageView avatarView;

    public TextView userNameView;

    public TextView replyNumView;

    public TextView likeNumView;

    public LottieAnimationView likeAnimationView;

    /**
     * Set once in initView. It picks the layout, and bind also uses it to decide whether the
     * content preview is shown.
     */
    public boolean withContent;

    /**
     * Stays 0 on text-only cards, where no avatar view is created.
     */
    public int avatarSize;

    /**
     * The bean from the latest bind. The avatar callback and toggleLike read it, so they always
     * act on the current topic and not on a captured one.
     */
    public TopicBean topic;

    public TopicVerticalContentView(@NonNull Context context, boolean withContent) {
        super(context);
        initView(context, withContent);
    }

    /**
     * Adds the children in display order: the cover or the divider, then title, content, and the
     * bottom info row. coverView and avatarView are created only when withContent is true and stay
     * null otherwise. bind and toggleLike check for that null.
     */
    private void initView(Context context, boolean withContent) {
        int marginHor = AppConstants.DP_8;
        int marginVer = AppConstants.DP_6;
        int marginBot = AppConstants.DP_10;
        int dp4 = AppConstants.DP_4;
        int iconMarginRight = ResourceUtil.getDimen(R.dimen.dp_14);
        int iconSize = ResourceUtil.getDimen(R.dimen.dp_20);
        int horizontalPadding = AppConstants.HORIZONTAL_PADDING;
        int titleTextSize;
        int lineSpace;
        int contentTextSize = AppConstants.TEXT_SIZE_NORMAL_2;
        int userNameTextSize = AppConstants.TEXT_SIZE_NORMAL_3;
        int replyNumTextSize = AppConstants.TEXT_SIZE_NORMAL_4;
        int replyNumColor = AppConstants.COLOR_TEXT_40;
        int contentColor = AppConstants.COLOR_TEXT_60;
        int titleColor = AppConstants.COLOR_TEXT_80;
        int iconColor = ResourceUtil.getColor(R.color.UserName);

        this.withContent = withContent;

        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setPadding(horizontalPadding, dp4, horizontalPadding, 0);
        setOrientation(VERTICAL);

        if (withContent) { // 带封面图的卡片
            titleTextSize = AppConstants.TEXT_SIZE_HEADER_4;

            this.avatarSize = AppConstants.DP_20;
            // 封面图
            int coverWidth = ScreenUtil.getScreenWidth() - horizontalPadding * 2 - marginHor * 2;
            // Keeps a 312:184 aspect ratio with integer division. For example, a coverWidth of 300
            // gives 300 * 184 / 312 = 55200 / 312 = 176.
            int coverHeight = coverWidth * 184 / 312;
            LayoutParams coverLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, coverHeight);
            coverLP.topMargin = marginVer;
            coverLP.bottomMargin = iconMarginRight;
            coverView = new RoundImageView(context);
            coverView.setLayoutParams(coverLP);
            coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            coverView.setRadius(marginHor);
            addView(coverView);
        } else { // 只有文字的卡片
            titleTextSize = AppConstants.TEXT_SIZE_HEADER_5;

            // 上方分割线
            int moduleDividerColor = ResourceUtil.getColor(R.color.DividedLine);
            int moduleDividerHeight = ResourceUtil.getDimen(R.dimen.divider_line);
            LayoutParams dividerLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, moduleDividerHeight);
            dividerLP.bottomMargin = AppConstants.DP_18;
            View divider = new View(context);
            divider.setLayoutParams(dividerLP);
            divider.setBackgroundColor(moduleDividerColor);
            addView(divider);
        }

        // Despite its name, this value is used as the bottom margin of the content view at 151. It
        // is marginHor with a cover and 0 on text-only cards.
        int titleBottomMargin = withContent ? marginHor : 0;
        // 标题
        LayoutParams titleLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLP.bottomMargin = marginHor;
        titleView = TextViewFactory.createTextView(context);
        titleView.setLayoutParams(titleLP);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(titleColor);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        addView(titleView);

        // 内容
        LayoutParams subTitleLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        subTitleLP.bottomMargin = titleBottomMargin;
        contentView = TextViewFactory.createTextView(context);
        contentView.setLayoutParams(subTitleLP);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentTextSize);
        if (withContent) {
            lineSpace = ResourceUtil.getDimen(R.dimen.LineSpace_Normal2);
            // The extra line spacing only matters for the two-line preview that cards with a cover
            // allow.
            contentView.setLineSpacing(lineSpace, 1f);
        }
        contentView.setTextColor(contentColor);
        contentView.setMaxLines(withContent ? 2 : 1);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        addView(contentView);

        // 底部信息容器
        LinearLayout llInfo = new LinearLayout(context);
        // The row has a fixed height of iconSize, and its children are centred vertically inside
        // it.
        LayoutParams linearLayoutWrapLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, iconSize);
        linearLayoutWrapLP.bottomMargin = marginBot;
        llInfo.setLayoutParams(linearLayoutWrapLP);
        llInfo.setOrientation(HORIZONTAL);
        llInfo.setGravity(Gravity.CENTER_VERTICAL);
        addView(llInfo);

        if (withContent) { // 带头像的卡片
            // 头像
            LayoutParams layoutAvatarLP = new LayoutParams(avatarSize, avatarSize);
            layoutAvatarLP.rightMargin = AppConstants.DP_8;
            avatarView = new RoundImageView(context);
            avatarView.setLayoutParams(layoutAvatarLP);
            avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A radius of half the side length turns the square avatar into a circle.
            avatarView.setRadius(avatarSize / 2f);
            llInfo.addView(avatarView);
        }

        // 用户名
        LayoutParams layoutNameLP = new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutNameLP.weight = 1;
        FrameLayout nameContainer = new FrameLayout(context);
        nameContainer.setLayoutParams(layoutNameLP);
        llInfo.addView(nameContainer);

        userNameView = TextViewFactory.createTextView(context);
        userNameView.setLayoutParams(layoutNameLP);
        userNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, userNameTextSize);
        userNameView.setTextColor(iconColor);
        userNameView.setMaxLines(1);
        userNameView.setEllipsize(TextUtils.TruncateAt.END);
        // The FrameLayout params passed here replace the weighted params set at 192. The name
        // therefore wraps its text inside the stretched container, so a click only hits the text
        // itself.
        nameContainer.addView(userNameView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 回复图标
        LayoutParams replyIconLP = new LayoutParams(iconMarginRight, iconMarginRight);
        BKNImageView commentIcon = new BKNImageView(context);
        commentIcon.setLayoutParams(replyIconLP);
        commentIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_common_comment, replyNumColor));
        llInfo.addView(commentIcon);

        // 回复数量
        LayoutParams replyTextLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        replyTextLP.leftMargin = dp4;
        replyNumView = TextViewFactory.createTextView(context);
        replyNumView.setLayoutParams(replyTextLP);
        replyNumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, replyNumTextSize);
        replyNumView.setTextColor(replyNumColor);
        replyNumView.setMaxLines(1);
        replyNumView.setEllipsize(TextUtils.TruncateAt.END);
        llInfo.addView(replyNumView);

        // 点赞图标
        int likeAnimationWidth = AppConstants.DP_16;
        int likeAnimationHeight = ResourceUtil.getDimen(R.dimen.dp_32);
        int likeAnimationMarginLeft = ResourceUtil.getDimen(R.dimen.dp_22);
        LayoutParams likeAnimationLP = new LayoutParams(likeAnimationWidth, likeAnimationHeight);
        likeAnimationLP.leftMargin = likeAnimationMarginLeft;
        // The negative top margin moves the like animation up by marginVer inside the fixed-height
        // row.
        likeAnimationLP.topMargin = -marginVer;
        likeAnimationView = new LottieAnimationView(context);
        likeAnimationView.setLayoutParams(likeAnimationLP);
        likeAnimationView.setAnimation("lottie/feed/like.json");
        // Shows the first, unliked frame until bind applies the topic's real like state.
        likeAnimationView.setFrame(0);
        llInfo.addView(likeAnimationView);

        // 点赞数量
        LayoutParams likeNumTextLP = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        likeNumTextLP.leftMargin = dp4;
        likeNumView = TextViewFactory.createTextView(context);
        likeNumView.setLayoutParams(likeNumTextLP);
        likeNumView.setTextSize(TypedValue.COMPLEX_UNIT_PX, replyNumTextSize);
        likeNumView.setTextColor(replyNumColor);
        likeNumView.setMaxLines(1);
        likeNumView.setEllipsize(TextUtils.TruncateAt.END);
        llInfo.addView(likeNumView);

    }

    /**
     * Sets every view for the given topic and replaces the card, avatar and name click listeners.
     * topicBean must not be null, because its fields are read without a check. channelInfo is only
     * read later, when the card is clicked.
     */
    public void bind(final ChannelInfo channelInfo, final TopicBean topicBean) {
        topic = topicBean;
        // 封面
        if (coverView != null) {
            // The cover is shown only if the first image URL is non-empty. A null list, an empty
            // list or a blank first entry hides the cover.
            if (topicBean.imgs != null && topicBean.imgs.size() > 0 && !TextUtils.isEmpty(topicBean.imgs.get(0))) {
                coverView.setVisibility(VISIBLE);
                // Clears the old bitmap so the previous topic's cover does not stay visible while
                // the new one loads.
                coverView.setImageDrawable(null);
                ImageLoader.loadUrl(topicBean.imgs.get(0))
                        .into(coverView);
            } else {
                coverView.setVisibility(GONE);
            }
        }

        // The content preview is shown on cards with a cover, or on any card whose title is empty.
        // For example, a text-only card with a blank title shows its content line instead, so the
        // card is never left without text.
        boolean showContent = withContent;
        if (TextUtils.isEmpty(topicBean.title)) {
            titleView.setVisibility(GONE);
            showContent = true;
        } else {
            titleView.setVisibility(VISIBLE);
            titleView.setText(topicBean.title);
        }

        if (showContent) {
            contentView.setVisibility(VISIBLE);
            contentView.setText(topicBean.content);
        } else {
            contentView.setVisibility(GONE);
        }

        // 头像
        if (avatarView != null) {
            avatarView.setImageDrawable(null);
            if (!TextUtils.isEmpty(topicBean.avatarUrl)) {
                // Loads a bitmap decoded at avatarSize by avatarSize in RGB_565.
                ImageLoader.loadPathFull(topicBean.avatarUrl, new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        // Drops a result whose URL no longer matches the bound topic, so a slow
                        // load from an earlier bind cannot overwrite the current avatar.
                        if (!TextUtils.equals(url, topic.avatarUrl)) {
                            return;
                        }
                        avatarView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                    }
                }, avatarSize, avatarSize, Bitmap.Config.RGB_565);
            }
        }

        // 用户名
        userNameView.setText(VipUtil.getDisplayName(topicBean.userName, topicBean.nickName));
        // 回复数量
        if (topicBean.replyNum > 0) {
            replyNumView.setVisibility(VISIBLE);
            replyNumView.setText(String.valueOf(topicBean.replyNum));
        } else {
            replyNumView.setVisibility(View.GONE);
        }
        // 点赞数量
        if (topicBean.likeNum > 0) {
            // The like count view stays visible and shows empty text for zero. The later
            // toggleLike replaces this raw number with the TextFormatter format.
            likeNumView.setText(String.valueOf(topicBean.likeNum));
        } else {
            likeNumView.setText("");
        }

        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Records the click with the channel and topic id before opening the topic detail.
                BookstoreTracker.trackModuleClick(channelInfo, channelInfo.channelName, "",
                        String.valueOf(topicBean.topicId), "", "");
                AppRouter.openTopicDetail(topicBean.topicId);
            }
        });
        //头像和用户点击事件
        ClickUtil.OnAvoidQuickClickListener userClickListener = new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openUserHome(topicBean.userName);
            }
        };
        if (avatarView != null) {
            avatarView.setOnClickListener(userClickListener);
        }
        userNameView.setOnClickListener(userClickListener);

        // Once the like animation is loaded, shows its last frame if the topic is liked and frame
        // 0 if not. This reads the like state from UgcBeanParser, not from topic.mIsLike.
        likeAnimationView.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition lottieComposition) {
                likeAnimationView.setFrame(UgcBeanParser.isTopicLiked(topicBean.topicId) ? (int) lottieComposition.getEndFrame() : 0);
            }
        });
        likeAnimationView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // Passes the current liked state. toggleLike treats true as "unlike now".
                toggleLike(UgcBeanParser.isTopicLiked(topicBean.topicId));
            }
        });
    }

    /**
     * isLike is the state before the toggle: true removes the like and false adds one. The method
     * returns early and changes nothing if the user is not logged in, the like views are null, or
     * bind has not yet set topic. The order is: update the local bean, the animation and the
     * count; record the change with LikeHelper; report it; then post the request.
     */
    public void toggleLike(boolean isLike) {
        if(!LoginChecker.isLoggedIn()) {
            return;
        }

        if (likeAnimationView == null || likeNumView == null) return;
        if (topic == null)
            return;

        if (isLike) {
            topic.mIsLike = false;
            // Stops any running like animation so that setFrame(0) shows the unliked frame right
            // away.
            if (likeAnimationView.isAnimating()) {
                likeAnimationView.cancelAnimation();
            }
            likeAnimationView.setFrame(0);
            // The count changes locally by one, whatever the server later returns.
            topic.likeNum--;
        } else {
            topic.mIsLike = true;
            likeAnimationView.playAnimation();
            topic.likeNum++;
        }

        likeNumView.setText(TextFormatter.formatCountCapped(topic.likeNum));

        // The second argument is 1 in both calls.
        if (isLike) {
            LikeHelper.cancelLike(topic.topicId, 1);
        } else {
            LikeHelper.addLike(topic.topicId, 1);
        }

        // !isLike is the new liked state.
        ForumTracker.reportLikeResult("", topic.topicId, null, !isLike);
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.topicLikeUrl, new TaggedLogCallback<Object>(ResourceUtil.getString(R.string.like_error)) {
            @Override
            public void onResult(Object result, boolean fromCache) {
                super.onResult(result, fromCache);
            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
            }
        }, Param.ofType1("topicId", String.valueOf(topic.topicId)), Param.ofType1("value", isLike ? "-1" : "1"));
    }


}

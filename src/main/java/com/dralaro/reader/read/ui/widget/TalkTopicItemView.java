/*
 * A themed list item that shows one talk topic: an optional title, content, author nickname,
 * identity tag, like count and reply count, all inflated from a layout. bind copies a Topic into
 * these views and sets the like icon. toggleLike flips the Topic's like state, reports it through
 * TopicActions, and plays or cancels a Lottie animation over the static icon. The liked field
 * remembers the last icon state, so refreshLike can redraw it for a new theme without the Topic.
 * The four day and night like drawables are built once and only swapped afterwards.
 */
package com.dralaro.reader.read.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.ui.ImageHelper;
import app.ui.TextFormatter;
import app.ugc.TopicActions;

import app.reader.chapter.TalkAd;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.dralaro.reader.theme.ThemeConstraintLayout;
import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.reader.theme.ThemeTextView;
import com.dralaro.reader.user.ui.widget.CommonUserIdentity;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class TalkTopicItemView extends ThemeConstraintLayout {
    public ThemeTextView titleView, contentView, userNickView, likeCountView, replyCountView;
    public ImageView likeIcon;
    public CommonUserIdentity identityView;
    public ViewGroup commentLayout;
    public ThemeFrameLayout likeLayout;
    public LottieAnimationView likeAnimation;

    public Drawable likedDrawable, unlikedDrawable, likedTintedDrawable, unlikedNightDrawable;

    public Rect likeBounds, commentBounds;
    public boolean liked;

    public TalkTopicItemView(Context context) {
        super(context);
        initViews();
    }

    public TalkTopicItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TalkTopicItemView(Context context, AttributeSet attrs, int defAttr) {
        super(context, attrs, defAttr);
        initViews();
    }

    /**
     * Runs from every constructor: it inflates the layout into this view and then looks up the
     * children, so those ids must exist in that layout. The like animation starts hidden behind
     * the static icon.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.incule_read_ad_talk_topic_item, this);

        titleView = findViewById(R.id.tv_adtalk_topic_title);
        contentView = findViewById(R.id.tv_adtalk_topic_content);
        userNickView = findViewById(R.id.tv_adtalk_topic_usernick);
        likeAnimation = findViewById(R.id.lottie_adtalk_topic_like);
        identityView = findViewById(R.id.tag_identity);
        likeCountView = findViewById(R.id.tv_adtalk_topic_like_num);
        likeIcon = findViewById(R.id.iv_adtalk_topic_like);
        replyCountView = findViewById(R.id.tv_adtalk_topic_reply_num);
        likeLayout = findViewById(R.id.layout_like);
        commentLayout = findViewById(R.id.layout_comment);

        likeLayout.setClickable(true);
        commentLayout.setClickable(true);
        likeBounds = new Rect();
        commentBounds = new Rect();
        likeAnimation.setAnimation("lottie/feed/like.json");
        likeAnimation.setVisibility(View.INVISIBLE);
        likedDrawable = ImageHelper.loadVectorDrawable(R.drawable.ic_liked);
        unlikedDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_common_zan, ResourceUtil.getColor(R.color.Reading_Text_40));
        likedTintedDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_liked, ResourceUtil.getColor(R.color.BranColor_Other_OrangeD_night));
        unlikedNightDrawable = ImageUtil.getVectorDrawable(R.drawable.ic_common_zan, ResourceUtil.getColor(R.color.Reading_Text_40_night));


        // Once the animation file has loaded, its drawable is made visible without restarting it.
        likeAnimation.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                likeAnimation.getDrawable().setVisible(true, false);
            }
        });
    }

    @Override
    public boolean setNightMode(boolean isNightMode) {
        // The identity tag is dimmed to half opacity at night; the superclass's result is
        // returned.
        if (isNightMode) {
            identityView.setAlpha(0.5f);
        } else {
            identityView.setAlpha(1);
        }
        return super.setNightMode(isNightMode);
    }

    /**
     * Returns the new liked state, or true without doing anything for a null item. The action is
     * sent with the item's state from before the flip. Only the item's flag, its count and the
     * animation change here; the count text and the icon drawable change only through setLikeCount
     * and updateLikeIcon.
     */
    public boolean toggleLike(TalkAd.Topic item) {
        if (item == null) return true;

        TopicActions.likeTopicById("帖子", item.topicId, item.liked);
        if (!item.liked) {
            // Liking hides the static icon and plays the animation in its place.
            likeIcon.setVisibility(View.INVISIBLE);
            likeAnimation.setVisibility(View.VISIBLE);
            likeAnimation.playAnimation();

            item.liked = true;
            item.likeNum++;
            return true;
        } else {
            // Unliking stops and hides the animation only while it is still running, and the count
            // never drops below 0.
            if (likeAnimation.isAnimating()) {
                likeAnimation.cancelAnimation();
                likeAnimation.setVisibility(View.INVISIBLE);
            }
            item.liked = false;
            item.likeNum = item.likeNum == 0 ? 0 : item.likeNum - 1;
            return false;
        }
    }

    public void bind(boolean isNight, TalkAd.Topic item) {
        // With a title, content is limited to 2 lines; without one the title is removed from the
        // layout and content may take 3.
        if (!TextUtils.isEmpty(item.title)) {
            titleView.setText(item.title);
            contentView.setMaxLines(2);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            contentView.setMaxLines(3);
        }
        contentView.setText(item.content);
        userNickView.setText(item.userName);
        setLikeCount(item.likeNum);
        replyCountView.setText(TextFormatter.formatBadgeLabel(item.replyNum));
        updateLikeIcon(isNight, item.liked);

        identityView.setIdentityType(item.type);
    }

    public void refreshLike(boolean isNight) {
        updateLikeIcon(isNight, liked);
    }

    /**
     * Picks one of four prebuilt drawables by liked and night mode, and stores liked so that
     * refreshLike can reapply it later.
     */
    public void updateLikeIcon(boolean isNight, boolean liked) {
        this.liked = liked;
        Drawable drawable;
        if (liked) {
            drawable = isNight ? likedTintedDrawable : likedDrawable;
        } else {
            drawable = isNight ? unlikedNightDrawable : unlikedDrawable;
        }
        likeIcon.setImageDrawable(drawable);
    }

    public void setLikeCount(int count) {
        likeCountView.setText(TextFormatter.formatCountCapped(count));
    }
}

/*
 * Renders one chapter-end comment card: an author line with a like button and count on its right,
 * and a multi-line content block underneath, all placed with fixed margins taken from font
 * metrics. bind pushes an item's text, like count and liked state into the views, and re-measures
 * and lays out the card only when the content, count or width changed. drawWithTheme draws the
 * card, first reapplying day or night colors when the mode differs from the last one used.
 * handleTouch routes a tap either to toggleLike, which updates the item and plays a Lottie
 * animation, or to the listener as an item tap. Animation progress and like changes are reported
 * through the stored listener's onDismiss.
 */
package com.dralaro.reader.read.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.dralaro.reader.theme.ThemeFrameLayout;
import com.dralaro.reader.theme.ThemeImageView;
import com.dralaro.reader.theme.ThemeLinearLayout;
import com.dralaro.reader.ugc.ui.weight.TopicContentChapterTextView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.api.AppConstants;

import app.reader.chapter.ChapterUgcInfo;

import app.ugc.TopicActions;

import app.ui.ImageHelper;
import app.ui.TextFormatter;

import app.ui.card.ContentCardUtil;

import app.anim.AnimatorEndListener;

import reader.ad.ChapterUgcManager;
import reader.ad.ReadConfig;

public class ChapterUgcItemLayout extends FrameLayout {
    public TextView titleView;
    public TopicContentChapterTextView contentView;
    public TextView countView;
    public ThemeFrameLayout likeContainer;
    public ThemeLinearLayout actionBar;
    public ThemeImageView likeIcon;
    public LottieAnimationView likeAnimation;
    public Drawable likedIcon;
    public Drawable unlikedIcon;
    public Drawable nightLikedIcon;
    public Drawable nightUnlikedIcon;
    /**
     * Set by the first handleTouch call and kept afterwards; the animation listeners and
     * toggleLike notify it.
     */
    public ChapterUgcManager.Listener callback;
    public ChapterUgcInfo.ChapterUgcItem data;
    /**
     * Local copy of the bound item's hasLiked; bind syncs it and toggleLike flips it along with
     * the item.
     */
    public boolean liked = false;
    /**
     * Width of one sample string in the content paint; bind divides the card width by it to get
     * charLimit.
     */
    public float charWidth;
    /**
     * The theme applied last; drawWithTheme and bind compare against it to skip repeat applyTheme
     * calls.
     */
    public boolean nightMode;
    /**
     * Title line height from ascent to descent; the offsets of the like icon, the count and the
     * content are all derived from it.
     */
    public int lineHeight;
    /**
     * Measured from top to bottom, which spans at least ascent to descent, so this is the taller
     * line height of the content paint.
     */
    public int contentLineHeight;
    public int charLimit;
    public final int horizontalPadding;
    public final int verticalPadding;
    public final int titleSize;
    public final int countSize;
    public final int lineSpacing;
    public final int contentSize;
    public final int highlightColor;
    public final int nightHighlightColor;
    public final int textColor;
    public final int nightTextColor;
    public final int countColor;
    public final int nightCountColor;

    public ChapterUgcItemLayout(Context context) {
        super(context);
        horizontalPadding = AppConstants.DP_16;
        verticalPadding = AppConstants.DP_12;
        titleSize = AppConstants.TEXT_SIZE_NORMAL_3;
        countSize = AppConstants.TEXT_SIZE_NORMAL_4;
        lineSpacing = AppConstants.DP_6;
        contentSize = AppConstants.TEXT_SIZE_NORMAL_2;
        highlightColor = ResourceUtil.getColor(R.color.Reading_Bg_HighLightD);
        nightHighlightColor = ResourceUtil.getColor(R.color.Reading_Bg_HighLightD_night);
        textColor = ResourceUtil.getColor(R.color.Reading_Text_80);
        nightTextColor = ResourceUtil.getColor(R.color.Reading_Text_80_night);
        countColor = ResourceUtil.getColor(R.color.Reading_Text_40);
        nightCountColor = ResourceUtil.getColor(R.color.Reading_Text_40_night);
        // The day liked icon is loaded untinted, while the other three are tinted with theme
        // colors.
        likedIcon = ImageHelper.loadVectorDrawable(R.drawable.ic_liked);
        unlikedIcon = ImageUtil.getVectorDrawable(R.drawable.ic_common_zan, ResourceUtil.getColor(R.color.Reading_Text_40));
        nightLikedIcon = ImageUtil.getVectorDrawable(R.drawable.ic_liked, ResourceUtil.getColor(R.color.BranColor_Other_OrangeD_night));
        nightUnlikedIcon = ImageUtil.getVectorDrawable(R.drawable.ic_common_zan, ResourceUtil.getColor(R.color.Reading_Text_40_night));
        initViews(context);
    }

    private void initViews(Context context) {
        // Top padding is zero because the title and the count take verticalPadding as their own
        // top margin.
        setPadding(horizontalPadding, 0, horizontalPadding, verticalPadding);

        // 标题文本
        titleView = ContentCardUtil.createTextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        TextPaint titlePaint = titleView.getPaint();
        Paint.FontMetricsInt titleMetrics = titlePaint.getFontMetricsInt();
        int titleTextHeight = titleMetrics.descent - titleMetrics.ascent;
        lineHeight = titleTextHeight;
        FrameLayout.LayoutParams titleParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The right margin keeps the single-line title clear of the like action bar at the right
        // edge.
        titleParams.rightMargin = ResourceUtil.getDimen(R.dimen.dp_100);
        titleParams.topMargin = verticalPadding;
        addView(titleView, titleParams);

        // 点赞操作栏
        actionBar = new ThemeLinearLayout(context);
        actionBar.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams actionBarParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionBarParams.gravity = Gravity.RIGHT;
        addView(actionBar, actionBarParams);

        likeContainer = new ThemeFrameLayout(context);
        LinearLayout.LayoutParams likeContainerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A negative margin pulls the count 4dp closer to the like icon.
        likeContainerParams.rightMargin = -AppConstants.DP_4;
        actionBar.addView(likeContainer, likeContainerParams);

        // 点赞动画
        likeAnimation = new LottieAnimationView(context);
        likeAnimation.setAnimation("lottie/feed/like.json");
        likeAnimation.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                likeAnimation.getDrawable().setVisible(true, false);
            }
        });
        // Stays hidden until a like is played; the static icon shows at all other times.
        likeAnimation.setVisibility(INVISIBLE);
        FrameLayout.LayoutParams animationParams = new LayoutParams(AppConstants.DP_30, ResourceUtil.getDimen(R.dimen.dp_36));
        animationParams.gravity = Gravity.CENTER_HORIZONTAL;
        animationParams.topMargin = -AppConstants.DP_4;
        likeContainer.addView(likeAnimation, animationParams);

        likeAnimation.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (callback != null) {
                    // Fires on every animation frame, so the listener hears about each frame while
                    // the like plays.
                    callback.onDismiss();
                }
            }
        });
        likeAnimation.addAnimatorListener(new AnimatorEndListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Swaps back to the static icon, which toggleLike has already set to the liked
                // drawable.
                likeAnimation.setVisibility(INVISIBLE);
                likeIcon.setVisibility(VISIBLE);
                if (callback != null) {
                    callback.onDismiss();
                }
            }
        });

        // 点赞图标
        likeIcon = new ThemeImageView(context);
        boolean isNightMode = ReadConfig.isNightMode();
        likeIcon.setImageDrawable(isNightMode ? nightUnlikedIcon : unlikedIcon);
        FrameLayout.LayoutParams likeIconParams = new LayoutParams(
                ResourceUtil.getDimen(R.dimen.dp_14),
                ResourceUtil.getDimen(R.dimen.dp_14));
        likeIconParams.gravity = Gravity.CENTER_HORIZONTAL;
        // Centers the icon on the title line; e.g. verticalPadding 36, lineHeight 48 and an icon
        // of 42 give a top margin of 36 + 3 = 39.
        likeIconParams.topMargin = verticalPadding + (lineHeight - ResourceUtil.getDimen(R.dimen.dp_14)) / 2;
        likeContainer.addView(likeIcon, likeIconParams);

        // 点赞数
        countView = ContentCardUtil.createTextView(context);
        countView.setTextSize(TypedValue.COMPLEX_UNIT_PX, countSize);
        countView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, lineHeight);
        countParams.topMargin = verticalPadding;
        actionBar.addView(countView, countParams);


        // 内容文本
        contentView = new TopicContentChapterTextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize);
        contentView.setLineSpacing(lineSpacing, 1.0f);
        contentView.setEllipsize(TextUtils.TruncateAt.END);
        TextPaint contentPaint = contentView.getPaint();
        Paint.FontMetricsInt metrics = contentPaint.getFontMetricsInt();
        contentLineHeight = metrics.bottom - metrics.top;
        // charWidth comes from a string resource measured in the content paint.
        charWidth = contentPaint.measureText(ResourceUtil.getString(R.string.me));
        LayoutParams contentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Places the content below the title: the top margin plus one title line plus one line
        // spacing.
        contentParams.topMargin = lineHeight + lineSpacing + verticalPadding;
        addView(contentView, contentParams);
        nightMode = ReadConfig.isNightMode();
        // Runs last because applyTheme touches every view created above, including likeIcon.
        applyTheme(nightMode);
    }

    /**
     * 更新被赞图标状态
     */
    private void updateLikeIcon(boolean isNightMode) {
        Drawable icon;
        // The choice depends on both the liked flag and the theme, giving four possible drawables.
        if (liked) {
            icon = isNightMode ? nightLikedIcon : likedIcon;
        } else {
            icon = isNightMode ? nightUnlikedIcon : unlikedIcon;
        }
        likeIcon.setImageDrawable(icon);
    }

    /**
     * 切换点赞状态
     */
    public void toggleLike() {
        // Nothing to toggle before bind has supplied an item.
        if (data == null) {
            return;
        }

        // 更新点赞状态
        String curSource = ResourceUtil.getString(R.string.chapter_comment);
        // Passes the state before the flip, so the action receives whether the topic was liked
        // until now.
        TopicActions.likeTopicById(curSource, data.topicId, data.hasLiked);
        liked = !liked;
        data.hasLiked = !data.hasLiked;
        // Branches on the new state: true means a like was just added.
        if (data.hasLiked) {
            // 播放点赞动画
            likeIcon.setVisibility(INVISIBLE);
            likeAnimation.setVisibility(VISIBLE);
            likeIcon.setImageDrawable(ReadConfig.isNightMode() ? nightLikedIcon : likedIcon);
            likeAnimation.playAnimation();
            // 客户端更新点赞数
            data.likeCount++;
        } else {
            // Unliking while the animation runs stops it and switches straight to the static
            // unliked icon.
            if (likeAnimation.isAnimating()) {
                likeAnimation.cancelAnimation();
            }
            likeAnimation.setVisibility(INVISIBLE);
            likeIcon.setVisibility(VISIBLE);
            likeIcon.setImageDrawable(ReadConfig.isNightMode() ? nightUnlikedIcon : unlikedIcon);
            // 客户端更新点赞数
            data.likeCount = data.likeCount == 0 ? 0 : data.likeCount - 1;
        }
        // On unlike the count stops at zero (5 becomes 4, 0 stays 0), and the result is then
        // formatted for display.
        countView.setText(TextFormatter.formatCountCapped(data.likeCount));
        int width = getWidth();
        // The card re-measures and lays itself out at its current width, with the height capped at
        // the screen height, since the count text may have changed width.
        this.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenHeight(), MeasureSpec.AT_MOST));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        // Uses the stored listener, which exists only after handleTouch has run.
        if (callback != null) {
            callback.onDismiss();
        }
    }

    /**
     * 根据章节页主题切换状态进行重绘
     *
     * @param canvas      画布
     * @param isNightMode 是否夜间模式
     */
    public void drawWithTheme(Canvas canvas, boolean isNightMode) {
        // Reapplies the theme only when it changed, then draws through super.draw directly.
        if (isNightMode != nightMode) {
            nightMode = isNightMode;
            applyTheme(isNightMode);
        }
        super.draw(canvas);
    }

    public int getContentHeight() {
        // One content line plus its spacing.
        return contentLineHeight + lineSpacing;
    }

    public int getItemHeight() {
        // One title line with vertical padding above and below.
        return lineHeight + verticalPadding * 2;
    }

    /**
     * 应用主题色
     *
     * @param isNightMode 是否夜间模式
     */
    public void applyTheme(boolean isNightMode) {
        // The like animation is dimmed to half opacity at night.
        likeAnimation.setAlpha(isNightMode ? 0.5f : 1f);
        titleView.setTextColor(isNightMode ? nightHighlightColor : highlightColor);
        contentView.setTextColor(isNightMode ? nightTextColor : textColor);
        contentView.setChapterSelected(isNightMode);
        countView.setTextColor(isNightMode ? nightCountColor : countColor);
        // The like icon follows the current liked flag as well as the theme.
        updateLikeIcon(isNightMode);
    }

    /**
     * 处理点击
     *
     * @param callback  评论卡片回调
     * @param position  评论位置
     * @param topicId   话题id
     * @param x         点击横坐标
     * @param y         点击纵坐标
     * @return 是否消费
     */
    public boolean handleTouch(ChapterUgcManager.Listener callback, int position, String topicId, int x, int y) {
        // Only the first non-null listener is stored; later calls keep it.
        if (this.callback == null) {
            this.callback = callback;
        }
        // Before the card has been laid out no hit test is possible, so the tap is not consumed.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return false;
        }
        ViewGroup likeContainerParent = (ViewGroup) likeContainer.getParent();
        // Adding the lefts of actionBar, likeContainer and likeIcon gives the icon position in
        // this card's coordinates; e.g. 900 + 0 + 8 = 908.
        int iconX = likeContainerParent.getLeft() + likeContainer.getLeft() + likeIcon.getLeft();
        int iconY = likeContainerParent.getTop() + likeContainer.getTop() + likeIcon.getTop();
        // The hit box spans the icon and count widths across and the icon height down, widened by
        // DEFAULT_SPACING on every side; it is checked before the card bounds, so taps just past
        // the card edge near the icon still toggle.
        if (x >= iconX - AppConstants.DEFAULT_SPACING && x < iconX + likeIcon.getWidth() + countView.getWidth() + AppConstants.DEFAULT_SPACING
                && y >= iconY - AppConstants.DEFAULT_SPACING && y <= iconY + likeIcon.getHeight() + AppConstants.DEFAULT_SPACING) {
            toggleLike();
            return true;
        }
        // Any other point in (0, width] by (0, height] is an item tap, reported to the listener
        // passed in and consumed even when that listener is null.
        if (x <= 0 || x > getWidth() || y <= 0 || y > getHeight()) {
            return false;
        }
        if (callback != null) {
            callback.onItemTap(position);
        }
        return true;
    }

    public void bind(ChapterUgcInfo.ChapterUgcItem item, int maxLines, int width, boolean isNightMode) {
        // Keeps a reference to the item itself, so toggleLike changes hasLiked and likeCount on
        // the caller's object.
        data = item;
        boolean layoutChanged = false;
        // Each view is updated only when its text differs, which avoids needless relayout.
        if (!TextUtils.equals(titleView.getText().toString(), item.author)) {
            titleView.setText(item.author);
        }
        if (!TextUtils.equals(contentView.getText().toString(), item.content)) {
            // maxLines is applied only together with new content.
            contentView.setMaxLines(maxLines);
            contentView.setChapterText(item.content, item.attitude);
            layoutChanged = true;
        }
        if (!TextUtils.equals(countView.getText().toString(), TextFormatter.formatCountCapped(item.likeCount))) {
            countView.setText(TextFormatter.formatCountCapped(item.likeCount));
            layoutChanged = true;
        }
        // The icon is refreshed with the passed theme flag, before the theme check below.
        if (liked != item.hasLiked) {
            liked = item.hasLiked;
            updateLikeIcon(isNightMode);
        }
        // A different target width also needs a re-measure, even when the text is unchanged.
        if (getWidth() != width) {
            layoutChanged = true;
        }
        if (layoutChanged) {
            // e.g. width 1080 and charWidth 45 give charLimit 24; the cast truncates any fraction.
            charLimit = (int) (width / charWidth);
            // The height spec is AT_MOST the screen height, so the content's maxLines and wrapping
            // decide the final card height.
            this.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(ScreenUtil.getScreenHeight(), MeasureSpec.AT_MOST));
            layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
        }
        // The theme is reapplied last, after measuring, and only when it differs from the one last
        // used.
        if (isNightMode != nightMode) {
            nightMode = isNightMode;
            applyTheme(isNightMode);
        }
    }
}

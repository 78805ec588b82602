/*
 * Draws the chapter-end author action row as a single View: a comment icon with a ticket text and
 * a like icon with a vote text, laid out right to left from the view's width. layoutIcons computes
 * drawable bounds and text positions whenever the data, padding or size change, and onDraw only
 * paints them. The view handles no touches itself. The host passes coordinates to isHit, which
 * toggles the like through handleLike and plays a Lottie animation that onDraw paints by hand.
 * setNightMode retints all drawing in place.
 */
package com.dralaro.reader.read.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.anim.AnimatorEndListener;
import app.reader.chapter.ChapterAuthorInfo;
import app.api.AppConstants;
import reader.ad.ChapterUgcManager;
import app.reading.helper.ReadingUiHelper;
import app.ugc.TopicActions;
import app.ui.DeviceUtil2;

/**
 * 章尾作者操作
 */
public class ChapterAuthorBottomLayout extends View {
    public final int contentHeight;
    public final int iconGap;
    public final int iconSize;
    public final int edgeMargin;
    public final Paint textPaint;
    public final Drawable commentIcon;
    public final Drawable zanIcon;
    public final Drawable likedIcon;
    public boolean nightMode;
    /**
     * Alpha, out of 255, for the night-mode layer around the like animation.
     */
    public final int animationAlpha = 127;
    public String voteText;
    /**
     * X where the ticket text starts. It is meaningful only while ticketText is non-null.
     */
    public float ticketTextX;
    /**
     * X where the vote text starts. It is meaningful only while voteText is non-null.
     */
    public float voteTextX;
    public ChapterAuthorInfo dataModel;
    public String ticketText;
    public float textBaseline;
    /**
     * Created on the first like and never added to a parent. It is sized by a manual layout() call
     * and drawn through onDraw.
     */
    public LottieAnimationView likeAnimation;
    /**
     * Top-left of the animation in this view's coordinates, set each time a like starts.
     */
    public int likeX;
    public int likeY;

    public ChapterAuthorBottomLayout(@NonNull Context context) {
        super(context);

        // nightMode starts from the reading night mode. It selects the night or day colours in
        // getTextColor and getLikedColor.
        nightMode = ReadingUiHelper.isNightMode();
        int tintColor = getTextColor(nightMode);

        contentHeight = ResourceUtil.getDimen(R.dimen.dp_28);
        iconGap = AppConstants.DP_4;
        edgeMargin = AppConstants.DP_22;
        iconSize = ResourceUtil.getDimen(R.dimen.dp_14);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_4);
        textPaint.setColor(tintColor);
        // Baseline offset within contentHeight, computed once from the text size. setNightMode
        // changes only colors, so the offset stays valid.
        textBaseline = DeviceUtil2.getBaselineOffset(textPaint, contentHeight);

        // mutate() gives each icon its own state, so tinting here does not recolor the same
        // drawable used elsewhere.
        commentIcon = ImageUtil.getVectorDrawable(R.drawable.ic_common_comment).mutate();
        commentIcon.setTint(tintColor);

        likedIcon = ImageUtil.getVectorDrawable(R.drawable.ic_liked).mutate();
        likedIcon.setTint(getLikedColor(nightMode));

        zanIcon = ImageUtil.getVectorDrawable(R.drawable.ic_common_zan).mutate();
        zanIcon.setTint(tintColor);
    }

    private int getTextColor(boolean isNightMode) {
        return ResourceUtil.getColor(isNightMode ? R.color.Reading_Text_40_night : R.color.Reading_Text_40);
    }

    private int getLikedColor(boolean isNightMode) {
        return ResourceUtil.getColor(isNightMode ? R.color.BranColor_Other_OrangeD_night : R.color.BranColor_Other_OrangeD);
    }

    private boolean handleLike(ChapterUgcManager.Listener listener) {
        // Missing data, or a click too soon after the previous one, returns false, so the event is
        // not captured.
        if (dataModel == null || DeviceUtil2.isFastClick()) {
            return false;
        }
        String from = ResourceUtil.getString(R.string.author_dynamic);
        // The like request gets the state from before the toggle.
        TopicActions.likeTopicById(from, dataModel.getTopicId(), dataModel.isExpanded());
        dataModel.toggleExpanded();
        // Re-reads the vote and ticket texts, which may change with the toggle.
        layoutIcons();

        if (dataModel.isExpanded()) {
            if (likeAnimation == null) {
                likeAnimation = new LottieAnimationView(getContext());
                int animWidth = AppConstants.DP_30;
                int animHeight = ResourceUtil.getDimen(R.dimen.dp_36);
                // Since the view has no parent, this layout() call is what gives it the width and
                // height used below.
                likeAnimation.layout(0, 0, animWidth, animHeight);
                likeAnimation.setAnimation("lottie/feed/like.json");
                likeAnimation.addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
                    @Override
                    public void onCompositionLoaded(LottieComposition composition) {
                        likeAnimation.getDrawable().setVisible(true, false);
                    }
                });
                // The host is told through onDismiss on every frame and at the end. handleLike
                // itself never invalidates this view.
                likeAnimation.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                });
                likeAnimation.addAnimatorListener(new AnimatorEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        likeAnimation.setVisibility(INVISIBLE);
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                });
            }
            // Centers the animation on the like icon and puts its bottom DP_4 below the icon's
            // bottom. Example: an icon from 352 to 366 with bottom 28, a 60 by 72 animation and
            // DP_4 of 8 give likeX 329 and likeY -36.
            likeX = likedIcon.getBounds().centerX() - likeAnimation.getWidth() / 2;
            likeY = likedIcon.getBounds().bottom + AppConstants.DP_4 - likeAnimation.getHeight();
            likeAnimation.setVisibility(VISIBLE);
            likeAnimation.playAnimation();
        } else if (likeAnimation != null) {
            // Unliking stops any playing animation, so onDraw falls back to the static icon.
            if (likeAnimation.isAnimating()) {
                likeAnimation.cancelAnimation();
            }
            likeAnimation.setVisibility(INVISIBLE);
        }

        if (listener != null) {
            listener.onDismiss();
        }
        // Any call that gets past the guard captures the event, whether the like was added or
        // removed.
        return true;
    }

    private void layoutIcons() {
        ticketText = null;
        voteText = null;
        int right = getWidth();
        // A width of 0 before the first layout leaves both texts null and the icon bounds
        // unchanged. onLayout runs this again once the size changes.
        if (right <= 0) {
            return;
        }
        // Centers the icons vertically within contentHeight. Example: contentHeight 56 and
        // iconSize 28 put them 14 px below the top padding.
        int top = getPaddingTop() + (contentHeight - iconSize) / 2;

        if (dataModel != null) {
            voteText = dataModel.getVoteText();
            ticketText = dataModel.getTicketText();
        }
        if (voteText == null) {
            right -= getPaddingRight();
        } else {
            // Layout runs right to left. Example: width 400, no padding, 30 px vote text, gap 4,
            // icon 14: voteTextX 370, like icon 352 to 366.
            right = (int) (voteTextX = right - getPaddingRight() - textPaint.measureText(voteText)) - iconGap;
        }
        // Both like icons share these bounds, and onDraw picks one by isExpanded.
        zanIcon.setBounds(right - iconSize, top, right, top + iconSize);
        likedIcon.setBounds(right - iconSize, top, right, top + iconSize);

        // Continuing the example, with edgeMargin 22 and 20 px ticket text: right 330, ticketTextX
        // 310, comment icon 292 to 306.
        right -= iconSize + edgeMargin;
        if (ticketText != null) {
            right = (int) (ticketTextX = right - textPaint.measureText(ticketText)) - iconGap;
        }
        commentIcon.setBounds(right - iconSize, top, right, top + iconSize);
    }

    public int getDesiredHeight() {
        return getPaddingTop() + contentHeight + getPaddingBottom();
    }

    public void setNightMode(boolean nightMode) {
        // An unchanged mode skips the retint and the redraw.
        if (this.nightMode == nightMode) {
            return;
        }
        this.nightMode = nightMode;
        int tintColor = getTextColor(nightMode);
        commentIcon.setTint(tintColor);
        likedIcon.setTint(getLikedColor(nightMode));
        zanIcon.setTint(tintColor);
        textPaint.setColor(tintColor);
        invalidate();
    }

    /**
     * @return true to capture event
     */
    public boolean isHit(ChapterUgcManager.Listener listener, int x, int y) {
        // Only the like icon is tappable. The target reaches DEFAULT_SPACING past each edge, and
        // its outer edges themselves do not count.
        Rect bounds = likedIcon.getBounds();
        int hitSlop = AppConstants.DEFAULT_SPACING;
        if (x > bounds.left - hitSlop
                && x < bounds.right + hitSlop
                && y > bounds.top - hitSlop
                && y < bounds.bottom + hitSlop) {
            return handleLike(listener);
        }
        return false;
    }

    public void setDataModel(ChapterAuthorInfo dataModel) {
        this.dataModel = dataModel;
        layoutIcons();
    }

    @Override
    public void onDraw(Canvas canvas) {
        commentIcon.draw(canvas);
        // Both texts share this one baseline.
        float top = getPaddingTop() + textBaseline;
        if (ticketText != null) {
            canvas.drawText(ticketText, ticketTextX, top, textPaint);
        }

        if (likeAnimation != null && likeAnimation.getVisibility() == VISIBLE) {
            canvas.save();
            canvas.translate(likeX, likeY);
            if (nightMode) {
                // The layer at 127 of 255, about half opacity, applies only while nightMode is true.
                // The inner restore pops this layer and the outer restore pops the translate.
                canvas.saveLayerAlpha(0, 0, likeAnimation.getWidth(), likeAnimation.getHeight(), animationAlpha);
            }
            likeAnimation.draw(canvas);
            if (nightMode) {
                canvas.restore();
            }
            canvas.restore();
        } else {
            // The static icon is drawn only while the animation is hidden, so the two never
            // overlap.
            Drawable drawable = dataModel != null && dataModel.isExpanded() ? likedIcon : zanIcon;
            drawable.draw(canvas);
        }
        if (voteText != null) {
            canvas.drawText(voteText, voteTextX, top, textPaint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Unchanged bounds keep the previous positions.
        if (changed) {
            layoutIcons();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the spec's size whatever its mode, and height is always getDesiredHeight().
        // Both are reported as exact.
        widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
        heightMeasureSpec = getDesiredHeight();
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(widthMeasureSpec, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightMeasureSpec, MeasureSpec.EXACTLY));
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // Icon and text positions depend on padding, so they are recomputed at once.
        layoutIcons();
    }
}

/*
 * Stacks two BigShadedCardView children of the same size and flips from the front to the back by
 * rotating them around the Y axis with a 0 to 180 ValueAnimator. showPickResult loads both faces
 * and stores the end callback; for 4 or 5 stars it also prepares a PAG animation from assets,
 * shown by delayedAction, which is posted 30% into the flip. The flip goes one way only: once the
 * back is visible, flip does nothing until showPickResult hides it again. onMeasure sizes the PAG
 * view to 1.5 times the card height.
 */
package com.dralaro.reader.card.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.sdk.pag.BKNPAGView;

import paganim.SimplePagViewListener;

import org.libpag.PAGComposition;
import org.libpag.PAGFile;
import org.libpag.PAGView;

/**
 * 翻转卡片
 */

public class FlipCardView extends FrameLayout {
    public CardView frontCard;
    public CardView backCard;
    public BKNPAGView pagView;
    public ValueAnimator flipAnimator;
    /**
     * Set by showPickResult when a PAG animation will play, cleared once it runs or when no PAG
     * applies; flipWithDepth posts it only when it is non-null.
     */
    public Runnable delayedAction;
    /**
     * Runs from onAnimationEnd, which Animator.cancel also triggers, including the cancel in
     * onDetachedFromWindow.
     */
    public Runnable endAction;
    /**
     * Flip length in milliseconds, 500 by default.
     */
    public long flipDuration;

    public FlipCardView(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * clipChildren false lets a rotated card draw outside these bounds. The back card is added
     * second, so it is drawn above the front.
     */
    private void initViews() {
        flipDuration = 500;
        setClipChildren(false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frontCard = new BigShadedCardView(getContext());
        addView(frontCard, params);
        backCard = new BigShadedCardView(getContext());
        addView(backCard, params);
    }

    public void flip() {
        // Depth 1 unclips only the direct parent.
        flipWithDepth(1);
    }

    public void flipWithDepth(int depth) {
        // Skips the flip when it has already happened (back visible) or is still running.
        if (backCard.getVisibility() == View.VISIBLE) return;
        if (flipAnimator != null && flipAnimator.isRunning()) return;

        // 翻牌过程将上级的clipChildren也设置为false,避免翻到一定角度后被遮挡,
        ViewParent parent = getParent();
        // Example: depth 2 unclips the parent and the grandparent; the loop stops early at the
        // first parent that is not a ViewGroup.
        while (depth-- > 0 && parent instanceof ViewGroup) {
            ((ViewGroup) parent).setClipChildren(false);
            parent = parent.getParent();
        }

        flipAnimator = ValueAnimator.ofFloat(0f, 180f);
        flipAnimator.setDuration(flipDuration);
        flipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Example: at 60 the front is rotated -60; past 90 it is hidden, and at 120 the
                // back is rotated 60, reaching 0 at 180, so the back swings in from edge-on.
                if (value <= 90) {
                    // 0到90°,front正向展示
                    frontCard.setRotationY(-value);
                } else {
                    frontCard.setVisibility(View.INVISIBLE);
                    backCard.setVisibility(View.VISIBLE);
                    backCard.setRotationY(180 - value);
                }
            }
        });

        flipAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to the final state whatever the last frame value was.
                frontCard.setVisibility(View.INVISIBLE);
                backCard.setVisibility(View.VISIBLE);
                backCard.setRotationY(0);
                frontCard.setRotationY(0f);

                if (endAction != null) {
                    endAction.run();
                }
            }
        });

        // Resets the faces before starting, so the animation always begins from the front.
        frontCard.setVisibility(View.VISIBLE);
        backCard.setVisibility(View.INVISIBLE);
        flipAnimator.start();

        if (delayedAction != null) {
            // 翻牌开始后延时播放PAG动画
            getHandler().postDelayed(delayedAction, (long) (flipDuration * 0.3));
        }
    }

    public int getCardShadowOffsetX() {
        // Both shadow offsets are read from the back card.
        return backCard.getShadowOffsetX();
    }

    public int getCardShadowOffsetY() {
        return backCard.getShadowOffsetY();
    }

    /**
     * An empty frontImg falls back to the bundled default image. previewVideo is passed as the
     * back card's back URL, which enables its effect when it is valid. Star values other than 4
     * and 5 get no PAG animation.
     */
    public void showPickResult(String frontImg, String previewVideo, String image, String text, int stars, Runnable endAction) {
        this.endAction = endAction;

        if (TextUtils.isEmpty(frontImg)) {
            frontCard.showDefaultImage();
        } else {
            frontCard.setImage(frontImg, null);
        }
        frontCard.setVisibility(View.VISIBLE);

        backCard.setContent(previewVideo, image, text);
        backCard.setVisibility(View.INVISIBLE);

        String pag = null;
        if (stars == 4) {
            pag = "pag/card/pick_result_ssr.pag";
        } else if (stars == 5) {
            pag = "pag/card/pick_result_ur.pag";
        }

        if (pag != null) {
            // Created once and reused; the listener hides it and rewinds it to the start whenever
            // the PAG animation ends.
            if (pagView == null) {
                pagView = new BKNPAGView(getContext());
                pagView.addListener(new SimplePagViewListener() {
                    @Override
                    public void onAnimationEnd(PAGView pagView) {
                        FlipCardView.this.pagView.setVisibility(View.INVISIBLE);
                        FlipCardView.this.pagView.setProgress(0);
                    }
                });
            }
            // Kept hidden until delayedAction shows it during the flip.
            pagView.setVisibility(View.INVISIBLE);

            delayedAction = new Runnable() {
                @Override
                public void run() {
                    pagView.setVisibility(View.VISIBLE);
                    pagView.restart();
                    // Clears itself, so a later flip does not replay the animation unless
                    // showPickResult runs again.
                    delayedAction = null;
                }
            };

            PAGComposition composition = PAGFile.Load(getResources().getAssets(), pag);
            if (composition != null) {
                // Starts at the composition's own size, centred; onMeasure then rescales it to the
                // card height.
                FrameLayout.LayoutParams layoutParams = new LayoutParams(composition.width(), composition.height(), Gravity.CENTER);
                pagView.setLayoutParams(layoutParams);
                // Added only once, on the first composition that loads.
                if (pagView.getParent() == null) {
                    addView(pagView);
                }
                pagView.setComposition(composition);
            }
        } else if (pagView != null) {
            // Hides any earlier animation and cancels a pending show.
            pagView.setVisibility(View.GONE);
            if (delayedAction != null) {
                removeCallbacks(delayedAction);
            }
            delayedAction = null;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling triggers the end listener, so endAction runs; the pending PAG show is also
        // removed.
        if (flipAnimator != null && flipAnimator.isRunning()) {
            flipAnimator.cancel();
        }
        if (delayedAction != null) {
            getHandler().removeCallbacks(delayedAction);
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: height 400 gives 600; params of 300x200 give a ratio of 1.5 and width 900. The
        // tiny addend avoids dividing by a zero height. Later passes at the same height skip the
        // update.
        if (pagView != null && pagView.getParent() != null) {
            FrameLayout.LayoutParams params = (LayoutParams) pagView.getLayoutParams();
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // PAG动画高度取卡片高度的1.5倍，宽度按原宽高比缩放
            int maxHeight = (int) (1.5 * height);
            if (maxHeight > 0 && params.height != maxHeight) {
                float widthRatio = params.width / (params.height + 0.00001f);
                params.height = maxHeight;
                params.width = (int) (maxHeight * widthRatio);
                pagView.setLayoutParams(params);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Each constructor calls initViews, so both cards always exist.
     */
    public FlipCardView(@NonNull Context context, @Nullable AttributeSet set) {
        super(context, set);
        initViews();
    }

    public FlipCardView(@NonNull Context context, @Nullable AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        initViews();
    }

    public FlipCardView(@NonNull Context context, @Nullable AttributeSet set, int defStyleAttr, int defStyleRes) {
        super(context, set, defStyleAttr, defStyleRes);
        initViews();
    }
}

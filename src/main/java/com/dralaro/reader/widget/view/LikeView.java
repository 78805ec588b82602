/*
 * A like button made of a full-size Lottie animation behind a small icon anchored at the bottom
 * centre. playLikeAnimation reveals and starts the animation. The listener hides the icon while
 * the animation runs, and on end or cancel it shows the icon again and hides the animation.
 * setLiked picks the icon from the liked state and nightMode, and it cancels a running animation
 * when unliking.
 */
package com.dralaro.reader.widget.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import app.ui.ImageHelper;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class LikeView extends FrameLayout {
    public ImageView            iconView;
    public LottieAnimationView  lottieView;

    /**
     * Day icons are loaded in initViews; the night icons stay null until enableNightMode, and
     * setLiked falls back to the day icon while they are null.
     */
    public Drawable      normalIcon;
    public Drawable      likedIcon;
    public Drawable      likedNightIcon;
    public Drawable      normalNightIcon;
    public boolean nightMode;

    /**
     * True from the animation's start until it ends or is cancelled.
     */
    public boolean animating;


    public LikeView(Context context) {
        this(context, null);
    }

    public LikeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LikeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
        lottieView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                iconView.setVisibility(GONE);
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                iconView.setVisibility(VISIBLE);
                lottieView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
                iconView.setVisibility(VISIBLE);
                lottieView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    private void initViews() {
        int iconMargin = ResourceUtil.getDimen(R.dimen.dp_4);
        int iconSize = ResourceUtil.getDimen(R.dimen.dp_14);
        int lottieSize = ResourceUtil.getDimen(R.dimen.dp_30);
        normalIcon = ImageHelper.loadVectorDrawable(R.drawable.ic_common_zan);
        // enableNightMode copies these 30dp bounds to the night icons.
        normalIcon.setBounds(0, 0, lottieSize, lottieSize);
        likedIcon = ImageHelper.loadVectorDrawable(R.drawable.ic_liked);
        likedIcon.setBounds(0, 0, lottieSize, lottieSize);


        lottieView = new LottieAnimationView(getContext());
        lottieView.setVisibility(GONE);
        ViewGroup.LayoutParams lottieLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lottieView.setLayoutParams(lottieLP);
        lottieView.setAnimation("lottie/feed/like.json");

        iconView = new BKNImageView(getContext());
        iconView.setImageDrawable(normalIcon);
        LayoutParams iconLP = new LayoutParams(iconSize, iconSize);
        iconLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        iconLP.setMargins(0, 0, 0, iconMargin);
        iconView.setLayoutParams(iconLP);

        // The icon is added last, so it draws above the animation.
        addView(lottieView);
        addView(iconView);
    }

    public void playLikeAnimation() {
        lottieView.setVisibility(VISIBLE);
        lottieView.playAnimation();
    }

    /**
     * The existing FrameLayout parameters are changed in place, and the new size and bottom margin
     * apply when the view is next laid out.
     */
    public void setIconSize(int iconSize, int bottomMargin) {
        LayoutParams iconLP = (LayoutParams) iconView.getLayoutParams();
        iconLP.setMargins(0, 0, 0, bottomMargin);
        iconLP.width = iconSize;
        iconLP.height = iconSize;
    }

    /**
     * super.setSelected keeps the view's selected state in step with the icon. Unliking
     * mid-animation cancels it, and the cancel callback brings the icon back.
     */
    public void setLiked(boolean selected) {
        super.setSelected(selected);
        iconView.setImageDrawable(selected ? nightMode ? likedNightIcon != null ? likedNightIcon : likedIcon : likedIcon :
                nightMode ? normalNightIcon != null ? normalNightIcon : normalIcon : normalIcon);
        if (!selected && lottieView.isAnimating()) {
            lottieView.cancelAnimation();
        }
    }


    /**
     * Nothing shown here turns nightMode off again. The tinted icons reuse normalIcon's bounds and
     * appear only after the next setLiked call, and the animation is dimmed to half opacity.
     */
    public void enableNightMode() {
        nightMode = true;
        likedNightIcon = ImageUtil.getVectorDrawable(R.drawable.ic_liked, ResourceUtil.getColor(R.color.BranColor_Other_OrangeD_night));
        normalNightIcon = ImageUtil.getVectorDrawable(R.drawable.ic_common_zan, ResourceUtil.getColor(R.color.Reading_Text_40_night));
        likedNightIcon.setBounds(normalIcon.getBounds());
        normalNightIcon.setBounds(normalIcon.getBounds());
        lottieView.setAlpha(.5f);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }
}

/*
 * Shows a routed fragment in a panel anchored to the bottom, over a snapshot of the previous
 * screen that is scaled down behind a tinted mask. onCreate takes the snapshot, builds the layout
 * from the intent options and starts the fragment, then slides the panel in. finish is redirected
 * through a reverse slide, and the real finish happens when that animation ends. When sliding down
 * is allowed, dragging the panel or tapping the mask also dismisses it, with the snapshot scale
 * and the mask alpha following the drag.
 */
package com.dralaro.reader.app.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.ui.ImageHelper;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.framework.model.route.RouterHelper;
import com.dralaro.framework.ui.fragment.base.AbsBaseFragment;
import com.dralaro.framework.ui.fragment.base.Fragment;
import com.dralaro.framework.ui.widget.WrapNoSaveStateFrameLayout;
import com.dralaro.reader.base.activity.BaseActivity;
import com.dralaro.reader.fee.ui.fragment.ShortVIPFragment;
import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.view.SlideFollowFrameLayout;
import com.dralaro.utils.ActivityUtil;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

public class NotFullscreenActivity extends BaseActivity {

    public static final String KEY_NEED_BG_SCALE = "BUNDLE_NEED_BG_SCALE";
    public static final String KEY_ALLOW_SLIDE_DOWN = "BUNDLE_ALLOW_SLIDE_DOWN";
    public static final String KEY_IS_NIGHT_MODE = "BUNDLE_IS_NIGHT_MODE";
    public static final String KEY_FRAGMENT_WRAP_CONTENT = "BUNDLE_FRAGMENT_WRAP_CONTENT";
    public static final String KEY_BG_MASK_DARK = "BUNDLE_BG_MASK_DARK";
    public static final String KEY_TOP_MARGIN = "BUNDLE_TOP_MARGIN";

    public ValueAnimator slideAnimator;
    public RoundImageView bgImageView;
    public View maskView;
    public FrameLayout contentContainer;
    public float bgScale;
    public int topMargin;
    public boolean bgMaskDark;
    public boolean needBgScale;

    private void finishWithoutAnim() {
        // This bypasses the overridden finish, so it closes the activity without starting another
        // slide.
        super.finish();
        ActivityUtil.overridePendingTransition(this, R.anim.anim_none, R.anim.anim_none);
    }

    @Override
    public void finish() {
        // The activity is actually finished later, in the slide animator's end listener.
        slideOut();
    }

    @Override
    public boolean isEnableGuesture() {
        // 只有一层fragment，则不允许返回手势关闭当前Activity
        return getFragmentManagerWrapper().getFragmentCount() > 1;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        needBgScale = getIntent().getBooleanExtra(KEY_NEED_BG_SCALE, true);
        bgMaskDark = getIntent().getBooleanExtra(KEY_BG_MASK_DARK, false);
        Bitmap bgBitmap = null;
        // The snapshot is taken before super.onCreate. If the current activity is not a
        // BaseActivity, the bitmap stays null and no background image is added, even when
        // needBgScale is true.
        if (needBgScale && AbsAppHelper.getCurActivity() instanceof BaseActivity) {
            Fragment fragment = ((BaseActivity) AbsAppHelper.getCurActivity()).getFragmentManagerWrapper().getTopFragment();
            if (fragment == null || fragment instanceof ShortVIPFragment) {
                bgBitmap = ImageHelper.renderViewToBitmap(null, true);
            } else {
                bgBitmap = ImageHelper.renderViewToBitmap(fragment.getView(), true);
            }
            // A recycled snapshot turns the scale effect off for the rest of the activity's life.
            needBgScale = !ImageUtil.isRecycle(bgBitmap);
        }
        super.onCreate(savedInstanceState);
        boolean isNightMode = getIntent().getBooleanExtra(KEY_IS_NIGHT_MODE, false);
        boolean allowSlideDown = getIntent().getBooleanExtra(KEY_ALLOW_SLIDE_DOWN, true);
        int statusBarHeight = BarUtil.getStatusBarHeight();
        FrameLayout rootFrameLayout = new FrameLayout(this);
        if (needBgScale && bgBitmap != null) {
            rootFrameLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_GeneralBg));
            bgImageView = new RoundImageView(this);
            bgImageView.setScaleType(ImageView.ScaleType.MATRIX);
            bgImageView.setRadiusAndMode(ResourceUtil.getDimen(R.dimen.dp_18), 2);
            bgImageView.setImageBitmap(bgBitmap);
            // Example: with a height of 2000 and a status bar of 80, the scale is 0.96. With the
            // pivot at the bottom centre, the image's top edge moves down by 80, exactly the
            // status bar height.
            bgScale = (bgBitmap.getHeight() - statusBarHeight + 0f) / bgBitmap.getHeight();
            bgImageView.setPivotY((float) bgBitmap.getHeight());
            bgImageView.setPivotX(bgBitmap.getWidth() / 2f);
            rootFrameLayout.addView(bgImageView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        maskView = new View(this);
        // Night mode takes priority over bgMaskDark when choosing the mask colour.
        maskView.setBackgroundColor(ResourceUtil.getColor(isNightMode ? R.color.GeneralMaskLight_night : (bgMaskDark ? R.color.Bg_FloatImageContent_D : R.color.GeneralMaskLight)));
        // A clickable mask stops touches from reaching the snapshot below it.
        maskView.setClickable(true);
        rootFrameLayout.addView(maskView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (allowSlideDown) {
            contentContainer = new SlideFollowFrameLayout(this);
            maskView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View view) {
                    // This goes through the overridden finish, so tapping the mask plays the
                    // slide-out.
                    finish();
                }
            });
            ((SlideFollowFrameLayout) contentContainer).setSlideListener(new SlideFollowFrameLayout.SlideListener() {
                @Override
                public void onSlideSettled(boolean slideOut) {
                    if (slideOut) {
                        finishWithoutAnim();
                    }
                }

                @Override
                public void onSlideProgress(float progress) {
                    if (needBgScale && bgImageView != null) {
                        // Progress 0 keeps the resting scale and progress 1 restores full size.
                        // For example, bgScale 0.96 at progress 0.5 gives 0.98, with the mask at
                        // alpha 0.5.
                        float scale = bgScale + (1f - bgScale) * progress;
                        bgImageView.setScaleX(scale);
                        bgImageView.setScaleY(scale);
                    }
                    maskView.setAlpha(1f - progress);
                }
            });
        } else {
            contentContainer = new WrapNoSaveStateFrameLayout(this);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getIntent().getBooleanExtra(KEY_FRAGMENT_WRAP_CONTENT, false) ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT);
        // Unless the intent supplies a top margin, this uses (title bar + status bar) scaled by
        // bgScale, plus one more status bar height. bgScale is 0 when there is no snapshot, so a
        // factor of 1 is used then. Example: (132 + 80) * 0.96 = 203, plus 80 gives 283.
        topMargin = getIntent().getIntExtra(KEY_TOP_MARGIN, (int) ((ResourceUtil.getDimen(R.dimen.titlebar_height) + statusBarHeight) * (bgScale > 0 ? bgScale : 1f)) + statusBarHeight);
        params.topMargin = topMargin;
        params.gravity = Gravity.BOTTOM;
        contentContainer.setClickable(true);
        contentContainer.setLayoutParams(params);
        rootFrameLayout.addView(contentContainer);
        setContentView(rootFrameLayout);
        BarUtil.setStatusBarMode(this, false);
        AbsBaseFragment fragment = RouterHelper.getFragment(getIntent().getStringExtra("BUNDLE_KEY_URL"), getIntent().getExtras());
        if (fragment == null) {
            // super.finish skips the slide-out animation; slideIn is still started afterwards.
            super.finish();
        } else {
            getFragmentManagerWrapper().startFragment(fragment, contentContainer);
        }
        slideIn();
    }

    @Override
    public void onDestroy() {
        if (bgImageView != null) {
            Drawable drawable = bgImageView.getDrawable();
            // The image is detached before its bitmap is recycled, so the view no longer draws a
            // recycled bitmap.
            bgImageView.setImageBitmap(null);
            if (drawable instanceof BitmapDrawable) {
                ((BitmapDrawable) drawable).getBitmap().recycle();
            }
        }
        super.onDestroy();
    }

    private void slideIn() {
        animateSlide(true);
    }

    private void slideOut() {
        animateSlide(false);
    }

    private void animateSlide(boolean slideIn) {
        if (slideAnimator != null && slideAnimator.isRunning()) {
            // On Android, cancel also runs the old animator's onAnimationEnd, so the previous
            // direction's end action still fires.
            slideAnimator.cancel();
        }
        // Sliding in covers the distance from the top margin to the bottom of the screen; sliding
        // out uses the panel's current height.
        int slideDistance = slideIn ? (ScreenUtil.getScreenHeight() - topMargin) : contentContainer.getHeight();
        slideAnimator = ValueAnimator.ofFloat(slideIn ? 0f : 1f, slideIn ? 1f : 0f);
        slideAnimator.setDuration(200);
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedFraction = (float) animation.getAnimatedValue();
                if (needBgScale && bgImageView != null) {
                    // The fraction runs from 0 to 1 when sliding in and from 1 to 0 when sliding
                    // out. At 0 the snapshot is at full size, the mask is clear and the panel sits
                    // a full slideDistance lower. Example: fraction 0.25 with a distance of 1600
                    // gives a translation of 1200.
                    float scale = bgScale + (1f - bgScale) * (1f - animatedFraction);
                    bgImageView.setScaleX(scale);
                    bgImageView.setScaleY(scale);
                }
                maskView.setAlpha(animatedFraction);
                contentContainer.setTranslationY(slideDistance * (1f - animatedFraction));
            }
        });
        slideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only a slide-in that finishes while the activity is not finishing sends message
                // 6; every other ending closes the activity.
                if (slideIn && !isFinishing()) {
                    getHandler().sendEmptyMessage(6);
                } else {
                    finishWithoutAnim();
                }
            }
        });
        slideAnimator.start();
    }
}

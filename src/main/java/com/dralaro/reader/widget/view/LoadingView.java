/*
 * A looping Lottie loading indicator that recolors every layer and starts or stops itself with its
 * visibility. Once the composition loads, a color-filter callback is attached to every key path
 * the wildcard matches. The callback reads nightMode and the two filters on each frame, so
 * setNightMode and the filter setters take effect at the next draw. Three visibility hooks all
 * route to updateAnimationForVisibility, which plays when playWhenVisible allows it and cancels
 * otherwise.
 */
package com.dralaro.reader.widget.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieOnCompositionLoadedListener;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

import app.theme.NightModeAware;

public class LoadingView extends LottieAnimationView implements NightModeAware {
    public PorterDuffColorFilter normalFilter;
    public PorterDuffColorFilter nightFilter;


    public boolean nightMode;

    /**
     * This flag only gates automatic starting; turning it off does not stop an animation that is
     * already running.
     */
    public boolean playWhenVisible;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        playWhenVisible = true;
        setFilterColor(ResourceUtil.getColor(R.color.BranColor_Main_Main));
        setAnimation("lottie/loading/brinotro_loading.json");
        setRepeatMode(ValueAnimator.RESTART);
        // RESTART with Integer.MAX_VALUE repeats keeps the loop going, and each cycle begins at
        // the first frame.
        setRepeatCount(Integer.MAX_VALUE);
        addLottieOnCompositionLoadedListener(new LottieOnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(LottieComposition composition) {
                // "**" matches every key path, so all layers receive the filter.
                KeyPath keyPath = new KeyPath("**");
                List<KeyPath> keyPaths = LoadingView.this.resolveKeyPath(keyPath);
                for (KeyPath kp : keyPaths) {
                    LoadingView.this.addValueCallback(kp,
                            LottieProperty.COLOR_FILTER,
                            new SimpleLottieValueCallback<ColorFilter>() {
                                @Override
                                public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                                    // In night mode this falls back to normalFilter until
                                    // setFilterColors has supplied a night filter.
                                    return nightMode && nightFilter != null ? nightFilter : normalFilter;
                                }
                            });
                }
            }
        });
    }

    @Override
    public boolean setNightMode(boolean nightMode) {
        // An unchanged mode returns false without a redraw; otherwise invalidate lets the
        // per-frame callback pick the new filter.
        if (this.nightMode == nightMode) {
            return false;
        }
        this.nightMode = nightMode;
        invalidate();
        return true;
    }

    /**
     * Only the day filter is replaced and any night filter is kept; no redraw is requested, so the
     * change shows on the next frame drawn.
     */
    public void setFilterColor(int normalColor) {
        normalFilter = new PorterDuffColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
    }

    public void setFilterColors(int normalColor, int nightColor) {
        normalFilter = new PorterDuffColorFilter(normalColor, PorterDuff.Mode.SRC_IN);
        nightFilter = new PorterDuffColorFilter(nightColor, PorterDuff.Mode.SRC_IN);
    }


    public void setPlayWhenVisible(boolean playWhenVisible) {
        this.playWhenVisible = playWhenVisible;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless loop once the view leaves the window.
        cancelAnimation();
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any width mode other than EXACTLY, such as wrap_content, gives a dp_36 square regardless
        // of the height spec.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        if (widthMode != MeasureSpec.EXACTLY) {
            int size = ResourceUtil.getDimen(R.dimen.dp_36);
            setMeasuredDimension(size, size);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimationForVisibility(visibility);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateAnimationForVisibility(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateAnimationForVisibility(visibility);
    }

    private void updateAnimationForVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            if (playWhenVisible) {
                if (!isAnimating()) {
                    playAnimation();
                }
            }
        } else {
            boolean wasAnimating = isAnimating();
            if (wasAnimating) {
                // An exception from cancelling is swallowed, so a visibility change goes through
                // even then.
                try {
                    cancelAnimation();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}

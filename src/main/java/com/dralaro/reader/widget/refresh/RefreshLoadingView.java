/*
 * Fixed-height frame holding a centred LoadingView that shows a still frame from pull progress and
 * plays only while refreshing. setPullProgress clears refreshing and picks a frame, setRefreshing
 * starts or cancels playback, and every visibility change goes through updateAnimation.
 * startAnimation plays only when this view is VISIBLE and refreshing is true, so a visibility
 * change during a plain pull never starts playback.
 */
package com.dralaro.reader.widget.refresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.view.LoadingView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

public class RefreshLoadingView extends FrameLayout {

    public int fixedHeight;

    public boolean refreshing;

    public LoadingView loadingView;

    public RefreshLoadingView(Context context) {
        super(context);
        initView();
    }

    private void updateAnimation(int visibility) {
        if (visibility == View.VISIBLE) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    private void initView() {
        fixedHeight = ResourceUtil.getDimen(R.dimen.dp_52);

        loadingView = new LoadingView(getContext());
        loadingView.setPlayWhenVisible(false);
        loadingView.setProgress(0f);
        int size = ResourceUtil.getDimen(R.dimen.dp_36);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.gravity = Gravity.CENTER;
        addView(loadingView, params);
    }

    private void startAnimation() {
        // Checks this view's own visibility, so a window becoming visible starts nothing while the
        // view itself is hidden.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        if (!refreshing) {
            stopAnimation();
            return;
        }
        loadingView.setProgress(0f);
        loadingView.playAnimation();
    }

    private void stopAnimation() {
        loadingView.cancelAnimation();
    }

    public void setPullProgress(float progress) {
        // A pull cancels any running playback before the still frame is set.
        setRefreshing(false);
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }
        // Folds the upper half back onto the lower, so progress runs from 0 to 1 twice over a full
        // pull: 0.3 gives 0.6, 0.75 gives 0.5, and 0.5 itself gives 1.
        if ((double) progress > 0.5) {
            progress -= 0.5;
        }

        progress = progress * 2f;
        loadingView.setProgress(progress);
    }

    public void setLoadingStyle(int backgroundStyle) {
        loadingView.setFilterColor(backgroundStyle);
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels playback once the view leaves the window.
        stopAnimation();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is forced to exactly fixedHeight whatever the parent asks; width keeps the
        // parent's spec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY));
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation(visibility);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateAnimation(visibility);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        updateAnimation(visibility);
    }
}

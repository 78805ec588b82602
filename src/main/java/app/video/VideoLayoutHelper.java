/*
 * Takes over measuring and layout of rootView's subtree while a video is fullscreen.
 * enterFullscreen stores the video view and its parent chain up to rootView in ancestors and sets
 * active. While active, measure and layout give the video view and that chain the size from the
 * last measure specs, and they collapse every other view to zero. restoreOrientation, used by
 * exitFullscreen and release, clears active and requests portrait only when the root's context is
 * an Activity.
 */
package app.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.Pair;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.recyclerview.widget.RecyclerView;

import com.dralaro.utils.LogUtil;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import media.VideoContainer;

public class VideoLayoutHelper implements VideoContainer {
    /**
     * Set by enterFullscreen. Cleared by deactivate, and by restoreOrientation when an Activity is
     * known.
     */
    public boolean active;
    /**
     * width and height hold raw MeasureSpec values, not pixels. Sizes are taken from them with
     * MeasureSpec.getSize.
     */
    public int width;
    public int height;
    public View videoView;
    public List<View> ancestors;
    public ViewGroup rootView;
    public Activity activity;

    public VideoLayoutHelper(ViewGroup rootView) {
        this.rootView = rootView;
        // The field is assigned before this check, but construction still fails with
        // InvalidParameterException.
        if (rootView == null) {
            throw new InvalidParameterException();
        }
        Context context = rootView.getContext();
        // With any other context, activity stays null, and orientation requests and the clearing
        // of active in restoreOrientation are skipped.
        if (context instanceof Activity) {
            activity = (Activity) context;
            activity.getWindow().getDecorView().getSystemUiVisibility();
        } else {
            LogUtil.e("视频根View的 Context 应该使用其所在的 Activity");
        }
    }

    private void layoutChildren(ViewGroup parent) {
        if (null == parent) return;
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            // Views on the chain get bounds of (0, 0) to the full size, e.g. specs of 1080 by 1920
            // give 0, 0, 1080, 1920. All other views get an empty rectangle.
            if (null != ancestors && ancestors.contains(child)) {
                child.layout(0, 0, MeasureSpec.getSize(width), MeasureSpec.getSize(height));
            } else {
                child.layout(0, 0, 0, 0);
            }
            // The walk does not descend into the video view itself.
            if (isVideoView(child)) {
                // no-op
            } else if (child instanceof ViewGroup) {
                layoutChildren((ViewGroup) child);
            }
        }
    }

    private void measureChildren(ViewGroup parent) {
        if (null == parent) return;
        // This is EXACTLY 0, so every off-chain view measures to zero size.
        int zeroSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (isVideoView(child)) {
                // The video view receives the stored specs unchanged.
                child.measure(width, height);
            } else {
                if (null != ancestors && ancestors.contains(child)) {
                    // Each chain member other than the video view was added as a parent, so the
                    // cast to ViewGroup holds.
                    measureChildren((ViewGroup) child);
                } else {
                    child.measure(zeroSpec, zeroSpec);
                }
            }
        }
    }

    private boolean isVideoView(View view) {
        return view == videoView;
    }

    private void restoreOrientation() {
        if (null != activity) {
            active = false;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public Pair<Integer, Integer> measure(int widthMeasureSpec, int heightMeasureSpec) {
        // Returning null while inactive tells the caller that measuring was not handled. When
        // active, the pair holds the pixel sizes of the given specs.
        if (active) {
            width = widthMeasureSpec;
            height = heightMeasureSpec;
            measureChildren(rootView);
            return Pair.create(MeasureSpec.getSize(width), MeasureSpec.getSize(height));
        }
        return null;
    }

    @Override
    public View getVideoView() {
        return videoView;
    }

    @Override
    public void setVideoView(View videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean layout(boolean changed, int l, int t, int r, int b) {
        // true means the subtree was laid out here.
        if (active && null != ancestors) {
            layoutChildren(rootView);
            return true;
        }
        return false;
    }

    @Override
    public boolean exitFullscreen() {
        if (active) {
            restoreOrientation();
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        restoreOrientation();
    }

    @Override
    public void pause() {
        if (videoView != null) {
            // The pause is marked only as a tag on the video view.
            videoView.setTag("onPause");
        }
    }

    @Override
    public void enterFullscreen() {
        // With no video view, this falls back to restoring orientation and returns without
        // activating.
        if (null == videoView) {
            restoreOrientation();
            return;
        }

        active = true;
        if (ancestors == null) {
            ancestors = new ArrayList<>();
        }
        // The list is reused and rebuilt on every entry, so the chain from an earlier fullscreen
        // is dropped.
        ancestors.clear();
        ancestors.add(videoView);
        ViewParent parent = videoView.getParent();
        // The walk stops at the first parent that is not a View, or after adding rootView.
        while (null != parent && parent instanceof View) {
            View parentView = (View) parent;
            ancestors.add(parentView);
            if (parentView instanceof RecyclerView) {
                RecyclerView recyclerView = (RecyclerView) parentView;
                // 确保recyclerView滚动到正确的位置
                int position = recyclerView.getChildLayoutPosition(videoView);
                // An enclosing RecyclerView is scrolled only for a position above 0.
                if (position > 0) {
                    recyclerView.scrollToPosition(position);
                }
            } else if (parentView == rootView) {
                break;
            }
            parent = parentView.getParent();
        }
    }

    @Override
    public void deactivate() {
        // Only the flag is cleared here. No orientation change is requested.
        active = false;
    }
}

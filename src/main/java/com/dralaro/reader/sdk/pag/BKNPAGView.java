/*
 * Wraps a libpag view with two extras: a completion callback and a deferred show. The callback
 * fires once, from either the animation-end listener or a delayed fallback task. The deferred show
 * keeps the view invisible until it is attached to the current screen's window. playThen must be
 * called before play, because play only schedules the fallback when finishTask already exists.
 * Whichever of the listener or the fallback runs first clears endCallback, so the callback runs at
 * most once.
 */
package com.dralaro.reader.sdk.pag;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.util.AttributeSet;

import app.listener.PagAnimationAdapter;
import app.permission.ToastUtil;
import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.base.activity.BaseActivity;
import com.dralaro.reader.base.fragment.BaseFragment;

import org.libpag.PAGComposition;
import org.libpag.PAGFile;
import org.libpag.PAGView;

public class BKNPAGView extends PAGView {

    public Runnable endCallback;
    public Runnable finishTask;
    public long playStartTime;
    public boolean pendingShow;
    public boolean autoPlay;

    public BKNPAGView(Context context) {
        super(context);
    }

    public BKNPAGView(Context context, EGLContext eglContext) {
        super(context, eglContext);
    }

    public BKNPAGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BKNPAGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns true when the current activity is not a BaseActivity. Otherwise the view counts as
     * active only if its window id matches the window of that activity's fragment container.
     */
    private boolean isInActiveWindow() {
        if (!(AbsAppHelper.getCurActivity() instanceof BaseActivity)) {
            return true;
        }
        return ((BaseActivity) AbsAppHelper.getCurActivity()).getFragmentManagerWrapper().getContainer().getWindowId()
                == getWindowId();
    }

    /**
     * Rewinds to the first frame and flushes before playing, so playback starts from the beginning
     * rather than where it last stopped.
     */
    public void restart() {
        setProgress(0);
        flush();
        play();
    }

    public void playThen(Runnable runnable) {
        endCallback = runnable;
        finishTask = new Runnable() {
            @Override
            public void run() {
                if (endCallback != null) {
                    endCallback.run();
                    endCallback = null;
                }
                finishTask = null;
                // The fallback jumps to the last frame, so the view shows its end state even when
                // no end event arrived.
                setProgress(1);
                PAGComposition composition = getComposition();
                if (composition instanceof PAGFile) {
                    ((PAGFile) composition).path();
                }
            }
        };
        addListener(new PagAnimationAdapter() {
            @Override
            public void onAnimationEnd(PAGView pagView) {
                if (endCallback != null) {
                    endCallback.run();
                    endCallback = null;
                }
                // The listener removes itself and cancels the pending fallback, so neither can
                // fire again for a later playThen call.
                removeListener(this);
                if (finishTask != null) {
                    removeCallbacks(finishTask);
                    finishTask = null;
                }
            }
        });
    }

    public void show() {
        showWhenAttached(false);
    }

    public void showWhenAttached(boolean autoPlay) {
        BaseFragment fragment = ToastUtil.getTopFragment();
        if (fragment == null) {
            fragment = ToastUtil.getTopFragment();
        }
        // Once the top fragment's enter animation is done, the view is shown at once, skipping the
        // attach and window checks.
        if (fragment != null && fragment.isEnterAnimationDone()) {
            setVisibility(VISIBLE);
            return;
        }
        if (isAttachedToWindow() && isInActiveWindow()) {
            setVisibility(VISIBLE);
        } else {
            // Otherwise the view stays invisible, and the request and its autoPlay flag are kept
            // for onAttachedToWindow.
            setVisibility(INVISIBLE);
            pendingShow = true;
            this.autoPlay = autoPlay;
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pendingShow && getVisibility() != VISIBLE) {
            if (isInActiveWindow()) {
                // A pending autoPlay show whose animation is not playing is dropped, leaving the
                // view invisible. If the window is not active, pendingShow stays set for a later
                // attach.
                if (autoPlay && !isPlaying()) {
                    pendingShow = false;
                    return;
                }
                setVisibility(VISIBLE);
                pendingShow = false;
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Cancelling the fallback here keeps it from running after the surface is gone;
        // endCallback itself is left set.
        if (finishTask != null) {
            removeCallbacks(finishTask);
            finishTask = null;
        }
        return super.onSurfaceTextureDestroyed(surface);
    }

    @Override
    public void play() {
        super.play();
        if (finishTask != null) {
            playStartTime = System.currentTimeMillis();
            // The fallback delay is duration() / 1000 plus 200; a duration of 3,000,000 posts
            // finishTask 3200 ms after this play call.
            postDelayed(finishTask, duration() / 1000 + 200);
        }
    }

}

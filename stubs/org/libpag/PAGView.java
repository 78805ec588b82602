// Stand-in for libpag (org.libpag); the served aar renders through its native library, which cannot
// load on a desktop JVM. The view keeps the composition, progress and repeat count it is given and
// tells its listeners of start, repeat and end as the SDK does. A composition here has no frames,
// so a play that is not endless (repeat count 0) ends on the next turn of the main loop.
// In place of the animation's frames it draws one solid rounded shape while a composition is loaded, in a colour
// that tells progress at the start (first half) from progress at the end. It is a plain View: a TextureView draws
// nothing in a software draw, and the app calls only View members and the surface callbacks on it.
package org.libpag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayList;

public class PAGView extends View implements TextureView.SurfaceTextureListener {

    public interface PAGViewListener {
        void onAnimationStart(PAGView view);

        void onAnimationEnd(PAGView view);

        void onAnimationCancel(PAGView view);

        void onAnimationRepeat(PAGView view);

        void onAnimationUpdate(PAGView view);
    }

    private final ArrayList<PAGViewListener> listeners = new ArrayList<>();
    private PAGComposition composition;
    private int repeatCount = 1;
    private int scaleMode = PAGScaleMode.LetterBox;
    private double progress;
    private boolean playing;
    private int playId;
    private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PAGView(Context context) {
        super(context);
    }

    public PAGView(Context context, EGLContext sharedContext) {
        super(context);
    }

    public PAGView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PAGView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addListener(PAGViewListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PAGViewListener listener) {
        listeners.remove(listener);
    }

    /** 0 means an endless loop. */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = Math.max(0, repeatCount);
    }

    public int repeatCount() {
        return repeatCount;
    }

    /** Loads the file at path ("assets://" names an asset) as the composition; false if it cannot be read. */
    public boolean setPath(String path) {
        PAGFile file;
        if (path != null && path.startsWith("assets://")) {
            file = PAGFile.Load(getContext().getAssets(), path.substring("assets://".length()));
        } else {
            file = PAGFile.Load(path);
        }
        setComposition(file);
        return file != null;
    }

    public PAGComposition getComposition() {
        return composition;
    }

    public void setComposition(PAGComposition composition) {
        this.composition = composition;
        progress = composition == null ? 0 : composition.getProgress();
        invalidate();
    }

    public int scaleMode() {
        return scaleMode;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }

    /** In microseconds; 0 without a composition. */
    public long duration() {
        return composition == null ? 0 : composition.duration();
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        if (composition != null) {
            composition.setProgress(this.progress);
        }
        invalidate();
    }

    public boolean flush() {
        return composition != null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (playing) {
            return;
        }
        playing = true;
        final int id = ++playId;
        for (PAGViewListener listener : new ArrayList<>(listeners)) {
            listener.onAnimationStart(this);
        }
        if (repeatCount == 0) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!playing || id != playId) {
                    return;
                }
                for (int i = 1; i < repeatCount; i++) {
                    for (PAGViewListener listener : new ArrayList<>(listeners)) {
                        listener.onAnimationRepeat(PAGView.this);
                    }
                }
                playing = false;
                setProgress(1);
                for (PAGViewListener listener : new ArrayList<>(listeners)) {
                    listener.onAnimationEnd(PAGView.this);
                }
            }
        });
    }

    public void pause() {
        playing = false;
        playId++;
    }

    public void stop() {
        boolean wasPlaying = playing;
        playing = false;
        playId++;
        if (wasPlaying) {
            for (PAGViewListener listener : new ArrayList<>(listeners)) {
                listener.onAnimationCancel(this);
            }
        }
    }

    /** The placeholder: a pill over the view's bounds, blue at the start, pink at the end. */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (composition == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        shapePaint.setColor(progress < 0.5 ? 0xFF6A9BE8 : 0xFFF27BA5);
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, shapePaint);
    }

    /** As TextureView's: a surface is there while the view is in a window. */
    public boolean isAvailable() {
        return isAttachedToWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        pause();
        super.onDetachedFromWindow();
    }
}

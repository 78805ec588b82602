/*
 * A PAGView that plays one animation as a two-state switch. play picks the direction from mode and
 * atEnd, records the resting end in atEnd before it starts, and the end listener pins progress to
 * 0 or 1 to match. jumpToEnd and resetToStart stop playback and set the resting state without
 * animating. prepare loads the asset and rests at the start.
 */
package com.dralaro.reader.sdk.pag;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import org.libpag.PAGFile;
import org.libpag.PAGView;

/**
 * 可倒放的PAG图标：每次 play 在起点与终点之间切换（正放到终点、再次播放倒放回起点）；
 * enableReverse/disableReverse 让它停在终点/起点（开关的两种状态）
 */
public class PAGViewWithReverse extends PAGView {
    public static final int MODE_TOGGLE = 0;
    public static final int MODE_FORWARD = 1;
    public static final int MODE_REVERSE = 2;

    /**
     * Forward and reverse force a direction; toggle follows atEnd.
     */
    public int mode = MODE_TOGGLE;
    public String pagPath;
    /** 播放结束后停在终点 */
    public boolean atEnd;
    /** 当前这次播放是否倒放 */
    public boolean reversing;

    public PAGViewWithReverse(Context context) {
        super(context);
        init();
    }

    public PAGViewWithReverse(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addListener(new PAGViewListener() {
            @Override
            public void onAnimationStart(PAGView view) {
            }

            @Override
            public void onAnimationEnd(PAGView view) {
                // Snaps to the exact end point when playback finishes, so the view rests at 0
                // after a reverse run and at 1 after a forward run.
                setProgress(reversing ? 0 : 1);
            }

            @Override
            public void onAnimationCancel(PAGView view) {
            }

            @Override
            public void onAnimationRepeat(PAGView view) {
            }

            @Override
            public void onAnimationUpdate(PAGView view) {
            }
        });
    }

    public void setAssetPath(String assetPath) {
        this.pagPath = assetPath;
        // setAssetPath loads at once, while setPagPath only stores the path until prepare is
        // called.
        prepare();
    }

    public void setPagPath(String pagPath) {
        this.pagPath = pagPath;
    }

    /**
     * 加载 assets 中的 pag 文件，停在起点
     */
    public void prepare() {
        if (pagPath == null) {
            return;
        }
        // The path is always read from assets, even when it was set through setPagPath.
        setComposition(PAGFile.Load(getContext().getAssets(), pagPath));
        // Each play call runs the animation once.
        setRepeatCount(1);
        resetToStart();
    }

    /** 停在终点，下次 play 倒放回起点 */
    public void enableReverse() {
        mode = MODE_TOGGLE;
        jumpToEnd();
    }

    /** 停在起点，下次 play 正放到终点 */
    public void disableReverse() {
        mode = MODE_TOGGLE;
        resetToStart();
    }

    @Override
    public void play() {
        if (mode == MODE_REVERSE) {
            reversing = true;
        } else if (mode == MODE_FORWARD) {
            reversing = false;
        } else {
            // Toggle: resting at the end plays backwards and resting at the start plays forwards;
            // for example, atEnd false gives reversing false, then atEnd becomes true and progress
            // runs from 0 to 1.
            reversing = atEnd;
        }
        // 播放目标：正放停在终点，倒放回到起点
        atEnd = !reversing;
        // Progress is set to the starting end before playing, so every run covers the full range
        // even after an earlier stop part-way.
        setProgress(reversing ? 1 : 0);
        super.play();
    }

    public boolean isAtEnd() {
        return atEnd;
    }

    /** 播放中，或停在起点（还有一次正放要播）：MenuWithPag.canPlay 为 false，开关显示起点一侧 */
    public boolean isAnimationRunning() {
        // True while playing or when resting at the start; false only when stopped at the end.
        return isPlaying() || !atEnd;
    }

    public void jumpToEnd() {
        stop();
        atEnd = true;
        setProgress(1);
        // flush redraws at once so the new progress shows without playing.
        flush();
    }

    public void resetToStart() {
        stop();
        atEnd = false;
        setProgress(0);
        flush();
    }

    public void setTintColor(int color) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        setLayerPaint(paint);
    }
}

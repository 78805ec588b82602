/*
 * A PAGView that loads compositions from assets or file paths and can tint the whole animation
 * with one color through a layer paint. It also collects replacement colors keyed by layer name. A
 * single end listener runs the onAnimationEnd runnable at most once after each setOnAnimationEnd.
 * resume plays only when the view is not already playing, and with autoRelease set, playback stops
 * when the view leaves its window.
 */
package com.dralaro.reader.sdk.pag;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.Pair;

import org.libpag.PAGFile;
import org.libpag.PAGView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 可改色的PAG动画：整体着色（setColor/setTintColor）或按图层名替换颜色（setColors/replaceColors），
 * 支持从assets或文件加载、播放结束回调、离开窗口时自动释放
 */
public class PAGViewWithColor extends PAGView {
    /** 图层名 -> 替换颜色 */
    public final Map<String, Integer> replaceColors = new LinkedHashMap<>();
    public boolean colorReplaceEnabled;
    public boolean autoRelease;
    public Runnable onAnimationEnd;

    public PAGViewWithColor(Context context) {
        super(context);
        init();
    }

    public PAGViewWithColor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The listener is added once at construction, and only its end event does anything.
        addListener(new PAGViewListener() {
            @Override
            public void onAnimationStart(PAGView view) {
            }

            @Override
            public void onAnimationEnd(PAGView view) {
                if (onAnimationEnd != null) {
                    // The field is cleared before the runnable runs, so a runnable that sets a new
                    // end action does not have it wiped out afterwards.
                    Runnable end = onAnimationEnd;
                    // 只回调一次
                    onAnimationEnd = null;
                    end.run();
                }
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

    public void loadAsset(String assetPath) {
        // Reads the file through the context's AssetManager.
        setComposition(PAGFile.Load(getContext().getAssets(), assetPath));
    }

    public void loadPag(String filePath) {
        setComposition(PAGFile.Load(filePath));
    }

    /**
     * 之后设置的替换色按图层名生效
     */
    public void prepareColorReplace() {
        colorReplaceEnabled = true;
    }

    /**
     * Same as setColors, but also sets colorReplaceEnabled.
     */
    public void replaceColors(Pair<String, Integer>[] colors) {
        colorReplaceEnabled = true;
        setColors(colors);
    }

    public void setColors(Pair<String, Integer>[] colors) {
        if (colors == null) {
            return;
        }
        // Null pairs, names or colors are skipped; a repeated layer name keeps the last color but
        // stays at its first position in the LinkedHashMap.
        for (Pair<String, Integer> pair : colors) {
            if (pair != null && pair.first != null && pair.second != null) {
                replaceColors.put(pair.first, pair.second);
            }
        }
        // Redraws so the new colors can take effect.
        invalidate();
    }

    /**
     * 整体着色
     */
    public void setColor(int color) {
        Paint paint = new Paint();
        // SRC_IN keeps each pixel's alpha and replaces its color, so every visible pixel takes the
        // given color while transparent areas stay transparent.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        setLayerPaint(paint);
    }

    public void setOnAnimationEnd(Runnable onAnimationEnd) {
        this.onAnimationEnd = onAnimationEnd;
    }

    public void setAutoRelease(boolean autoRelease) {
        this.autoRelease = autoRelease;
    }

    /**
     * 继续播放（已在播放时不重新开始）
     */
    public void resume() {
        // Calling resume during playback leaves the current position alone instead of restarting.
        if (!isPlaying()) {
            play();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Only stops playback; the composition stays set.
        if (autoRelease) {
            stop();
        }
    }
}

package app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.palette.graphics.Palette;

import java.util.HashMap;
import java.util.Map;

/**
 * Main colours taken from pictures (covers, avatars, page shots) with Palette, cached in memory
 * by picture key and type. Types: 1 a soft (muted) colour, 2 a dark background colour,
 * 3 the dominant colour. A cached 0 counts as "not known".
 */
public class BitmapUtil2 {
    private static final int DEFAULT_COLOR = 0xFF888888;
    private static final Map<String, Integer> COLORS = new HashMap<>();

    public interface BlurCallback {
        void onResult(int color);
    }

    // ===== cache =====

    private static String key(String url, int type) {
        return type + "_" + url;
    }

    public static int getColor(String url, int type) {
        synchronized (COLORS) {
            Integer color = COLORS.get(key(url, type));
            return color == null ? 0 : color;
        }
    }

    public static void putColor(String url, int type, int color) {
        synchronized (COLORS) {
            COLORS.put(key(url, type), color);
        }
    }

    // ===== palette =====

    /** The colour of the given type from a palette; the dominant colour when that swatch is missing. */
    public static int getPaletteColor(Palette palette, int type) {
        if (palette == null) {
            return DEFAULT_COLOR;
        }
        Palette.Swatch swatch;
        if (type == 1) {
            swatch = palette.getMutedSwatch();
        } else if (type == 2) {
            swatch = palette.getDarkMutedSwatch();
            if (swatch == null) {
                swatch = palette.getDarkVibrantSwatch();
            }
        } else {
            swatch = palette.getDominantSwatch();
        }
        if (swatch == null) {
            swatch = palette.getDominantSwatch();
        }
        return swatch == null ? DEFAULT_COLOR : swatch.getRgb();
    }

    /**
     * Answers at once from the cache, else runs Palette on the bitmap in the background, caches
     * the colour and answers on the main thread. The callback may be null.
     */
    public static void extractColor(final String url, Bitmap bitmap, final int type, final BlurCallback callback) {
        compute(url, bitmap, type, false, callback);
    }

    private static void compute(final String url, Bitmap bitmap, final int type, final boolean nightMode,
                                final BlurCallback callback) {
        int cached = getColor(url, type);
        if (cached != 0) {
            if (callback != null) {
                callback.onResult(nightMode ? toNight(cached) : cached);
            }
            return;
        }
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                int color = getPaletteColor(palette, type);
                putColor(url, type, color);
                if (callback != null) {
                    callback.onResult(nightMode ? toNight(color) : color);
                }
            }
        });
    }

    // half-way to black for night mode
    private static int toNight(int color) {
        return Color.argb(Color.alpha(color), Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2);
    }

    public static void blurBitmap(String url, Bitmap bitmap, int type, boolean nightMode, BlurCallback callback) {
        compute(url, bitmap, type, nightMode, callback);
    }
}

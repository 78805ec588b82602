/*
 * Keeps one process-wide bitmap cache whose capacity comes from a MemoryCacheSize built on
 * Util.getApp(). Callers store and read either by a plain key or by a URL-plus-size key from
 * buildKey, so a sized lookup finds only entries stored through putBitmapAt or with a key built
 * the same way.
 */
package app.image.cache;

import android.graphics.Bitmap;

import app.cache.BitmapCache;
import app.cache.MemoryCacheSize;

import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.StringUtil;
import com.dralaro.utils.Util;

public class ImageCache {
    /**
     * Private, so the only instance is the one InstanceHolder creates; the JVM runs that holder's
     * initializer once, on first access, so construction is lazy and happens a single time even
     * under concurrent calls.
     */
    private ImageCache() {
        MemoryCacheSize memoryCacheSize = new MemoryCacheSize.Builder(Util.getApp()).build();
        cache = new BitmapCache(memoryCacheSize.getSize());
    }

    public static ImageCache getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Appends both sizes to the key with separators, e.g. ("img", 100, 50) gives "img_100x50".
     */
    public static final String buildKey(String key, int scaleWidth, int scaleHeight) {
        return key + "_" + scaleWidth + "x" + scaleHeight;
    }

    public Bitmap getBitmap(String url) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }

        return cache.get(url);
    }

    public Bitmap getBitmap(String url, int scaleWidth, int scaleHeight) {
        if (StringUtil.isEmpty(url)) {
            return null;
        }

        final String key = buildKey(url, scaleWidth, scaleHeight);
        return cache.get(key);
    }

    public void putBitmapAt(String url, int scaleWidth, int scaleHeight, Bitmap bitmap) {
        final String key = buildKey(url, scaleWidth, scaleHeight);
        putBitmap(key, bitmap);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // A recycled bitmap or an empty key makes the call return without touching the cache.
        if (ImageUtil.isRecycle(bitmap) || StringUtil.isEmpty(key)) {
            return;
        }

        cache.put(key, bitmap);
    }

    public BitmapCache cache;


    public static class InstanceHolder {
        public static final ImageCache instance = new ImageCache();
    }
}

/*
 * Implements CacheStore over one DiskLruCache shared by all instances, opened lazily in a ".proto"
 * directory under the app's cache folder, with the class lock letting only one thread open it.
 * Each value is stored as its hashCode, the separator "##_#_##" and the text, and read checks that
 * hash, deleting entries that fail. If opening fails the static stays null, read returns null, and
 * write and remove return false.
 */
package app.http;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.dralaro.utils.SDCardUtil;
import com.dralaro.utils.Util;
import com.dralaro.utils.cache.DiskLruCache;

import java.io.File;

public class DiskCache implements CacheStore {

    public static DiskLruCache diskCache;
    public String key = null;
    public long storedHash = 0;


    public DiskCache(String rawKey) {
        // Only the hash of rawKey is stored, so keys with equal hashCode share one entry.
        key = String.valueOf(rawKey.hashCode());
        initCache();
    }

    private void initCache() {
        try {
            synchronized (DiskCache.class) {
                if (diskCache == null) {
                    File f = getCacheDir(Util.getApp(), ".proto");
                    if (!f.exists()) {
                        f.mkdirs();
                    }
                    diskCache = DiskLruCache.open(f, 6000, 1, 30 * 1024 * 1024);
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    public File getCacheDir(Context context, String uniqueName) {
        File cacheDir;
        // External cache is used when storage is mounted or built in; if getExternalCacheDir
        // throws, a path under the SD card directory is built by hand.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            try {
                cacheDir = context.getExternalCacheDir();
            } catch (Throwable ex) {
                cacheDir = new File(SDCardUtil.getSDCardDir() + "Android/data/" +
                        context.getPackageName() + "/cache/");
            }
        } else {
            cacheDir = context.getCacheDir();
        }
        return new File(cacheDir, uniqueName);
    }

    @Override
    public String read() {
        // A missing entry or unopened cache gives null; a snapshot without the separator gives "".
        if (!exists()) {
            return null;
        }
        String value = "";
        try {
            final DiskLruCache.Snapshot data = diskCache.get(key);
            if (data != null) {
                // Example: stored "96354##_#_##abc" splits into 96354 and "abc", whose hashCode is
                // 96354, so "abc" is returned; a value that itself contains the separator is cut
                // short at it.
                String[] arr = data.getString(0).split("##_#_##");
                if (arr != null && arr.length >= 2) {
                    storedHash = Integer.parseInt(arr[0]);
                    value = arr[1];
                    // A stored hash of 0 skips the check; a mismatched entry is removed and null
                    // is returned.
                    if (storedHash == 0 || storedHash == value.hashCode()) {
                        return value;
                    }
                    diskCache.remove(key);
                    value = null;
                }
            }
        } catch (Throwable e) {
            // A failed lookup or non-numeric prefix deletes the entry and leaves the result "",
            // which callers testing with TextUtils.isEmpty treat as a miss.
            e.printStackTrace();
            remove();
        }
        return value;
    }

    public boolean exists() {
        if (diskCache == null) {
            return false;
        }
        try {
            return diskCache.get(key) != null;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean write(String data) {
        if (diskCache == null || TextUtils.isEmpty(data)) {
            return false;
        }
        DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(key);
            if (editor != null) {
                // Prefixing the text's hash is what lets read reject a stored value that no longer
                // matches it.
                data = String.valueOf(data.hashCode()) + "##_#_##" + data;
                editor.set(0, data);
                editor.commit();
                diskCache.flush();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (editor != null) {
                // Aborting on failure keeps the edit from being left open on this key.
                editor.abort();
            }
            return false;
        } finally {
            close();
        }
        return true;
    }

    @Override
    public boolean remove() {
        if (diskCache == null) {
            return false;
        }
        try {
            // Reports what DiskLruCache.remove returns; false when the cache is not open or
            // removal throws.
            return diskCache.remove(key);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void close() {
    }
}

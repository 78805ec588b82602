/*
 * Static helpers for the theme code. They parse colors, convert dp numbers to pixel sizes through
 * named dimension resources with a per-parse cache, decode bitmaps and tiled or nine-patch
 * drawables, and draw a drawable at a given offset. They also build the per-id skin directories
 * under the skin root. cleanCache walks the top level of that root, skipping the reading folder,
 * and either deletes each entry or totals its size; clearCache and getCacheSize are the two entry
 * points.
 */
package app.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;

import com.dralaro.utils.FileUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;

import java.io.File;
import java.io.FilenameFilter;

import app.anim.AnimFile;
import app.anim.AnimFileDrawable;
import app.api.AppConstants;
import app.api.AppPaths;
import app.image.ImageLoader;
import app.permission.ToastUtil;
import app.ui.FileHelper;
import app.ui.ImageHelper;
import app.ui.NumberParser;

import org.libpag.PAGFile;

public class ThemeUtil {

    // 读书页缓存目录名
    public static final String READING_DIR = "reading";

    /**
     * 输出日志
     */
    public static void logInfo(String text) {
        LogUtil.i("皮肤", text);
    }

    /**
     * 清楚缓存
     */
    public static void clearCache() {
        // Deletes every top-level entry of the skin folder except the reading folder.
        cleanCache(true);
    }

    /**
     * 描绘画布
     *
     * @param canvas   画布
     * @param rect     rect
     * @param drawable 描绘对象
     */
    public static void drawDrawable(Canvas canvas, Rect rect, Drawable drawable) {
        if (canvas == null || drawable == null) return;

        if (rect == null) {
            drawable.draw(canvas);
            return;
        }

        drawable.setBounds(rect);
        // When the rect starts at or before the origin on both axes, it is used directly as the
        // bounds.
        if (rect.left <= 0 && rect.top <= 0) {
            drawable.draw(canvas);
            return;
        }

        // 偏移画布
        canvas.save();
        // Example: the rect (10, 20, 110, 70) translates the canvas by (10, 20) and draws with
        // bounds (0, 0, 100, 50). The bounds stay changed after the call.
        canvas.translate(rect.left, rect.top);
        drawable.setBounds(0, 0, rect.width(), rect.height());
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * 获取书籍图片目录
     */
    public static String bookDetailDir(int id) {
        return AppPaths.getSkinDir() + "bookDetail" + File.separator + id + File.separator;
    }

    public static int parseColor(String colorStr) {
        if (!TextUtils.isEmpty(colorStr)) {
            // A string without a leading '#' is handed to NumberParser.
            if (!colorStr.startsWith("#")) {
                return NumberParser.parseColor(colorStr);
            }

            // A malformed '#' string throws, and the catch makes it fall through to COLOR_NONE, as
            // do null and empty input.
            try {
                return Color.parseColor(colorStr);
            } catch (Exception e) {
            }
        }

        return BookDetailConstants.COLOR_NONE;
    }

    /**
     * Dp转dimen
     */
    public static int getDimenFromDp(int dp) {
        // The two sentinels pass through unchanged, so unset markers and explicit zeros survive
        // conversion.
        if (dp == -100 || dp == 0) {
            return dp;
        }

        try {
            String key = "dp_" + dp;
            // Example: dp 12 looks up a dimension resource named "dp_12" in the app package; if
            // none is found, the result is 12 * DP_1.
            int id = ToastUtil.getResources().getIdentifier(key, "dimen", ToastUtil.getPackageName());
            if (id != 0) {
                return ResourceUtil.getDimen(id);
            }
        } catch (Exception e) {
        }

        return dp * AppConstants.DP_1;
    }

    public static int getCachedDimen(int value, @NonNull SparseIntArray cache) {
        if (value == -100 || value == 0) {
            return value;
        }

        // The cache is keyed by the raw dp number and holds the converted pixel size; each miss is
        // logged once.
        int index = cache.indexOfKey(value);
        if (index >= 0) {
            return cache.valueAt(index);
        } else {
            int dimen = getDimenFromDp(value);
            logInfo("获取dimen值，" + value + " = " + dimen);
            cache.put(value, dimen);
            return dimen;
        }
    }

    public static Bitmap decodeBitmap(String path, int w, int h) {
        // Both sizes positive gives a sized decode, a positive width alone scales by width, and
        // anything else is decoded by height h.
        if (w > 0 && h > 0) {
            return ImageLoader.decodeBitmapSized(path, w, h);
        }
        if (w > 0) {
            return ImageHelper.decodeThumbnailByWidth(path, w, true);
        }
        return ImageHelper.decodeThumbnailByHeight(path, h);
    }

    public static Bitmap loadBitmap(String path, int targetWidth, boolean keepChunk) {
        return ImageHelper.decodeThumbnailByWidth(path, targetWidth, keepChunk);
    }

    /**
     * 加载Drawable
     *
     * @param path    文件路径
     * @param tileModeCode 平铺模式
     */
    public static Drawable loadDrawable(String path, int tileModeCode) {
        Bitmap bitmap = ImageLoader.decodeBitmap(path);
        if (bitmap != null) {
            byte[] bytes = bitmap.getNinePatchChunk();
            // Nine-patch images ignore tileModeCode. For plain bitmaps 0 means CLAMP, 1 REPEAT, and any
            // other value keeps the default tiling. Returns null when decoding fails.
            if (NinePatch.isNinePatchChunk(bytes)) {
                return new NinePatchDrawable(ToastUtil.getResources(), bitmap, bytes, null, null);
            } else {
                BitmapDrawable drawable = new BitmapDrawable(bitmap);
                Shader.TileMode tileMode = null;
                if (tileModeCode == 0) {
                    tileMode = Shader.TileMode.CLAMP;
                } else if (tileModeCode == 1) {
                    tileMode = Shader.TileMode.REPEAT;
                }

                if (tileMode != null) {
                    drawable.setTileModeXY(tileMode, tileMode);
                }

                return drawable;
            }
        }
        return null;
    }

    /**
     * 获取Pag按屏幕宽度适配后的高度
     */
    public static int getPagHeight(PAGFile file) {
        if (file == null) {
            // A null file returns -2.
            return -2;
        }
        int width = ScreenUtil.getScreenWidth();
        int height = 0;
        if (file.width() > width) {
            // Only files wider than the screen are scaled. Example: 1440x720 on a 1080 screen
            // gives 540; narrower files keep their own height.
            height = (int) (width * ((float) file.height() / (float) file.width()));
        }
        if (height <= 0) {
            height = file.height();
        }
        return height;
    }

    public static String readingDir(int id) {
        return AppPaths.getSkinDir() + "reading" + File.separator + id + File.separator;
    }

    public static String rewardDir(int id) {
        return AppPaths.getSkinDir() + "reward" + File.separator + id + File.separator;
    }

    /**
     * 清除缓存
     *
     * @param clean true=删除文件 false=获取文件大小
     */
    public static long cleanCache(boolean clean) {
        long result = 0;

        File file = new File(AppPaths.getSkinDir());
        if (!FileUtil.isExists(file)) {
            return 0;
        }

        // Only the top level is filtered; deeper folders named reading are still included.
        File[] arrayFile = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // 读书页不在该级别下的缓存，不去清除不进统计
                return !TextUtils.equals(name, READING_DIR);
            }
        });
        if (arrayFile == null) {
            return 0;
        }
        for (File f : arrayFile) {
            // In delete mode the result stays 0, because sizes are summed only when clean is
            // false.
            if (clean) {
                FileUtil.deleteDir(f);
            } else {
                result += FileHelper.folderSize(f);
            }
        }

        return result;
    }

    /**
     * 获取缓存大小
     */
    public static long getCacheSize() {
        return cleanCache(false);
    }

    /**
     * 加载动画Drawable
     *
     * @param path 文件路径
     * @param size 大小
     */
    public static Drawable loadAnimDrawable(String path, int size) {
        try {
            AnimFile animList = new AnimFile(ToastUtil.getContext(), new File(path));
            // The drawable is square at the given size; any failure while reading the file returns
            // null.
            return new AnimFileDrawable(animList, size, size);
        } catch (Exception e) {
            return null;
        }
    }
}

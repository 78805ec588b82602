/*
 * Transforms bitmaps, saves them as JPEG and extracts picture colours. Resizing, rotating,
 * downsampling and top-corner rounding return a new bitmap, or the same instance when no change is
 * needed. saveImage picks the storage route by API level: below 29 it writes a file and sends a
 * media-scan broadcast; from 29 it writes a pending MediaStore row and then publishes it.
 * extractColor and blurBitmap both go through compute, which answers from a static map under its
 * own lock or runs Palette asynchronously and stores the result.
 */
package app.ui;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.RequiresApi;
import androidx.annotation.RequiresPermission;
import androidx.palette.graphics.Palette;

import app.api.AppConstants;
import app.api.AppPaths;

import com.dralaro.utils.FileUtil;
import com.dralaro.utils.ScreenUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class BitmapUtil {

    /**
     * 缩放bitmap
     *
     * @param src    原图bitmap
     * @param scaled 缩放比例
     * @return bitmap 缩放后的bitmap
     */
    public static Bitmap scaleBitmap(Bitmap src, float scaled){
        // One factor on both axes keeps the aspect ratio: 0.5 turns 200x150 into 100x75, with
        // filtering on.
        Matrix matrix = new Matrix();
        matrix.postScale(scaled, scaled);
        return Bitmap.createBitmap(src,0, 0,src.getWidth(),
            src.getHeight(), matrix, true);
    }

    /**
     * 处理bitmap 图标尺寸，如果超过设定值，会缩放成指定大小
     */
    public static Bitmap limitBitmapSize(Bitmap bitmap) {
        // Any bitmap wider than 60 or taller than 80 is resized to exactly 60x80, each axis with
        // its own factor: 120x100 gets 0.5 and 0.8, and 50x100 gets 1.2 and 0.8. The > 0 checks
        // keep empty bitmaps out of the division, and bitmaps within both bounds come back as the
        // same instance.
        int w = 60;
        int h = 80;
        if (bitmap.getWidth() > w && bitmap.getHeight() > 0
            || bitmap.getHeight() > h && bitmap.getWidth() > 0) {
            Matrix matrix = new Matrix();
            float scaleWidth = ((float) w / bitmap.getWidth());
            float scaleHeight = ((float) h / bitmap.getHeight());
            matrix.postScale(scaleWidth, scaleHeight);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        } else {
            return bitmap;
        }
    }

    /**
     * 压缩图片
     */
    public static Bitmap compressBitmap(Bitmap bitmap, int size) {
        int bmpW = bitmap.getWidth();
        int bmpH = bitmap.getHeight();

        Bitmap result = bitmap;

        if (bmpW > size || bmpH > size) {
            // The sample size is the larger rounded side ratio: 1200x600 with size 300 gives
            // max(2, 4) = 4, which decodes to 300x150. A ratio that rounds to 1, as 400x300 does,
            // is raised to 2, so any bitmap over size is at least halved.
            int outputSampleSize = Math.max(Math.round((float) bmpH / (float) size), Math.round((float) bmpW / (float) size));
            if (outputSampleSize == 1) {
                outputSampleSize = 2;
            }

            // Sampling happens only while decoding, so the bitmap is encoded to JPEG at quality 50
            // and decoded back. The result carries that loss and has no alpha, and it is null if
            // decoding fails.
            ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, jpegStream);
            ByteArrayInputStream inputStream = new ByteArrayInputStream(jpegStream.toByteArray());
            BitmapFactory.Options inOptions = new BitmapFactory.Options();
            inOptions.inJustDecodeBounds = false;
            inOptions.inSampleSize = outputSampleSize;

            result = BitmapFactory.decodeStream(inputStream, null, inOptions);

        }
        return result;
    }

    /**
     * api >= 29, 创建存库的ContentValues对象
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static ContentValues createImageContentValues(String title) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/*");
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, AppPaths.getDcimAppDir());
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis());
        return values;
    }

    public static Bitmap toRoundedCorners(Bitmap bitmap, int cornerRadius) {
        // The output size comes from the screen, not the input: width is screen width minus
        // SIDE_MARGIN on each side, and height is width*123/328 in integer maths, so a width of
        // 656 gives 246. The clip path uses the input bitmap's own size.
        int width = ScreenUtil.getScreenWidth() - AppConstants.SIDE_MARGIN * 2;
        int height = width * 123 / 328;
        Bitmap roundedCornerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundedCornerBitmap);
        Paint paint = new Paint();
        Path path = new Path();
        // The path rounds only the two top corners, with quarter arcs of radius cornerRadius; the
        // bottom corners stay square.
        path.lineTo(0, cornerRadius);
        path.arcTo(0, 0, cornerRadius * 2, cornerRadius * 2, 180, 90, false);
        path.lineTo(bitmap.getWidth() - cornerRadius * 2, 0);
        path.arcTo(bitmap.getWidth() - cornerRadius * 2, 0, bitmap.getWidth(), cornerRadius * 2, -90, 90, false);
        path.lineTo(bitmap.getWidth(), bitmap.getHeight());
        path.lineTo(0, bitmap.getHeight());
        path.close();
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawPath(path, paint);
        // With the canvas cleared and the path filled, SRC_IN draws the bitmap only where the fill
        // left coverage, so pixels outside the path stay transparent and the fill colour itself
        // never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return roundedCornerBitmap;
    }

    public static Bitmap limitMaxSize(Bitmap src) {
        // maxSize is 100. The smaller of the two ratios is applied to both axes, so the longer
        // side ends at 100 px: 400x200 becomes 100x50.
        double maxSize = Math.sqrt(10000);
        if (src.getWidth() > maxSize || src.getHeight() > maxSize) {
            Matrix matrix = new Matrix();
            float scaleWidth = (float) Math.min(maxSize / src.getWidth(), maxSize / src.getHeight());
            float scaleHeight = scaleWidth;
            matrix.postScale(scaleWidth, scaleHeight);
            return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        }

        return src;
    }

    /**
     * 旋转bitmap
     *
     * @param src    原图bitmap
     * @param degrees 旋转角度 正顺时针，负逆时针
     * @return bitmap 旋转后的bitmap
     */
    public static Bitmap rotateBitmap(Bitmap src, float degrees){
        // createBitmap sizes the result to the bounds rotated about the origin, so 90 degrees
        // turns 200x100 into 100x200.
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    @RequiresPermission(allOf = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    public static boolean saveImage(Context context, Bitmap bitmap, String fileName) {
        // A null bitmap fails before any storage is touched.
        if (bitmap == null) return false;

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return saveImageToFile(context, bitmap, fileName);
        } else {
            return saveImageToMediaStore(context, bitmap, fileName);
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static boolean saveImageToMediaStore(Context context, Bitmap bitmap, String fileName) {
        Uri uri;
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }

        // IS_PENDING 1 from createImageContentValues keeps the row hidden from other apps until
        // the update below sets it to 0. A null Uri from insert means nothing was created.
        ContentValues values = createImageContentValues(fileName);
        Uri imageUri = context.getContentResolver().insert(uri, values);
        if (imageUri == null) {
            // 保存图片失败
            return false;
        }
        OutputStream outputStream = null;
        boolean success = false;
        try {
            outputStream = context.getContentResolver().openOutputStream(imageUri);

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            // The same ContentValues is cleared and reused so that the update touches only
            // IS_PENDING; success is set only after that update runs.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            context.getContentResolver().update(imageUri, values, null, null);
            success = true;
        } catch (Exception e) {
            // Any failure while opening, writing or publishing deletes the row, so no pending
            // entry is left behind, and false is returned.
            context.getContentResolver().delete(imageUri, null, null);
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return success;
    }

    public static boolean saveImageToFile(Context context, Bitmap bitmap, String fileName) {
        String path = TailData.getSaveDir();
        // The file goes in TailData.getSaveDir() as fileName plus .jpg. FileOutputStream truncates
        // an existing file, so a repeated name overwrites the earlier image.
        File file = new File(path, fileName + ".jpg");

        if (!FileUtil.createOrExistsFile(file)) return false;

        OutputStream outputStream = null;
        boolean isSuccess = false;
        try {
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            if (isSuccess) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.parse("file://" + file.getPath());
                mediaScanIntent.setData(uri);
                context.sendBroadcast(mediaScanIntent);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isSuccess;
    }

    public static boolean compressToFile(Bitmap bitmap, String path) {
        File file = new File(path);
        // Only an existing file is written; a missing path returns false without creating one.
        if (!file.exists()) return false;

        boolean isSuccess = false;
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);

            // Once compress has run, the bitmap is recycled whether or not encoding succeeded, so
            // callers must not use it afterwards. If the file can't be opened, the bitmap stays
            // unrecycled.
            if (!bitmap.isRecycled()) bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return isSuccess;
    }

    /**
     * Main colours taken from pictures (covers, avatars, page shots) with Palette, cached in memory
     * by picture key and type. Types: 1 a soft (muted) colour, 2 a dark background colour,
     * 3 the dominant colour. A cached 0 counts as "not known".
     */
    private static final int DEFAULT_COLOR = 0xFF888888;
    /**
     * Every read and write locks on this map, so Palette callbacks and callers on other threads
     * see a consistent map. Entries are never removed.
     */
    private static final Map<String, Integer> COLORS = new HashMap<>();

    public interface BlurCallback {
        void onResult(int color);
    }

    // ===== cache =====

    private static String key(String url, int type) {
        // Type goes first: url "a.jpg" with type 2 gives "2_a.jpg", so each type has its own entry
        // per picture, and a null url becomes "2_null".
        return type + "_" + url;
    }

    public static int getColor(String url, int type) {
        synchronized (COLORS) {
            Integer color = COLORS.get(key(url, type));
            // An absent entry reads as 0, the value compute treats as not cached.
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
        // Type 2 tries dark muted, then dark vibrant. Every type, unknown ones included, then
        // falls back to the dominant swatch and finally to DEFAULT_COLOR.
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
        // The cache holds the undarkened colour and night mode changes only the delivered value,
        // so extractColor and blurBitmap share one entry per key and type.
        int cached = getColor(url, type);
        if (cached != 0) {
            if (callback != null) {
                callback.onResult(nightMode ? toNight(cached) : cached);
            }
            return;
        }
        // With nothing cached and no usable bitmap, the method returns without calling the
        // callback at all.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // The listener caches the colour before delivering it, so a later call with the same key
        // and type answers synchronously.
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
        // Each RGB channel is halved with integer division and alpha is kept: 0xFF888888 becomes
        // 0xFF444444, and 0x55 rounds down to 0x2A.
        return Color.argb(Color.alpha(color), Color.red(color) / 2, Color.green(color) / 2, Color.blue(color) / 2);
    }

    public static void blurBitmap(String url, Bitmap bitmap, int type, boolean nightMode, BlurCallback callback) {
        // The bitmap itself is not changed; only the delivered colour is darkened, and only when
        // nightMode is true.
        compute(url, bitmap, type, nightMode, callback);
    }
}

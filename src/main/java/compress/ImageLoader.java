/*
 * The builder methods only fill public fields. launch copies the file list and runs every file
 * through compress, one after another, on a single background task. Each file's outcome is posted
 * to the listener on its own, so a failure reports through onError, which carries no index, and
 * the loop moves on to the next file. compress can also be called directly and then runs on the
 * calling thread.
 */
package compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dralaro.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.executor.AsyncExecutor;
import app.file.FileProcessListener;

/**
 * Compresses image files before upload: with(context).load(file).setThreshold(kb).setListener(l).launch().
 * Files no larger than the threshold (in KB) are passed on as they are; larger ones are decoded
 * down-sampled and written as JPEG into the cache directory. onStart and the results are reported on
 * the main thread, onSuccess once per file with its index.
 */
public class ImageLoader {

    /** Longest side of a compressed image. */
    public static final int MAX_SIDE = 1920;
    public static final int QUALITY = 80;

    public Context context;
    public List<File> files = new ArrayList<>();
    public int threshold = 100;
    public FileProcessListener listener;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(File file) {
        files.add(file);
        return this;
    }

    public ImageLoader loadAll(List<File> list) {
        files.addAll(list);
        return this;
    }

    public ImageLoader setThreshold(int sizeKb) {
        threshold = sizeKb;
        return this;
    }

    public ImageLoader setListener(FileProcessListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        if (listener != null) {
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onStart();
                }
            });
        }
        // Taking a copy means files loaded after launch neither join nor disturb the running
        // batch.
        final List<File> list = new ArrayList<>(files);
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    final int index = i;
                    try {
                        final File result = compress(list.get(i), i);
                        if (listener != null) {
                            Util.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess(result, index);
                                }
                            });
                        }
                    } catch (final Throwable e) {
                        if (listener != null) {
                            Util.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onError(e);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    public File compress(File file, int index) throws Exception {
        if (file == null || !file.exists()) {
            throw new IllegalArgumentException("file not found: " + file);
        }
        // Multiplying by 1024L keeps the product a long. With the default threshold of 100, a file
        // of 102400 bytes or fewer is returned as is, not copied.
        if (file.length() <= threshold * 1024L) {
            return file;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int sample = 1;
        // Doubles the sample until the longest side fits. A 4000x3000 image gives 4000, then 2000,
        // then 1000, ending with sample 4 and about 1000x750 decoded.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // A file the decoder cannot read arrives here as null and fails only this file.
        if (bitmap == null) {
            throw new IllegalStateException("cannot decode " + file);
        }
        File dir = new File(context.getCacheDir(), "compress");
        dir.mkdirs();
        // The batch index keeps the names of outputs made in the same millisecond apart.
        File out = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
        FileOutputStream fos = new FileOutputStream(out);
        try {
            // The output is always JPEG at QUALITY, whatever the source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
        } finally {
            // Runs even if encoding throws, closing the stream and freeing the bitmap's pixels.
            fos.close();
            bitmap.recycle();
        }
        return out;
    }
}

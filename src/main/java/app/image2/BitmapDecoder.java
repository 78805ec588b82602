/*
 * Both decoders make two passes. The first is a bounds-only decode that reads the picture size.
 * The second is a real decode with the computed inSampleSize and the requested pixel config. The
 * stream variant buffers its input so it can rewind between the passes, and it closes the stream
 * when done.
 */
package app.image2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes pictures no larger than needed: the sample size is the largest power of two that keeps
 * the picture at least as large as the wanted width and height (0 or less: no limit).
 */
public class BitmapDecoder {

    public Bitmap decodeStream(InputStream input, Bitmap.Config config, int width, int height) throws IOException {
        if (input == null) {
            return null;
        }
        try (BufferedInputStream in = new BufferedInputStream(input)) {
            // Marking with Integer.MAX_VALUE lets reset rewind after the bounds pass however many
            // bytes it read, because the buffer grows to hold them.
            in.mark(Integer.MAX_VALUE);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);
            in.reset();
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = config;
            // Returns null when the data cannot be decoded.
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    public static Bitmap decodeFile(String path, Bitmap.Config config, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(int outWidth, int outHeight, int width, int height) {
        int sample = 1;
        // A failed bounds decode leaves outWidth and outHeight at -1, so the picture is decoded at
        // full size.
        if (width <= 0 || height <= 0 || outWidth <= 0 || outHeight <= 0) {
            return sample;
        }
        // For a 4000x3000 picture wanted at 1000x1000, the halves 2000x1500 still fit, but
        // quarters give a height of 750, so the sample size is 2.
        while (outWidth / (sample * 2) >= width && outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        return sample;
    }
}

package app.anim;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.File;
import java.io.IOException;

/**
 * An animated picture file of a skin (GIF, animated WebP or PNG), decoded into a drawable: an
 * animated one where the platform can (Android 9+), else its first frame.
 */
public class AnimFile {
    public final File file;
    public final Drawable drawable;

    public AnimFile(Context context, File file) throws IOException {
        this.file = file;
        if (!file.isFile()) {
            throw new IOException("no file " + file);
        }
        Drawable decoded;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            decoded = ImageDecoder.decodeDrawable(ImageDecoder.createSource(file));
        } else {
            decoded = new BitmapDrawable(context.getResources(), BitmapFactory.decodeFile(file.getPath()));
        }
        this.drawable = decoded;
    }
}

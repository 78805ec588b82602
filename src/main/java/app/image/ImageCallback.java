package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Receives asynchronous image results; implementers must handle onBitmapLoaded, while
 * onDrawableLoaded defaults to doing nothing.
 */
public interface ImageCallback
{
    // Bitmap加载完成
    void onBitmapLoaded(String url, @NonNull Bitmap bitmap);

    // Drawable加载完成
    default void onDrawableLoaded(String url, @Nullable Drawable drawable) {
    }
}

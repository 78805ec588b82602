package ui.album;

import android.graphics.Bitmap;

/**
 * Provides the bitmap backing a drawable. */
public interface BitmapProvider {
  /**
   * May return null. BitmapDrawableWrapper does so when it holds no bitmap.
   */
  Bitmap getBitmap();
}

/*
 * Get and put of bitmaps by string key.
 */
package app.cache;

import android.graphics.Bitmap;

public interface ImageCache {

	Bitmap get(String key);

	Bitmap put(String key, Bitmap bitmap);

}

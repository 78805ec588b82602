/*
 * An LRU bitmap cache sized in bytes. Evicted bitmaps are kept as weak references, so get can
 * recover one that has not yet been garbage-collected or recycled and put it back into the cache.
 */
package app.cache;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BitmapCache extends LruCache<String, Bitmap> implements ImageCache {

	public HashMap<String, WeakReference<Bitmap>> weakReferences;
	public BitmapCache(int maxSize) {
		super(maxSize);
		weakReferences = new HashMap<>();
	}

	@Override
	public int sizeOf(Bitmap value) {
		return value.getByteCount();
	}

	@Override
	public void entryRemoved(String key, Bitmap value) {
		super.entryRemoved(key,value);
		weakReferences.put(key,new WeakReference<Bitmap>(value));
	}

	@Override
	public synchronized Bitmap get(String key) {
		Bitmap bitmap = super.getCached(key);
		if (bitmap == null){
			//缓存中没有，则去弱引用中找一遍
			WeakReference<Bitmap> bitmapWeakReference = weakReferences.get(key);
			if (bitmapWeakReference != null){
				bitmap = bitmapWeakReference.get();
				// The weak entry is dropped whether or not it is recovered; a live bitmap
				// re-enters the cache through put.
				weakReferences.remove(key);
				if (bitmap != null && !bitmap.isRecycled()){
					put(key,bitmap);
				}else {
					bitmap = null;
				}
			}
		}
		return bitmap;
	}
}

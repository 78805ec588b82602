/*
 * A size-bounded cache that evicts the least-recently-used entries, with sizeOf supplied by
 * subclasses and entryRemoved notified on each eviction.
 */
package app.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LruCache<T, Y> {

	public final LinkedHashMap<T, Y> map;
	public int size;
	public int maxSize;

	public LruCache(int maxSize) {
		// The true flag selects access order, so iteration starts at the least recently used
		// entry, which trimToSize evicts first.
		map = new LinkedHashMap<>(100, 0.75F, true);
		size = 0;
		this.maxSize = maxSize;
	}
	private void trimToMaxSize() {
		trimToSize(maxSize);
	}

	public synchronized Y getCached(T key) {
		return map.get(key);
	}

	public void entryRemoved(T key, Y value) {
	}

	public synchronized void trimToSize(int size) {
		while (this.size > size) {
			if (map.entrySet().iterator().hasNext()) {
				Map.Entry<T, Y> entry = (Map.Entry) map.entrySet().iterator().next();
				Y value = entry.getValue();
				this.size -= sizeOf(value);
				T key = entry.getKey();
				map.remove(key);
				entryRemoved(key, value);
			} else
				return;
		}
	}

	public abstract int sizeOf(Y value);

	public synchronized Y put(T key, Y value) {
		// A value at or above maxSize is never stored; it is reported through entryRemoved and
		// null is returned.
		if (sizeOf(value) >= maxSize) {
			entryRemoved(key, value);
			return null;
		}
		Y result = map.put(key, value);

		if (value != null) {
			size += sizeOf(value);
		}

		if (result != null) {
			// Replacing a key subtracts the old value's size so that size matches the map
			// contents.
			size -= sizeOf(result);
		}
		trimToMaxSize();
		return result;
	}
}

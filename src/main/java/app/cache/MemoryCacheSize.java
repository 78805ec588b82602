/*
 * Computes a bitmap cache budget in bytes: the full screen at 4 bytes per pixel, times
 * screenMultiplier, capped by a tier that depends on the device memory class. The Builder fills in
 * the context, the ActivityManager and the default multipliers.
 */
package app.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;

public final class MemoryCacheSize {
	public final int size;

	public MemoryCacheSize(Context context, ActivityManager activityManager, float screenMultiplier, float lowMemoryMultiplier, float highMemoryMultiplier) {
		int maxSize = calculateMaxSize(activityManager);

		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		// Example: 1080×1920×4 = 8,294,400 bytes.
		int maxScreenSize = displayMetrics.widthPixels * displayMetrics.heightPixels * 4;

		//只按屏幕尺寸和内存等级计算，后两个系数不参与计算
		int notRoundedSize =
				Math.round( maxScreenSize * screenMultiplier);

		// With multiplier 1.0 on a 1080×1920 screen and a 10 MB cap (10,485,760), size is
		// 8,294,400.
		size =
				notRoundedSize <= maxSize ? notRoundedSize : maxSize;
	}

	private int calculateMaxSize(ActivityManager activityManager) {
		//Integer.MAX_VALUE 2147483647
		//int 能够表示的最大数值为 Integer MAX_VALUE
		final int MB = 1024 * 1024;
		int memoryClassBytes = Math.min(activityManager.getMemoryClass() * MB, Integer.MAX_VALUE);
		// getMemoryClass is in megabytes: below 32 MB the cap is 4 MB, below 64 MB it is 6 MB,
		// otherwise 10 MB.
		if (memoryClassBytes < 2 * 16 * MB) {
			return 4 * MB;
		} else if (memoryClassBytes < 2 * 32 * MB) {
			return  6 * MB;
		} else {
			return 10 * MB;
		}
	}

	public int getSize() {
		return size;
	}

	public static final class Builder {
		public Context context;
		public ActivityManager activityManager;
		public float screenMultiplier = 1.0f;
		public float lowMemoryMultiplier = 0.4f;
		public float highMemoryMultiplier = 0.33f;

		public Builder(Context context) {
			this.context = context;
			activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		}


		public MemoryCacheSize build() {
			return new MemoryCacheSize(context, activityManager, screenMultiplier, lowMemoryMultiplier, highMemoryMultiplier);
		}
	}
}

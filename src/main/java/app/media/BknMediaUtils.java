/*
 * Small media helpers: counting pages of 1000, adding a bknToken query parameter to a URL, and
 * logging under one tag.
 */
package app.media;

import android.text.TextUtils;

import com.dralaro.utils.LogUtil;

import java.net.URLEncoder;

public class BknMediaUtils {
	public static int toPageCount(int count) {
		int pageSize = 1000;
		// Rounds up: 2500 gives 3, 2000 gives 2, and 0 gives 0.
		return count % pageSize == 0 ? count / pageSize : count / pageSize + 1;
	}

	public static String appendToken(String url, String token) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token)) {
			return url;
		}
		// Uses & when the URL already has a query string, so existing parameters are kept.
		String separator = url.contains("?") ? "&" : "?";
		return url + separator + "bknToken=" + URLEncoder.encode(token);
	}

	public static void logInfo(String message) {
		LogUtil.i("BKNMedia", message);
	}
}

package util;

import com.dralaro.utils.BarUtil;

/**
 * Status bar height, for pages drawn under the status bar.
 */
public class StatusBarUtil {
    public static int getStatusBarHeight() {
        return BarUtil.getStatusBarHeight();
    }
}

package app.ad;

import com.dralaro.utils.ScreenUtil;

import app.api.AppConstants;
import app.ui.state.ItemState;

/**
 * One stay in the reader (ReadingFragment created to destroyed), as far as the bottom banner ad is
 * concerned: the banner's size, the banner view held for the bottom bar, and whether the user has
 * closed the bottom ad, which keeps it away for the rest of the stay.
 */
public class ReadSession {
    // 底部横幅广告尺寸（px）
    public static int bannerWidth;
    public static int bannerHeight;
    // 底部广告位当前持有的广告视图（anchorView）
    public static ItemState itemState;

    private static boolean adClosed;

    public static void startSession() {
        bannerWidth = ScreenUtil.getScreenWidth();
        bannerHeight = AppConstants.DP_62;
        adClosed = false;
    }

    /** The user closed the bottom ad: no bottom ad until the session ends. */
    public static void closeBottomAd() {
        adClosed = true;
    }

    public static void endSession() {
        adClosed = false;
        itemState = null;
    }

    /** True while the bottom ad is closed for this session. */
    public static boolean isBottomAdClosed() {
        return adClosed;
    }
}

package app.ad;

/**
 * Loader for the third ad platform (PLATFORM_THIRD, the BeiZi SDK) used by ReaderAdManager for
 * splash and banner slots. The BeiZi SDK is only present as a stand-in that never fills, so every
 * request is answered at once with "no ad" and ReaderAdManager falls back as it does for any
 * failed platform.
 */
public class SplashAdLoader {
    private static final SplashAdLoader INSTANCE = new SplashAdLoader();

    public static SplashAdLoader getInstance() {
        return INSTANCE;
    }

    public void loadSplash(String adId, ReaderAdManager.SplashListener listener) {
        if (listener != null) {
            listener.onSplashFail();
        }
    }

    public void loadBanner(String adId, ReaderAdManager.BannerAdListener listener) {
        if (listener != null) {
            listener.onFail();
        }
    }
}

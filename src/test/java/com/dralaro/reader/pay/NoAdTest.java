package com.dralaro.reader.pay;

import com.beizi.fusion.SplashAd;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.dralaro.reader.AppTestRunner;
import com.dralaro.reader.AppTestSupport;
import com.qq.e.ads.splash.SplashAD;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.List;

import analytics.SwitchConfig;
import app.ad.ReaderAdManager;
import app.prefs.ConfigKeys;
import app.startup.AppInitializer;
import app.ui.state.ItemState;
import reader.ad.ReadingInsertAd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class NoAdTest {

    // ads: the app's start fetches the switch config, and its ad switches (off, as no ad is served) are what the
    // splash and reading-page ad gates read
    @Test
    public void startFetchesTheSwitchesThatGateAds() {
        AppInitializer.initialized = false; // a new process: nothing started, nothing fetched
        AppInitializer.mainStarted = false;
        SwitchConfig.configLoaded = false;
        ConfigKeys.SYSTEM_HIGH_STORE.putBoolean("CONFIG_SWITCH_SPLASH_AD", true);
        ConfigKeys.SYSTEM_HIGH_STORE.putBoolean("CONFIG_SWITCH_READ_AD", true);
        AppTestSupport.startHome();
        assertTrue(AppTestSupport.idleUntil(() -> SwitchConfig.configLoaded, 5000));
        assertFalse(SwitchConfig.isSplashAdEnabled());
        assertFalse(SwitchConfig.isReadAdEnabled());
    }

    // ads: the backend's splash rule gives no ad; a rule naming CSJ, GDT and the third platform falls through every SDK stand-in to an error, never a loaded ad
    @Test
    public void splashFallsThroughEveryPlatformToNoAd() throws Exception {
        PayPages.loginTestUser();
        List<String> events = new ArrayList<>();
        ReaderAdManager.SplashListener listener = new ReaderAdManager.SplashListener() {
            @Override
            public void onSplashLoaded(CSJSplashAd splash, SplashAD splashAd, SplashAd beiZiSplashAd, String adId) {
                events.add("loaded");
            }

            @Override
            public void onSplashClick() {
                events.add("click");
            }

            @Override
            public void onSplashFail() {
                events.add("fail");
            }

            @Override
            public void onSplashError(int type, String adId) {
                events.add("error");
            }
        };
        ReaderAdManager.loadSplashAd(true, listener);
        assertTrue(AppTestSupport.idleUntil(() -> !events.isEmpty(), 5000));
        assertEquals("[fail]", events.toString());

        events.clear();
        ReaderAdManager.handleSplashConfig(true, listener, new JSONObject("{\"gradient\":1,\"codePositions\":["
                + "{\"type\":5,\"adPlatform\":1,\"adId\":\"csj\"},{\"type\":5,\"adPlatform\":2,\"adId\":\"gdt\"},"
                + "{\"type\":5,\"adPlatform\":3,\"adId\":\"bz\"}]}"));
        PayPages.settle(1500);
        assertEquals("[error]", events.toString());
    }

    // ads: the reader's banner request is answered with no ad, so the reader goes on without one
    @Test
    public void readerBannerGetsNoAd() throws Exception {
        PayPages.loginTestUser();
        List<Object> ready = new ArrayList<>();
        ReaderAdManager.loadBannerAds(true, new ReadingInsertAd.AdCallback() {
            @Override
            public void onAdLoaded(int adType, String adId) {
                ready.add("loaded " + adId);
            }

            @Override
            public void onAdReady(ItemState ad) {
                ready.add(String.valueOf(ad));
            }

            @Override
            public void onClose() {
                ready.add("close");
            }
        });
        assertTrue(AppTestSupport.idleUntil(() -> !ready.isEmpty(), 5000));
        assertEquals("[null]", ready.toString());
    }
}

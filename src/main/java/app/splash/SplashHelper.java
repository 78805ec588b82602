/*
 * Gives static shortcuts for splash-ad handling that delegate to SplashAdManager and
 * SplashAdDbHelper. It also holds a public isSplashShowing flag that starts false and is never
 * changed here.
 */
package app.splash;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dralaro.reader.splash.ui.activity.SplashAdActivity;

import app.splash2.SplashAdDbHelper;
import app.splash2.SplashAdManager;

public class SplashHelper {

    public static void startSplash(Activity context) {
        SplashAdManager.finishOtherActivities(context);
    }

    public static void resetSplash() {
        SplashAdDbHelper.deleteExpiredAds();
    }

    /**
     * True while SplashAdManager holds a splash activity reference.
     */
    public static boolean hasSplashAd() {
        return SplashAdManager.splashActivity != null;
    }

    public static boolean isAdReady() {
        return SplashAdManager.tryShowSplashOnResume();
    }

    /**
     * When the activity is a SplashAdActivity, sets the newActivity and SPLASH_AD_FINISH_RELATION
     * flags in the bundle. It returns false either way.
     */
    public static boolean putSplashExtras(Activity activity, int flags, @NonNull Bundle bundle) {
        if (activity instanceof SplashAdActivity) {
            // 以新页面打开
            bundle.putBoolean("newActivity", true);

            bundle.putBoolean("SPLASH_AD_FINISH_RELATION", true);
            return false;
        }
        return false;
    }

    public static boolean isSplashShowing = false;
}

/*
 * Supplies the synthesizer credentials, each kept as a string constant and passed through
 * JNIUtil.decryptByPubicKey on every getter call, plus the reading speed level cached in memory
 * and persisted in READ_CONFIG_STORE.
 */
package app.tts;

import com.dralaro.jni.JNIUtil;

import app.prefs.ConfigKeys;

public class TtsConfig{
    public static final String appId = "";
    public static final String apiKey = "";
    public static final String secretKey = "";
    public static final String authSn = "";
    /**
     * Zero marks "not yet loaded"; getSpeedLevel then reads the stored value, defaulting to 1.0.
     */
    public static float speedLevel = 0;
    public static String getAppId() {
        return JNIUtil.decryptByPubicKey(appId);
    }

    public static String getApiKey() {
        return JNIUtil.decryptByPubicKey(apiKey);
    }

    public static String getSecretKey() {
        return JNIUtil.decryptByPubicKey(secretKey);
    }

    public static String getAuthSn() {
        return JNIUtil.decryptByPubicKey(authSn);
    }

    public static float getSpeedLevel() {
        if (speedLevel == 0) {
            speedLevel = ConfigKeys.READ_CONFIG_STORE.getFloat("READ_CONFIG_TTS_SPEED_LEVEL", 1.0f);
        }
        return speedLevel;
    }

    /**
     * Returns true only when the level changed, after caching and persisting it; storing 0 makes
     * the next getSpeedLevel reload from storage.
     */
    public static boolean setSpeedLevel(float level) {
        if (TtsConfig.speedLevel == level) {
            return false;
        }
        TtsConfig.speedLevel = level;
        ConfigKeys.READ_CONFIG_STORE.putFloat("READ_CONFIG_TTS_SPEED_LEVEL", level);
        return true;
    }

}

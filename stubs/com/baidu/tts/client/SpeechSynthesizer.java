// Stand-in for the Baidu TTS SDK (com.baidu.tts.client), which cannot be had: its engine and models
// are native, so this synthesizer cannot synthesize. initTts and loadModel report an error code,
// and a synthesize call reports the error to the listener.
package com.baidu.tts.client;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String PARAM_AUTH_SN = "auth_sn";

    /** The code returned for every call that needs the engine. */
    public static final int ERROR_ENGINE_UNAVAILABLE = -1;
    private static final String ENGINE_UNAVAILABLE = "语音合成引擎不可用";

    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new HashMap<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    /**
     * Parameters are stored in this stub but never reach an engine, whereas the Baidu SDK
     * configures synthesis with them.
     */
    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int initTts(TtsMode mode) {
        return ERROR_ENGINE_UNAVAILABLE;
    }

    public int loadModel(String speechModelPath, String textModelPath) {
        return ERROR_ENGINE_UNAVAILABLE;
    }

    /**
     * The volume is ignored in this stub, unlike the Baidu SDK, which applies it to playback.
     */
    public int setStereoVolume(float leftVolume, float rightVolume) {
        return 0;
    }

    public int stop() {
        return 0;
    }

    public int synthesize(String text) {
        return synthesize(text, "0");
    }

    public int synthesize(String text, String utteranceId) {
        if (listener != null) {
            listener.onError(utteranceId, new SpeechError(ERROR_ENGINE_UNAVAILABLE, ENGINE_UNAVAILABLE));
        }
        return ERROR_ENGINE_UNAVAILABLE;
    }

    public void release() {
        listener = null;
        context = null;
        synchronized (SpeechSynthesizer.class) {
            instance = null;
        }
    }
}

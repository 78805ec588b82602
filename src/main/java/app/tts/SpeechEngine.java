/*
 * Wraps an offline speech synthesizer so that its setup and teardown run on a dedicated
 * HandlerThread while speaking, stopping and volume calls run on the caller's thread. initialize()
 * starts the thread and posts MSG_INIT. initEngine() then configures the synthesizer from
 * TtsConfig, the current speed and the model paths, reports the outcome as a Message to
 * callbackHandler, and sets ready. Until ready is set, loadModel, stop and both speak methods
 * return 9999, while release and setVolume do nothing. release() posts MSG_RELEASE, which frees
 * the synthesizer and clears ready.
 */
package app.tts;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

public class SpeechEngine {
    public static final int MSG_INIT = 1;
    public static final int MSG_RELEASE = 11;
    public final Context context;
    public final Handler callbackHandler;
    public final SpeechSynthesizerListener listener;
    public String textModelFile;
    public Handler handler;
    public HandlerThread thread;
    /**
     * Written on the worker thread and read on the caller's thread, hence volatile.
     */
    public volatile boolean ready;
    public SpeechSynthesizer synthesizer;
    public String speechModelFile;
    /**
     * Holds one of the discrete levels chosen by setSpeed; the default 7 is what a speed level of
     * 1.0 maps to.
     */
    public int speed; // [0-15]

    public SpeechEngine(Context context, Handler handler, SpeechSynthesizerListener listener) {
        this.context = context;
        this.callbackHandler = handler;
        this.listener = listener;
        this.speed = 7;
    }

    /**
     * Returns true only when already initialized; otherwise it returns false at once and the
     * outcome arrives later through callbackHandler.
     */
    public boolean initialize() {
        if (this.ready) {
            return true;
        }
        startThread();
        postWhat(MSG_INIT);
        return false;
    }

    /**
     * Records the paths for any later initEngine, then loads them into the ready synthesizer;
     * setModelFiles takes the text model first, the reverse of this method's parameter order.
     */
    public int loadModel(String speechModel, String textModel) {
        if (!this.ready) {
            return 9999;
        }
        setModelFiles(textModel, speechModel);
        return this.synthesizer.loadModel(speechModel, textModel);
    }

    public void release() {
        if (!this.ready) {
            return;
        }
        releaseThread();
    }

    /**
     * Must be called before initialize() for initEngine to pass these paths to the synthesizer.
     */
    public void setModelFiles(String textModelFile, String speechModelFile) {
        this.textModelFile = textModelFile;
        this.speechModelFile = speechModelFile;
    }

    /**
     * Maps the float level to a synthesizer speed step using strict greater-than bands, e.g. 1.3
     * falls into the band above 1.25 and gives 11, 1.0 gives 7, and 0.5 or less gives 2.
     */
    public void setSpeed(float speedLevel) {
        int speed;
        if (speedLevel > 1.75) {
            speed = 15;
        } else if (speedLevel > 1.5) {
            speed = 13;
        } else if (speedLevel > 1.25) {
            speed = 11;
        } else if (speedLevel > 1) {
            speed = 9;
        } else if (speedLevel > 0.75) {
            speed = 7;
        } else if (speedLevel > 0.5) {
            speed = 5;
        } else {
            speed = 2;
        }
        // Unchanged steps are skipped; when no synthesizer exists yet, the stored value is applied
        // later by initEngine.
        if (this.speed == speed) {
            return;
        }
        this.speed = speed;
        // Reads the field once, because the worker thread sets it to null during release.
        SpeechSynthesizer synthesizer = this.synthesizer;
        if (synthesizer == null) {
            return;
        }
        synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, String.valueOf(speed));
    }

    public void setVolume(float leftVolume, float rightVolume) {
        if (!this.ready) {
            return;
        }
        this.synthesizer.setStereoVolume(leftVolume, rightVolume);
    }

    public int stop() {
        if (!this.ready) {
            return 9999;
        }
        return this.synthesizer.stop();
    }

    public int speak(String text) {
        if (!this.ready) {
            return 9999;
        }
        return this.synthesizer.synthesize(text);
    }

    public int speakWithId(String text, String utteranceId) {
        if (!this.ready) {
            return 9999;
        }
        return this.synthesizer.synthesize(text, utteranceId);
    }

    /**
     * 在单独的工作线程中初始化合成器, 结果通过 callbackHandler 通知.
     */
    private boolean initEngine() {
        this.synthesizer = SpeechSynthesizer.getInstance();
        this.synthesizer.setContext(this.context);
        this.synthesizer.setSpeechSynthesizerListener(this.listener);
        // 参数设置在 initTts 之前
        this.synthesizer.setAppId(TtsConfig.getAppId());
        this.synthesizer.setApiKey(TtsConfig.getApiKey(), TtsConfig.getSecretKey());

        // 语速
        this.synthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, String.valueOf(speed));

        this.synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, textModelFile);
        this.synthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, speechModelFile);
        this.synthesizer.setParam(SpeechSynthesizer.PARAM_AUTH_SN, TtsConfig.getAuthSn());

        // A nonzero initTts result is forwarded as msg.obj with what 1008 and ready stays false;
        // on success 1007 is queued before ready is set.
        int ret = this.synthesizer.initTts(TtsMode.OFFLINE);
        if (ret != 0) {
            sendToListener(1008, ret);
            return false;
        }
        sendToListener(1007, null);
        this.ready = true;
        return true;
    }

    private void startThread() {
        if (this.thread != null) {
            return;
        }
        // One thread serves the engine's lifetime, and its handler processes messages in posting
        // order, so a release posted after init runs after it.
        this.thread = new HandlerThread("NonBlockSynthesizer-thread");
        this.thread.start();
        this.handler = new Handler(this.thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_INIT:
                        initEngine();
                        return;
                    // Stops any ongoing synthesis before releasing, then drops the instance and
                    // clears ready so the public methods become no-ops again.
                    case MSG_RELEASE:
                        logMessage("SpeechSynthesizer - release");
                        synthesizer.stop();
                        synthesizer.release();
                        synthesizer = null;
                        ready = false;
                        return;
                }


            }
        };
    }

    private void logMessage(String msg) {
        TtsController.logInfo(msg);
    }

    private void releaseThread() {
        if (this.thread != null) {
            postWhat(MSG_RELEASE);
            // quitSafely still runs already-queued messages, including the MSG_RELEASE just
            // posted, before the looper exits.
            this.thread.quitSafely();
            this.thread = null;
        }
    }

    private void postWhat(int msgId) {
        sendToWorker(msgId, null);
    }

    private void sendToWorker(int what, Object obj) {
        // Before startThread has run there is no handler, and the message is dropped.
        if (this.handler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = obj;
        this.handler.sendMessage(msg);
    }

    private void sendToListener(int msgId, Object obj) {
        // With no callbackHandler, the init success and failure notices are discarded.
        if (this.callbackHandler == null) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = msgId;
        msg.obj = obj;
        this.callbackHandler.sendMessage(msg);
    }
}

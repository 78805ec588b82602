package app.tts;

import android.content.Context;
import android.util.Pair;

import com.dralaro.utils.FileUtil;
import com.dralaro.utils.Util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.permission.ToastUtil;

/**
 * The voices of the offline synthesis engine (SpeechEngine): each voice is a speech model file,
 * all voices share one text model file. Loading a voice puts its model files into the app's
 * "tts" directory, copying them from the bundled assets ("tts/...") where they are not there yet;
 * the engine itself checks the files when it loads them. Callbacks arrive on the UI thread.
 */
public class VoiceManager {

    public interface VoiceCallback {
        /** Loading progress, 0-100. */
        void onProgress(int progress);

        void onSuccess();

        void onFailed(String errorMessage);
    }

    /** Output sample rate of the offline engine, in kHz (AudioPlayer.setSampleRate). */
    public static final int SAMPLE_RATE = 16;
    public static final String MODEL_DIR = "tts";
    public static final String TEXT_MODEL_FILE = "bd_etts_text.dat";

    /** Voice ids as the engine numbers its speakers. */
    public static final int[] VOICE_IDS = {0, 1, 3, 4};
    public static final String[] VOICE_NAMES = {"标准女声", "标准男声", "情感男声", "情感童声"};
    public static final String[] SPEECH_MODEL_FILES = {
            "bd_etts_speech_female.dat",
            "bd_etts_speech_male.dat",
            "bd_etts_speech_duxy.dat",
            "bd_etts_speech_duyy.dat"};

    /** The voice in use. */
    public int voiceType = VOICE_IDS[0];
    /** The voice in use has been loaded. */
    public boolean loaded;
    /** Counts loads; a load whose number is no longer current delivers no callbacks. */
    public volatile int loadSerial;

    /**
     * The voice in use. A cancelled load falls back to it (TtsController passes it to
     * selectVoice).
     */
    public int getProgress() {
        return voiceType;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    public String getVoiceName() {
        return VOICE_NAMES[indexOf(voiceType)];
    }

    public List<Pair<Integer, String>> getVoiceList() {
        List<Pair<Integer, String>> list = new ArrayList<>();
        for (int i = 0; i < VOICE_IDS.length; i++) {
            list.add(Pair.create(VOICE_IDS[i], VOICE_NAMES[i]));
        }
        return list;
    }

    public String getTextModelFile() {
        return new File(getModelDir(), TEXT_MODEL_FILE).getAbsolutePath();
    }

    public String getSpeechModelFile() {
        return new File(getModelDir(), SPEECH_MODEL_FILES[indexOf(voiceType)]).getAbsolutePath();
    }

    /**
     * Cancels any load in progress (its callbacks are dropped) and makes voiceType the voice in
     * use; its files are loaded by the next loadVoices.
     */
    public void selectVoice(int voiceType) {
        loadSerial++;
        if (this.voiceType != voiceType) {
            this.voiceType = voiceType;
            loaded = false;
        }
    }

    /** Loads the voice in use. */
    public void loadVoices(VoiceCallback callback) {
        load(voiceType, callback);
    }

    /** Loads voiceType; on success it becomes the voice in use. On failure the voice stays. */
    public void changeVoice(int voiceType, VoiceCallback callback) {
        load(voiceType, callback);
    }

    private void load(final int voiceType, final VoiceCallback callback) {
        final int serial = ++loadSerial;
        final Context context = ToastUtil.getContext();
        final String[] files = {TEXT_MODEL_FILE, SPEECH_MODEL_FILES[indexOf(voiceType)]};
        new Thread(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    File dir = getModelDir();
                    if (!FileUtil.createOrExistsDir(dir)) {
                        throw new IOException(dir.getAbsolutePath());
                    }
                    List<String> bundled = Arrays.asList(listAssets(context));
                    for (int i = 0; i < files.length && serial == loadSerial; i++) {
                        File file = new File(dir, files[i]);
                        if (!file.exists() && bundled.contains(files[i])
                                && !FileUtil.copyAssetFile2Path(context, MODEL_DIR + "/" + files[i], dir.getAbsolutePath(), files[i])) {
                            FileUtil.deleteFile(file);
                            throw new IOException(files[i]);
                        }
                        postProgress(serial, (i + 1) * 100 / files.length, callback);
                    }
                } catch (Exception e) {
                    error = String.valueOf(e.getMessage());
                }

                final String errorMessage = error;
                Util.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (serial != loadSerial || callback == null) {
                            return;
                        }
                        if (errorMessage != null) {
                            callback.onFailed(errorMessage);
                            return;
                        }
                        VoiceManager.this.voiceType = voiceType;
                        loaded = true;
                        callback.onSuccess();
                    }
                });
            }
        }, "TtsVoiceLoader").start();
    }

    private void postProgress(final int serial, final int progress, final VoiceCallback callback) {
        Util.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (serial == loadSerial && callback != null) {
                    callback.onProgress(progress);
                }
            }
        });
    }

    private static String[] listAssets(Context context) {
        try {
            String[] names = context.getAssets().list(MODEL_DIR);
            return names == null ? new String[0] : names;
        } catch (IOException e) {
            return new String[0];
        }
    }

    private static File getModelDir() {
        return new File(ToastUtil.getContext().getFilesDir(), MODEL_DIR);
    }

    private static int indexOf(int voiceType) {
        for (int i = 0; i < VOICE_IDS.length; i++) {
            if (VOICE_IDS[i] == voiceType) {
                return i;
            }
        }
        return 0;
    }
}

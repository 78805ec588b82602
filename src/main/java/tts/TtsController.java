package tts;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;

import com.dralaro.reader.read.ui.view.MenuTtsSettingLayout;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.ttsui.TtsUiController;
import reader.ReadEngine;

/**
 * Listening (TTS) on the reading page: starts and stops the speech engine (app.tts.TtsController),
 * play/pause, speed and voice, previous/next chapter, and the sleep timer that ends listening
 * after the chosen minutes. The page is told through TtsListener.
 */
public class TtsController {

    public interface TtsListener {
        /** Once a second while the sleep timer runs. */
        void onTimingTick();

        void onPlayingChanged(boolean isPlaying);

        /** Listening started (true) or ended (false). */
        void onSpeakStateChanged(boolean speaking);
    }

    /** Sleep timer choices in minutes; 0 is off. */
    public static final int[] TIMING_MINUTES = {0, 15, 30, 60, 90};

    public final ReadEngine readEngine;
    public final Handler handler;
    public final TtsListener listener;
    public final app.tts.TtsController engine;

    public boolean speaking;
    public int timingMinutes;
    public long timingEndTime;

    public final Runnable timingTick = new Runnable() {
        @Override
        public void run() {
            if (timingMinutes <= 0) {
                return;
            }
            if (System.currentTimeMillis() >= timingEndTime) {
                timingMinutes = 0;
                exit(true);
                return;
            }
            if (listener != null) {
                listener.onTimingTick();
            }
            handler.postDelayed(this, 1000);
        }
    };

    public TtsController(ReadEngine readEngine, Handler handler, TtsListener listener) {
        this.readEngine = readEngine;
        this.handler = handler;
        this.listener = listener;
        this.engine = new app.tts.TtsController(readEngine, handler, new TtsUiController.TtsListener() {
            @Override
            public void onLoadingStateChanged(boolean loading) {
                // Held (headset unplugged, unpaid chapter, guest): pause. Loading ended without
                // speech (the error toast is shown): listening ends and the page is told.
                if (loading) {
                    pauseTts();
                } else {
                    exit(true);
                }
            }

            @Override
            public void onPlayStateChanged(boolean playing) {
                if (TtsController.this.listener != null) {
                    TtsController.this.listener.onPlayingChanged(playing);
                }
            }
        });
    }

    // ===================== state =====================

    public boolean isSpeaking() {
        return speaking;
    }

    public void setSpeaking(boolean speaking) {
        this.speaking = speaking;
    }

    public boolean isPlaying() {
        return engine.isRunning() && !engine.paused;
    }

    public int getBookId() {
        return engine.getBookId();
    }

    // ===================== start / stop =====================

    public void start() {
        engine.start();
        if (listener != null) {
            listener.onSpeakStateChanged(true);
        }
    }

    public void play() {
        // playNextChapter is the engine's "next chapter" (media button); resuming is resumeInternal.
        engine.resumeInternal();
        if (listener != null) {
            listener.onPlayingChanged(true);
        }
    }

    public void pause() {
        engine.pauseSpeech();
        if (listener != null) {
            listener.onPlayingChanged(false);
        }
    }

    /** The page went to the background. */
    public void pauseTts() {
        if (isPlaying()) {
            pause();
        }
    }

    /** Ends listening; notify tells the page. */
    public void exit(boolean notify) {
        cancelTiming();
        engine.stop();
        speaking = false;
        if (notify && listener != null) {
            listener.onSpeakStateChanged(false);
        }
    }

    public void destroy() {
        cancelTiming();
        engine.stop();
        speaking = false;
    }

    /** After the user state changed (login): speech starts over from the current point. */
    public void resetTts() {
        engine.resetStarted();
    }

    public boolean dispatchMessage(Message msg) {
        return engine.handleMessage(msg);
    }

    /** Back pressed: closes the TTS menu (or its open sub-menu) when shown. */
    public boolean onMenuBack(MenuTtsSettingLayout menu) {
        if (menu == null || menu.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (!menu.closeSubMenu()) {
            menu.hide();
        }
        return true;
    }

    // ===================== speed and voice =====================

    public float getSpeed() {
        return engine.getSpeed();
    }

    public void updateSpeed(float speed, boolean playing) {
        engine.setSpeedValue(speed, playing);
    }

    public String getVoiceName() {
        return engine.getVoiceName();
    }

    public List<Pair<Integer, String>> getVoiceList() {
        return engine.getVoiceList();
    }

    public int getCurrentVoice() {
        // engine.voiceId holds the chapter being read; the voice in use is the voice manager's.
        return engine.getProgress();
    }

    public void switchVoice(int voiceId, Runnable completion) {
        engine.changeVoice(voiceId, completion);
    }

    // ===================== chapters =====================

    public boolean isFirstChapter() {
        return readEngine.isFirstChapter();
    }

    public boolean isLastChapter() {
        return readEngine.isLastChapter();
    }

    public void playPreviousChapter() {
        engine.stop();
        readEngine.jumpPreChapter();
        engine.start();
    }

    public void playNextChapter() {
        engine.stop();
        readEngine.jumpNextChapter();
        engine.start();
    }

    // ===================== sleep timer =====================

    public List<Pair<Integer, String>> getTimingOptions() {
        List<Pair<Integer, String>> options = new ArrayList<>();
        for (int minutes : TIMING_MINUTES) {
            options.add(Pair.create(minutes, minutes == 0 ? ResourceUtil.getString(R.string.tts_timing) : minutes + "分钟"));
        }
        return options;
    }

    public Integer getTimingValue() {
        return timingMinutes;
    }

    public void setTiming(Integer minutes) {
        cancelTiming();
        timingMinutes = minutes == null ? 0 : minutes;
        if (timingMinutes > 0) {
            timingEndTime = System.currentTimeMillis() + timingMinutes * 60_000L;
            handler.postDelayed(timingTick, 1000);
        }
    }

    public void cancelTiming() {
        handler.removeCallbacks(timingTick);
    }

    /** Time left of the sleep timer (mm:ss), or the timer's title when it is off. */
    public String getTimingText() {
        if (timingMinutes <= 0) {
            return ResourceUtil.getString(R.string.tts_timing);
        }
        long left = Math.max(0, timingEndTime - System.currentTimeMillis()) / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", left / 60, left % 60);
    }
}

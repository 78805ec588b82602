/*
 * Runs a reading sleep timer whose mode is end of chapter (-1), off (0), or a positive number of
 * minutes counted down with Android's CountDownTimer. start stores the mode and, for positive
 * minutes, replaces any running countdown; each tick saves the remaining time and notifies the
 * listener, and finishing resets the mode to off. getTimerText and getOptions turn the mode into
 * display text and menu choices.
 */
package analytics;

import android.util.Pair;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import android.os.CountDownTimer;

import java.util.ArrayList;
import java.util.List;

public class SleepTimer {
    public CountDownTimer countDownTimer;
    public long remainingMillis;
    public int mode;
    public static final int MODE_END_OF_CHAPTER = -1;
    public static final int MODE_TIMED = 0;
    public final String label;
    public Listener listener;

    public SleepTimer(Listener listener) {
        this(false, listener);
    }

    public SleepTimer(boolean isSeries, Listener listener) {
        this.listener = listener;
        // The end-of-chapter label is the finish-book text followed by either the episode word or
        // the chapter word.
        this.label = ResourceUtil.getString(R.string.finish_this_book) + (isSeries ? ResourceUtil.getString(R.string.total_episode) : ResourceUtil.getString(R.string.chapter));
    }

    public int getMode() {
        return mode;
    }

    public String getTimerText() {
        if (mode == MODE_END_OF_CHAPTER) {
            return label;
        } else if (mode == MODE_TIMED) {
            return "定时";
        } else if (mode > 0) {
            // Example: remainingMillis 605000 gives 605 seconds, so mm 10 and ss 5, shown as
            // "10:05"; minutes are padded to two digits but not capped.
            int s = (int) (remainingMillis / 1000);
            int mm = s / 60;
            int ss = s % 60;
            return (mm < 10 ? "0" : "") + mm + ":" + (ss < 10 ? "0" : "") + ss;
        }
        return "";
    }

    /**
     * The first element of each pair is the value to pass to start: 0 for off, -1 for end of
     * chapter, or a minute count.
     */
    public List<Pair<Integer, String>> getOptions() {
        List<Pair<Integer, String>> options = new ArrayList<>();
        options.add(Pair.create(MODE_TIMED, ResourceUtil.getString(R.string.read_page_turn_mode_none)));
        options.add(Pair.create(MODE_END_OF_CHAPTER, label));
        options.add(Pair.create(15, 15 + ResourceUtil.getString(R.string.minute)));
        options.add(Pair.create(30, 30 + ResourceUtil.getString(R.string.minute)));
        options.add(Pair.create(60, 60 + ResourceUtil.getString(R.string.minute)));
        options.add(Pair.create(90, 90 + ResourceUtil.getString(R.string.minute)));
        return options;
    }

    public boolean isEndOfChapter() {
        return mode == MODE_END_OF_CHAPTER;
    }

    public void clearEndOfChapter() {
        if (MODE_END_OF_CHAPTER == mode) {
            mode = MODE_TIMED;
            if (this.listener != null) this.listener.onStateChanged();
        }
    }

    public void cancel() {
        if (countDownTimer != null) countDownTimer.cancel();
        // Notifies the listener even when no countdown was running.
        mode = 0;
        if (this.listener != null) this.listener.onStateChanged();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start(int minutes) {
        // The mode is stored before the early return, so start(-1) or start(0) stops any countdown
        // and switches to end of chapter or off.
        this.mode = minutes;
        if (countDownTimer != null) countDownTimer.cancel();
        if (minutes <= 0) return;

        // The long literal keeps the final product in long; 15 minutes gives 900000 ms, ticking
        // once per second.
        remainingMillis = minutes * 60 * 1000L;
        countDownTimer = new CountDownTimer(remainingMillis, 1000L) {
            @Override
            public void onFinish() {
                // Finishing calls onFinished only, not onStateChanged.
                mode = MODE_TIMED;
                if (listener != null) listener.onFinished();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                if (listener != null) listener.onStateChanged();
            }
        };
        countDownTimer.start();
    }

    public interface Listener {
        void onFinished();

        void onStateChanged();
    }
}

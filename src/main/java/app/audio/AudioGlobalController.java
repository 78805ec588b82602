/*
 * Shows, hides and refreshes a floating audio control overlay on the decor view of the current
 * activity, but only when that activity is the home, container or reading screen. The same class
 * also keeps the playback speed level, cached in a static field and persisted in the read config
 * store. updateControlView does all the work of finding, creating, removing, showing and binding
 * the overlay. The other control methods only choose its arguments, and refreshControlView takes
 * them from the AudioPlayer2 singleton's state.
 */
package app.audio;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.app.ui.activity.ContainerActivity;
import com.dralaro.reader.audio.ui.fragment.AudioCatalogueFragment;
import com.dralaro.reader.audio.ui.fragment.AudioPlayFragment;
import com.dralaro.reader.audio.ui.view.AudioGlobalControlView;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.homeframe.ui.activity.HomeActivity;
import com.dralaro.reader.read.ui.activity.ReadingActivity;
import com.dralaro.utils.LogUtil;

import app.permission.AppRouter;
import app.prefs.ConfigKeys;

public class AudioGlobalController {
    /**
     * Zero means not loaded yet: getSpeedLevel rereads the store on every call while the field is
     * zero, and falls back to 1.0 when nothing is stored.
     */
    public static float speedLevel;

    public static float getSpeedLevel() {
        if (speedLevel == 0) {
            speedLevel = ConfigKeys.READ_CONFIG_STORE.getFloat("READ_CONFIG_AUDIO_SPEED_LEVEL", 1.0f);
        }
        return speedLevel;
    }

    /**
     * With remove true, the overlay is detached if present and nothing else happens. Otherwise
     * visible > 0 shows it, 0 makes it INVISIBLE (still attached) and a negative value keeps its
     * state. On any other activity type the call does nothing.
     */
    public static void updateControlView(boolean remove, int visible, String coverUrl, boolean showPlay, boolean isPlaying) {
        Activity curr = AbsAppHelper.getCurActivity();
        if (curr instanceof HomeActivity || curr instanceof ContainerActivity || curr instanceof ReadingActivity) {
            ViewGroup rootView = (ViewGroup) curr.getWindow().getDecorView();
            AudioGlobalControlView controlView = null;
            // Scans the decor view's direct children from last to first and stops at the first
            // overlay found, so at most one is reused.
            for (int i = rootView.getChildCount() - 1; i >= 0; i--) {
                View child = rootView.getChildAt(i);
                if (child instanceof AudioGlobalControlView) {
                    controlView = (AudioGlobalControlView) child;
                    break;
                }
            }
            if (controlView == null) {
                if (remove) {
                    return;
                }
                controlView = new AudioGlobalControlView(curr);
                // A new overlay starts invisible, so a call with visible = -1 attaches it without
                // showing or binding it until a later call passes a positive value.
                controlView.setVisibility(View.INVISIBLE);
                controlView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                rootView.addView(controlView);
            } else {
                if (remove) {
                    rootView.removeView(controlView);
                    return;
                }
            }
            // a negative value leaves the current visibility untouched
            if (visible >= 0) {
                controlView.setVisibility(visible > 0 ? View.VISIBLE : View.INVISIBLE);
            }
            // Data is bound only to a visible overlay; for example, refreshControlView on
            // AudioPlayFragment passes visible 0, so nothing is bound.
            if (controlView.getVisibility() == View.VISIBLE) {
                controlView.bindData(coverUrl, showPlay, isPlaying);
            }
        }
    }

    public static void hideControlView() {
        updateControlView(true, -1, null, false, false);
    }

    public static void savePlayPosition() {
        AudioPlayer2 audioPlayer = AudioPlayer2.getInstance();
        // Without a loaded chapter nothing is handed to the router.
        if (audioPlayer.hasChapter()) {
            int bookId = audioPlayer.getBookId();
            AppRouter.playAudio(bookId, audioPlayer.getChapterIdIfBook(bookId));
        }
    }

    public static void logInfo(String msg) {
        LogUtil.i("BKNAudio", msg);
    }

    public static void logError(String msg) {
        LogUtil.e("BKNAudio", msg);
    }

    public static void refreshControlView(BaseFragment<?> fragment) {
        // No chapter means hide = true, which reaches updateControlView as remove and detaches the
        // overlay.
        boolean hide = !AudioPlayer2.getInstance().hasChapter();
        int visible = 0;
        String coverUrl = null;
        boolean isPlaying = false;
        boolean isLoading = false;
        if (!hide) {
            visible = 1;
            // The player and catalogue screens keep the overlay attached but invisible (visible =
            // 0) instead of removing it.
            if (fragment instanceof AudioPlayFragment || fragment instanceof AudioCatalogueFragment) {
                visible = 0;
            }
            coverUrl = AudioPlayer2.getInstance().getCoverUrl();
            isPlaying = AudioPlayer2.getInstance().isPlayingState();
            isLoading = AudioPlayer2.getInstance().isLoadingAudio();
        }
        updateControlView(hide, visible, coverUrl, isPlaying, isLoading);
    }

    /**
     * Compares against the raw field, not getSpeedLevel, so before the first load (field 0) any
     * nonzero level is written. Returns true only when the value changed and was stored.
     */
    public static boolean setSpeedLevel(float level) {
        if (AudioGlobalController.speedLevel == level) {
            return false;
        }
        AudioGlobalController.speedLevel = level;
        ConfigKeys.READ_CONFIG_STORE.putFloat("READ_CONFIG_AUDIO_SPEED_LEVEL", level);
        return true;
    }

    public static void showControlViewWithText(String text, boolean showPlay, boolean isPlaying) {
        // The text travels through the coverUrl parameter, and visibility is left as it is.
        updateControlView(false, -1, text, showPlay, isPlaying);
    }

    public static void showControlView(boolean showPlay, boolean isPlaying) {
        updateControlView(false, -1, null, showPlay, isPlaying);
    }
}

package app.media;

import com.dralaro.utils.Util;

/**
 * Broadcast actions of the media controls (notification buttons, media keys). prefix tells the
 * players apart ("audio", "tts", ...), so each player only receives its own.
 */
public final class MediaActions {

    private MediaActions() {
    }

    public static String action(String prefix, String name) {
        return Util.getApp().getPackageName() + ".media." + prefix + "." + name;
    }

    public static String getTogglePlayAction(String prefix) {
        return action(prefix, "TOGGLE_PLAY");
    }

    public static String getPlayAction(String prefix) {
        return action(prefix, "PLAY");
    }

    public static String getPauseAction(String prefix) {
        return action(prefix, "PAUSE");
    }

    public static String getPreviousAction(String prefix) {
        return action(prefix, "PREVIOUS");
    }

    public static String getNextAction(String prefix) {
        return action(prefix, "NEXT");
    }

    public static String getStopAction(String prefix) {
        return action(prefix, "STOP");
    }
}

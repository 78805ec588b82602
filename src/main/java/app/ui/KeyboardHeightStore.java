package app.ui;

import android.content.res.Resources;

import app.prefs.ConfigKeys;

/**
 * The last measured soft keyboard height (px), kept across runs; 260dp until one was measured.
 */
public class KeyboardHeightStore {
    private static final String KEY = "KEYBOARD_HEIGHT";
    private static int height = -1;

    public static int getHeight() {
        if (height < 0) {
            int def = (int) (260 * Resources.getSystem().getDisplayMetrics().density);
            height = ConfigKeys.SYSTEM_NORMAL_STORE.getInt(KEY, def);
        }
        return height;
    }

    public static void saveHeight(int keyboardHeight) {
        if (keyboardHeight <= 0) {
            return;
        }
        height = keyboardHeight;
        ConfigKeys.SYSTEM_NORMAL_STORE.putInt(KEY, keyboardHeight);
    }
}

/*
 * Runs auto-reading. Each instance tracks whether auto-reading is on and forwards start, stop,
 * page-turn, pause, state and speed events to the ReadEngine callback. Every event except start
 * and speed changes is dropped while auto-reading is off. Speed is static and shared by all
 * instances: it is loaded lazily from READ_CONFIG_STORE, saved back on change and turned into an
 * integer level for the engine.
 */
package app.reading.helper;

import androidx.annotation.NonNull;

import account.VipUtil;

import com.dralaro.reader.read.ui.view.MenuAutoReadSettingLayout;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.prefs.ConfigKeys;

import reader.ReadEngine;

public class AutoReadController {
    public final ReadEngine callback;
    public final MenuAutoReadSettingLayout settingLayout;
    public boolean autoReading;

    public static final float SPEED_FACTOR = 2.0f;
    public static float autoReadSpeed;

    // 速度档位，至少为1
    public static int getSpeedLevel() {
        // Example: speed 1.0 gives level 2; speed 0.3 gives 0.6, which truncates to 0 and is then
        // raised to 1.
        return Math.max((int) (getSpeed() * SPEED_FACTOR), 1);
    }

    public static float getSpeed() {
        // A value at or below zero means not loaded yet, so the stored value, or 1.0 by default,
        // is read on first use.
        if (autoReadSpeed <= 0) {
            autoReadSpeed = ConfigKeys.READ_CONFIG_STORE.getFloat("READ_CONFIG_AUTO_READ_SPEED", 1.0f);
        }
        return autoReadSpeed;
    }

    public static boolean setSpeed(float speed) {
        // Returns false without writing when the speed is unchanged, so changeSpeed can skip
        // notifying the engine.
        if (speed == getSpeed()) {
            return false;
        }
        autoReadSpeed = speed;
        ConfigKeys.READ_CONFIG_STORE.putFloat("READ_CONFIG_AUTO_READ_SPEED", autoReadSpeed);
        return true;
    }

    public AutoReadController(@NonNull ReadEngine callback, @NonNull MenuAutoReadSettingLayout settingView) {
        this.callback = callback;
        this.settingLayout = settingView;
    }

    public void start() {
        // A repeated start is ignored, so the engine gets one startAutoRead per session.
        if (autoReading) {
            return;
        }
        autoReading = true;
        callback.startAutoRead(getSpeedLevel());
    }

    public void stop() {
        if (!autoReading) {
            return;
        }

        autoReading = false;
        // The settings panel is hidden and the exit toast shown before the engine is told;
        // stopQuietly and both stopIf methods also end up here, so they show the toast too.
        settingLayout.hide();
        ReadingUiHelper.showToastText(ResourceUtil.getString(R.string.auto_read_exit_tips));
        callback.stopAutoRead();
    }

    public boolean stopIfActive() {
        if (autoReading) {
            stop();
            return true;
        }
        return false;
    }

    public boolean isRunning() {
        return autoReading;
    }

    public boolean stopIfRunning() {
        if (isRunning()) {
            stop();
            return true;
        }
        return false;
    }

    public void stopQuietly() {
        if (!autoReading) {
            return;
        }
        stop();
    }

    public void notifyPageTurn() {
        if (!autoReading) {
            return;
        }
        callback.onAutoReadPageTurn();
    }

    public void stopIfUnavailable() {
        if (!autoReading) {
            return;
        }
        // Auto-reading ends here only for guest accounts.
        if (VipUtil.isGuest()) {
            stop();
        }
    }

    public void notifyPaused() {
        if (!autoReading) {
            return;
        }
        callback.onAutoReadPaused();
    }

    public void refresh() {
        notifyStateChanged();
    }

    public void notifyStateChanged() {
        if (!autoReading) {
            return;
        }
        callback.onAutoReadStateChanged();
    }

    public boolean changeSpeed(float speed) {
        // The engine is notified whether or not auto-reading is on, but only when the stored speed
        // actually changed.
        if (setSpeed(speed)) {
            callback.onAutoReadSpeedChanged(getSpeedLevel());
            return true;
        }
        return false;
    }
}

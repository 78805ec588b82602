/*
 * Turns audio broadcasts into app events posted through ToastUtil.postEvent. The
 * headphones-unplugged broadcast posts 1006, and a released media button posts 1005 for any play
 * or pause key, 1004 for next and 1003 for previous.
 */
package com.dralaro.reader.common.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import app.permission.ToastUtil;

/**
 * 监听物理耳机按键
 */
public class MediaButtonEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {//拔出耳机广播
            ToastUtil.postEvent(1006);
            return;
        }
        if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the key-up half of each press is handled, so one press posts one event. A
            // missing key event is ignored.
            if (keyEvent == null || keyEvent.getAction() != KeyEvent.ACTION_UP) {
                return;
            }
            // Key codes not listed fall through the switch and post nothing.
            switch (keyEvent.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    ToastUtil.postEvent(1005);
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    ToastUtil.postEvent(1004);
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    ToastUtil.postEvent(1003);
                    break;
            }
        }
    }
}

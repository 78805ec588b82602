/*
 * Routes playback-control broadcasts and audio-focus changes to a single Callback2. register()
 * subscribes the receiver for the MediaActions play, pause, previous and next actions plus the
 * becoming-noisy broadcast. requestFocus() registers MediaButtonEventReceiver as the media-button
 * component and requests music-stream focus, whose changes arrive through focusListener.
 * unregister() undoes both. A null callback makes every event a no-op, and the context and package
 * name come from ToastUtil.
 */
package app.tts;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.dralaro.reader.common.ui.receiver.MediaButtonEventReceiver;

import app.media.MediaActions;
import app.permission.ToastUtil;

public class MediaButtonController {
    public final Callback2 callback;
    public final AudioManager audioManager;
    public final BroadcastReceiver receiver;
    /**
     * Set by requestFocus and cleared by unregister; while non-null, requestFocus skips
     * registering the media-button component again.
     */
    public ComponentName mediaButtonName;

    public MediaButtonController(Callback2 callback2) {
        this.registered = false;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Each action string comes from the same MediaActions call, with the same
                // argument, that register() uses to build the filter, so a broadcast that passed
                // the filter matches exactly one branch here.
                if (MediaActions.getPlayAction("").equals(action)) {
                    if (callback != null)
                        callback.onPlay();
                } else if (MediaActions.getPauseAction("").equals(action)) {
                    if (callback != null)
                        callback.onPause();
                } else if (MediaActions.getPreviousAction("").equals(action)) {
                    if (callback != null)
                        callback.onPrevious();
                } else if (MediaActions.getNextAction("").equals(action)) {
                    if (callback != null)
                        callback.onNext();
                } else if ("android.media.AUDIO_BECOMING_NOISY".equals(action)) {
                    // 拔耳机的时候
                    if (callback != null)
                        callback.onBecomingNoisy();
                }
            }
        };
        this.focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // The codes are the AudioManager focus constants: both transient losses (-3, may
                // duck, and -2) report true, full loss (-1) reports false, gain (1) calls
                // onFocusGain, and any other code is ignored.
                switch (focusChange) {
                    case -3: {
                        if (callback != null)
                            callback.onFocusLoss(true);
                        return;
                    }
                    case -2: {
                        if (callback != null)
                            callback.onFocusLoss(true);
                        return;
                    }
                    case -1: {
                        if (callback != null)
                            callback.onFocusLoss(false);
                        return;
                    }
                    case 1: {
                        if (callback != null)
                            callback.onFocusGain();
                        return;
                    }
                }
            }
        };
        // Assigned after the anonymous listeners are built, which is harmless because they read
        // the field only when an event arrives.
        this.callback = callback2;
        this.audioManager = ((AudioManager) ToastUtil.getContext().getSystemService(Context.AUDIO_SERVICE));
    }
    /**
     * Guards register() against adding the same receiver twice; unregister() resets it
     * unconditionally.
     */
    public boolean registered;
    public final AudioManager.OnAudioFocusChangeListener focusListener;

    public void register() {
        if (this.registered) {
            return;
        }
        this.registered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MediaActions.getPlayAction(""));
        intentFilter.addAction(MediaActions.getNextAction(""));
        intentFilter.addAction(MediaActions.getPauseAction(""));
        intentFilter.addAction(MediaActions.getPreviousAction(""));
        intentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
        // No branch in onReceive handles this headset connection action, so such broadcasts reach
        // the receiver and are ignored.
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        // Any failure to register is swallowed, leaving the controller silent rather than throwing
        // to the caller.
        try {
            ToastUtil.getContext().registerReceiver(this.receiver, intentFilter);
        } catch (Throwable t) {
        }
    }

    public void unregister() {
        this.registered = false;
        // The three teardown steps share one try in this order, so an exception from an earlier
        // step skips the later ones.
        try {
            ToastUtil.getContext().unregisterReceiver(this.receiver);
            this.audioManager.unregisterMediaButtonEventReceiver(this.mediaButtonName);
            this.mediaButtonName = null;
            this.audioManager.abandonAudioFocus(this.focusListener);
        } catch (Exception e) {

        }
    }
    /**
     * 播放控制广播和音频焦点变化的回调.
     */
    public interface Callback2 {
        // 播放广播
        void onPlay();

        // android.media.AUDIOFOCUS_GAIN
        void onFocusGain();

        // 暂停广播
        void onPause();

        // 对应广播 android.media.AUDIO_BECOMING_NOISY
        void onBecomingNoisy();

        // android.media.AUDIOFOCUS_LOSS_TRANSIENT
        // android.media.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK 时为 true, android.media.AUDIOFOCUS_LOSS 时为 false
        void onFocusLoss(boolean transientLoss);

        // 下一个广播
        void onNext();

        // 上一个广播
        void onPrevious();
    }

    /**
     * 注册 media button 事件接收器, 并请求音频焦点 audiofocus
     */
    public void requestFocus() {
        ComponentName componentName;
        // The component is registered once per unregister cycle, but focus is requested again on
        // every call.
        if (this.mediaButtonName == null) {
            componentName = new ComponentName(ToastUtil.getPackageName(), MediaButtonEventReceiver.class.getName());
            this.mediaButtonName = componentName;
            try {
                this.audioManager.registerMediaButtonEventReceiver(componentName);
            } catch (Exception e) {

            }
        }
        // Asks for permanent focus on the music stream; the returned grant result is not checked,
        // and later changes arrive through focusListener.
        this.audioManager.requestAudioFocus(this.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }
}

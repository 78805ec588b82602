/*
 * Pauses and resumes a PlaybackControl in response to audio focus changes, incoming calls and
 * headphone unplugging. acquire requests focus on every call but registers the call listener and
 * headset receiver only once. release abandons focus and undoes both registrations. The
 * phoneListener field links the two methods as the registered flag. Each listener keeps its own
 * flag, so it resumes only playback it paused itself.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dralaro.utils.Util;

public class AudioFocusController {

    /**
     * Set by acquire and cleared by release; both test it so that the call listener and headset
     * receiver are registered and unregistered once each.
     */
    public PhoneCallListener phoneListener = null;

    public final AudioManager audioManager;

    public final PlaybackControl controller;

    public AudioFocusController(PlaybackControl controller) {
        this.controller = controller;
        audioManager = (AudioManager) Util.getApp().getSystemService(Context.AUDIO_SERVICE);
    }

    public void release() {
        audioManager.abandonAudioFocus(audioFocusListener);

        if (null == phoneListener) {
            return;
        }

        // Failures from telephony unregistration are swallowed, so the headset receiver is still
        // unregistered and the flag still cleared.
        try {
            ((TelephonyManager) Util.getApp().getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        } catch (Throwable ignore) {
        }

        Util.getApp().unregisterReceiver(headsetReceiver);

        phoneListener = null;
    }

    public void acquire() {
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (null != phoneListener) {
            return;
        }

        phoneListener = new PhoneCallListener();
        // A failure here is swallowed too. phoneListener is already set, so the headset receiver
        // is still registered and release will still undo it.
        try {
            ((TelephonyManager) Util.getApp().getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Throwable ignore) {
        }

        // pause when headphones are unplugged
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        Util.getApp().registerReceiver(headsetReceiver, filter);
    }

    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

        // Set only when this listener paused playback; a later focus gain starts playback only
        // while it is set.
        public boolean pausedByFocus;

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Any other focus change, such as a request to duck, matches no case and is ignored.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    // resume only if playback was paused by a focus loss
                    if (!controller.isPlaying()) {
                        if (pausedByFocus) {
                            controller.start();
                            pausedByFocus = false;
                        }
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS:
                    if (controller.isPlaying()) {
                        controller.pause();
                        pausedByFocus = true;
                    }
                    break;

                // This case stops playback rather than pausing it and sets no flag, so a later
                // focus gain will not restart it.
                case AudioManager.AUDIOFOCUS_NONE:
                    if (controller.isPlaying()) {
                        controller.stop();
                    }
                    break;
            }
        }
    };

    public class PhoneCallListener extends PhoneStateListener {

        /**
         * Cleared only when playback is restarted; an off-hook state matches no case and leaves it
         * untouched.
         */
        public boolean pausedByCall;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // resume only if playback was paused by a call
                    if (pausedByCall) {
                        if (!controller.isPlaying()) {
                            controller.start();
                            pausedByCall = false;
                        }
                    }
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    if (controller.isPlaying()) {
                        controller.pause();
                        pausedByCall = true;
                    }
                    break;
            }
        }
    }

    public final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing state extra counts as 0, the unplugged state; plugging back in does not
            // resume playback.
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())
                    && intent.getIntExtra("state", 0) == 0) {
                if (controller.isPlaying()) {
                    controller.pause();
                }
            }
        }
    };
}

/*
 * Maps a notification type to a channel id and, on API 26 and above, registers the matching
 * channel with NotificationManager the first time it is needed. getChannelId is the entry point.
 * Each channel object is created once per process and cached in a volatile field, so later calls
 * skip registration. Channel names are read from string resources when the class is initialised.
 */
package analytics;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.ToastUtil;

public class NotificationChannels {

    /**
     * Any type other than TYPE_AUDIO, unknown values included, resolves to the activity channel.
     */
    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_AUDIO = 2;

    public static final String ACTIVITY_CHANNEL_ID = "1";
    public static final String ACTIVITY_CHANNEL_NAME = ResourceUtil.getString(R.string.notification_activity);

    public static final String AUDIO_CHANNEL_ID = "2";
    public static final String AUDIO_CHANNEL_NAME = ResourceUtil.getString(R.string.notification_audio);

    /**
     * Stays null until first created, and always null below API 26.
     */
    public static volatile NotificationChannel activityChannel;

    public static volatile NotificationChannel audioChannel;

    /**
     * Audio notifications use low importance and activity notifications use default importance.
     */
    private static final int ACTIVITY_IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;
    private static final int AUDIO_IMPORTANCE = NotificationManager.IMPORTANCE_LOW;

    /**
     * Makes sure the channel exists before returning its id, so the caller can post to it at once.
     */
    public static String getChannelId(int type) {
        switch(type) {
            case TYPE_AUDIO:
                createAudioChannel();
                return AUDIO_CHANNEL_ID;

            case TYPE_ACTIVITY:
            default:
                createActivityChannel();
                return ACTIVITY_CHANNEL_ID;
        }
    }

    @SuppressLint("WrongConstant")
    public static void createAudioChannel() {
        // Channels exist only from API 26. Earlier versions skip creation, but getChannelId still
        // returns the id.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        // Creation and registration happen only while the cached field is null, so repeated calls
        // do no system work.
        if (audioChannel == null) {
            audioChannel = new NotificationChannel(
                AUDIO_CHANNEL_ID,
                AUDIO_CHANNEL_NAME,
                AUDIO_IMPORTANCE
            );

            NotificationManager manager = (NotificationManager) ToastUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(audioChannel);
            }
        }
    }

    @SuppressLint("WrongConstant")
    public static void createActivityChannel() {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        if (activityChannel == null) {
            activityChannel = new NotificationChannel(
                ACTIVITY_CHANNEL_ID,
                ACTIVITY_CHANNEL_NAME,
                ACTIVITY_IMPORTANCE
            );

            NotificationManager manager = (NotificationManager) ToastUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(activityChannel);
            }
        }
    }
}

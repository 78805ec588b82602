/*
 * Runs a foreground service that shows and updates a custom audio-playback notification. The
 * static sendShow, sendUpdate and sendClear helpers start the concrete subclass with an action,
 * and onStartCommand routes show to showNotification, update to applyNotification and clear to
 * shutdown. showNotification builds the RemoteViews and Notification and may build a cover
 * background asynchronously. applyNotification diffs the requested message, play state and button
 * states against the last applied values kept in fields, changes only what differs, reposts
 * through startForeground, and takes or releases wake and Wi-Fi locks by play state. Subclasses
 * supply the launch source type and the button action prefix.
 */
package com.dralaro.reader.common.ui.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.reader.splash.ui.activity.SplashActivity;
import com.dralaro.utils.ColorUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.dralaro.utils.StringUtil;
import com.brinotro.reader.R;

import app.permission.ToastUtil;
import app.ui.BitmapUtil;
import app.api.AppConstants;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.media.MediaActions;
import analytics.NotificationChannels;

/**
 * 听书通知
 */
public abstract class AbsAudioNotificationService extends Service {

    public static final String ACTION_SHOW = "com.brinotro.reader.audio.show";
    public static final String ACTION_UPDATE = "com.brinotro.reader.audio.update";
    public static final String ACTION_CLEAR = "com.brinotro.reader.audio.clear";

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_COVER_PATH = "coverPath";
    public static final String EXTRA_COVER_URL = "coverUrl";
    public static final String EXTRA_IS_PLAYING = "isPlaying";
    public static final String PRE_ENABLED_EXTRA = "isPreEnabled";
    public static final String NEXT_ENABLED_EXTRA = "isNextEnabled";

    /**
     * Gate for applyNotification: while false, no update is applied. A show request sets it true
     * and a clear sets it false, so an update arriving after a clear cannot bring the notification
     * back.
     */
    public boolean isActive = true;

    /**
     * Last applied values. applyNotification compares each request against them to skip unchanged
     * parts, and refreshCurrentState replays them.
     */
    public String lastMessage;
    public boolean isPlaying;
    public boolean isPreEnabled;
    public boolean isNextEnabled;
    /**
     * Button icons are cached per enabled state (on uses COLOR_TEXT_80, off uses COLOR_TEXT_40)
     * and are rebuilt from the vector drawables whenever ImageUtil reports them recycled.
     */
    public Bitmap preIconOn;
    public Bitmap preIconOff;
    public Bitmap nextIconOn;
    public Bitmap nextIconOff;
    /**
     * Cover URL of the background last built. A show request with the same URL skips loading and
     * reuses defaultBackground.
     */
    public String lastCoverUrl;
    /**
     * Bitmap set on the exit button, made once from the close vector and kept while not recycled.
     */
    public Bitmap coverBitmap;
    // 保存的背景图，用于重复设置
    public Bitmap defaultBackground;

    /**
     * notification and contentIntent are set only by showNotification. Until both exist
     * applyNotification does nothing, so updates sent before the first show are dropped.
     */
    public Notification notification;
    public RemoteViews remoteViews;
    public PendingIntent contentIntent;
    /**
     * Created on the first playing update and kept across pauses. releaseLocks(true) clears a
     * reference only if that lock was held.
     */
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;

    public static final int NOTIFICATION_ID = 20221108;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shutdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent changes nothing; only the default start mode is returned.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_SHOW.equals(action)) {
                // Resetting isActive lets a show after a clear take effect. isPlaying is reset
                // too, though the forced apply in showNotification rewrites every part anyway.
                isActive = true;
                isPlaying = false;
                String title = intent.getStringExtra(EXTRA_TITLE);
                showNotification(intent.getStringExtra(EXTRA_MESSAGE),
                        title, intent.getStringExtra(EXTRA_COVER_PATH),
                        intent.getStringExtra(EXTRA_COVER_URL),
                        intent.getBooleanExtra(EXTRA_IS_PLAYING, false),
                        intent.getBooleanExtra(PRE_ENABLED_EXTRA, true),
                        intent.getBooleanExtra(NEXT_ENABLED_EXTRA, true), intent.getExtras());
            } else if (ACTION_UPDATE.equals(action)) {
                // resetBg true maps to forceRun -1, so an update where nothing changed returns
                // early without reposting.
                updatePlayState(
                        true,
                        intent.getStringExtra(EXTRA_MESSAGE),
                        intent.getBooleanExtra(EXTRA_IS_PLAYING, false),
                        intent.getBooleanExtra(PRE_ENABLED_EXTRA, true),
                        intent.getBooleanExtra(NEXT_ENABLED_EXTRA, true)
                );
            } else if (ACTION_CLEAR.equals(action)) {
                // isActive is cleared after shutdown, so later updates and pending background
                // callbacks stop at the gate in applyNotification.
                shutdown();
                isActive = false;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Replays the stored state with forceRun 0. Nothing is forced, but the no-change early return
     * applies only to a negative forceRun, so the notification is reposted every time. It runs
     * after a new background has been drawn.
     */
    private void refreshCurrentState() {
        applyNotification(0, lastMessage, isPlaying, isPreEnabled, isNextEnabled);
    }

    /**
     * Maps resetBg true to forceRun -1, which skips when nothing differs, and false to 1, which
     * rewrites every part. showNotification passes false because its RemoteViews is brand new.
     */
    private void updatePlayState(boolean resetBg, String message, boolean isPlaying, boolean preEnabled, boolean nextEnabled) {
        applyNotification(resetBg ? -1 : 1, message, isPlaying, preEnabled, nextEnabled);
    }

    /**
     * A forceRun above 0 marks every part changed, below 0 allows the early return when nothing
     * differs, and 0 applies only real differences but still reposts. After the diff, the fields
     * take the requested values before any view is touched.
     */
    private void applyNotification(int forceRun, String message, boolean isPlaying, boolean preEnabled, boolean nextEnabled) {
        if (contentIntent == null || notification == null) {
            return;
        }
        if (isActive == false) {
            return;
        }
        boolean isForce = forceRun > 0;
        boolean isResetBg = forceRun < 0;
        boolean msgChange = isForce || !(TextUtils.equals(message, lastMessage));
        boolean playStateChange = isForce || !(this.isPlaying == isPlaying);
        // A button counts as unchanged only if its enabled flag is the same and the cached icon
        // for that state is still usable. For example, if enabled stays true but preIconOn was
        // recycled, the button is rebuilt.
        boolean preBtnChange = isForce || !(this.isPreEnabled == preEnabled && (preEnabled && !ImageUtil.isRecycle(preIconOn) || !preEnabled && !ImageUtil.isRecycle(preIconOff)));
        boolean nextBtnChange = isForce || !(this.isNextEnabled == nextEnabled && (nextEnabled && !ImageUtil.isRecycle(nextIconOn) || !nextEnabled && !ImageUtil.isRecycle(nextIconOff)));
        if (!(msgChange || playStateChange || preBtnChange || nextBtnChange)) {
            // 无任何变化时跳过更新（刷新当前状态时除外）
            if (isResetBg) {
                return;
            }
        }

        // Stored before drawing, so the next diff compares against this request even if the repost
        // below fails.
        lastMessage = message;
        this.isPlaying = isPlaying;
        this.isPreEnabled = preEnabled;
        this.isNextEnabled = nextEnabled;

        if (msgChange) {
            remoteViews.setTextViewText(R.id.notification_msg, message);
        }
        if (playStateChange) {
            if (isPlaying) {
                // Before Android P the simple layout gets its own pause drawable; the play
                // drawable is shared by both layouts.
                int btnPlayResId = isLegacyPlatform() ? R.drawable.icon_media_pause : R.drawable.ic_media_pause;
                remoteViews.setImageViewResource(R.id.notification_play_pause, btnPlayResId);
            } else {
                remoteViews.setImageViewResource(R.id.notification_play_pause, R.drawable.ic_media_play);
            }
        }
        if (preBtnChange) {
            if (preEnabled) {
                if (ImageUtil.isRecycle(preIconOn)) {
                    preIconOn = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.ic_media_pre, AppConstants.COLOR_TEXT_80));
                }
                remoteViews.setImageViewBitmap(R.id.notification_pre, preIconOn);
                // FLAG_IMMUTABLE exists only from API 23 (M), hence the split. Every button uses
                // request code 0 but a distinct action, so their PendingIntents stay separate, and
                // FLAG_UPDATE_CURRENT refreshes an existing one.
                PendingIntent btnPrev = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.getBroadcast(this, 0, new Intent(MediaActions.getPreviousAction(getActionPrefix())), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                        : PendingIntent.getBroadcast(this, 0, new Intent(MediaActions.getPreviousAction(getActionPrefix())), PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.notification_pre, btnPrev);
            } else {
                if (ImageUtil.isRecycle(preIconOff)) {
                    preIconOff = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.ic_media_pre, AppConstants.COLOR_TEXT_40));
                }
                remoteViews.setImageViewBitmap(R.id.notification_pre, preIconOff);
                // A disabled button has its click intent removed as well as its icon dimmed.
                remoteViews.setOnClickPendingIntent(R.id.notification_pre, null);
            }
        }
        if (nextBtnChange) {
            if (nextEnabled) {
                if (ImageUtil.isRecycle(nextIconOn)) {
                    nextIconOn = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.ic_media_next, AppConstants.COLOR_TEXT_80));
                }
                remoteViews.setImageViewBitmap(R.id.notification_next, nextIconOn);
                PendingIntent btnNext = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? PendingIntent.getBroadcast(this, 0, new Intent(MediaActions.getNextAction(getActionPrefix())), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                        : PendingIntent.getBroadcast(this, 0, new Intent(MediaActions.getNextAction(getActionPrefix())), PendingIntent.FLAG_UPDATE_CURRENT);
                remoteViews.setOnClickPendingIntent(R.id.notification_next, btnNext);
            } else {
                if (ImageUtil.isRecycle(nextIconOff)) {
                    nextIconOff = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.ic_media_next, AppConstants.COLOR_TEXT_40));
                }
                remoteViews.setImageViewBitmap(R.id.notification_next, nextIconOff);
                remoteViews.setOnClickPendingIntent(R.id.notification_next, null);
            }
        }
        // Calling startForeground with the same id each time keeps the service in the foreground
        // and reposts the notification. Locks follow the play state; releasing with force false
        // keeps the lock objects for reuse. Exceptions are printed and swallowed, so a failed
        // repost still leaves the stored state updated.
        synchronized (this) {
            try {
                startForeground(NOTIFICATION_ID, notification);
                if (isPlaying) {
                    acquireLocks();
                } else {
                    releaseLocks(false);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh RemoteViews, Notification and content intent on every show, then forces every
     * dynamic part through updatePlayState(false, ...). All extras of the show intent are copied
     * into the SplashActivity launch intent, together with the source type.
     */
    private void showNotification(String msg, String title, String coverPath, String coverUrl, boolean isPlaying, boolean preEnabled, boolean nextEnabled, Bundle params) {
        // 主界面跳转页
        Intent mainIntent = new Intent();
        mainIntent.setClass(this, SplashActivity.class);
        mainIntent.putExtra("SOURCE_FROM_NOTIFICATION", getSourceType());
        mainIntent.putExtras(params);
        // 跳转到主界面PendingIntent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            contentIntent = PendingIntent.getActivity(this, 0, mainIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            contentIntent = PendingIntent.getActivity(this, 0, mainIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        int smallIconId;
        // Below Android P the simple layout and the launcher mipmap icon are used; newer versions
        // use the full layout and the app icon.
        if (isLegacyPlatform()) {
            smallIconId = R.mipmap.ic_launcher;
            remoteViews = new RemoteViews(getPackageName(), R.layout.audio_notification_bar_layout_simple);
        } else {
            smallIconId = R.drawable.ic_app_icon;
            remoteViews = new RemoteViews(getPackageName(), R.layout.audio_notification_bar_layout);
        }
        PendingIntent btnExit;

        //播放/暂停
        PendingIntent btnPlayPause = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.getBroadcast(this, 0, new Intent(MediaActions.getTogglePlayAction(getActionPrefix())), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getBroadcast(this, 0, new Intent(MediaActions.getTogglePlayAction(getActionPrefix())), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_play_pause, btnPlayPause);
        //关闭
        btnExit = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? PendingIntent.getBroadcast(this, 0, new Intent(MediaActions.getStopAction(getActionPrefix())), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)
                : PendingIntent.getBroadcast(this, 0, new Intent(MediaActions.getStopAction(getActionPrefix())), PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.notification_exit, btnExit);
        //设置标题
        remoteViews.setTextViewText(R.id.notification_title, title);
        if (ImageUtil.isRecycle(coverBitmap)) {
            coverBitmap = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(R.drawable.ic_close, AppConstants.COLOR_TEXT_80));
        }
        remoteViews.setImageViewBitmap(R.id.notification_exit, coverBitmap);

        // Ongoing and not auto-cancelled, so tapping it opens the content intent without removing
        // the notification.
        notification = new NotificationCompat.Builder(this, NotificationChannels.getChannelId(2))
                .setSmallIcon(smallIconId)
                .setContentTitle(title)
                .setContentText(msg)
                .setContent(remoteViews)
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(contentIntent)
                .build();

        // 为背景设置图片
        if (!StringUtil.isEmptyOrNull(coverPath) && !StringUtil.isEmptyOrNull(coverUrl) && !TextUtils.equals(coverUrl, lastCoverUrl)) {
            // A background is built only when both cover path and URL are given and the URL
            // differs from the last one built. Otherwise the saved defaultBackground, if still
            // usable, is set on the new RemoteViews.
            int coverWidth = ResourceUtil.getDimen(R.dimen.dp_142);
            // The cover keeps a 3:4 ratio with integer division. For example, a width of 300 px
            // gives a height of 400, and 142 px gives 142 * 4 / 3 = 189.
            int coverHeight = coverWidth * 4 / 3;
            // Tries the sized memory cache first, then decoding the file at coverPath, then
            // loading coverUrl, whose result is cached under the same path and size. Only the
            // bitmap callback is acted on.
            Bitmap cachedBitmap = ImageLoader.getCachedBitmapSized(coverPath, coverWidth, coverHeight);
            if (ImageUtil.isRecycle(cachedBitmap)) {
                cachedBitmap = ImageLoader.decodeBitmapSized(coverPath, coverWidth, coverHeight);
            }
            if (ImageUtil.isRecycle(cachedBitmap)) {
                ImageLoader.loadPathFull(coverUrl, new ImageCallback() {
                    @Override
                    public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                        ImageLoader.cacheBitmapSized(coverPath, coverWidth, coverHeight, bitmap);
                        buildBackground(coverUrl, bitmap, coverWidth);
                    }

                    @Override
                    public void onDrawableLoaded(String imageUrl, @Nullable Drawable drawable) {

                    }
                }, coverWidth, coverHeight, ImageLoader.getDefaultConfig());
            } else {
                buildBackground(coverUrl, cachedBitmap, coverWidth);
            }
        } else if (!ImageUtil.isRecycle(defaultBackground)) {
            remoteViews.setImageViewBitmap(R.id.notification_bg, defaultBackground);
        }
        // Background work may finish after this call; buildBackground's color callback then
        // reposts through refreshCurrentState.
        updatePlayState(false, msg, isPlaying, preEnabled, nextEnabled);
    }

    /**
     * Paints a bitmap as wide as the screen minus DP_16 and as tall as the notification. With no
     * usable cover it is filled with a flat color and set at once, leaving lastCoverUrl and
     * defaultBackground untouched. Otherwise lastCoverUrl is recorded immediately and the drawing
     * waits for the color extracted from the cover.
     */
    private void buildBackground(final String coverUrl, final Bitmap cover, int coverWidth) {
        final int width = ScreenUtil.getScreenWidth() - AppConstants.DP_16;
        final int height = ResourceUtil.getDimen(R.dimen.audio_notification_height);
        final int finalCoverWidth = coverWidth;
        final Bitmap bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        if (ImageUtil.isRecycle(cover)) {
            Canvas canvas = new Canvas(bgBitmap);
            canvas.drawColor(ResourceUtil.getColor(R.color.Bg_FloatContentCard));
            remoteViews.setImageViewBitmap(R.id.notification_bg, bgBitmap);
        } else {
            this.lastCoverUrl = coverUrl;
            BitmapUtil.extractColor(this.lastCoverUrl, cover, 1, new BitmapUtil.BlurCallback() {

                @Override
                public void onResult(int alphaColor) {
                    int left = width - finalCoverWidth;
                    int top = 0;
                    int right = width;
                    int bottom = height;

                    Canvas canvas = new Canvas(bgBitmap);
                    canvas.drawColor(alphaColor);
                    // The cover fills a rectangle at the right edge, finalCoverWidth wide and full
                    // height. The source is the top of the cover cut to the same aspect: a
                    // 300-wide cover with height 200 and coverWidth 150 copies 300 x 400 into 150
                    // x 200.
                    canvas.drawBitmap(cover, new Rect(0, 0, cover.getWidth(), (int) (cover.getWidth() * ((float) height / finalCoverWidth))), new Rect(left, top, right, bottom), null);

                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                    int alphaColor50 = ColorUtil.getAlphaColor(0.5f, alphaColor);
                    gradientDrawable.setColors(new int[]{alphaColor, alphaColor50});
                    gradientDrawable.setBounds(new Rect(left, top, right, bottom));
                    // A left-to-right gradient from alphaColor to ColorUtil's 0.5 alpha variant of
                    // it is drawn over the cover area.
                    gradientDrawable.draw(canvas);
                    // Saved so a later show with the same cover URL can reuse it without
                    // rebuilding.
                    defaultBackground = bgBitmap;
                    remoteViews.setImageViewBitmap(R.id.notification_bg, bgBitmap);
                    refreshCurrentState();
                }
            });
        }
    }

    /**
     * Synchronized with releaseLocks, so creating and releasing locks cannot interleave. The wake
     * lock is taken with a timeout only when not held, so repeated playing updates do not stack
     * acquisitions. It lapses after the timeout unless a later playing update acquires it again.
     */
    private synchronized void acquireLocks() {
        Context appContext = ToastUtil.getContext();
        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) {
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.brinotro.reader:WakeLockForAudio");
        }
        if (wakeLock != null && !wakeLock.isHeld()) {
            // 600000ms == 10分钟
            wakeLock.acquire(600000);
        }
        if (wifiLock == null) {
            WifiManager mgr = (WifiManager) appContext.getApplicationContext().getSystemService(WIFI_SERVICE);
            // 3 即 WIFI_MODE_FULL_HIGH_PERF
            wifiLock = mgr.createWifiLock(3, "com.brinotro.reader:WifiLockForAudio");
        }
        if (wifiLock != null && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    /**
     * With force false, held locks are released but the objects are kept for the next play. With
     * force true, called from shutdown, a reference is also dropped, but only for a lock that was
     * held at the time.
     */
    private synchronized void releaseLocks(boolean force) {
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                wifiLock.release();
                if (force) {
                    wifiLock = null;
                }
            }
        }
        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();
                if (force) {
                    wakeLock = null;
                }
            }
        }
    }

    /**
     * Needs a current activity as context; with none, the request is dropped. Exceptions from
     * startService are swallowed, so a clear can fail silently.
     */
    public static void sendClear(Class<?> clazz) {
        Context activity = AbsAppHelper.getCurActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, clazz);
        intent.setAction(ACTION_CLEAR);
        try {
            activity.startService(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the named extras are sent, and onStartCommand copies them all into the launch intent. A
     * null activity or class drops the request, and startService failures are ignored.
     */
    public static void sendShow(Class<?> clazz, String title, String msg, String coverUrl, String coverPath, boolean isPlaying, boolean preEnabled, boolean nextEnabled) {
        Context activity = AbsAppHelper.getCurActivity();
        if (activity == null) {
            return;
        }
        if (clazz == null) {
            return;
        }
        // 发送通知
        Intent intent = new Intent(activity, clazz);
        intent.setAction(ACTION_SHOW);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, msg);
        intent.putExtra(EXTRA_COVER_PATH, coverPath);
        intent.putExtra(EXTRA_COVER_URL, coverUrl);
        intent.putExtra(EXTRA_IS_PLAYING, isPlaying);
        intent.putExtra(PRE_ENABLED_EXTRA, preEnabled);
        intent.putExtra(NEXT_ENABLED_EXTRA, nextEnabled);
        try {
            activity.startService(intent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Same checks as sendShow, but this one catches Throwable rather than Exception.
     */
    public static void sendUpdate(Class<?> clazz, String msg, boolean isPlaying, boolean preEnabled, boolean nextEnabled) {
        Context activity = AbsAppHelper.getCurActivity();
        if (activity == null) {
            return;
        }
        if (clazz == null) {
            return;
        }
        // 发送通知
        Intent intent = new Intent(activity, clazz);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra(EXTRA_MESSAGE, msg);
        intent.putExtra(EXTRA_IS_PLAYING, isPlaying);
        intent.putExtra(PRE_ENABLED_EXTRA, preEnabled);
        intent.putExtra(NEXT_ENABLED_EXTRA, nextEnabled);
        try {
            activity.startService(intent);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Value put into the launch intent under SOURCE_FROM_NOTIFICATION.
     */
    public abstract int getSourceType();

    /**
     * Prefix that MediaActions turns into the toggle, stop, previous and next broadcast actions of
     * the buttons.
     */
    public abstract String getActionPrefix();

    private boolean isLegacyPlatform() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    /**
     * Releases and drops held locks first, then removes the notification with stopForeground(true)
     * and stops the service. onDestroy calls it too, so after a clear it runs twice; failures are
     * ignored.
     */
    private void shutdown() {
        releaseLocks(true);
        try {
            super.stopForeground(true);
            stopSelf();
        } catch (Exception ignored) {
        }
    }

}

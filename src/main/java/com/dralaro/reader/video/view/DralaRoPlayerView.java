/*
 * Full-screen short-video player that builds its own overlay in code (cover, bottom gradient,
 * progress row, seek time label, play button, loading animation, like/episode/more buttons,
 * episode title and count) above an ExoPlayer whose downloads pass through a shared disk cache.
 * Every constructor runs initViews, which lays out the overlay and then calls initPlayer and
 * setupProgressListener, so the player and both listeners exist before any public method is used.
 * Callers start media with playEpisode, which can also restore a position saved on the bookshelf.
 * While the player reports playing, progressRunnable polls once a second to redraw the bar and
 * time labels, and drags on VideoProgressView go through onSeekProgress and onSeekStop into
 * seekToPercent. After release() the player field is null and most public methods return early;
 * end of playback and a too-small buffer reach the caller through PlaybackListener.
 */
package com.dralaro.reader.video.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.dralaro.jni.JNIUtil;
import com.dralaro.reader.bookshelf.model.bean.db.BookShelf;
import com.dralaro.reader.sdk.pag.BKNPAGView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.widget.widget.BKNTextView;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.video.VideoSize;
import com.brinotro.reader.R;

import analytics.AnalyticsHelper;

import java.io.File;
import java.net.URLEncoder;
import java.util.List;

import app.api.AppConstants;
import app.api.AppPaths;

import app.ui.NumberParser;

import org.libpag.PAGFile;

import app.media.MediaCallback;
import app.media.PlayerDataSourceFactory;

import app.bookshelf.sync.BookShelfCloudSync;
import app.bookshelf.sync.BookShelfManager;

import app.net.SignedNetHelper;

import app.permission.ToastUtil;

/**
 * 视频播放视图，包含进度条、剧集信息及点赞、选集、更多按钮
 */
public class DralaRoPlayerView extends FrameLayout {

    /**
     * Created in initPlayer and set to null by release(); the guarded public methods check it
     * first and return a default or do nothing once it is null.
     */
    public ExoPlayer player;

    /**
     * The view's built-in controller is switched off, so every visible control comes from the
     * overlay views added after it.
     */
    public PlayerView playerView;

    /**
     * Opaque full-size view stacked above playerView. onIsPlayingChanged hides it once playback
     * really starts and reset() shows it again, so the previous episode's frame stays covered
     * until new video plays.
     */
    public View coverView;

    public BKNTextView currentTimeText;
    public BKNTextView durationText;
    /**
     * Works in percent, 0 to 100: its progress is read back by onSeekStop and passed to
     * seekToPercent, and updateProgress feeds it position and buffered percentages.
     */
    public VideoProgressView progressBar;
    /**
     * Visible and animating from construction and again after stopPlayback; hidden only by
     * onIsPlayingChanged.
     */
    public BKNPAGView loadingPag;
    public BKNImageView playButton;
    public BKNTextView seekTimeText;

    public LinearLayout likeLayout;
    public LinearLayout episodeLayout;
    public LinearLayout moreLayout;
    public BKNImageView likeIcon;
    public BKNTextView episodeTitleText;
    public LinearLayout episodeInfoLayout;
    public BKNTextView totalEpisodeText;

    /**
     * Bound to the main looper so progressRunnable always touches views on the UI thread,
     * whichever thread posts it.
     */
    public Handler mainHandler;

    /**
     * Divisor used by toSecondsRoundUp to turn player milliseconds into whole seconds.
     */
    public static final int MILLIS_PER_SECOND = 1000;

    /**
     * Built in initPlayer around the caching data source chain and given to the ExoPlayer builder.
     */
    public MediaSource.Factory mediaSourceFactory;

    /**
     * textColor tints icons and labels by default; mainColor replaces it on the star icon when
     * setLiked(true) is called.
     */
    public int textColor;
    public int mainColor;

    /**
     * Static so every instance in the process shares one cache. ExoPlayer's SimpleCache permits
     * only one instance per directory, so the first initPlayer creates it and later instances
     * reuse it; release() does not close it.
     */
    public static Cache cache;

    /**
     * Handed to PlayerDataSourceConfig in initPlayer as the MediaCallback for the data source
     * chain.
     */
    public MediaCallback analyticsListener = new MediaCallback() {
        @Override
        public void onProgress(int currentSecond) {

        }

        @Override
        public void onBufferProgress(int bufferedMs, int durationMs) {

        }

        @Override
        public void onStateChanged(boolean playing, boolean preparing) {

        }

        @Override
        public void onError(Exception error) {
        }

        @Override
        public void onCompletion() {
        }
    };

    /**
     * Registered in setupProgressListener and removed in release(). Most overrides only call the
     * interface default. Only onIsPlayingChanged, onPlaybackStateChanged, onIsLoadingChanged and
     * onPlayerError add behaviour.
     */
    public final Player.Listener playerEventListener = new Player.Listener() {

        @Override
        public void onCues(CueGroup cueGroup) {
            Player.Listener.super.onCues(cueGroup);
        }

        @Override
        public void onTracksChanged(Tracks tracks) {
            Player.Listener.super.onTracksChanged(tracks);
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            Player.Listener.super.onVideoSizeChanged(videoSize);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
        }

        @Override
        public void onVolumeChanged(float volume) {
            Player.Listener.super.onVolumeChanged(volume);
        }

        @Override
        @Deprecated
        public void onLoadingChanged(boolean isLoading) {
            Player.Listener.super.onLoadingChanged(isLoading);
        }

        @Override
        public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {
            Player.Listener.super.onMediaItemTransition(mediaItem, reason);
        }

        @Override
        public void onMetadata(Metadata metadata) {
            Player.Listener.super.onMetadata(metadata);
        }

        @Override
        public void onEvents(Player player, Player.Events events) {
            Player.Listener.super.onEvents(player, events);
        }

        @Override
        @Deprecated
        public void onCues(List<Cue> cues) {
            Player.Listener.super.onCues(cues);
        }

        @Override
        public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
            Player.Listener.super.onTrackSelectionParametersChanged(parameters);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
            Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
        }

        // removeCallbacks runs first on every change, so at most one progressRunnable chain is
        // queued. On start it runs once at once, which updates the UI and reposts itself every
        // second. On stop nothing reposts, so the bar freezes at the last polled position until
        // playback resumes.
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            Player.Listener.super.onIsPlayingChanged(isPlaying);
            Log.i("lddd", "是否播放中 " + isPlaying);
            mainHandler.removeCallbacks(progressRunnable);
            if (isPlaying) {
                progressRunnable.run();
                playButton.setVisibility(INVISIBLE);
                coverView.setVisibility(GONE);
                loadingPag.stop();
                loadingPag.setVisibility(INVISIBLE);
            }
            // The loading animation comes back only when not playing, player.isLoading() is false and
            // NetUtil.isInvalid() is true. A pause for any other reason leaves it hidden.
            if (player != null && !player.isLoading() && !player.isPlaying()
                    && NetUtil.isInvalid()) {
                Log.i("lddd", "没有加载中，没有播放中，且网络断开");
                loadingPag.setVisibility(VISIBLE);
                loadingPag.play();
            }
        }

        // Only STATE_ENDED is forwarded, so the int the PlaybackListener receives is always
        // Player.STATE_ENDED; IDLE, BUFFERING and READY are ignored here.
        @Override
        public void onPlaybackStateChanged(int state) {
            //播放状态回调
            if (state == Player.STATE_ENDED && listener != null) {
                listener.onPlaybackStateChanged(state);
            }
        }

        @Override
        public void onDeviceVolumeChanged(int volume, boolean muted) {
            Player.Listener.super.onDeviceVolumeChanged(volume, muted);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Player.Listener.super.onRepeatModeChanged(repeatMode);
        }

        @Override
        public void onRenderedFirstFrame() {
            Player.Listener.super.onRenderedFirstFrame();
        }

        @Override
        public void onAvailableCommandsChanged(Player.Commands availableCommands) {
            Player.Listener.super.onAvailableCommandsChanged(availableCommands);
        }

        @Override
        @Deprecated
        public void onPositionDiscontinuity(int reason) {
            Player.Listener.super.onPositionDiscontinuity(reason);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
        }

        @Override
        public void onMediaMetadataChanged(MediaMetadata metadata) {
            Player.Listener.super.onMediaMetadataChanged(metadata);
        }

        @Override
        public void onSurfaceSizeChanged(int width, int height) {
            Player.Listener.super.onSurfaceSizeChanged(width, height);
        }

        @Override
        public void onSeekBackIncrementChanged(long milSec) {
            Player.Listener.super.onSeekBackIncrementChanged(milSec);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Player.Listener.super.onTimelineChanged(timeline, reason);
        }

        @Override
        public void onPlayerErrorChanged(@Nullable PlaybackException error) {
            Player.Listener.super.onPlayerErrorChanged(error);
        }

        @Override
        public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
            Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
        }

        // Only logs; the loading animation is driven from onIsPlayingChanged, which reads
        // player.isLoading() itself.
        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            Player.Listener.super.onIsLoadingChanged(isLoading);
            Log.i("lddd", "是否加载中 " + isLoading);
        }

        @Override
        @Deprecated
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
        }

        // The error code, message and code name are logged and also sent as a "log_send" analytics
        // event; no retry or UI change happens in this callback.
        @Override
        public void onPlayerError(PlaybackException error) {
            Player.Listener.super.onPlayerError(error);
            Log.i("lddd", "错误=" + error.errorCode + ", " + error.getMessage() + ", " + error.getErrorCodeName());
            AnalyticsHelper.track("log_send", "logMessage", "错误=" + error.errorCode + ", " + error.getMessage() + ", " + error.getErrorCodeName());
        }

        @Override
        public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
            Player.Listener.super.onAudioAttributesChanged(audioAttributes);
        }

        @Override
        public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
        }

        @Override
        public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
            Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
        }

        @Override
        public void onAudioSessionIdChanged(int audioSessionId) {
            Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
            Player.Listener.super.onDeviceInfoChanged(deviceInfo);
        }

        @Override
        public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
            Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
        }

        @Override
        public void onSeekForwardIncrementChanged(long milSec) {
            Player.Listener.super.onSeekForwardIncrementChanged(milSec);
        }
    };

    /**
     * Formats whole seconds as a clock string; zero or negative gives "00:00". Under an hour: 75
     * gives 1 min 15 s, so "01:15". From an hour up: 3725 gives 1 h with 125 s left, so 2 min 5 s,
     * giving "01:02:05". Each field is padded to two digits only, so 100 hours or more prints
     * three hour digits.
     */
    private String formatTimeText(int totalSeconds) {
        if (totalSeconds <= 0) {
            return "00:00";
        }
        if (totalSeconds < 3600) { // 小于1小时，直接显示 "mm:ss"
            int minutes = totalSeconds / 60;
            int secs = totalSeconds % 60;
            return (minutes < 10 ? "0" : "") + minutes + ":" + (secs < 10 ? "0" : "") + secs;
        } else { // 大于等于1小时，显示 "hh:mm:ss"
            int hours = totalSeconds / 3600;
            int remaining = totalSeconds % 3600;
            int minutes = remaining / 60;
            int secs = remaining % 60;
            return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (secs < 10 ? "0" : "") + secs;
        }
    }

    /**
     * Rounds up to whole seconds: 1500 gives 2, 2000 gives 2, 0 gives 0. While the duration is
     * unknown, ExoPlayer's getDuration returns C.TIME_UNSET (Long.MIN_VALUE + 1); the int cast in
     * getDurationSeconds keeps its low 32 bits, which equal 1, so this method yields 1 second.
     * updateProgress hides that case as "00:00".
     */
    private int toSecondsRoundUp(int milliSeconds) {
        return milliSeconds % MILLIS_PER_SECOND != 0 ? milliSeconds / MILLIS_PER_SECOND + 1 : milliSeconds / MILLIS_PER_SECOND;
    }


    /**
     * URL of the last item loaded by playEpisode. A matching URL with needSeekProgress set resumes
     * without reloading; reset() clears it so the same URL is loaded again.
     */
    public String currentPath = "";

    /**
     * May be null; each use is null-checked, and with no listener an ended state or a too-small
     * buffer has no outside effect.
     */
    public PlaybackListener listener;

    /**
     * Ticks every 1000 ms until player is null or onIsPlayingChanged removes it. The UI is touched
     * only once the duration rounds to at least one second.
     */
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }
            if (getDurationSeconds() > 0) {
                updateProgress();
            }
            mainHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Each of the three constructors hands off to initViews, so views, player and listeners are
     * built the same way whether the view is created in code or from XML.
     */
    public DralaRoPlayerView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public DralaRoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public DralaRoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Returns url unchanged when either argument is null or empty; otherwise appends a bknToken
     * query parameter, using "&" when the url already contains "?" and "?" otherwise. For example
     * "v.mp4?a=1" with token "x y" becomes "v.mp4?a=1&bknToken=x+y", because URLEncoder encodes a
     * space as "+".
     */
    public static String appendToken(String url, String token) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(token)) {
            return url;
        }
        String separator = url.contains("?") ? "&" : "?";
        return url + separator + "bknToken=" + URLEncoder.encode(token);
    }

    /**
     * Children are added in drawing order, so each later addView sits on top: video, cover,
     * gradient, progress row, seek time, play button, loading animation, the three side buttons,
     * title and episode info. initPlayer must follow the layout because it binds the player to
     * playerView, and setupProgressListener must follow initPlayer because it calls
     * player.addListener.
     */
    @SuppressLint("SetTextI18n")
    private void initViews(Context context) {
        textColor = ResourceUtil.getColor(R.color.Text_FloatWhite);
        mainColor = ResourceUtil.getColor(R.color.BranColor_Main_Main);
        int textSize = ResourceUtil.getDimen(R.dimen.TextSize_Normal4);

        mainHandler = new Handler(Looper.getMainLooper());

        //播放器
        setBackgroundColor(ResourceUtil.getColor(R.color.Bg_GeneralBg));
        playerView = new PlayerView(context);
        playerView.setUseController(false);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(playerView, params);

        //封面
        coverView = new View(context);
        coverView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_GeneralBg));
        LayoutParams coverParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(coverView, coverParams);

        // 底部渐变
        View gradientView = new View(context);
        // The gradient is 256dp tall at the bottom. It is added after the video and cover but
        // before the controls, so it darkens the picture under the controls without covering them.
        GradientDrawable gradient = new GradientDrawable();
        gradient.setColors(new int[]{
                ResourceUtil.getColor(R.color.Gradien_ImageMas_end),
                ResourceUtil.getColor(R.color.Gradien_ImageMas_start)
        });
        gradient.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        gradientView.setBackground(gradient);
        LayoutParams gradientParams = new LayoutParams(LayoutParams.MATCH_PARENT, ResourceUtil.getDimen(R.dimen.dp_256));
        gradientParams.gravity = Gravity.BOTTOM;
        addView(gradientView, gradientParams);

        //进度条 + 时间
        LinearLayout progressLayout = new LinearLayout(context);
        progressLayout.setOrientation(LinearLayout.HORIZONTAL);
        progressLayout.setPadding(AppConstants.DP_16, 0, AppConstants.DP_16, 0);
        progressLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        progressParams.gravity = Gravity.BOTTOM;
        addView(progressLayout, progressParams);

        currentTimeText = new BKNTextView(context);
        currentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal5));
        currentTimeText.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite3rd));
        currentTimeText.setText(formatTimeText(0));
        LinearLayout.LayoutParams currentTimeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressLayout.addView(currentTimeText, currentTimeParams);

        progressBar = new VideoProgressView(context);
        // Width 0 with weight 1 lets the bar take all the space left between the current-time and
        // duration labels.
        LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        progressBarParams.leftMargin = progressBarParams.rightMargin = AppConstants.DP_8;
        progressLayout.addView(progressBar, progressBarParams);

        durationText = new BKNTextView(context);
        durationText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Normal5));
        durationText.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite3rd));
        durationText.setText(formatTimeText(0));
        LinearLayout.LayoutParams durationParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressLayout.addView(durationText, durationParams);

        //滑动时时间
        seekTimeText = new BKNTextView(context);
        seekTimeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimen(R.dimen.TextSize_Header1));
        seekTimeText.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite));
        seekTimeText.setVisibility(GONE);
        seekTimeText.getPaint().setFakeBoldText(true);
        // Placeholder "00:00 / 00:00"; updateSeekUi replaces it and shows the label only while
        // dragging.
        seekTimeText.setText(formatTimeText(0) + " / " + formatTimeText((0)));

        LayoutParams seekTimeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        seekTimeParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
        seekTimeParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_151);
        addView(seekTimeText, seekTimeParams);

        //播放按钮
        playButton = new BKNImageView(context);
        playButton.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.video_play));
        LayoutParams playButtonParams = new LayoutParams(AppConstants.DP_48, AppConstants.DP_48);
        playButtonParams.gravity = Gravity.CENTER;
        // Hidden at start; pause() shows it, and play() or onIsPlayingChanged hides it again.
        playButton.setVisibility(INVISIBLE);
        addView(playButton, playButtonParams);

        //loading
        loadingPag = new BKNPAGView(getContext());
        loadingPag.showWhenAttached(true);
        PAGFile pagFile = PAGFile.Load(ToastUtil.getContext().getAssets(), "pag/audio/video_loading.pag");
        loadingPag.setComposition(pagFile);
        loadingPag.setRepeatCount(-1);
        LayoutParams pagParams = new LayoutParams(AppConstants.DP_48, AppConstants.DP_48);
        pagParams.gravity = Gravity.CENTER;
        addView(loadingPag, pagParams);
        // The animation runs from construction so something shows before the first frame;
        // onIsPlayingChanged stops and hides it once playback starts.
        loadingPag.setVisibility(View.VISIBLE);
        loadingPag.play();

        likeLayout = new LinearLayout(context);
        likeLayout.setOrientation(LinearLayout.VERTICAL);
        likeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The like, episode and more buttons share size, gravity and right margin and differ only
        // in bottom margin (158dp, 104dp and 50dp), which stacks them in one column at the right
        // edge.
        LayoutParams likeLayoutParams = new LayoutParams(AppConstants.DP_34, AppConstants.DP_36);
        likeLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        likeLayoutParams.rightMargin = AppConstants.MARGIN_RIGHT;
        likeLayoutParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_158);

        addView(likeLayout, likeLayoutParams);

        likeIcon = new BKNImageView(context);
        likeIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_star, textColor));
        LinearLayout.LayoutParams likeIconParams = new LinearLayout.LayoutParams(AppConstants.DP_18, AppConstants.DP_18);
        likeLayout.addView(likeIcon, likeIconParams);

        BKNTextView likeText = new BKNTextView(context);
        likeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        likeText.setTextColor(textColor);
        likeText.setText(ResourceUtil.getString(R.string.video_like));
        likeText.setGravity(Gravity.BOTTOM);
        // Height 0 with weight 1 makes the label fill the height left under the 18dp icon, and
        // Gravity.BOTTOM puts its text at the bottom of that space.
        LinearLayout.LayoutParams likeTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
        likeLayout.addView(likeText, likeTextParams);

        //选集按钮
        episodeLayout = new LinearLayout(context);
        episodeLayout.setOrientation(LinearLayout.VERTICAL);
        episodeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams episodeLayoutParams = new LayoutParams(AppConstants.DP_34, AppConstants.DP_36);
        episodeLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        episodeLayoutParams.rightMargin = AppConstants.MARGIN_RIGHT;
        episodeLayoutParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_104);

        addView(episodeLayout, episodeLayoutParams);

        AppCompatImageView episodeIcon = new BKNImageView(context);
        episodeIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_cata, textColor));
        LinearLayout.LayoutParams episodeIconParams = new LinearLayout.LayoutParams(AppConstants.DP_18, AppConstants.DP_18);
        episodeLayout.addView(episodeIcon, episodeIconParams);

        BKNTextView episodeText = new BKNTextView(context);
        episodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        episodeText.setTextColor(textColor);
        episodeText.setText(ResourceUtil.getString(R.string.episode));
        episodeText.setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams episodeTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
        episodeLayout.addView(episodeText, episodeTextParams);

        //更多按钮
        moreLayout = new LinearLayout(context);
        moreLayout.setOrientation(LinearLayout.VERTICAL);
        moreLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams moreLayoutParams = new LayoutParams(AppConstants.DP_34, AppConstants.DP_36);
        moreLayoutParams.gravity = Gravity.BOTTOM | Gravity.END;
        moreLayoutParams.rightMargin = AppConstants.MARGIN_RIGHT;
        moreLayoutParams.bottomMargin = AppConstants.DP_50;

        addView(moreLayout, moreLayoutParams);

        AppCompatImageView moreIcon = new BKNImageView(context);
        moreIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_more, textColor));
        LinearLayout.LayoutParams moreIconParams = new LinearLayout.LayoutParams(AppConstants.DP_18, AppConstants.DP_18);
        moreLayout.addView(moreIcon, moreIconParams);

        BKNTextView moreText = new BKNTextView(context);
        moreText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        moreText.setTextColor(textColor);
        moreText.setText(ResourceUtil.getString(R.string.more));
        moreText.setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams moreTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1);
        moreLayout.addView(moreText, moreTextParams);

        episodeTitleText = new BKNTextView(context);
        episodeTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_1);
        episodeTitleText.setTextColor(textColor);
        episodeTitleText.getPaint().setFakeBoldText(true);
        // The width is capped at 15 ems on one line; setEpisodeInfo also cuts long titles to 12
        // characters before setting the text.
        episodeTitleText.setMaxEms(15);
        episodeTitleText.setSingleLine();
        LayoutParams episodeTitleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        episodeTitleParams.leftMargin = AppConstants.MARGIN_RIGHT;
        episodeTitleParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_78);
        episodeTitleParams.gravity = Gravity.BOTTOM;
        addView(episodeTitleText, episodeTitleParams);

        //第 X 集\总共X集
        episodeInfoLayout = new LinearLayout(context);
        // Stays invisible until setEpisodeInfo fills in the total-episode text.
        episodeInfoLayout.setVisibility(INVISIBLE);
        episodeInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        episodeInfoLayout.setPadding(0, AppConstants.DP_2, AppConstants.DP_6, AppConstants.DP_2);
        episodeInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams episodeInfoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        episodeInfoParams.leftMargin = AppConstants.MARGIN_RIGHT;
        episodeInfoParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_50);
        episodeInfoParams.gravity = Gravity.BOTTOM;
        addView(episodeInfoLayout, episodeInfoParams);

        totalEpisodeText = new BKNTextView(context);
        totalEpisodeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_2);
        totalEpisodeText.setTextColor(ResourceUtil.getColor(R.color.Text_FloatWhite2nd));
        totalEpisodeText.setMaxEms(20);
        totalEpisodeText.setSingleLine();
        LinearLayout.LayoutParams totalEpisodeParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        episodeInfoLayout.addView(totalEpisodeText, totalEpisodeParams);

        AppCompatImageView episodeArrow = new BKNImageView(context);
        episodeArrow.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, ResourceUtil.getColor(R.color.Text_FloatWhite2nd)));
        LinearLayout.LayoutParams episodeArrowParams = new LinearLayout.LayoutParams(AppConstants.DP_10, AppConstants.DP_10);
        episodeArrowParams.leftMargin = AppConstants.DP_4;
        episodeInfoLayout.addView(episodeArrow, episodeArrowParams);
        initPlayer(context);
        setupProgressListener();
    }

    /**
     * Data path: DefaultHttpDataSource (with cross-protocol redirects allowed) feeds a
     * CacheDataSource over the shared cache. PlayerDataSourceConfig wraps that,
     * DefaultMediaSourceFactory uses it, and ExoPlayer is built on that factory, so every item set
     * in playEpisode is read through the cache.
     */
    private void initPlayer(Context context) {
        DefaultHttpDataSource.Factory options = new DefaultHttpDataSource.Factory();
        options.setAllowCrossProtocolRedirects(true);

        if (cache == null) {
            File file = new File(AppPaths.getVideoDir(), "cache");
            FileUtil.createOrExistsDir(AppPaths.getVideoDir());
            // LRU eviction caps the cache at 500 MiB (524,288,000 bytes); the oldest-used entries
            // go first when a write would go over that size.
            cache = new SimpleCache(file, new LeastRecentlyUsedCacheEvictor(500 * 1024 * 1024L), new StandaloneDatabaseProvider(context));
        }

        //构建播放器
        CacheDataSource.Factory upstreamDataSourceFactory = new CacheDataSource.Factory()
                .setCache(cache)
                .setCacheKeyFactory(new CacheKeyFactory() {
                    @NonNull
                    @Override
                    public String buildCacheKey(@NonNull DataSpec dataSpec) {
                        // 优先使用 encData 参数作为缓存键
                        String encData = dataSpec.uri.getQueryParameter("encData");
                        if (TextUtils.isEmpty(encData)) {
                            return dataSpec.key != null ? dataSpec.key : dataSpec.uri.toString();
                        }
                        return encData;
                    }
                })
                .setUpstreamDataSourceFactory(options)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);

        PlayerDataSourceFactory.PlayerDataSourceConfig sourceFactory = new PlayerDataSourceFactory.PlayerDataSourceConfig(
                context, upstreamDataSourceFactory, analyticsListener);

        mediaSourceFactory = new DefaultMediaSourceFactory(context).setDataSourceFactory(sourceFactory);

        player = new ExoPlayer.Builder(context)
                // 设置媒体源工厂
                .setMediaSourceFactory(mediaSourceFactory)
                .build();

        playerView.setPlayer(player);
    }

    /**
     * Returns false after release(), so isEnded and togglePlayPause treat a released view as
     * stopped.
     */
    public boolean isPlaying() {
        if (player == null) {
            return false;
        }
        return player.isPlaying();
    }

    /**
     * Shows the play button straight away, without waiting for onIsPlayingChanged.
     */
    public void pause() {
        if (player == null) {
            return;
        }
        player.pause();
        playButton.setVisibility(VISIBLE);
    }

    /**
     * Starts only when the buffered percentage is at least 2 points ahead of the played
     * percentage. For example, buffered 30 and played 29 gives 1, so onBufferingNotReady fires and
     * the player is not started; buffered 31 gives 2, so play proceeds and the button hides.
     * Played percent comes from rounded-up seconds and buffered percent from ExoPlayer, so the two
     * can differ by a fraction of a second's worth.
     */
    public void play() {
        if (player == null) {
            return;
        }
        // 缓冲不足时交给外部处理
        if (getBufferedPercent() - getPlayedPercent() < 1 + 1) {
            if (listener != null) {
                listener.onBufferingNotReady();
            }
        } else {
            player.play();
            playButton.setVisibility(GONE);
        }
    }

    /**
     * Goes through pause() and play(), so the buffer check in play() also applies to a toggle.
     */
    public void togglePlayPause() {
        if (player == null) {
            return;
        }
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    /**
     * After the player is released the pending progress tick and the event listener are removed
     * and the field is nulled; later calls to the guarded methods become no-ops or return zero.
     * The static cache and the views stay as they are.
     */
    public void release() {
        if (player == null) {
            return;
        }
        player.release();
        mainHandler.removeCallbacks(progressRunnable);
        player.removeListener(playerEventListener);
        player = null;
    }

    /**
     * Touches only view state and currentPath, so the next playEpisode with the same URL loads it
     * fresh; the player itself is left as it is.
     */
    public void reset() {
        currentPath = "";
        coverView.setVisibility(VISIBLE);
    }

    /**
     * Clamps to [0, 100] before scaling, then redraws at once instead of waiting for the next
     * tick. For example, 25 percent of a 120000 ms duration seeks to 30000 ms.
     */
    public void seekToPercent(float percent) {
        if (player == null) {
            return;
        }
        percent = Math.max(0, Math.min(100, percent));
        player.seekTo((long) (percent * player.getDuration() / 100.0F));
        updateProgress();
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * 设置喜欢状态
     *
     * @param isLiked 是否喜欢
     */
    public void setLiked(boolean isLiked) {
        // Re-tints the star icon: mainColor when liked, textColor otherwise; the label text stays
        // the same.
        int likeColor = isLiked ? mainColor : textColor;
        likeIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_star, likeColor));
    }

    @SuppressLint("SetTextI18n")
    public void playEpisode(int bookId, int episodeIndex, String audioUrl, String bknToken, boolean needSeekProgress) {
        if (player == null) {
            return;
        }
        if (needSeekProgress && TextUtils.equals(currentPath, audioUrl)) {
            player.play();
            return;
        }
        currentPath = audioUrl;

        player.setMediaItem(MediaItem.fromUri(appendToken(SignedNetHelper.getInstance().buildUrl(audioUrl), bknToken)));
        JNIUtil.decryptByPrivateKey(bknToken);
        player.prepare();
        if (!needSeekProgress) {
            return;
        }
        player.play();

        if (!BookShelfManager.isOnShelf(bookId)) {
            return;
        }

        BookShelf book = BookShelfManager.queryByBookId(bookId);
        if (book == null || TextUtils.isEmpty(book.readPosition)) {
            return;
        }
        // readPosition has four '#'-separated fields; the second must equal episodeIndex and at
        // least four fields must be present, or no seek happens.
        String[] positionInfo = book.readPosition.split("#");
        // readPosition 以 # 分隔，第二段为剧集序号
        if (positionInfo.length < 4 || NumberParser.parseInt(positionInfo[1]) != episodeIndex) {
            return;
        }

        // The seek target in ms is field 3 × field 4 × 10. For example "12#3#150#20" for episode 3
        // seeks to 150 × 20 × 10 = 30000 ms.
        long xTime = NumberParser.parseLong(positionInfo[2]);
        int interval = NumberParser.parseInt(positionInfo[3]);
        player.seekTo(xTime * interval * 10L);
        updateProgress();

        // After the restore, the saved position is rewritten as bookId#episode#0#0 and
        // int_extra_params1 is zeroed, so a later restore for this episode gives 0 × 0 × 10 = 0
        // ms. The shelf is then saved and a cloud sync requested.
        book.latestReadingTime = System.currentTimeMillis();
        book.readPosition = bookId + "#" + episodeIndex + "#" + 0 + "#" + 0;
        book.int_extra_params1 = 0;
        BookShelfManager.updateShelf(book);
        BookShelfCloudSync.requestSync();
    }


    @SuppressLint("SetTextI18n")
    public void setEpisodeInfo(int curIndex, String title, int totalCount, boolean isEnd) {
        if (!TextUtils.isEmpty(title) && title.length() > 12) {
            title = title.substring(0, 12) + "...";
        }
        episodeTitleText.setText(title + ResourceUtil.getString(R.string.video_current_episode, curIndex));
        totalEpisodeText.setText(ResourceUtil.getString(isEnd ? R.string.video_total_episode_finish : R.string.video_total_episode, totalCount));
        episodeInfoLayout.setVisibility(VISIBLE);
        currentTimeText.setText(formatTimeText(0));
        durationText.setText(formatTimeText(0));
    }

    @SuppressLint("SetTextI18n")
    public void onSeekProgress(int progress) {
        progress = progressBar.adjustProgress(progress);
        String timeText = formatTimeText((int) (progress * getDurationSeconds() / 100));
        currentTimeText.setText(timeText);
        updateSeekUi(true, timeText);
    }

    /**
     * Seeks to where the drag ended, then resets the bar's drag state and restores the dimmed
     * controls and hidden seek label.
     */
    public void onSeekStop() {
        seekToPercent(progressBar.getProgress());
        progressBar.resetDrag();
        updateSeekUi(false, "");
    }

    @SuppressLint("SetTextI18n")
    private void updateSeekUi(boolean isDragging, String timeText) {
        if (isDragging) {
            seekTimeText.setVisibility(VISIBLE);
            seekTimeText.setText(timeText + " / " + formatTimeText((int) getDurationSeconds()));
            likeLayout.setAlpha(0.5f);
            episodeLayout.setAlpha(0.5f);
            moreLayout.setAlpha(0.5f);
            episodeTitleText.setAlpha(0.5f);
            episodeInfoLayout.setAlpha(0.5f);
            progressBar.setRadius(AppConstants.DP_4);
        } else {
            seekTimeText.setVisibility(GONE);
            likeLayout.setAlpha(1f);
            episodeLayout.setAlpha(1f);
            moreLayout.setAlpha(1f);
            episodeTitleText.setAlpha(1f);
            episodeInfoLayout.setAlpha(1f);
            progressBar.setRadius(AppConstants.DP_1);
        }
    }

    /**
     * ExoPlayer's estimate, 0 to 100, of how far into the item data is buffered; 0 after release.
     */
    public int getBufferedPercent() {
        if (player == null) {
            return 0;
        }
        return player.getBufferedPercentage();
    }

    /**
     * Both operands are rounded-up whole seconds and the division truncates. For example, 29.2 s
     * of 100 s becomes 30 × 100 / 100 = 30. The zero-duration check returns 0 instead of dividing
     * by zero.
     */
    public int getPlayedPercent() {
        if (player == null) {
            return 0;
        }
        if (getDurationSeconds() == 0) {
            return 0;
        }
        return (int) (getCurrentPositionSeconds() * 100 / getDurationSeconds());
    }

    /**
     * The long position is cast to int before rounding, so this gives whole seconds rounded up.
     */
    public long getCurrentPositionSeconds() {
        if (player == null) {
            return 0;
        }
        return toSecondsRoundUp((int) player.getCurrentPosition());
    }

    /**
     * Same int cast and rounding as the position, which is why an unknown duration reads as 1
     * second (see toSecondsRoundUp).
     */
    public long getDurationSeconds() {
        if (player == null) {
            return 0;
        }
        return toSecondsRoundUp((int) player.getDuration());
    }

    /**
     * Registers playerEventListener, which release() removes, and the progress bar callback.
     * Changes flagged fromUser only update labels and the drag UI; changes not from the user also
     * seek the player to that percent.
     */
    private void setupProgressListener() {
        player.addListener(playerEventListener);
        progressBar.setListener(new VideoProgressView.OnProgressChangeListener() {

            @SuppressLint("SetTextI18n")
            @Override
            public void onProgressChanged(int progress, boolean fromUser) {
                String timeText = formatTimeText((int) (progress * getDurationSeconds() / 100));
                currentTimeText.setText(timeText);
                DralaRoPlayerView.this.updateSeekUi(fromUser, timeText);
                if (!fromUser) {
                    seekToPercent(progress);
                }
            }
        });
    }

    /**
     * Skips the bar and current-time label while the user drags, so polling cannot fight the
     * finger; the duration label is always refreshed.
     */
    public void updateProgress() {
        // 如果进度条正在被拖动，不更新UI
        if (!progressBar.isDragging) {
            // 更新进度条
            if (getCurrentPositionSeconds() * 100 > 0 && getCurrentPositionSeconds() * 100 < getDurationSeconds()) {
                progressBar.setProgress(1, getBufferedPercent());
            } else {
                progressBar.setProgress((int) (getCurrentPositionSeconds() * 100 / getDurationSeconds()), getBufferedPercent());
            }
            // 更新当前播放时间
            currentTimeText.setText(formatTimeText((int) getCurrentPositionSeconds()));
        }
        // "00:01" comes from the 1-second value produced while the duration is unknown (see
        // toSecondsRoundUp), so it is shown as "00:00".
        String duration = formatTimeText((int) getDurationSeconds());
        // 更新总时长，"00:01" 按 "00:00" 显示
        durationText.setText(TextUtils.equals("00:01", duration) ? "00:00" : formatTimeText((int) getDurationSeconds()));
    }

    /**
     * pause() briefly shows the play button and seekToPercent(0) redraws progress before the
     * player is stopped. The labels and title are then cleared, the button hidden and the loading
     * animation restarted, leaving the same look as a fresh view. A cleared title makes
     * isTitleEmpty return true.
     */
    public void stopPlayback() {
        pause();
        seekToPercent(0);
        currentTimeText.setText(formatTimeText(0));
        durationText.setText(formatTimeText(0));
        episodeTitleText.setText("");
        if (player != null) {
            player.stop();
        }
        playButton.setVisibility(INVISIBLE);
        loadingPag.setVisibility(VISIBLE);
        loadingPag.play();
    }

    /**
     * Compares rounded-up seconds, so a paused player 59.2 s into a 59.9 s item counts as ended,
     * since both round to 60. After release both values are 0 and isPlaying is false, so this
     * returns true.
     */
    public boolean isEnded() {
        return !isPlaying() && getCurrentPositionSeconds() == getDurationSeconds();
    }

    /**
     * True after release, before the first setEpisodeInfo, and after stopPlayback clears the
     * title.
     */
    public boolean isTitleEmpty() {
        if (player == null) {
            return true;
        }
        return TextUtils.isEmpty(episodeTitleText.getText().toString());
    }


    /**
     * onPlaybackStateChanged is called only for STATE_ENDED; onBufferingNotReady is called by
     * play() when the buffer is less than 2 percentage points ahead of the played position.
     */
    public interface PlaybackListener {

        void onPlaybackStateChanged(int state);

        void onBufferingNotReady();
    }
}

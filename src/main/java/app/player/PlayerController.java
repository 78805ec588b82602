/*
 * Drives one lazily built ExoPlayer that reads media through a disk cache shared by every
 * instance, and reports state, progress, errors and completion to a MediaCallback. open builds the
 * player if needed, loads the URL with the token appended and prepares it. start, pause, stop and
 * the seek methods do nothing until then. release drops the player so the next open builds a new
 * one. playerListener starts a once-a-second progressTask on the main-looper handler while
 * playing. Play mode 2 suppresses callbacks, progress reports and completion, and forces speed 1.
 */
package app.player;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.media.MediaCallback;
import app.media.BknMediaUtils;
import app.media.PlayerDataSourceFactory;

import com.dralaro.utils.FileUtil;
import com.dralaro.utils.StringUtil;
import com.dralaro.utils.Util;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;

import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.File;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import com.google.android.exoplayer2.upstream.cache.CacheKeyFactory;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;

public class PlayerController {

    public ExoPlayer player;
    public final MediaCallback callback;
    public final MediaSource.Factory mediaSourceFactory;
    public final Handler handler;
    /**
     * Static, so the first constructor's path decides where the cache lives; later paths do not
     * change it.
     */
    public static Cache cache;

    /**
     * Remembered across opens and applied to each newly built player.
     */
    public float playbackSpeed = 1;
    /**
     * Pending seek fraction, nonzero only while a seek waits for the duration to become known.
     */
    public float seekPercent;
    public int playMode;
    /**
     * Last media item index reported through onProgress; open resets it to 0.
     */
    public int lastWindowIndex;
    /**
     * First positive duration in milliseconds seen since the last open; 0 means not yet known.
     */
    public int cachedDuration;

    public PlayerController(@NonNull MediaCallback callback, String path) {
        this.callback = callback;
        handler = new Handler(Looper.getMainLooper());

        Application app = Util.getApp();

        DefaultHttpDataSource.Factory options = new DefaultHttpDataSource.Factory();
        options.setAllowCrossProtocolRedirects(true);

        if (cache == null) {
            File cacheDir = new File(path, "cache");
            FileUtil.createOrExistsDir(path);
            // The evictor caps the cache at 200 * 1024 * 1024 = 209,715,200 bytes, dropping least
            // recently used content first.
            cache = new SimpleCache(cacheDir, new LeastRecentlyUsedCacheEvictor(200 * 1024 * 1024), new StandaloneDatabaseProvider(app));
        }

        // Reads go through the shared cache, and misses are fetched over HTTP with cross-protocol
        // redirects allowed. After any cache-related error the cache is bypassed.
        CacheDataSource.Factory cacheFactory = new CacheDataSource.Factory()
                .setCache(cache)
                .setCacheKeyFactory(new CacheKeyFactory() {
                    @NonNull
                    @Override
                    public String buildCacheKey(@NonNull DataSpec dataSpec) {
                        // prefer the "encData" query parameter, then the spec's own key, then the whole uri
                        String queryParameter = dataSpec.uri.getQueryParameter("encData");
                        if (TextUtils.isEmpty(queryParameter)) {
                            queryParameter = dataSpec.key;
                            if (queryParameter == null) {
                                queryParameter = dataSpec.uri.toString();
                            }
                        }
                        // For ...?encData=abc&token=1 and ...?encData=abc&token=2 the key is abc
                        // for both, so a changed token reuses the cached data.
                        return queryParameter;
                    }
                })
                .setUpstreamDataSourceFactory(options)
                .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        PlayerDataSourceFactory.PlayerDataSourceConfig dataSourceConfig = new PlayerDataSourceFactory.PlayerDataSourceConfig(app, cacheFactory, this.callback);

        // Every player built later uses this factory, so all media loads pass through the cache
        // setup above.
        mediaSourceFactory = new DefaultMediaSourceFactory(app).setDataSourceFactory(dataSourceConfig);
    }

    private void ensurePlayer() {
        if (player != null) {
            return;
        }

        Application app = Util.getApp();

        player = new ExoPlayer.Builder(app)
                .setMediaSourceFactory(mediaSourceFactory)
                .build();
        player.addListener(playerListener);
        // Reapplies the remembered speed, since a new player starts at normal speed.
        player.setPlaybackParameters(new PlaybackParameters(playbackSpeed));
    }

    /**
     * percent is a fraction of the duration, e.g. 0.25 of 240000 ms seeks to 60000. While the
     * duration is unknown it seeks to 0 and keeps percent in seekPercent so the listener can
     * repeat the seek once the player is ready.
     */
    public void seekToPercent(float percent) {
        ExoPlayer player = this.player;
        if (player == null) {
            return;
        }

        log("seekTo, percentPosition=" + percent);
        seekPercent = getDuration() > 0 ? 0 : percent;

        long position = (long) (percent * getDuration());
        player.seekTo(position);
    }

    public void seekRelative(int offset) {
        ExoPlayer player = this.player;
        if (player == null) {
            return;
        }

        int duration = getDuration();
        if (duration > 0) {
            // offset is in seconds. At 55000 ms with offset 10 and duration 60000 the target is
            // min(65000, 60000) = 60000; at 5000 ms with offset -10 it clamps to 0. With no known
            // duration nothing happens.
            int position = Math.max(Math.min((int) player.getCurrentPosition() + offset * 1000, duration), 0);
            player.seekTo(position);
            // Reports the new position right away rather than waiting for the next progress tick.
            reportPlayback(duration, position);
        }
    }

    public void open(String url, String token, int playMode) {
        // An empty URL leaves the player and all state untouched.
        if (StringUtil.isEmptyOrNull(url)) {
            return;
        }
        ensurePlayer();

        this.playMode = playMode;
        // Resetting these makes getDuration pick up the new item's length and progressTask compare
        // against index 0.
        this.cachedDuration = 0;
        this.lastWindowIndex = 0;

        player.setMediaItem(MediaItem.fromUri(BknMediaUtils.appendToken(url, token)));
        player.prepare();
        // In mode 2 the speed becomes 1, and since setPlaybackSpeed stores its argument, later
        // opens reuse 1. Otherwise the argument equals the stored speed and nothing changes,
        // because ensurePlayer or an earlier call already applied it.
        setPlaybackSpeed(this.playMode != 2 ? playbackSpeed : 1);
    }

    public int getCurrentPosition() {
        ExoPlayer player = this.player;
        if (player == null) {
            return 0;
        }
        return (int) player.getCurrentPosition();
    }

    public int getBufferedPercentage() {
        ExoPlayer player = this.player;
        return player == null ? 0 : player.getBufferedPercentage();
    }

    public void setPlaybackSpeed(float speed) {
        ExoPlayer player = this.player;
        // Without a player the request is dropped and not remembered.
        if (player == null) {
            return;
        }

        if (playbackSpeed != speed) {
            playbackSpeed = speed;
            player.setPlaybackParameters(new PlaybackParameters(speed));
        }
    }

    public int getDuration() {
        ExoPlayer player = this.player;
        if (player == null) {
            return 0;
        }
        // ExoPlayer reports a non-positive value while the length is unknown, so nothing is cached
        // until a real duration arrives. After that the cached value is returned until the next
        // open.
        if (cachedDuration == 0 && player.getDuration() > 0) {
            cachedDuration = (int) player.getDuration();
        }
        return cachedDuration;
    }

    public void pause() {
        ExoPlayer player = this.player;
        if (player == null) {
            return;
        }

        log("pause");
        player.setPlayWhenReady(false);
    }

    public void start() {
        ExoPlayer player = this.player;
        if (player == null) {
            return;
        }

        // After stop, or once playback has ended, the player is idle or ended and must be prepared
        // again before playWhenReady can take effect.
        if (needsPrepare()) {
            log("prepare");
            player.prepare();
        }
        player.setPlayWhenReady(true);
    }

    public void stop() {
        ExoPlayer player = this.player;
        if (player == null) {
            return;
        }

        log("stop");
        player.stop();
    }

    public void release() {
        ExoPlayer player = this.player;
        if (player == null) {
            return;
        }

        log("releasePlayer");
        // Cancels pending progress ticks so no further progress reports are posted.
        handler.removeCallbacks(progressTask);
        player.release();
        player.removeListener(playerListener);
        // Clearing the field turns later calls into no-ops and lets ensurePlayer build a fresh
        // player.
        this.player = null;
    }

    private void log(String msg) {
        BknMediaUtils.logInfo(msg);
    }

    public int getPlayMode() {
        return playMode;
    }

    private void reportPlayback(int duration, int position) {
        if (playMode == 2) {
            return;
        }

        // Both values go through the same conversion, so the callback receives current and total
        // in matching units.
        int totalPage = BknMediaUtils.toPageCount(duration);
        int currentPage = BknMediaUtils.toPageCount(position);
        callback.onBufferProgress(currentPage, totalPage);
    }

    public boolean isLoading() {
        ExoPlayer player = this.player;
        return player != null && player.isLoading();
    }

    public boolean isPlaying() {
        ExoPlayer player = this.player;
        return player != null && player.isPlaying();
    }

    public int getCurrentWindowIndex() {
        ExoPlayer player = this.player;
        if (player == null) {
            return 0;
        }
        return player.getCurrentMediaItemIndex();
    }

    public boolean needsPrepare() {
        ExoPlayer player = this.player;
        if (player == null) {
            // Without a player nothing is prepared, so this reports true.
            return true;
        }
        int state = player.getPlaybackState();
        return state == Player.STATE_IDLE || state == Player.STATE_ENDED;
    }

    private void handleCompletion(final int playMode) {
        log("handleCompletion, playMode=" + playMode);
        // Posts to the main thread and tests the playMode captured when completion occurred, not
        // the field at run time.
        Util.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if (playMode != 2) {
                    callback.onCompletion();
                }
            }
        });
    }

    /**
     * Runs on the main-looper handler and reposts itself every 1000 ms, even while the duration is
     * still unknown, until onIsPlayingChanged or release removes it.
     */
    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }

            if (getDuration() > 0) {
                reportPlayback(getDuration(), (int) player.getCurrentPosition());

                int currentWindowIndex = player.getCurrentMediaItemIndex();
                // onProgress fires only when the media item index changes, not on every tick.
                if (lastWindowIndex != currentWindowIndex) {
                    lastWindowIndex = currentWindowIndex;
                    callback.onProgress(currentWindowIndex);
                }
            }

            handler.postDelayed(this, 1000);
        }
    };

    /**
     * In mode 2 every handler here except the play-when-ready log returns early.
     */
    public final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int playbackState) {
            if (player == null) {
                return;
            }

            if (playMode == 2) {
                return;
            }

            log("onPlaybackStateChanged, playbackState=" + playbackState + "，isPlaying=" + isPlaying() + ", getPlayWhenReady=" + player.getPlayWhenReady());

            if (playbackState == Player.STATE_ENDED) {
                handleCompletion(playMode);
            }

            // apply a seek that was requested before the duration was known
            if (playbackState == Player.STATE_READY && player.getPlayWhenReady() && seekPercent > 0) {
                seekToPercent(seekPercent);
                // Clearing it afterwards means the deferred seek is tried only once.
                seekPercent = 0;
            }
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            if (playMode == 2) {
                return;
            }

            boolean isPlaying = isPlaying();
            log("onIsLoadingChanged, isLoading=" + isLoading + ", isPlaying=" + isPlaying);
            // Passes the current playing flag together with the new loading flag, so the callback
            // gets both.
            callback.onStateChanged(isPlaying, isLoading);
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            if (playMode == 2) {
                return;
            }

            log("onPlayerError, ex=" + error.getMessage() + ", " + error.getErrorCodeName());
            callback.onError(error);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            log("onPlayWhenReadyChanged, playWhenReady=" + playWhenReady + ", reason=" + reason);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (playMode == 2) {
                return;
            }

            // Removing first keeps a single tick chain. Playing starts a new chain at once, while
            // a pause leaves none running.
            handler.removeCallbacks(progressTask);
            if (isPlaying) {
                progressTask.run();
            }

            boolean isLoading = isLoading();
            log("onIsPlayingChanged, isPlaying=" + isPlaying + ", isLoading=" + isLoading);
            callback.onStateChanged(isPlaying, isLoading);
        }
    };
}

package app.audio.player;

import androidx.annotation.NonNull;

import app.media.BknMediaUtils;
import app.media.MediaCallback;
import app.player.AudioFocusController;
import app.player.PlaybackControl;
import app.player.PlayerController;

import com.dralaro.utils.FileUtil;
import com.dralaro.utils.Util;

import java.io.File;

public class AudioPlayer2 implements PlaybackControl {

    // 播放模式
    public static final int MODE_NORMAL = 0;
    /**
     * play() always passes MODE_NORMAL and playFromPath always passes MODE_ASSET; the mode reaches
     * player.open unchanged.
     */
    public static final int MODE_ASSET = 2;

    // 基础路径
    public final String basePath;

    // 子模块
    public final PlayerController player;
    public final AudioFocusController audioFocus;

    public AudioPlayer2(@NonNull MediaCallback callback, String basePath) {
        this.basePath = basePath;
        this.player = new PlayerController(callback, basePath);
        // The focus controller is given this player, so it can reach the PlaybackControl methods
        // below.
        this.audioFocus = new AudioFocusController(this);
    }


    // === 播放状态查询 ===

    public int getCurrentWindowIndex() {
        return player.getCurrentWindowIndex();
    }

    public int getCurrentPosition() {
        // Both position and duration go through the same toPageCount conversion, so callers can
        // compare the two values directly.
        return BknMediaUtils.toPageCount(player.getCurrentPosition());
    }

    public int getDuration() {
        return BknMediaUtils.toPageCount(player.getDuration());
    }

    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    public int getPlayMode() {
        return player.getPlayMode();
    }

    public boolean needsPrepare() {
        return player.needsPrepare();
    }

    public boolean isLoading() {
        return player.isLoading();
    }

    /**
     * Paused: prepared and holding a position, but not playing.
     */
    public boolean isPaused() {
        return !player.needsPrepare() && !player.isPlaying();
    }

    // === 播放控制 ===

    public void play(String url, String cacheKey, float startPercent) {
        this.playWithMode(url, cacheKey, startPercent, MODE_NORMAL);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void playWithMode(final String url, final String cacheKey, final float startPercent, final int playMode) {
        // When called off the main thread the start is only posted, so this method returns before
        // the stop, open and seek have run.
        if (Util.isInMainThread()) {
            startPlayback(url, cacheKey, startPercent, playMode);
        } else {
            Util.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    startPlayback(url, cacheKey, startPercent, playMode);
                }
            });
        }
    }

    /**
     * 从给定路径开始播放音频
     * 支持普通文件路径和 Asset 资源路径（格式：assets://xxx）
     */
    public void playFromPath(String path) {
        String actualPath = path;

        // 处理 Asset 资源路径：assets://xxx -> 从 Asset 拷贝到本地并播放
        if (path.startsWith("assets://")) {
            actualPath = path.substring("assets://".length());

            // 提取文件名并构建本地路径
            String fileName = path.substring(path.lastIndexOf(File.separator) + 1);
            String localPath = basePath + fileName;

            // 将 Asset 文件拷贝到本地缓存目录
            if (!FileUtil.isExists(localPath)) {
                FileUtil.copyAssetFile2Path(
                        Util.getApp(),
                        actualPath,
                        basePath,
                        fileName
                );
            }

            actualPath = localPath;
        }

        // Asset audio plays with no cache key and from the beginning.
        playWithMode(actualPath, null, 0, MODE_ASSET);
    }

    public void reset() {
        player.release();
        audioFocus.release();
    }

    public void seekTo(int percent) {
        // Forwards to seekRelative, unlike seekToPercent below, which calls player.seekToPercent.
        player.seekRelative(percent);
    }

    public void seekToPercent(float percent) {
        player.seekToPercent(percent);
    }

    public void setSpeed(float speed) {
        player.setPlaybackSpeed(speed);
    }

    public void resumeAtPercent(float percent) {
        // The seek comes before start so that playback begins at the new point.
        player.seekToPercent(percent);
        player.start();
        audioFocus.acquire();
    }

    @Override
    public void pause() {
        player.pause();
    }

    /**
     * Focus is requested again on every start, and resumeAtPercent does the same.
     */
    @Override
    public void start() {
        player.start();
        audioFocus.acquire();
    }

    @Override
    public void stop() {
        player.stop();
    }

    // === 内部播放逻辑 ===

    /**
     * 开始播放音频
     */
    private void startPlayback(String path, String cacheKey, float startPercent, int playMode) {
        // 空路径不播放
        if(path == null) return;

        // 停止当前播放
        player.stop();

        // 打开媒体（根据播放模式）
        player.open(path, cacheKey, playMode);

        // Runs after the stop and the open, so the seek targets the newly opened media. The
        // start() call that follows also requests focus.
        player.seekToPercent(startPercent);

        // 开始播放
        start();
    }
}

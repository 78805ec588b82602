/*
 * Streams 16-bit mono PCM chunks through an AudioTrack in stream mode while callers keep feeding
 * data. Producers push byte arrays with enqueueData, and play() starts one background thread that
 * drains the queue into the track only while the state is playing. When the queue is empty after
 * markEndOfStream, the thread calls onFinish once. pause, resume, stop and release only change the
 * shared volatile fields and the track, and the thread reacts to them on its next pass. Speed is
 * kept in playbackParams so that a track rebuilt for a new sample rate gets it again.
 */
package com.dralaro.reader.tts.model;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.PlaybackParams;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.tts.TtsController;

/**
 * 音频播放器：负责PCM音频数据的实时流式播放
 * 支持暂停、恢复、停止等控制操作
 */
public class AudioPlayer {

    public static final String TAG = "AudioPlayer";
    /**
     * Unbounded queue shared by the producer thread and the playback thread; stop and release
     * empty it, which drops any audio not yet written.
     */
    public final LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<>();

    public final PlaybackListener listener;
    public volatile AudioTrack audioTrack;
    public int sampleRate;
    public volatile PlayState playState = PlayState.idle;
    public volatile Thread playThread;
    /**
     * Set by release so the playback loop ends; startPlayback clears it again before a new thread
     * can run.
     */
    public volatile boolean isReleased;
    public PlaybackParams playbackParams;
    /**
     * Set by markEndOfStream and cleared both by play and after onFinish fires, so markEndOfStream
     * has to come after play or it is lost.
     */
    public volatile boolean isFinishPending;

    public AudioPlayer(@NonNull PlaybackListener listener) {
        this.listener = listener;
        setSampleRate(24);
    }

    /**
     * Reuses the current track unless its rate differs from sampleRate; the new track gets eight
     * times the minimum buffer so short gaps between enqueued chunks do not starve playback.
     */
    private void initAudioTrack() {
        if (audioTrack != null && audioTrack.getSampleRate() != sampleRate) {
            audioTrack.release();
            audioTrack = null;
        }

        if (audioTrack == null) {
            int bufferSize = AudioTrack.getMinBufferSize(
                    sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT
            );
            audioTrack = new AudioTrack(
                    AudioManager.STREAM_MUSIC,
                    sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize * 8,
                    AudioTrack.MODE_STREAM
            );
            // A freshly built track has default speed, so the stored params are applied again; a
            // failure just leaves normal speed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (playbackParams != null) {
                    try {
                        audioTrack.setPlaybackParams(playbackParams);
                    } catch (Exception e) {
                        // 设置变速失败时忽略
                    }
                }
            }
            TtsController.logInfo("AudioTrack 初始化结果, " + audioTrack.getState());
        }
    }

    private void startPlayback() {
        isReleased = false;
        initAudioTrack();

        // Only the first call creates the thread, so calling play again while one exists does not
        // start a second loop or fire onStart again.
        if (playThread == null) {
            playThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // release nulls playThread, so an old thread whose reference was dropped exits
                    // even if a new one was started later.
                    while (!isReleased && playThread == Thread.currentThread()) {
                        if (playState != PlayState.playing) {
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }

                        // Checking for emptiness before polling lets the end signal be handled
                        // only once every queued chunk has been written.
                        if (audioQueue.size() == 0) {
                            // 队列中已没有音频且收到结束信号，则回调结束
                            if (isFinishPending) {
                                listener.onFinish();
                                isFinishPending = false;
                            } else {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            continue;
                        }

                        try {
                            byte[] data = audioQueue.poll(10, TimeUnit.MILLISECONDS);
                            // Read into a local because release can null the field from another
                            // thread between the check and the write.
                            AudioTrack track = audioTrack;
                            if (data != null && track != null) {
                                track.write(data, 0, data.length);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            playThread.start();

            // Called on the caller's thread right after the loop starts, not on the playback
            // thread.
            listener.onStart();
        }

    }

    public boolean isPaused() {
        return playState == PlayState.pause;
    }

    public boolean isPlaying() {
        return playState == PlayState.playing;
    }

    /**
     * Clears the thread reference so a later play builds a new track and a new thread; the old
     * loop ends on its next check.
     */
    public void release() {
        playState = PlayState.idle;
        audioQueue.clear();
        isReleased = true;
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        playThread = null;
    }

    public void pause() {
        if (audioTrack == null) {
            return;
        }

        playState = PlayState.pause;
        audioTrack.pause();
    }

    /**
     * startPlayback guarantees audioTrack is not null before play is called on it; any pending end
     * signal is discarded.
     */
    public void play() {
        startPlayback();

        this.playState = PlayState.playing;
        isFinishPending = false;
        audioTrack.play();
    }

    public void resume() {
        if (audioTrack == null) {
            return;
        }

        audioTrack.play();
        this.playState = PlayState.playing;
    }

    public void enqueueData(byte[] data) {
        audioQueue.offer(data);
    }

    public void markEndOfStream() {
        isFinishPending = true;
    }

    /**
     * The argument is in kHz and stored in Hz, e.g. 24 becomes 24000; zero or negative values are
     * ignored, and a change applies on the next initAudioTrack.
     */
    public void setSampleRate(int sampleRate) {
        if (sampleRate > 0) {
            this.sampleRate = sampleRate * 1000;
        }
    }

    /**
     * Builds a track if none exists so the speed can be applied now; returns true only on API 23+
     * when the track accepted the params, and the speed is still kept for later tracks.
     */
    public boolean setSpeed(float speed) {
        initAudioTrack();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (playbackParams == null) {
                playbackParams = new PlaybackParams();
            }

            playbackParams.setSpeed(speed);
            try {
                audioTrack.setPlaybackParams(playbackParams);
                return true;
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * Keeps the thread and track alive; the pause and flush discard buffered audio so a later play
     * starts clean.
     */
    public void stop() {
        if (audioTrack == null) {
            return;
        }

        playState = PlayState.idle;
        audioQueue.clear();
        audioTrack.pause();
        audioTrack.flush();
        audioTrack.stop();
    }

    public interface PlaybackListener {
        void onStart();

        void onFinish();
    }

    public enum PlayState {
        idle, playing, pause
    }
}

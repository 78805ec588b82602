/*
 * Drives text-to-speech playback of a book. start loads voice data through VoiceManager,
 * configures the speech engine and AudioPlayer, then pulls text segments from ReadEngine one at a
 * time. Synthesizer callbacks queue audio bytes into the player and start playback, and each
 * player onFinish loads the following segment or switches chapter at a chapter end. Media-button
 * and audio-focus events, handler messages and UI calls all funnel into the same pause, resume and
 * chapter-switch helpers. Shared flags such as running, engineReady, ttsStarted, paused and
 * loadCancelled gate each step, and listening time runs from play or resume until a pause or stop
 * reports it.
 */
package app.tts;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import account.VipUtil;
import analytics.AnalyticsHelper;
import app.fee.FeeHelper;
import app.permission.ToastUtil;
import app.reading.helper.ReadingUiHelper;
import app.ttsui.TtsUiController;
import layout.ReadTTSInfo;
import reader.ReadEngine;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.dralaro.reader.tts.model.AudioPlayer;
import com.dralaro.reader.tts.ui.TtsService;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.Util;
import com.brinotro.reader.R;

import java.util.List;

public class TtsController {
    public static final String TAG = "BKN-TTS";
    public static final int ERROR_CODE_OTHER = 9999;
    /**
     * handleMessage compares the error code with this value to show the handle_error text instead
     * of the network error text.
     */
    public static final int ERROR_CODE_HANDLE = 8888;
    /**
     * Handed to ReadEngine.setPreloadLimit once, in the constructor.
     */
    public static final int PRELOAD_LIMIT = 50;

    public final Handler mainHandler;
    public final TtsUiController.TtsListener uiCallback;
    public final ReadEngine readEngine;
    public final VoiceManager voiceManager;
    /**
     * Created lazily by initSynthesizer; stop with changeVoice releases it and sets it to null so
     * the next start builds a new one.
     */
    public SpeechEngine speechEngine;
    public SpeechSynthesizerListener synthesizerListener;
    /**
     * Created by initAudioPlayer; stopAudioPlayer(true) releases it and nulls it, while
     * stopAudioPlayer(false) only stops it for reuse.
     */
    public AudioPlayer audioPlayer;
    public MediaButtonController mediaButtonController;
    /**
     * Built lazily by getFeeGuideRunnable so the same instance can be removed from the main
     * handler before it is posted again.
     */
    public Runnable feeGuideRunnable;
    /**
     * Set by start and cleared at the end of stop; most entry points and callbacks return early
     * while it is false.
     */
    public boolean running;
    /**
     * speakCurrent does nothing until this is true, so segments loaded before engine setup
     * finishes are not spoken.
     */
    public boolean engineReady; // 合成引擎是否初始化完成
    /**
     * Written from onSynthesizeDataArrived, which runs without being posted to the UI thread, and
     * read by stop to decide whether the loading toast still needs releasing.
     */
    public volatile boolean dataReceived;
    /**
     * Reset by start; at a chapter end loadSegment only shows the loading state while it is set.
     */
    public boolean vipTipShown;
    /**
     * Set by switchChapter while a chapter switch is in progress. Cleared only by resetStarted and
     * switchVoice. While it is set, onFinish stops feeding segments.
     */
    public boolean ttsStarted;
    public boolean paused; // 是否暂停播放
    /**
     * Set from the transient flag in onFocusLoss and cleared on every focus gain.
     */
    public boolean pausedByTransientLoss; // 是否因失去音频焦点而暂停
    /**
     * Set when the user taps the action on a loading toast; it suppresses later progress toasts,
     * success handling and error toasts for that load.
     */
    public boolean loadCancelled;
    /**
     * Last progress value accepted by isProgressDuplicate; -1 means none has been accepted yet.
     */
    public int lastProgress = -1;

    /**
     * Elapsed-realtime milliseconds when the current listening interval began; 0 means no interval
     * is being timed.
     */
    public long listenStartTime; // 本次播放开始时间
    /**
     * Segment being spoken; loadSegment(true) looks up the next segment relative to it, and
     * resumeAudio speaks it again when the player is not paused.
     */
    public ReadTTSInfo currentSegment;

    public String bookTitle;
    public String authorName;
    /**
     * Set by switchVoice and passed to ReadEngine for the VIP, offline and fee-type checks.
     */
    public int voiceId;
    public String coverUrl;
    public String chapterTitle;

    /**
     * Stores the collaborators and creates a VoiceManager; nothing is loaded or played until start
     * is called.
     */
    public TtsController(@NonNull ReadEngine readEngine, Handler handler, @NonNull TtsUiController.TtsListener uiListener) {
        this.readEngine = readEngine;
        this.mainHandler = handler;
        this.uiCallback = uiListener;
        this.voiceManager = new VoiceManager();
        ReadEngine.setPreloadLimit(PRELOAD_LIMIT);
    }

    /**
     * From API 23 on this never filters and leaves lastProgress unchanged. Below that it drops a
     * positive value less than 10 above the last accepted one and a repeated 0. Example from -1: 0
     * is accepted, then 5 is dropped (5 - 0 < 10), then 12 is accepted.
     */
    private boolean isProgressDuplicate(int progress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return false;
        }
        // 过滤间隔过小的进度回调
        if (progress > 0 && progress - this.lastProgress < 10) {
            return true;
        }
        // 过滤重复的 0 进度回调
        if (this.lastProgress == progress && progress == 0) {
            return true;
        }

        // Only accepted values are stored, so the gap of 10 is measured from the last value shown,
        // not from the last value received.
        this.lastProgress = progress;
        return false;
    }

    public void setBookInfo(String coverUrl, String bookName, String authorName) {
        this.coverUrl = coverUrl;
        this.bookTitle = bookName;
        this.authorName = authorName;
    }

    private void removeFeeGuide() {
        if (feeGuideRunnable != null) {
            // getFeeGuideRunnable returns the stored instance, so removeCallbacks matches the one
            // posted earlier.
            Util.getMainHandler().removeCallbacks(getFeeGuideRunnable());
        }
    }

    /**
     * Rounds the elapsed time up to whole seconds and tracks it only above 30. Example: 30000 ms
     * gives 30 and is skipped; 30001 ms gives 30 + 1 = 31 and is tracked.
     */
    private void reportListenDuration() {
        if (listenStartTime <= 0) {
            return;
        }
        long duration = SystemClock.elapsedRealtime() - listenStartTime;
        if ((duration / 1000) + (duration % 1000 > 0 ? 1 : 0) > 30) {
            AnalyticsHelper.track("bookRead_TTSDuring",
                    "bookId", String.valueOf(getBookId()),
                    "TTSSound", voiceManager.getVoiceName(),
                    "TTSSpeed", String.valueOf(getSpeed()),
                    "during", (duration / 1000) + (duration % 1000 > 0 ? 1 : 0));
        }

        // Reset whether or not the event was sent, so the next play or resume starts a new
        // interval through recordStartTime.
        listenStartTime = 0;
    }

    /**
     * The controller is built only once, but it is registered on every call, so each start
     * registers it again after stop has unregistered it.
     */
    private void initMediaSession() {
        if (mediaButtonController == null) {
            mediaButtonController = new MediaButtonController(new MediaButtonController.Callback2() {
                @Override
                public void onPlay() {
                    onSessionToggle();
                }

                @Override
                public void onPrevious() {
                    playPreviousChapter();
                }

                @Override
                public void onNext() {
                    playNextChapter();
                }

                @Override
                public void onBecomingNoisy() {
                    if (uiCallback != null) {
                        uiCallback.onLoadingStateChanged(true);
                    }
                }

                @Override
                public void onFocusGain() {
                    // Resumes only if the pause came from a focus loss that set pausedByTransientLoss.
                    // A pause the user asked for stays paused.
                    if (pausedByTransientLoss && audioPlayer != null && audioPlayer.isPaused()) {
                        resumeInternal();
                        if (uiCallback != null) {
                            uiCallback.onPlayStateChanged(true);
                        }
                    }

                    // Cleared after every focus gain, so a later gain does not resume a pause the
                    // user made after the transient loss.
                    pausedByTransientLoss = false;
                }

                @Override
                public void onFocusLoss(boolean transientLoss) {
                    // Only pauses while audio is playing; the transient flag tells onFocusGain
                    // whether it may resume on its own.
                    if (isPlayingAudio()) {
                        pausedByTransientLoss = transientLoss;
                        pauseSpeech();
                        if (uiCallback != null) {
                            uiCallback.onPlayStateChanged(false);
                        }
                    }
                }

                @Override
                public void onPause() {
                    pauseFromSession();
                }
            });
        }

        mediaButtonController.register();
    }

    private void initAudioPlayer() {
        if (audioPlayer == null) {
            audioPlayer = new AudioPlayer(new AudioPlayer.PlaybackListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                    logInfo("onFinish");
                    // The player callback is posted to the UI thread before it reads or changes
                    // controller state.
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 切换章节中不再继续合成后续内容
                            if (ttsStarted) {
                                // pendingFee was set by scheduleFeeGuide when the order fragment
                                // was showing; then the loading state is shown instead of
                                // continuing.
                                if (pendingFee) {
                                    uiCallback.onLoadingStateChanged(true);
                                }
                                return;
                            }

                            // Adjacent load: fetches the segment after currentSegment, or handles
                            // the chapter end.
                            loadSegment(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * The listener and the engine are each created only when null; the engine gets the listener
     * and the main handler, so engine events reach handleMessage through that handler.
     */
    private void initSynthesizer() {
        if (synthesizerListener == null) {
            synthesizerListener = new SpeechSynthesizerListener() {
                @Override
                public void onSynthesizeStart(String utteranceId) {
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // ReadEngine is told the segment has started, then playback begins at
                            // synthesis start while the audio bytes are still arriving.
                            readEngine.onSegmentStarted(currentSegment);
                            playAudio();
                        }
                    });
                }

                @Override
                public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int engineType) {
                    // Empty buffers are ignored. The first non-empty chunk after start releases
                    // the loading toast once, because dataReceived stays true until start resets
                    // it.
                    if (audioData != null && audioData.length > 0) {
                        if (!dataReceived) {
                            dataReceived = true;
                            ReadingUiHelper.release();
                        }

                        audioPlayer.enqueueData(audioData);
                    }
                }

                @Override
                public void onSynthesizeFinish(String utteranceId) {
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Tells the player that no more bytes follow for this segment.
                            audioPlayer.markEndOfStream();
                        }
                    });
                }

                @Override
                public void onSpeechStart(String utteranceId) {
                }

                @Override
                public void onSpeechProgressChanged(String utteranceId, int progress) {
                }

                @Override
                public void onSpeechFinish(String utteranceId) {
                }

                @Override
                public void onError(String utteranceId, final SpeechError speechError) {
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The toast text joins the network error string with the SpeechError's
                            // string form.
                            String msg = ResourceUtil.getString(R.string.common_net_error) + "-" + speechError;
                            showErrorMessage(msg);
                        }
                    });
                }
            };
        }
        if (speechEngine == null) {
            speechEngine = new SpeechEngine(ToastUtil.getContext(), mainHandler, synthesizerListener);
        }
    }

    /**
     * The toast and analytics event are skipped once loading was cancelled, but the loading state
     * is cleared in every case; an empty message is shown as -1.
     */
    private void showErrorMessage(String msg) {
        if (!loadCancelled) {
            String content = ResourceUtil.getString(R.string.tts_start_failed_tips,
                    TextUtils.isEmpty(msg) ? "-1" : msg);
            ReadingUiHelper.showToastText(content);
            AnalyticsHelper.track("bookRead_TTSError", "bookId", String.valueOf(getBookId()), "errorMsg", msg);
        }

        uiCallback.onLoadingStateChanged(false);
    }

    private Runnable getFeeGuideRunnable() {
        if (feeGuideRunnable == null) {
            feeGuideRunnable = new Runnable() {
                @Override
                public void run() {
                    // Conditions are checked again when the delayed post runs, because the
                    // controller or the order page may have changed during the 300 ms delay.
                    if (isRunning() && ttsStarted && (ToastUtil.isOrderFragmentShown() || FeeHelper.isInOrderPage())) {
                        speechEngine.speak(ResourceUtil.getString(R.string.tts_fee_guide_tips));
                    }
                }
            };
        }
        return feeGuideRunnable;
    }

    /**
     * The playing state is read once before toggling, so the UI receives the opposite of the state
     * at the moment of the tap.
     */
    private void onSessionToggle() {
        boolean isPlaying = isPlayingAudio();
        if (isPlaying) {
            pauseSpeech();
        } else {
            resumeInternal();
        }

        if (uiCallback != null) {
            uiCallback.onPlayStateChanged(!isPlaying);
        }
    }

    private void pauseFromSession() {
        if (isPlayingAudio()) {
            pauseSpeech();
            if (uiCallback != null) {
                uiCallback.onPlayStateChanged(false);
            }
        }
    }

    /**
     * pendingFee records whether the order fragment, rather than the order page, is showing. Any
     * earlier post is removed so only one guide stays queued.
     */
    private void scheduleFeeGuide() {
        if (isRunning() && ttsStarted && (ToastUtil.isOrderFragmentShown() || FeeHelper.isInOrderPage())) {
            pendingFee = ToastUtil.isOrderFragmentShown();
            removeFeeGuide();
            Util.getMainHandler().postDelayed(getFeeGuideRunnable(), 300);
        }
    }

    public void pauseSpeech() {
        paused = true;
        pauseAudio();
    }

    public void resumeInternal() {
        paused = false;
        resumeAudio();
    }

    /**
     * Keeps the earliest start time, so repeated play or resume calls within one interval do not
     * restart the timing.
     */
    private void recordStartTime() {
        if (listenStartTime > 0) {
            return;
        }
        listenStartTime = SystemClock.elapsedRealtime();
    }

    /**
     * release discards the player for a voice change; otherwise the player is only stopped and
     * kept. The listening duration is reported in both cases.
     */
    private void stopAudioPlayer(boolean release) {
        if (audioPlayer != null) {
            if (release) {
                audioPlayer.release();
                audioPlayer = null;
            } else {
                audioPlayer.stop();
                uiCallback.onPlayStateChanged(false);
            }

            reportListenDuration();
        }
    }

    public static void logInfo(String msg) {
        LogUtil.i(TAG, msg);
    }

    public static void logError(String msg) {
        LogUtil.e(TAG, msg);
    }

    private void stopSpeech() {
        // Stops the engine and the player without stopping the service or releasing anything.
        stopSynthesis(false, false);
    }

    /**
     * Does nothing when not running. changeVoice releases the engine and the player so the next
     * start recreates them; notifyService also stops TtsService and unregisters the media buttons.
     */
    private void stopSynthesis(boolean notifyService, boolean changeVoice) {
        if (isRunning()) {
            if (speechEngine != null) {
                speechEngine.stop();
                if (changeVoice) {
                    speechEngine.release();
                    speechEngine = null;
                }
            }

            stopAudioPlayer(changeVoice);
            if (notifyService) {
                TtsService.stopService();
                if (mediaButtonController != null) {
                    mediaButtonController.unregister();
                }
            }
        }
    }

    public void start() {
        running = true;

        readEngine.init();

        // Per-run flags are reset so a restart does not inherit paused, ttsStarted or a stale
        // segment from the previous run.
        engineReady = false;
        dataReceived = false;
        vipTipShown = false;
        paused = false;
        currentSegment = null;
        ttsStarted = false;

        // Each init method creates its object only when it is missing, so a restart reuses the
        // existing engine, session and player; those released at a voice change are made anew.
        initSynthesizer();
        initMediaSession();
        initAudioPlayer();

        loadCancelled = false;
        // Starting from -1 lets the initial 0 progress pass the duplicate filter even below API
        // 23.
        lastProgress = -1;
        showLoadingProgress(0);
        voiceManager.loadVoices(new VoiceManager.VoiceCallback() {
            @Override
            public void onProgress(int progress) {
                if (isRunning() && !loadCancelled) {
                    showLoadingProgress(progress);
                }
            }

            @Override
            public void onSuccess() {
                // The controller may have been stopped or cancelled while the voices were loading.
                if (!isRunning() || loadCancelled) {
                    return;
                }

                // 语音配置 语音引擎
                audioPlayer.setSampleRate(voiceManager.getSampleRate());
                speechEngine.setModelFiles(voiceManager.getTextModelFile(), voiceManager.getSpeechModelFile());

                // 播放器无法设置语速时改用合成引擎设置
                if (!audioPlayer.setSpeed(getSpeed())) {
                    speechEngine.setSpeed(getSpeed());
                }

                // 合成引擎初始化完成后开始朗读
                if (speechEngine.initialize()) {
                    enableAndLoad();
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                // showErrorMessage skips its toast if the user cancelled, but it still clears the
                // loading state.
                showErrorMessage(errorMessage);
            }
        });
    }

    public void stop() {
        stop(false, false);
    }

    public void stop(boolean cancelLoading, boolean changeVoice) {
        if (!isRunning()) {
            return;
        }

        // The first audio chunk already released the loading toast, so it is released here only
        // when no data arrived.
        if (!dataReceived) {
            ReadingUiHelper.release();
        }

        // notifyService is true, so stopping also stops TtsService and the media session.
        stopSynthesis(true, changeVoice);

        readEngine.closeReader();

        if (cancelLoading) {
            ReadingUiHelper.showToastRes(R.string.tts_exit_tips);
        }

        // Cleared last, because stopSynthesis does nothing unless isRunning still returns true.
        running = false;
    }

    public int getBookId() {
        return readEngine.getBookId();
    }

    private void enableAndLoad() {
        // 标识初始化成功之后加载数据
        this.engineReady = true;
        loadSegment(false);
    }

    /**
     * adjacent is true when called from onFinish. At a chapter end it shows the loading state for
     * a VIP chapter, or while vipTipShown is set, and otherwise switches to the next chapter
     * instead of reading a segment.
     */
    private void loadSegment(boolean adjacent) {
        ReadTTSInfo segment = null;
        if (adjacent && currentSegment != null) {
            if (currentSegment.isChapterEnd) {
                if (vipTipShown) {
                    uiCallback.onLoadingStateChanged(true);
                    return;
                }

                if (readEngine.isVipChapter(voiceId)) {
                    uiCallback.onLoadingStateChanged(true);
                } else {
                    switchChapter(false);
                }
                return;
            }

            // ReadEngine looks up the segment relative to currentSegment.
            segment = readEngine.getSegmentFrom(currentSegment, 2);
        } else {
            segment = readEngine.getCurrentSegment();
        }

        // The suffixes tell the failures apart: -1 for no segment and -2 for an empty segment that
        // is not at a chapter end.
        if (segment == null) {
            ReadingUiHelper.showToastText(ResourceUtil.getString(R.string.data_error) + "-1");
            uiCallback.onLoadingStateChanged(false);
            return;
        }

        // 片段内容为空
        if (TextUtils.isEmpty(segment.content)) {
            if (segment.isChapterEnd) {
                // An empty segment at a chapter end moves straight on to the next chapter.
                switchChapter(false);
            } else {
                ReadingUiHelper.showToastText(ResourceUtil.getString(R.string.data_error) + "-2");
                uiCallback.onLoadingStateChanged(false);
            }
        } else {
            currentSegment = segment;
            speakCurrent();
        }
    }

    /**
     * 切换章节后重新朗读，切换期间重复调用无效
     *
     * @param previous 为 true 时加载上一段，否则加载下一段
     */
    private void switchChapter(boolean previous) {
        if (ttsStarted) {
            return;
        }

        // 先停止朗读
        stopSpeech();

        // Set after stopSpeech, so the guard above ignores further calls until resetStarted or
        // switchVoice clears it.
        ttsStarted = true;
        // Cleared so a fee state from the previous chapter does not affect the next onFinish.
        pendingFee = false;

        if (previous) {
            readEngine.turnPrev();
        } else {
            readEngine.turnNext();
        }
    }

    /**
     * Does nothing before engineReady or when there is no segment text; each call speaks the whole
     * segment from its start.
     */
    private void speakCurrent() {
        if (!engineReady) {
            return;
        }

        if (currentSegment != null && !TextUtils.isEmpty(currentSegment.content)) {
            speechEngine.speak(currentSegment.content);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isVipRequired() {
        return readEngine.isVipChapter(voiceId);
    }

    public boolean isOfflineVoice() {
        return readEngine.isOfflineChapter(voiceId);
    }

    public boolean isPlayingAudio() {
        return audioPlayer != null && audioPlayer.isPlaying();
    }

    public List<Pair<Integer, String>> getVoiceList() {
        return voiceManager.getVoiceList();
    }

    public float getSpeed() {
        return TtsConfig.getSpeedLevel();
    }

    public int getProgress() {
        return voiceManager.getProgress();
    }

    public String getVoiceName() {
        return voiceManager.getVoiceName();
    }

    /**
     * The voice id and title are always stored, but the rest runs only while a chapter switch is
     * pending. Then it clears the pending flag, stops playing audio, and either stops reading when
     * the chapter's fee type passes FeeHelper.isTypeOne or reads the current segment.
     */
    public void switchVoice(int voiceId, String chapterTitle) {
        this.voiceId = voiceId;
        this.chapterTitle = chapterTitle;

        if (!isRunning() || !ttsStarted) {
            return;
        }

        ttsStarted = false;
        currentSegment = null;

        if (isPlayingAudio()) {
            stopSpeech();
        }

        if (FeeHelper.isTypeOne(readEngine.getChapterFeeType(voiceId))) {
            stop();
            ReadingUiHelper.showToastRes(R.string.ad_mode_tts_support_prompt);
        } else {
            loadSegment(false);
        }
    }

    public boolean pendingFee;

    public void onNetworkChecked() {
        if (!isRunning()) {
            return;
        }

        // Only guest accounts get the loading state here.
        if (VipUtil.isGuest()) {
            uiCallback.onLoadingStateChanged(true);
        }
    }

    public void scheduleFeeCheck() {
        scheduleFeeGuide();
    }

    public void requestPlayStartWithFeeGuide(boolean withCountdown) {
        if (!isRunning()) {
            return;
        }

        if (withCountdown) {
            scheduleFeeGuide();
        } else {
            uiCallback.onLoadingStateChanged(true);
        }
    }

    public void resetStarted() {
        ttsStarted = false;
    }

    /**
     * Returns false and changes nothing when TtsConfig rejects the speed. The player speed is
     * tried first; if the player is missing or refuses it, speech is stopped and the speed is set
     * on the engine, and the current segment is spoken again only when markListenStart is true. It
     * returns true even if neither could apply it.
     */
    public boolean setSpeedValue(float speed, boolean markListenStart) {
        if (TtsConfig.setSpeedLevel(speed)) {
            boolean playerSpeedApplied = audioPlayer != null && audioPlayer.setSpeed(speed);
            if (!playerSpeedApplied && speechEngine != null) {
                logInfo("设置语速失败，采用SDK接口设置");
                stopSpeech();
                speechEngine.setSpeed(speed);

                if (markListenStart) {
                    speakCurrent();
                }
            }
            return true;
        }
        return false;
    }

    public void changeVoice(int voiceType, Runnable completion) {
        // Pausing first also reports the listening time and updates the notification before the
        // new voice loads.
        pauseAudio();

        ReadingUiHelper.showToastWithAction(ResourceUtil.getString(R.string.tts_voice_change_loading_tips, 0), new Runnable() {
            @Override
            public void run() {
                loadCancelled = true;
                voiceManager.selectVoice(voiceType);
            }
        });

        // Starting from 0 rather than -1 means that, below API 23, a first progress of 0 is
        // dropped as a repeated zero, since the toast already shows 0.
        loadCancelled = false;
        lastProgress = 0;
        voiceManager.changeVoice(voiceType, new VoiceManager.VoiceCallback() {
            @Override
            public void onProgress(int progress) {
                if (loadCancelled) {
                    return;
                }

                if (isProgressDuplicate(progress)) {
                    return;
                }

                String text = ResourceUtil.getString(R.string.tts_voice_change_loading_tips, progress);
                ReadingUiHelper.showToastWithAction(text, new Runnable() {
                    @Override
                    public void run() {
                        loadCancelled = true;
                        voiceManager.selectVoice(voiceType);
                    }
                });
            }

            @Override
            public void onSuccess() {
                loadCancelled = false;
                ReadingUiHelper.release();

                // The completion runs before the new model is loaded.
                if (completion != null) {
                    completion.run();
                }

                // The model is only reloaded when an engine exists. Current speech stops, the
                // player takes the new sample rate, and the current segment is spoken again from
                // its start.
                if (speechEngine != null) {
                    stopSpeech();

                    audioPlayer.setSampleRate(voiceManager.getSampleRate());
                    speechEngine.loadModel(voiceManager.getSpeechModelFile(), voiceManager.getTextModelFile());

                    speakCurrent();
                }
            }

            @Override
            public void onFailed(String errorMessage) {
                ReadingUiHelper.release();

                if (!loadCancelled) {
                    String tips = ResourceUtil.getString(R.string.tts_voice_change_failed_tips, errorMessage);
                    ReadingUiHelper.showToastText(tips);
                }
            }
        });
    }

    /**
     * Returns false when not running or for an unrecognized what value, so the caller can handle
     * the message itself.
     */
    public boolean handleMessage(Message message) {
        if (!isRunning()) {
            return false;
        }

        boolean handled = true;
        switch (message.what) {
            case 1003:
                playPreviousChapter();
                break;
            case 1004:
                playNextChapter();
                break;
            case 1005:
                onSessionToggle();
                break;
            case 1006:
                pauseFromSession();
                break;
            case 1007: // 合成引擎初始化成功之后开始朗读
                enableAndLoad();
                break;
            case 1008:
                int errorCode = 0;
                // A non-Integer obj leaves the code at 0, and the shown text then uses obj's
                // string form.
                if (message.obj instanceof Integer) {
                    errorCode = (int) message.obj;
                }

                // Code -108 while the voices are not loaded triggers a full stop and restart
                // instead of an error toast.
                if (errorCode == -108 && !voiceManager.isLoaded()) {
                    stop();
                    start();
                    break;
                }

                String errorText = errorCode == ERROR_CODE_HANDLE ?
                        ResourceUtil.getString(R.string.handle_error) :
                        message.obj + " - " + ResourceUtil.getString(R.string.common_net_error);
                showErrorMessage(errorText);
                break;
            default:
                return false;
        }

        return handled;
    }

    /**
     * Below API 23 this is rate-limited by isProgressDuplicate. The toast's action cancels loading
     * and stops reading.
     */
    private void showLoadingProgress(int progress) {
        if (isProgressDuplicate(progress)) {
            return;
        }

        // 显示加载进度提示
        String content = progress > 0 ?
                ResourceUtil.getString(R.string.tts_start_loading_tips_with_progress, progress) :
                ResourceUtil.getString(R.string.tts_start_loading_tips);
        ReadingUiHelper.showToastWithAction(content, new Runnable() {
            @Override
            public void run() {
                loadCancelled = true;
                voiceManager.selectVoice(getProgress());
                stop();
            }
        });
    }

    /**
     * Pauses the player, updates the UI and the service notification, and ends the listening
     * interval; the offline and VIP checks decide the flags passed to the notification.
     */
    private void pauseAudio() {
        if (audioPlayer != null) {
            audioPlayer.pause();

            uiCallback.onPlayStateChanged(false);

            TtsService.updatePlayState(chapterTitle, false,
                    !isOfflineVoice(), !isVipRequired());

            reportListenDuration();
        }
    }

    /**
     * Called when synthesis starts. It requests audio focus and starts the listening interval
     * after showing the notification.
     */
    private void playAudio() {
        if (audioPlayer != null) {
            audioPlayer.play();

            uiCallback.onPlayStateChanged(true);

            TtsService.showNotification(coverUrl, chapterTitle, bookTitle,
                    authorName, true, !isOfflineVoice(), !isVipRequired());

            if (mediaButtonController != null) {
                mediaButtonController.requestFocus();
            }

            recordStartTime();
        }
    }

    /**
     * Takes one of three paths: a paused player resumes, otherwise the current segment is spoken
     * again, otherwise the current segment is loaded from ReadEngine. UI and service updates
     * follow on all three paths.
     */
    private void resumeAudio() {
        if (audioPlayer != null) {
            if (audioPlayer.isPaused()) {
                audioPlayer.resume();
                recordStartTime();

                if (mediaButtonController != null) {
                    mediaButtonController.requestFocus();
                }

            } else if (currentSegment != null) {
                speakCurrent();
            } else {
                loadSegment(false);
            }

            uiCallback.onPlayStateChanged(true);

            TtsService.updatePlayState(chapterTitle, true,
                    !isOfflineVoice(), !isVipRequired());
        }
    }

    public void playNextChapter() {
        // Blocked when the current voice id needs VIP.
        if (isVipRequired()) {
            return;
        }

        switchChapter(false);
    }

    public void playPreviousChapter() {
        // Blocked when the current voice id is an offline voice.
        if (isOfflineVoice()) {
            return;
        }

        switchChapter(true);
    }
}

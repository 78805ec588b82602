/*
 * Plays audiobook chapters as a single shared instance, linking UI listeners, a lower-level media
 * player, fee requests and the bookshelf. A chapter starts through startChapter. It passes a
 * network-type check and binds currentChapter to an entry of the chapter list. It then saves
 * reading progress, shows the notification and control view, and either plays the chapter's stored
 * signed URL or asks FeeHelper for one. Player events arrive through the MediaCallback built in
 * the constructor, which forwards progress, handles DRM and other errors, and moves to the next
 * chapter on completion. stopAndRelease saves progress before clearing the shared book, chapter
 * list and current chapter, while saveGlobalInfo and restoreGlobalInfo keep the book and chapter
 * as JSON between sessions.
 */
package app.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.api.AppPaths;
import app.bookshelf.sync.BookShelfCloudSync;
import app.bookshelf.sync.BookShelfManager;
import app.dialog.DialogManager;
import app.fee.FeeHelper;
import app.media.MediaCallback;
import app.net.SignedNetHelper;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import app.reading.helper.ReadingUiHelper;
import config2.Triple;

import account.VipUtil;

import analytics.SleepTimer;

import app.login.LoginChecker;

import app.media.MediaActions;

import reader.audio.control.AudioItem;
import reader.audio.control.PlayerController;
import reader.audio.control.PlayerListener;

import ui.dialog.DialogCallback;

import com.dralaro.libs.media.common.DrmException;
import com.dralaro.reader.audio.ui.AudioService;
import com.dralaro.reader.audio.ui.fragment.AudioPlayFragment;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.bookshelf.model.bean.db.BookShelf;
import com.dralaro.reader.fee.ui.fragment.AbsOrderFragment;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioPlayer2 {

    /**
     * The JVM initializes this holder class once, on first use, so every getInstance call returns
     * the same player without explicit locking.
     */
    public static class InstanceHolder {
        public static final AudioPlayer2 instance = new AudioPlayer2();

        public static AudioPlayer2 getInstance() {
            return instance;
        }
    }
    public static AudioPlayer2 getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Book whose chapters are held; 0 after stopAndRelease. startChapter plays only this book and
     * reports any other through listener.onError.
     */
    public int bookId;
    public PlayerListener listener;
    public final SleepTimer sleepTimer;
    public boolean isFinished;
    public String bookName;
    public String coverUrl;
    public String author;
    /**
     * Elements are built in setChapters, or added one at a time by startChapter when no catalog is
     * loaded. currentChapter must be one of these objects because getNextChapter and
     * getPrevChapter find it with indexOf.
     */
    public List<AudioItem> chapters;
    public AudioItem currentChapter;
    /**
     * Stays -1 until setChapters finds an item whose isPaid() is false. Before each fee request it
     * is passed to FeeHelper.setCurrentType.
     */
    public int firstLockedChapterId = -1;//第一个锁定的章节id

    /**
     * loading and stopped hold the last state pushed by updatePlayState, which compares against
     * them to skip repeated control-view and notification updates.
     */
    public boolean loading;
    public boolean stopped;
    /**
     * Static, so once set from the network dialog it covers every later check for the life of the
     * process. Unlike the per-user flag read by isPlayIn4gAlways, it is not written to
     * preferences.
     */
    public static boolean wifiAllowed;
    /**
     * Null while no receiver is registered. registerActionReceiver uses it as its guard, and
     * stopAndRelease nulls it after unregistering so a later start can register again.
     */
    public BroadcastReceiver actionReceiver = null;
    /**
     * Set by playGuide: true for the guide started from the fee isBusy path, false for the
     * end-of-list guide. seekTo reads it.
     */
    public boolean guidePlaying;
    /**
     * Set by any DrmException and cleared by the next non-DRM error, which skips its own toast
     * while the flag is set. A DRM failure followed by a generic one therefore shows one message.
     */
    public boolean drmError;
    /**
     * True after a successful server time request. loadServerTime uses it so a repeat of the same
     * DRM error shows a message instead of requesting again.
     */
    public boolean serverTimeSet;

    public final app.audio.player.AudioPlayer2 mediaPlayer;

    public AudioPlayer2() {
        // Forwards player events to the listener and to this class. It reads mediaPlayer and
        // sleepTimer, which are assigned further down in this constructor.
        MediaCallback callback = new MediaCallback() {
            @Override
            public void onProgress(int progress) {
                if (listener != null) {
                    listener.onChapterChanged(progress);
                }
            }

            @Override
            public void onBufferProgress(int percent, int progress) {
                if (listener != null) {
                    listener.onProgressUpdate(percent, progress);
                }
            }

            @Override
            public void onStateChanged(boolean loading, boolean stopped) {
                updatePlayState(loading, stopped);
            }

            @Override
            public void onError(Exception e) {
                // DRM code 9 leads to a server time request followed by a replay. Any other DRM
                // code is logged and shown with the code appended to the failure text.
                if (e instanceof DrmException) {
                    drmError = true;
                    int code = ((DrmException) e).mCode;
                    if (code == 9) {
                        loadServerTime();
                    } else {
                        AudioGlobalController.logError("onMediaError: DrmException, " + code);
                        ToastUtil.showToast(ResourceUtil.getString(R.string.audio_play_error, ResourceUtil.getString(R.string.code_fail) + code));
                    }
                } else {
                    AudioGlobalController.logError("onMediaError: " + e.getMessage());
                    // When NetUtil.isInvalid() is true, the network error text is shown instead of
                    // the exception message.
                    if (!drmError) {
                        ToastUtil.showToast(NetUtil.isInvalid() ? ResourceUtil.getString(R.string.common_net_error) :
                                ResourceUtil.getString(R.string.audio_play_error, e.getMessage()));
                    }
                    drmError = false;
                }
            }

            @Override
            public void onCompletion() {
                // Advances only in play mode 0, the same test isIdle uses; in any other mode
                // completion does nothing here.
                if (mediaPlayer.getPlayMode() != 0) {
                    return;
                }
                if (currentChapter == null) {
                    return;
                }
                AudioItem nextItem = getNextChapter();
                boolean isLastChapter = nextItem == null;
                if (listener != null) {
                    // Position is reported equal to duration so progress shows the end, e.g. a
                    // duration of 180000 sends (180000, 180000).
                    int duration = AudioPlayer2.this.getDuration();
                    listener.onProgressUpdate(duration, duration);
                    listener.onBufferingChanged(currentChapter.chapterId, isLastChapter);
                }
                // After the last chapter the end-of-list guide plays, with the asset chosen by
                // isFinished. No next chapter starts because nextItem is null.
                if (isLastChapter) {
                    playGuide(false);
                }
                // An end-of-chapter sleep timer is cancelled here and the next chapter is not
                // started, so playback stops at this chapter.
                if (sleepTimer.isEndOfChapter()) {
                    sleepTimer.cancel();
                } else if (nextItem != null) {
                    playChapter(bookId, nextItem.chapterId);
                }
            }
        };
        // The player receives the callback above and the audio directory from AppPaths.
        mediaPlayer = new app.audio.player.AudioPlayer2(callback, AppPaths.getAudioDir());
        sleepTimer = new SleepTimer(true, null);
    }

    /**
     * Finds currentChapter with indexOf and returns the element after it. Returns null with no
     * current chapter, no list, a chapter missing from the list, or the last element. E.g. ids
     * [3,4,5]: current 4 gives 5; current 5 gives null.
     */
    public AudioItem getNextChapter() {
        if (currentChapter != null && chapters != null) {
            int index = chapters.indexOf(currentChapter);
            if (index >= 0 && index < chapters.size() - 1) {
                return chapters.get(index + 1);
            }
        }
        return null;
    }

    /**
     * Besides notifying the listener, this calls clearEndOfChapter on the sleep timer on every
     * chapter switch made through startChapter.
     */
    private void notifyChapterChanged(int chapterId) {
        if (listener != null) {
            listener.onChapterIdChanged(chapterId);
        }
        sleepTimer.clearEndOfChapter();
    }

    /**
     * Mirror of getNextChapter. Returns null for the first element, for a chapter not in the list
     * (index -1) or when there is no list.
     */
    public AudioItem getPrevChapter() {
        if (currentChapter != null && chapters != null) {
            int index = chapters.indexOf(currentChapter);
            if (index > 0) {
                return chapters.get(index - 1);
            }
            return null;
        }
        return null;
    }

    /**
     * Handles codes from the fee request, plus code 3 when the answered chapter is no longer
     * current. Play state is reset first for every code. Code 6 only logs, 7 asks for login, 8
     * drops the current chapter and moves on, and 9 does nothing more. Any other code shows the
     * failure toast with "203".
     */
    private void handleErrorCode(int errorCode) {
        // Stays 0, meaning nothing to play, unless code 8 finds a neighbouring chapter.
        int lastChapterId = 0; // 用于自动播下一章
        updatePlayState(false, false);
        if (errorCode == 6) {
            AudioGlobalController.logInfo("计费结束, 用户取消，直接返回");
        } else if (errorCode == 7) {
            LoginChecker.requestLogin(ResourceUtil.getString(R.string.login_tips_audio_fee));
        } else if (errorCode == 8) {
            //找到当前章节的索引
            for (int i = chapters.size() - 1; i >= 0; i--) {
                AudioItem item = chapters.get(i);
                if (item == null) {
                    continue;
                }
                // Scans from the end for the current chapter's id. With ids [3,4,5], current 4
                // picks 5, and current 5, being last, picks 4 instead. With a single chapter
                // nothing is picked. The matching item is then removed from the list.
                if (currentChapter != null) {
                    if (item.chapterId == currentChapter.chapterId) {
                        //如果当前章节不是最后一章
                        if (i < chapters.size() - 1) {
                            AudioItem nextItem = chapters.get(i + 1);
                            lastChapterId = nextItem.chapterId;
                        } else {
                            //当前章节是最后一章，下一章节为上一章
                            if (i > 0) {
                                AudioItem prevItem = chapters.get(i - 1);
                                lastChapterId = prevItem.chapterId;
                            }
                        }
                        // currentChapter still refers to the removed item until playChapter
                        // rebinds it, so next/previous lookups return null in between.
                        chapters.remove(item);
                        break;
                    }

                }
            }
            if (lastChapterId > 0) {
                //播放下一章
                playChapter(bookId, lastChapterId);
            }
            // The catalog is requested again. Its result replaces the list only on success and
            // only if it is still for the book now held, since bookId can change before the
            // callback runs.
            ChapterCatalog.requestCatalogWithCache(bookId, true, new ChapterCatalog.CatalogCallback() {
                @Override
                public void onResult(boolean success, @NonNull ChapterCatalog catalog) {
                    if (success && catalog.getBookId() == bookId) {
                        List<AudioItem> newChapters = catalog.getChapters();
                        setChapters(newChapters, catalog.isFinished());
                        if (listener != null) {
                            listener.onPlaylistLoaded(newChapters);
                        }
                    }
                }
            });
        } else if (errorCode != 9) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.audio_play_failed, "203"));
        }
    }

    /**
     * The listener always gets the new state. The control view updates when either flag differs
     * from the stored one, and stopped is stored there. loading is stored only when it changed and
     * a chapter exists, which also refreshes the notification. E.g. stored (false, true), call
     * (true, true) with a chapter: control view, notification and loading all change.
     */
    private void updatePlayState(boolean loading, boolean stopped) {
        if (listener != null) {
            listener.onPlayStateChanged(loading, stopped);
        }
        if (this.loading != loading || this.stopped != stopped) {
            this.stopped = stopped;
            AudioGlobalController.showControlView(loading, stopped);
        }

        if (this.loading != loading && currentChapter != null) {
            this.loading = loading;
            AudioService.updateNotification(currentChapter.title, loading, hasPrevChapter(), hasNextChapter());
        }
    }


    // 处于计费页时忽略通知栏的操作
    private boolean isAudioEnabled() {
        return FeeHelper.isInOrderPage();
    }

    /**
     * Needs both the book and the chapter id to match, and is false while no chapter is current.
     */
    public boolean isCurrentChapter(int bookId, int chapterId) {
        return this.bookId == bookId && currentChapter != null && currentChapter.chapterId == chapterId;
    }

    public boolean isCurrentAndLoading(int bookId, int chapterId) {
        return isCurrentChapter(bookId, chapterId) && isLoadingAudio();
    }

    public boolean isCurrentAndPlaying(int bookId, int chapterId) {
        return isCurrentChapter(bookId, chapterId) && isPlayingState();
    }

    public boolean isBookActive(int bookId) {
        return this.bookId == bookId && currentChapter != null;
    }

    /**
     * Returns -1 for another book or when no chapter is current.
     */
    public int getChapterIdIfBook(int bookId) {
        return this.bookId == bookId && currentChapter != null ? currentChapter.chapterId : -1;
    }

    /**
     * Reached from a DrmException with code 9. The first time, it requests the server time:
     * success sets the flag and replays the current chapter from start 0 using its stored URL, and
     * failure shows "201". If the flag is already set, a toast is shown instead and the flag is
     * cleared, so the next occurrence requests again.
     */
    private void loadServerTime() {
        if (serverTimeSet) {
            ReadingUiHelper.showToastRes(R.string.read_open_failed_server_time_tips);
            AudioGlobalController.logInfo("loadServerTime, " + "之前成功设置过服务器时间，但是又被回调了");
            serverTimeSet = false;
        } else {
            AudioGlobalController.logInfo("loadServerTime, " + "开始请求");
            ReadingUiHelper.requestServerTimeWithFlag(new ReadingUiHelper.ServerTimeCallback() {
                @Override
                public void onResult(boolean success, long serverTime) {
                    AudioGlobalController.logInfo("loadServerTime, " + (success ? "请求成功" : "请求失败"));
                    if (success) {
                        serverTimeSet = true;
                        playCurrentChapter(0);
                    } else {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.audio_play_error, "201"));
                    }
                }
            }, false);

        }

    }

    public void saveGlobalInfo() {
        // Writes only while a chapter is current. The keys match those restoreGlobalInfo reads,
        // including "isFinish".
        if (hasChapter()) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("bookId", bookId);
                obj.put("chapterId", currentChapter.chapterId);
                obj.put("bookName", bookName);
                obj.put("coverUrl", coverUrl);
                obj.put("author", author);
                obj.put("isFinish", isFinished);
            } catch (JSONException ignore) {
            }
            ConfigKeys.SYSTEM_NORMAL_STORE.putString("AUDIO_GLOBAL_INFO", obj.toString());
        }
    }

    /**
     * stop() ends playback fully and also removes the saved global info, so it does more than
     * pause. onActivityStop does the same.
     */
    public void onActivityPause() {
        if (currentChapter != null) {
            stop();
        }
    }

    public void onActivityStop() {
        if (currentChapter != null) {
            stop();
        }
    }

    /**
     * Progress is saved before pausing so the shelf record holds the position at the pause.
     */
    public void pausePlayback() {
        if (currentChapter != null) {
            saveReadProgress(currentChapter.chapterId);
        }
        mediaPlayer.pause();
    }

    public void playChapter(int bookId, int chapter) {
        playChapterWithProgress(bookId, chapter, 0);
    }

    /**
     * If the player sits at its end (position > 0 and equal to duration) and a next chapter
     * exists, that chapter of the current book starts instead of the requested one. E.g. position
     * and duration both 180000 with current 4 in [3,4,5]: chapter 5 starts even when 4 was asked
     * for.
     */
    public void playChapterWithProgress(int bookId, int chapter, float start) {
        int position = getPosition();
        int duration = getDuration();
        if (position > 0 && duration == position) {
            AudioItem nextItem = getNextChapter();
            if (nextItem != null) {
                startChapter(this.bookId, nextItem.chapterId, start, false);
                return;
            }
        }
        startChapter(bookId, chapter, start, false);
    }

    public void startChapter(int bookId, int targetChapter, float startTime, boolean fromChapterCheck) {
        // Chapter ids below 1 are ignored.
        if (targetChapter < 1) {
            return;
        }
        // On a disallowed network a dialog is shown, and playback restarts later from its callback
        // through playChapter.
        if (!checkNetworkAllowed(bookId, targetChapter)) {
            return;
        }
        // The same chapter is resumed rather than reloaded, unless the player holds a guide (mode 2)
        // that played in its place, e.g. the one played when its order sheet opened.
        if (isCurrentChapter(bookId, targetChapter) && !mediaPlayer.needsPrepare() && mediaPlayer.getPlayMode() != 2) {
            // Resuming the same chapter only starts the player if it is paused, then returns
            // without reloading.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
            return;
        }
        // Before switching, the running player is stopped unless it still needs preparing.
        if (currentChapter != null && !mediaPlayer.needsPrepare()) {
            mediaPlayer.stop();
        }
        // The player has already been stopped above when another book is rejected here. Only the
        // book set by setBookInfo can start.
        if (bookId != this.bookId && listener != null) {
            listener.onError();
        }
        if (bookId != this.bookId) {
            return;
        }
        // Marked stopped before the new chapter loads; updatePlayState(false, true) pushes this to
        // the listener and control view.
        loading = false;
        stopped = true;
        updatePlayState(false, true);
        // Only a real change of chapter id notifies the listener and clears the sleep timer's
        // end-of-chapter setting.
        if (currentChapter != null && currentChapter.chapterId != targetChapter) {
            notifyChapterChanged(targetChapter);
        }
        currentChapter = null;
        // 未请求到目录时自动创建章节列表
        if (chapters != null) {
            // Binds currentChapter to the list element with the target id, so indexOf-based
            // next/previous lookups work.
            for (AudioItem item : chapters) {
                if (item.chapterId == targetChapter) {
                    currentChapter = item;
                    break;
                }
            }
        } else {
            chapters = new ArrayList<>();
            firstLockedChapterId = -1;  // 清空锁章节记录
        }
        // A chapter missing from the list is added as a bare item holding only its id. It has no
        // URL, so it always goes through the fee request.
        if (currentChapter == null) {
            currentChapter = new AudioItem();
            currentChapter.chapterId = targetChapter;
            chapters.add(currentChapter);
        }
        // Progress is saved under the new chapter id before playback starts.
        saveReadProgress(targetChapter);
        startPlayback();
        // A chapter that already has both a URL and a cover URL plays directly; otherwise they are
        // fetched through FeeHelper.
        if (playCurrentChapter(startTime)) {
            return;
        }
        requestChapterUrl(startTime, fromChapterCheck);

    }

    // 请求当前章节的播放信息（含计费）
    private void requestChapterUrl(float startTime, boolean fromCheck) {
        // The first locked chapter id, when known, is handed to FeeHelper before the fee info
        // loads.
        if (firstLockedChapterId != -1) {
            FeeHelper.setCurrentType(firstLockedChapterId);
        }
        // Request start time, which onSuccess passes to FeeHelper.isRecentAction when deciding
        // whether to add the book to the shelf.
        long feeStartTime = System.currentTimeMillis();
        FeeHelper.loadFeeInfo(false, bookId, currentChapter.chapterId, new FeeHelper.OrderCallback() {
            @Override
            public void onError(int code) {
                AudioPlayer2.this.handleErrorCode(code);
            }

            @Override
            public boolean isBusy() {
                // Plays the fee guide, then returns true unless the top fragment is the
                // AudioPlayFragment for this book. When it returns true, the play state is also
                // reset to not loading and not stopped.
                playGuide(true);
                BaseFragment fragment = ToastUtil.getTopFragment();
                boolean isPlayBook = fragment instanceof AudioPlayFragment && ((AudioPlayFragment) fragment).isCurrentBook(bookId);
                if (!isPlayBook) {
                    updatePlayState(false, false);
                }
                return !isPlayBook;
            }

            @Override
            public void onSuccess(int chapterId, String coverUrl, String url) {
                // A reply for a chapter that is no longer current goes through code 3, which takes
                // the generic failure branch of handleErrorCode.
                if (currentChapter == null || currentChapter.chapterId != chapterId) {
                    AudioPlayer2.this.handleErrorCode(3);
                    return;
                }
                // A book not on the shelf is added when FeeHelper reports a recent action since
                // the request started. The listener is told only when addBook returns 1.
                if (!BookShelfManager.isOnShelf(bookId) && FeeHelper.isRecentAction(bookId, feeStartTime)) {
                    int count = chapters != null ? chapters.size() : 0;
                    if (BookShelfManager.addBook(bookId, bookName, AudioPlayer2.this.getCoverUrl(), count, false, false, 2) == 1 && listener != null) {
                        listener.onAddedToShelf();
                    }
                }
                // URL and cover URL are stored on the item so seeking, setProgress and the
                // server-time replay can reuse them without a new request.
                currentChapter.coverUrl = coverUrl;
                currentChapter.url = url;
                // If playback still cannot start, startChapter runs once more with
                // fromChapterCheck true. A second onSuccess then skips this retry, which bounds
                // the loop to one repeat.
                if (!playCurrentChapter(startTime) && !fromCheck) {
                    startChapter(getBookId(), currentChapter.chapterId, startTime, true);
                }
            }
        }, false, true);
    }

    public void togglePlayPause() {
        if (currentChapter == null) {
            return;
        }
        // Only starting playback passes the network check; pausing always goes through.
        if (!mediaPlayer.isPlaying() && !checkNetworkAllowed(bookId, currentChapter.chapterId)) {
            return;
        }
        if (mediaPlayer.needsPrepare()) {
            // When the player needs preparing and the order page for this book is on top, nothing
            // happens. Otherwise the chapter is loaded again through playChapter.
            BaseFragment fragment = ToastUtil.getTopFragment();
            if (fragment instanceof AbsOrderFragment && ((AbsOrderFragment) fragment).isCurrentBook(bookId)) {
                return;
            }
            playChapter(bookId, currentChapter.chapterId);
        } else if (mediaPlayer.isPlaying()) {
            pausePlayback();
        } else {
            mediaPlayer.start();
        }
    }

    private boolean checkNetworkAllowed(int bookId, int chapter) {
        // Returns true at once when NetUtil.isInvalid() is true, then for Wi-Fi, the stored
        // per-user setting or the process-wide flag. In every other case it shows the dialog and
        // returns false.
        if (NetUtil.isInvalid()) {
            return true;
        }
        if (NetUtil.isWifi() || isPlayIn4gAlways() || wifiAllowed) {
            return true;
        }
        // PlayerController.onActivityDestroy is called before the dialog is shown.
        PlayerController.onActivityDestroy();
        DialogManager dialogManager = ToastUtil.getDialogManager();
        dialogManager.setCallback(new DialogCallback() {
            @Override
            public void onClick(int result, Object data) {
                // Result 11 stores the per-user setting, replays and posts event 1012. Result 12
                // only sets the process-wide flag and replays. Any other result does nothing.
                if (result == 11) {
                    ConfigKeys.USER_STORE.putBoolean("USER_PLAY_AUDIO_IN_4G_NET_ALWAYS_" + VipUtil.getUserName(), true);
                    app.audio.AudioPlayer2.this.playChapter(bookId, chapter);
                    ToastUtil.postEvent(1012);
                } else if (result == 12) {
                    wifiAllowed = true;
                    app.audio.AudioPlayer2.this.playChapter(bookId, chapter);
                }
            }
        });
        dialogManager.showMessageDialogWithCancel(ResourceUtil.getString(R.string.audio_wifi_msg),
                ResourceUtil.getString(R.string.audio_wifi_title), ResourceUtil.getString(R.string.audio_wifi_once),
                ResourceUtil.getString(R.string.audio_wifi_all), true, true);
        return false;
    }

    private boolean isPlayIn4gAlways() {
        // The key includes VipUtil.getUserName(), so each user name keeps its own setting.
        return ConfigKeys.USER_STORE.getBoolean("USER_PLAY_AUDIO_IN_4G_NET_ALWAYS_" + VipUtil.getUserName(), false);
    }

    public void seekTo(int target) {
        // In play mode 0 the player seeks directly. Otherwise the chapter restarts at a computed
        // start. While guidePlaying, e.g. target 30 with duration 120 gives 30 / 120.0001, about
        // 0.25. The 1e-04 keeps a zero duration from dividing by zero.
        if (isIdle()) {
            mediaPlayer.seekTo(target);
        } else if (currentChapter != null) {
            int position = guidePlaying ? 0 : currentChapter.duration;
            playCurrentChapter((position + target) / (currentChapter.duration + 1e-04f));
        }
    }

    public void setProgress(float percent) {
        // Same split as seekTo: direct seek in mode 0, otherwise a restart of the current chapter
        // at this start value.
        if (isIdle()) {
            mediaPlayer.seekToPercent(percent);
        } else if (currentChapter != null) {
            playCurrentChapter(percent);
        }
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
        // Setting a listener also replaces the sleep timer's listener, which relays its state
        // changes to the current listener.
        sleepTimer.setListener(new SleepTimer.Listener() {
            @Override
            public void onStateChanged() {
                if (app.audio.AudioPlayer2.this.listener != null) {
                    app.audio.AudioPlayer2.this.listener.onStateChanged();
                }
            }

            @Override
            public void onFinished() {
                // When the timer finishes, PlayerController.onActivityDestroy is called and then
                // the state change is relayed.
                PlayerController.onActivityDestroy();
                onStateChanged();
            }
        });
    }

    public void setBookInfo(int bookId, String title, String coverUrl, String author, List<AudioItem> chapters, boolean isFinished) {
        this.bookId = bookId;
        this.bookName = title;
        this.coverUrl = coverUrl;
        this.author = author;
        // Replacing the book info also replaces the chapter list through setChapters, which
        // rebinds or clears currentChapter.
        setChapters(chapters, isFinished);
    }

    /**
     * The list is rebuilt from new AudioItem objects made from each input item, and the locked id
     * is recomputed. A null or empty input leaves chapters null.
     */
    public void setChapters(List<AudioItem> newChapters, boolean isFinished) {
        this.isFinished = isFinished;
        this.chapters = null;
        firstLockedChapterId = -1;
        if (newChapters != null && newChapters.size() > 0) {
            this.chapters = new ArrayList(newChapters.size());
            for (AudioItem item : newChapters) {
                this.chapters.add(new AudioItem(item));
                // 记录第一个锁定章节
                if (!item.isPaid() && firstLockedChapterId == -1) {
                    firstLockedChapterId = item.chapterId;
                }
            }
        }
        // currentChapter is rebound by id to the matching new element, or set to null when no
        // element matches. Without this it would point outside the list and indexOf lookups would
        // fail.
        if (this.currentChapter != null) {
            int chapterId = this.currentChapter.chapterId;
            this.currentChapter = null;
            if (this.chapters != null) {
                for (AudioItem item : this.chapters) {
                    if (item.chapterId == chapterId) {
                        this.currentChapter = item;
                        break;
                    }
                }
            }
        }
    }

    public void setSpeed(float speed) {
        // The player speed changes only when AudioGlobalController.setSpeedLevel accepts the
        // value.
        if (AudioGlobalController.setSpeedLevel(speed)) {
            mediaPlayer.setSpeed(speed);
        }
    }

    public void startSleepTimer(int minutes) {
        sleepTimer.start(minutes);
    }

    public void restoreGlobalInfo() {
        // Rebuilds state from the JSON written by saveGlobalInfo, using the catalog cached for
        // that book. The saved chapter is then looked up in the rebuilt list.
        String str = ConfigKeys.SYSTEM_NORMAL_STORE.getString("AUDIO_GLOBAL_INFO", null);
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject obj = new JSONObject(str);
                int bookId = obj.optInt("bookId");
                int chapterId = obj.optInt("chapterId");
                List<AudioItem> res = ChapterCatalog.loadCatalog(bookId);
                setBookInfo(bookId, obj.optString("bookName"),
                        obj.optString("coverUrl"), obj.optString("author"),
                        res, obj.optBoolean("isFinish"));
                if (chapters != null) {
                    for (AudioItem item : chapters) {
                        if (item.chapterId == chapterId) {
                            currentChapter = item;
                            break;
                        }
                    }
                }
                // If the saved chapter is not in the cached list, all book info is cleared;
                // otherwise the control view is shown.
                if (currentChapter == null) {
                    setBookInfo(0, null, null, null, null, false);
                } else {
                    AudioGlobalController.updateControlView(false, 1, coverUrl, false, false);
                }
            } catch (JSONException ignore) {
                // Unparseable stored info is removed so it is not parsed again.
                ConfigKeys.SYSTEM_NORMAL_STORE.remove("AUDIO_GLOBAL_INFO");
            }
        }
    }

    /**
     * @param chapterId 当前播放的章节id
     * @Description: 保存阅读进度
     */
    public void saveReadProgress(int chapterId) {
        // Progress is written only for books on the shelf that have a shelf record.
        if (BookShelfManager.isOnShelf(this.bookId)) {
            BookShelf bookShelf = BookShelfManager.queryByBookId(this.bookId);
            if (bookShelf != null) {
                //最新阅读时间
                bookShelf.latestReadingTime = System.currentTimeMillis();
                int currentChapterCount = 0;
                boolean find = false;
                if (this.chapters != null && this.chapters.size() > 0) {
                    //循环查询章节List的position
                    for (AudioItem item : this.chapters) {
                        // 1-based position of the chapter: ids [10,11,12] with chapter 11 gives 2.
                        // A chapter not found gives 0.
                        currentChapterCount += 1;
                        if (item.chapterId == chapterId) {
                            find = true;
                            break;
                        }
                    }
                    // The last chapter's id and the list size are stored alongside the position.
                    bookShelf.int_extra_params2 = this.chapters.get(this.chapters.size() - 1).chapterId;
                    bookShelf.totalChapterCount = this.chapters.size();
                }
                bookShelf.currentChapterCount = find ? currentChapterCount : 0;

                int position = this.getPosition();
                int duration = this.getDuration();
                // Percent as integer division, e.g. 45000 * 100 / 180000 = 25, stored as
                // bookId#chapterId#25#25. Without a known position it stores 0 twice.
                if (duration > 0 && position > 0) {
                    int progress = position * 100 / duration;
                    bookShelf.readPosition = this.bookId + "#" + chapterId + "#" + progress + "#" + progress;
                } else {
                    bookShelf.readPosition = this.bookId + "#" + chapterId + "#" + 0 + "#" + 0;
                }
                bookShelf.int_extra_params1 = 0;
                //更新书架数据库数据
                BookShelfManager.updateShelf(bookShelf);
                // 调度云同步
                BookShelfCloudSync.scheduleAutoSync();
            }
        }
    }

    public void stop() {
        stopAndRelease(false);
    }

    /**
     * Order matters: progress is saved while bookId and chapters are still set, because
     * setBookInfo below resets them to 0 and null.
     */
    public void stopAndRelease(boolean playingNext) {
        // The cached catalog is deleted for books not on the shelf.
        if (!BookShelfManager.isOnShelf(this.bookId)) {
            ChapterCatalog.deleteCatalog(this.bookId);
        }

        if (currentChapter != null) {
            saveReadProgress(currentChapter.chapterId);
        }

        mediaPlayer.reset();
        sleepTimer.cancel();
        setBookInfo(0, null, null, null, null, false);
        currentChapter = null;
        // Saved global info is kept only when playingNext is true.
        if (!playingNext) {
            ConfigKeys.SYSTEM_NORMAL_STORE.remove("AUDIO_GLOBAL_INFO");
        }
        try {
            // Unregister errors, such as a receiver never registered, are swallowed so shutdown
            // continues.
            ToastUtil.getContext().unregisterReceiver(actionReceiver);
        } catch (Throwable ignore) {
        }

        actionReceiver = null;
        updatePlayState(false, false);
        AudioService.shutdown();
        AudioGlobalController.hideControlView();
    }

    public Triple<String, String, String> getBookInfo() {
        // The triple holds name, author and cover URL, in that order.
        return new Triple<>(bookName, author, coverUrl);
    }

    public int getBufferedPercent() {
        return mediaPlayer.getBufferedPercentage();
    }

    public int getPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    public String getSleepTimerText() {
        return sleepTimer.getTimerText();
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public int getSleepTimerMode() {
        return sleepTimer.getMode();
    }

    public List<Pair<Integer, String>> getSleepTimerOptions() {
        return sleepTimer.getOptions();
    }

    public boolean hasChapter() {
        return currentChapter != null;
    }

    public boolean hasNextChapter() {
        return getNextChapter() != null;
    }

    public boolean hasPrevChapter() {
        return getPrevChapter() != null;
    }

    public boolean isPlayingState() {
        // Play mode 2 makes isPlayingState and isLoadingAudio report false whatever the player is
        // doing.
        return mediaPlayer.getPlayMode() != 2 && mediaPlayer.isPlaying();
    }

    public boolean isLoadingAudio() {
        return mediaPlayer.getPlayMode() != 2 && mediaPlayer.isLoading();
    }

    public boolean isIdle() {
        // Play mode 0 means the player can seek itself; seekTo and setProgress check this.
        return mediaPlayer.getPlayMode() == 0;
    }

    /**
     * Shows the notification and control view and registers the action receiver. It does nothing
     * without a current chapter.
     */
    private void startPlayback() {
        if (currentChapter == null) {
            return;
        }
        AudioService.showNotification(bookName, currentChapter.title, coverUrl, false, hasPrevChapter(), hasNextChapter());
        AudioGlobalController.showControlViewWithText(coverUrl, isPlayingState(), isLoadingAudio());
        registerActionReceiver();
    }

    private void registerActionReceiver() {
        // Registers at most once, until stopAndRelease clears the field.
        if (actionReceiver != null) {
            return;
        }
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Toggle, previous and next return early while isAudioEnabled() is true. Previous
                // and next do nothing at either end of the list.
                if (MediaActions.getTogglePlayAction("audio").equals(action)) {
                    if (app.audio.AudioPlayer2.this.isAudioEnabled()) {
                        return;
                    }
                    togglePlayPause();
                } else if (MediaActions.getPreviousAction("audio").equals(action)) {
                    if (app.audio.AudioPlayer2.this.isAudioEnabled()) {
                        return;
                    }
                    AudioItem cur = getPrevChapter();
                    if (cur != null) {
                        playChapter(getBookId(), cur.chapterId);
                    }
                } else if (MediaActions.getNextAction("audio").equals(action)) {
                    if (app.audio.AudioPlayer2.this.isAudioEnabled()) {
                        return;
                    }
                    AudioItem next = getNextChapter();
                    if (next != null) {
                        playChapter(getBookId(), next.chapterId);
                    }
                } else if (MediaActions.getStopAction("audio").equals(action)) {
                    stop();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(MediaActions.getTogglePlayAction("audio"));
        filter.addAction(MediaActions.getStopAction("audio"));
        filter.addAction(MediaActions.getPreviousAction("audio"));
        filter.addAction(MediaActions.getNextAction("audio"));
        try {
            ToastUtil.getContext().registerReceiver(actionReceiver, filter);
        } catch (Throwable ignore) {
        }
    }

    public int getBookId() {
        return bookId;
    }

    private boolean playCurrentChapter(float start) {
        // Plays only when the item has both a cover URL and a URL, passing the URL through
        // SignedNetHelper.buildUrl. A false return sends callers to the fee request.
        if (currentChapter == null || TextUtils.isEmpty(currentChapter.coverUrl) || TextUtils.isEmpty(currentChapter.url)) {
            return false;
        }
        mediaPlayer.play(SignedNetHelper.getInstance().buildUrl(currentChapter.url), currentChapter.coverUrl, start);
        // Speed is applied again after every play call.
        mediaPlayer.setSpeed(AudioGlobalController.getSpeedLevel());
        return true;
    }

    private void playGuide(boolean show) {
        guidePlaying = show;
        String fileName = "assets://audio/";
        if (show) {
            fileName = fileName + "guide_need_fee";
        } else {
            fileName = fileName + (isFinished ? "guide_list_end_all" : "guide_list_end_update");
        }
        mediaPlayer.pause();
        updatePlayState(false, false);
        mediaPlayer.playFromPath(fileName);
    }
}

/*
 * A full-screen vertical short-video player for one book's episodes, built on two stacked player
 * views that trade roles by the parity of chapterIndex. The view matching the current index plays
 * on screen, and the other waits off-screen with the next episode loaded. Startup runs
 * loadBookInfo, then loadChapterList, then updateCurrentChapter, which calls loadChapter.
 * loadChapter looks for a play URL in chapterUrlCache, then at the chapter-URL endpoint, then
 * through the fee flow, and always ends by preparing the next episode in the same order. Gestures
 * on the overlaid surface view drag both players, and a completed swipe calls switchChapter, which
 * moves chapterIndex and reloads. Progress is saved to preferences and to the bookshelf entry on
 * pause.
 */
package com.dralaro.reader.video.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import analytics.AnalyticsHelper;

import app.api.ApiEndpoints;
import app.api.AppConstants;

import app.model.BookInfo;

import app.audio.AudioGlobalController;
import app.audio.ChapterCatalog;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.base.activity.BaseActivity;
import com.dralaro.reader.bookshelf.model.bean.db.BookShelf;
import com.dralaro.reader.video.fragment.VideoEpisodeFragment;
import com.dralaro.reader.video.fragment.VideoMoreFragment;
import com.dralaro.reader.video.view.DralaRoPlayerView;
import com.dralaro.reader.video.view.VideoSurfaceView;
import com.dralaro.reader.widget.view.CommonCompositeView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ActivityUtil;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;
import com.google.android.exoplayer2.Player;

import app.fee.FeeHelper;

import java.util.List;
import java.util.Map;

import app.login.LoginChecker;

import app.net.SignedNetHelper;
import app.net.ToastCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import app.bookstore.util.ContentParser;

import reader.audio.control.AudioItem;
import reader.audio.control.PlayerController;

import playinfo.PlayUrl;

import app.prefs.ConfigKeys;

import app.reading.helper.ReadingUiHelper;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import app.reward.ReaderRewardHelper;

import app.permission.AppRouter;
import app.permission.ToastUtil;

import app.bookshelf.sync.BookShelfCloudSync;
import app.bookshelf.sync.BookShelfManager;

/**
 * The player views, the loaders and the gesture callbacks all read and write the public fields
 * below directly. The values those fields hold at any moment therefore depend on the order in
 * which the asynchronous network and catalog callbacks arrive.
 */
public class VideoPlayActivity extends BaseActivity {

    /**
     * Plays chapters at even positions in chapters. isEvenIndex decides whether this view or
     * playerViewOdd is the one on screen, so the two views swap roles each time chapterIndex
     * changes by one.
     */
    public DralaRoPlayerView playerViewEven;
    /**
     * Plays chapters at odd positions. While an even chapter plays, this view is translated below
     * the screen with the following chapter set up but not started.
     */
    public DralaRoPlayerView playerViewOdd;
    /**
     * A gesture layer added last to playerContainer, so it sits over both players and turns
     * touches into calls on surfaceListener.
     */
    public VideoSurfaceView surfaceView;
    public CommonCompositeView loadingView;
    public FrameLayout playerContainer;
    /**
     * Distance in pixels used by onSwipe to size its animation. For an upward drag it is the
     * incoming view's top; for a downward drag it is the current view's top.
     */
    public int slideOffset = 0;
    /**
     * Milliseconds for a full-screen slide. Shorter remaining distances get a proportional share
     * of it in onSwipe.
     */
    public final int animDuration = 200;
    /**
     * Set once in onCreate. Translating a player by this amount, up or down, moves it fully out of
     * view.
     */
    public int screenHeight;
    /**
     * Created only while the guide has never been dismissed. While it is visible,
     * updateCurrentChapter does not start playback; tapping the guide starts it instead.
     */
    public LinearLayout guideLayout;
    /**
     * Set when a downward drag begins on chapter 0. The next onSwipe then shows a toast instead of
     * animating and clears this flag together with pendingPurchase.
     */
    public boolean firstChapterShown = false;
    /**
     * Set when an upward drag begins on the last chapter. The next onSwipe then opens the end
     * screen instead of animating.
     */
    public boolean pendingPurchase = false;

    public int bookId = 0;
    public String bookName = "";
    public String coverUrl = "";
    /**
     * Starts from the intent extra or the saved progress. updateCurrentChapter corrects it once
     * the catalog arrives, and loadChapter overwrites it with each chapter it loads.
     */
    public int chapterId;
    /**
     * Position of chapterId within chapters. Its parity picks the active player view.
     */
    public int chapterIndex = 0;
    /**
     * First taken from the book detail's chapter count, then replaced by the catalog size, and
     * lowered in handleFeeError when a chapter is removed.
     */
    public int chapterCount = 0;
    public int lastChapterId = 0;
    /**
     * Id of the first catalog chapter whose isPaid() is false, or -1 until one is found. It is
     * passed to FeeHelper.setCurrentType and to the episode picker.
     */
    public int firstFreeChapterId = -1;
    public BookInfo book;
    public List<AudioItem> chapters;
    public boolean isLastChapterLoaded;

    /**
     * Copied from the book's finished flag in loadBookInfo. It is passed to the player views and
     * to BookShelfManager.addBook.
     */
    public boolean isPurchased;

    @Override
    public boolean isImmersive() {
        return false;
    }

    @Override
    public boolean isEnableGuesture() {
        return false;
    }

    @Override
    public String getPageName() {
        return "短剧";
    }

    /**
     * Before the exit transition, the surface view's bottom margin is cleared and it is painted
     * with the general background. overridePendingTransition takes effect only when called right
     * after finish, which is why it follows super.finish and replaces the default exit animation
     * with a slide to the right.
     */
    @Override
    public void finish() {
        super.finish();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
        layoutParams.bottomMargin = 0;
        surfaceView.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_GeneralBg));
        ActivityUtil.overridePendingTransition(this, R.anim.anim_none, R.anim.push_right_out);
    }

    /**
     * Handles three message codes and defers every other code to the base class. 1018 resets the
     * view that does not match the current parity, 1019 pauses the active view, and 1016 shows a
     * toast and closes the screen.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = false;
        switch (msg.what) {
            case 1018:
                if (isEvenIndex()) {
                    playerViewOdd.reset();
                } else {
                    playerViewEven.reset();
                }
                handled = true;
                break;
            case 1019:
                Log.i("lddd", "3  显示广告  暂停");
                if (isEvenIndex()) {
                    playerViewEven.pause();
                } else {
                    playerViewOdd.pause();
                }
                handled = true;
                break;
            case 1016:
                ReadingUiHelper.showToastText(ResourceUtil.getString(R.string.order_ad_not_support));
                finish();
                handled = true;
                break;
            default:
                break;
        }
        return handled || super.handleMessage(msg);
    }

    /**
     * Only results that carry data are handled. Request 38 returns a chapter position to jump to,
     * and request 39 returns a new book id to switch to.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 38) {
                int selectedChapterIndex = data.getIntExtra("selectEpisoDeActivity", -1);
                // The returned index must fall inside the loaded catalog, so a missing extra (-1)
                // or an out-of-range value is ignored. Picking the chapter already playing only
                // reassigns the same chapterId.
                if (chapters != null && selectedChapterIndex >= 0 && selectedChapterIndex < chapters.size()) {
                    chapterId = chapters.get(selectedChapterIndex).chapterId;
                    if (selectedChapterIndex != chapterIndex) {//切换章节
                        // chapterIndex is updated before loadChapter so that its parity selects
                        // the view for the new chapter. When the old and new indexes share parity,
                        // the same view is paused, rewound and reused. Otherwise the other view
                        // moves to the top, and the old one is pushed below and stopped. Example:
                        // going from index 2 to index 5 moves playerViewOdd to 0 and stops
                        // playerViewEven.
                        if (isEvenIndex()) {
                            chapterIndex = selectedChapterIndex;
                            if (selectedChapterIndex % 2 == 0) {//跳到偶数
                                playerViewEven.pause();
                                playerViewEven.seekToPercent(0);
                            } else {//跳到奇数
                                playerViewOdd.setTranslationY(0);
                                playerViewEven.setTranslationY(screenHeight);
                                playerViewEven.stopPlayback();
                            }
                        } else {
                            chapterIndex = selectedChapterIndex;
                            if (selectedChapterIndex % 2 == 0) {//跳到偶数
                                playerViewEven.setTranslationY(0);
                                playerViewOdd.setTranslationY(screenHeight);
                                playerViewOdd.stopPlayback();
                            } else {//跳到奇数
                                playerViewOdd.pause();
                                playerViewOdd.seekToPercent(0);
                            }
                        }
                        loadChapter(chapterId);
                    }
                }
            }
            if (requestCode == 39) {
                int newBookId = data.getIntExtra("BUNDLE_FROM_VIDEO_END_ACTIVITY", -1);
                // A positive id replaces the whole book. Every per-book field is reset, and a
                // fresh chapterUrlCache drops the old book's URLs. The even view goes on screen
                // because chapterIndex becomes 0, and loading restarts at loadBookInfo.
                if (newBookId > 0) {
                    bookId = newBookId;
                    chapterId = 0;
                    bookName = "";
                    coverUrl = "";
                    isPurchased = false;
                    chapterIndex = 0;
                    chapterCount = 0;
                    lastChapterId = 0;
                    book = null;
                    chapters = null;
                    isLastChapterLoaded = false;
                    firstFreeChapterId = -1;
                    chapterUrlCache = new ArrayMap<>();
                    playerViewEven.setTranslationY(0);
                    playerViewOdd.setTranslationY(screenHeight);
                    playerViewOdd.stopPlayback();
                    loadBookInfo();
                    setPlayersLiked(BookShelfManager.isOnShelf(bookId));
                }
            }
        }
    }

    /**
     * Builds the whole view tree in code, reads the starting book and chapter, wires the gesture
     * and playback listeners, and starts loading the book detail.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The sum serves as the off-screen translation for the players. For example, a screen
        // height of 2340 plus a status bar of 80 gives 2420.
        screenHeight = ScreenUtil.getScreenHeight() + AppConstants.STATUS_BAR_HEIGHT;
        bookId = getIntent().getIntExtra("bookId", 0);
        // An extra of -1 means the caller gave no chapter. The last chapter saved for this book is
        // used instead, or 0 if none was saved. updateCurrentChapter falls back to the first
        // catalog chapter when that id is not in the catalog.
        chapterId = getIntent().getIntExtra("chapterId", -1);
        if (chapterId == -1) {
            chapterId = ConfigKeys.SYSTEM_HIGH_STORE.getInt("VIDEO_PLAY_CHAPTER" + bookId, 0);
        }
        AnalyticsHelper.track("Video_Show", "bookId", bookId
                , "chapterId", chapterId);
        // Children are stacked in the order they are added: the loading view at the bottom, then
        // the player container, then the back button, and, for first-time users, the guide on top
        // of everything.
        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_FullScreenBg));
        setContentView(rootLayout);

        loadingView = new CommonCompositeView(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(loadingView, layoutParams);
        // Retrying from the error state restarts the whole chain at loadBookInfo.
        loadingView.setErrorRetry(new Runnable() {
            @Override
            public void run() {
                loadBookInfo();
            }
        });

        playerContainer = new FrameLayout(this);
        playerContainer.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_GeneralBg));
        FrameLayout.LayoutParams playerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(playerContainer, playerParams);

        BKNImageView ivBack = new BKNImageView(this);
        ivBack.setPadding(AppConstants.DP_8, AppConstants.DP_8, AppConstants.DP_8, AppConstants.DP_8);
        ivBack.setBackground(ImageUtil.getShapeRoundBg(0, 0, ResourceUtil.getDimen(R.dimen.dp_400), ResourceUtil.getColor(R.color.Reading_Text_60)));
        ivBack.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_arrow_left, AppConstants.COLOR_TEXT_FLOAT_WHITE));
        ivBack.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View view) {
                finish();
            }
        });
        FrameLayout.LayoutParams btnParams = new FrameLayout.LayoutParams(AppConstants.DP_32, AppConstants.DP_32);
        btnParams.topMargin = AppConstants.STATUS_BAR_HEIGHT + AppConstants.BACK_BUTTON_TOP_OFFSET;
        btnParams.leftMargin = AppConstants.DP_16;
        rootLayout.addView(ivBack, btnParams);

        // The guide shows until it is tapped once. The tap stores the flag so the guide never
        // appears again, and it starts the first chapter that updateCurrentChapter held back while
        // the guide was visible.
        if (!ConfigKeys.USER_STORE.getBoolean("VIDEO_PLAY_NEW_USER_GUIDE", false)) {
            guideLayout = new LinearLayout(this);
            guideLayout.setOrientation(LinearLayout.VERTICAL);
            guideLayout.setGravity(Gravity.CENTER);
            guideLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ImgFullMas));
            FrameLayout.LayoutParams guideParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(guideLayout, guideParams);
            guideLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View view) {
                    ConfigKeys.USER_STORE.putBoolean("VIDEO_PLAY_NEW_USER_GUIDE", true);
                    guideLayout.setVisibility(View.GONE);
                    loadChapter(chapterId);
                }
            });
            // Each guide image is sized from the screen width alone. On a 1080 px wide screen,
            // 1080 * 11 / 18 = 660 and 1080 * 13 / 36 = 390, so each image is 660 x 390 px.
            int widthLength = ScreenUtil.getScreenWidth() * 11 / 18;
            int heightLength = ScreenUtil.getScreenWidth() * 13 / 36;
            AppCompatImageView view1 = new BKNImageView(this);
            view1.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.video_guide_1));
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(widthLength, heightLength);
            guideLayout.addView(view1, layoutParams1);
            AppCompatImageView view2 = new BKNImageView(this);
            view2.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.video_guide_2));
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(widthLength, heightLength);
            layoutParams2.topMargin = AppConstants.DP_36;
            guideLayout.addView(view2, layoutParams2);
            AppCompatImageView view3 = new BKNImageView(this);
            view3.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.video_guide_3));
            LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(widthLength, heightLength);
            layoutParams3.topMargin = AppConstants.DP_36;
            guideLayout.addView(view3, layoutParams3);
        }

        // playerViewEven is added first, so playerViewOdd draws above it wherever the two overlap.
        playerViewEven = new DralaRoPlayerView(this);
        FrameLayout.LayoutParams playerViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playerContainer.addView(playerViewEven, playerViewParams);

        playerViewOdd = new DralaRoPlayerView(this);
        playerViewParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        playerContainer.addView(playerViewOdd, playerViewParams);

        surfaceView = new VideoSurfaceView(this);
        FrameLayout.LayoutParams surfaceParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The gesture layer leaves a 50 dp strip at the bottom uncovered, so touches there never
        // reach surfaceListener.
        surfaceParams.bottomMargin = AppConstants.DP_50;
        playerContainer.addView(surfaceView, surfaceParams);

        // Both views share one listener, so a callback from either player acts on whichever view
        // isEvenIndex marks as current.
        playerViewEven.setListener(playerListener);
        playerViewOdd.setListener(playerListener);
        surfaceView.setGestureListener(surfaceListener);
        loadBookInfo();

        PlayerController.release();
        // setPlayersLiked returns early while bookId is 0, so a launch without a book id leaves
        // both views unmarked.
        setPlayersLiked(BookShelfManager.isOnShelf(bookId));
    }

    /**
     * Both players are released after the base class is destroyed; nothing here uses them
     * afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        playerViewEven.release();
        playerViewOdd.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the screen on and sets FLAG_SECURE, which blocks screenshots and screen recording
        // of this window. onPause clears both flags.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // chapters is null until the catalog arrives, so nothing is resumed before then. After
        // that, only the active player is resumed, matching the pause in onStop.
        if (chapters != null) {
            if (isEvenIndex()) {
                playerViewEven.play();
            } else {
                playerViewOdd.play();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        // While the loading or error view is showing, no chapter has been set up, so no progress
        // is written.
        if (loadingView.getVisibility() == View.VISIBLE) {
            return;
        }
        saveReadingProgress(chapterId);
    }

    /**
     * Pauses only the active player, which onStart resumes.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (isEvenIndex()) {
            playerViewEven.pause();
        } else {
            playerViewOdd.pause();
        }
    }

    /**
     * Always stores the chapter under a per-book key that onCreate reads back. For a book on the
     * shelf, it also writes the reading time, the catalog size, the 1-based position and a
     * position string, then schedules a cloud sync. For a book that is not on the shelf, the
     * cached episode catalog is deleted instead.
     */
    public void saveReadingProgress(int chapterId) {
        ConfigKeys.SYSTEM_HIGH_STORE.putInt("VIDEO_PLAY_CHAPTER" + bookId, chapterId);
        if (BookShelfManager.isOnShelf(bookId)) {
            BookShelf bookShelf = BookShelfManager.queryByBookId(bookId);
            if (bookShelf != null) {
                bookShelf.latestReadingTime = System.currentTimeMillis();
                if (chapters != null && chapters.size() > 0) {
                    // int_extra_params2 receives the id of the last catalog chapter.
                    bookShelf.int_extra_params2 = chapters.get(chapters.size() - 1).chapterId;
                    bookShelf.totalChapterCount = chapterCount;
                }
                bookShelf.currentChapterCount = chapterIndex + 1;
                int pos = isEvenIndex() ? playerViewEven.getPlayedPercent() : playerViewOdd.getPlayedPercent();
                int duration = isEvenIndex() ? (int) playerViewEven.getDurationSeconds() : (int) playerViewOdd.getDurationSeconds();
                // The format is bookId#chapterId#playedPercent#durationSeconds, read from the
                // active view. For example, book 12, chapter 345, with 40 percent played of a 90 s
                // clip gives 12#345#40#90.
                bookShelf.readPosition = bookId + "#" + chapterId + "#" + pos + "#" +  duration;
                // update Ext values
                bookShelf.int_extra_params1 = 0;
                BookShelfManager.updateShelf(bookShelf);
                BookShelfCloudSync.scheduleAutoSync();
            }
        } else {
            // 清理短剧选集缓存
            ChapterCatalog.deleteCatalog(bookId);
        }
    }

    public final VideoSurfaceView.OnVideoGestureListener surfaceListener = new VideoSurfaceView.OnVideoGestureListener() {
        @Override
        public void onSingleTap() {
            // When the network is down and the active video is not playing, the tap only shows a
            // warning, so a paused video cannot be resumed offline.
            DralaRoPlayerView playerViewToUse = isEvenIndex() ? playerViewEven : playerViewOdd;
            if (NetUtil.isInvalid() && !playerViewToUse.isPlaying()) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                return;
            }
            // Once the last episode has ended, a tap rewinds it to the start before toggling, so
            // it plays again instead of staying at the end.
            if (playerViewToUse.isEnded() && chapterIndex == chapterCount - 1) {
                playerViewToUse.seekToPercent(0);
            }
            // An empty title on the active view triggers a full loadChapter instead of a
            // play/pause toggle.
            if (playerViewToUse.isTitleEmpty()) {
                loadChapter(chapterId);
            } else {
                playerViewToUse.togglePlayPause();
            }
        }

        @Override
        public void onAreaTap(int area) {
            // Area 0 toggles the shelf entry, which is shown as liked. Area 1 opens the episode
            // picker and area 2 opens the more panel. Areas 1 and 2 need a network, and they are
            // skipped when the same fragment is already on top.
            switch (area) {
                case 0:
                    if (BookShelfManager.isOnShelf(bookId)) {
                        BookShelfManager.removeBookById(bookId);
                        // Overwrites the saved chapter with -1. onCreate then reads it back as the
                        // starting id, and if no catalog chapter has that id, updateCurrentChapter
                        // starts at the first chapter.
                        ConfigKeys.SYSTEM_HIGH_STORE.putInt("VIDEO_PLAY_CHAPTER" + bookId, -1);
                        setPlayersLiked(false);
                    } else {
                        // Adding needs the book detail to have loaded. Any zero id, or an empty
                        // name or cover, gives the failure toast without calling addBook. Only a
                        // returned state of 1 marks the views liked.
                        if (bookId == 0 || chapterId == 0 || TextUtils.isEmpty(bookName) || TextUtils.isEmpty(coverUrl)) {
                            ToastUtil.showToast(ResourceUtil.getString(R.string.video_like_fail));
                            return;
                        }
                        int state = BookShelfManager.addBook(bookId, bookName, coverUrl, chapterCount, isPurchased, false, 3);
                        if (state == 1) {
                            setPlayersLiked(true);
                        } else {
                            ToastUtil.showToast(ResourceUtil.getString(R.string.video_like_fail));
                        }
                    }
                    break;
                case 1:
                    if (NetUtil.isInvalid()) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                        return;
                    }
                    if (ToastUtil.getTopFragment() instanceof VideoEpisodeFragment) {
                        return;
                    }
                    AppRouter.openVideoEpisode(bookId, chapterCount, chapterId, firstFreeChapterId);
                    break;
                case 2:
                    if (NetUtil.isInvalid()) {
                        ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                        return;
                    }
                    if (ToastUtil.getTopFragment() instanceof VideoMoreFragment) {
                        return;
                    }
                    AppRouter.openVideoMore(bookId);
                    break;
            }
        }

        // Horizontal drags seek the active player, and onScrollEnd finishes the seek on the same
        // view.
        @Override
        public void onHorizontalScroll(int offset) {
            DralaRoPlayerView playerViewToUse = isEvenIndex() ? playerViewEven : playerViewOdd;
            playerViewToUse.onSeekProgress(offset);
        }

        @Override
        public void onVerticalScroll(int offset) {
            // A negative offset means the finger moves up. The current view follows the finger and
            // the other view sits directly below it. With screenHeight 2000 and offset -500, the
            // current view is at -500, the next one at 1500, and slideOffset becomes 1500. On the
            // last chapter nothing moves and only pendingPurchase is set.
            if (offset < 0) {//向上移，播放下一个视频
                if (chapterIndex == chapterCount - 1) {
                    pendingPurchase = true;
                } else {
                    DralaRoPlayerView playerViewToUse = isEvenIndex() ? playerViewEven : playerViewOdd;
                    playerViewToUse.setTranslationY(offset);
                    playerViewToUse = isEvenIndex() ? playerViewOdd : playerViewEven;
                    playerViewToUse.setTranslationY(screenHeight + offset);
                    slideOffset = screenHeight + offset;
                }
            } else {//向下移，播放上一个视频
                // Dragging down puts the other view directly above the current one and resets it,
                // which drops the next chapter preloaded into it. slideOffset is the current
                // view's top; an offset of 500 gives 500. At chapter 0 only firstChapterShown is
                // set.
                if (chapterIndex == 0) {
                    firstChapterShown = true;
                } else {
                    DralaRoPlayerView playerViewToUse = isEvenIndex() ? playerViewEven : playerViewOdd;
                    playerViewToUse.setTranslationY(offset);
                    playerViewToUse = isEvenIndex() ? playerViewOdd : playerViewEven;
                    playerViewToUse.setTranslationY(offset - screenHeight);
                    slideOffset = offset;
                    playerViewToUse = isEvenIndex() ? playerViewOdd : playerViewEven;
                    playerViewToUse.reset();
                }
            }
        }

        // forward and fromUp together choose one of four animations. Forward with fromUp completes
        // a move to the next chapter, and backward without fromUp completes a move to the previous
        // one. The other two combinations slide both views back to where the drag started. Only
        // the completing cases stop the outgoing player and call switchChapter when the animation
        // ends.
        @Override
        public void onSwipe(final boolean forward, final boolean fromUp) {
            // The boundary flags set during the drag take precedence over any animation. Both
            // flags are cleared on either path, so the next swipe animates normally.
            if (firstChapterShown) {
                ToastUtil.showToast(ResourceUtil.getString(R.string.video_first_already));
                firstChapterShown = false;
                pendingPurchase = false;
                return;
            }
            if (pendingPurchase) {
                AppRouter.openVideoEnd(bookId);
                firstChapterShown = false;
                pendingPurchase = false;
                return;
            }
            // The duration is the share of animDuration that matches the distance still to travel,
            // rounded down by integer division. With screenHeight 2000 and slideOffset 1500,
            // fromUp gives 1500 * 200 / 2000 = 150 ms, and the other case gives (2000 - 1500) *
            // 200 / 2000 = 50 ms.
            int duration = fromUp ? (slideOffset * animDuration / screenHeight) : ((screenHeight - slideOffset) * animDuration / screenHeight);
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 100f);
            valueAnimator.setDuration(duration);
            valueAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationStart(Animator animation, boolean isReverse) {
                    super.onAnimationStart(animation, isReverse);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (forward) {
                        // The outgoing player is stopped before switchChapter because isEvenIndex
                        // points at it only until chapterIndex changes.
                        if (fromUp) {
                            DralaRoPlayerView playerViewToUse = isEvenIndex() ? playerViewEven : playerViewOdd;
                            playerViewToUse.stopPlayback();
                            switchChapter(true);
                        }
                    } else {
                        if (!fromUp) {
                            DralaRoPlayerView playerViewToUse = isEvenIndex() ? playerViewEven : playerViewOdd;
                            playerViewToUse.stopPlayback();
                            switchChapter(false);
                        }
                    }
                }
            });
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (forward) {
                        // The animated value runs from 0 to 100 and is used as a percentage. When
                        // completing to the next chapter, the current view moves from its dragged
                        // position to -screenHeight and the next view from slideOffset to 0, so
                        // the two stay one screen apart. In the snap-back case they end at 0 and
                        // screenHeight.
                        if (fromUp) {
                            DralaRoPlayerView playerViewToUse = isEvenIndex() ? playerViewEven : playerViewOdd;
                            playerViewToUse.setTranslationY(slideOffset - screenHeight - slideOffset * value / 100);
                            playerViewToUse = isEvenIndex() ? playerViewOdd : playerViewEven;
                            playerViewToUse.setTranslationY(slideOffset - slideOffset * value / 100);
                        } else {
                            DralaRoPlayerView playerViewToUse = isEvenIndex() ? playerViewEven : playerViewOdd;
                            playerViewToUse.setTranslationY(slideOffset - screenHeight - (slideOffset - screenHeight) * value / 100);
                            playerViewToUse = isEvenIndex() ? playerViewOdd : playerViewEven;
                            playerViewToUse.setTranslationY(slideOffset - (slideOffset - screenHeight) * value / 100);
                        }
                    } else {
                        // When completing to the previous chapter, the current view moves down to
                        // screenHeight and the previous view to 0. In the snap-back case the
                        // current view returns to 0 and the other to -screenHeight.
                        if (!fromUp) {
                            DralaRoPlayerView playerViewToUse = isEvenIndex() ? playerViewEven : playerViewOdd;
                            playerViewToUse.setTranslationY(slideOffset + (screenHeight - slideOffset) * value / 100);
                            playerViewToUse = isEvenIndex() ? playerViewOdd : playerViewEven;
                            playerViewToUse.setTranslationY(slideOffset - screenHeight + (screenHeight - slideOffset) * value / 100);
                        } else {
                            DralaRoPlayerView playerViewToUse = isEvenIndex() ? playerViewEven : playerViewOdd;
                            playerViewToUse.setTranslationY(slideOffset - slideOffset * value / 100);
                            playerViewToUse = isEvenIndex() ? playerViewOdd : playerViewEven;
                            playerViewToUse.setTranslationY(slideOffset - slideOffset * value / 100 - screenHeight);
                        }
                    }
                }
            });
            valueAnimator.start();
        }

        @Override
        public void onScrollEnd() {
            DralaRoPlayerView playerViewToUse = isEvenIndex() ? playerViewEven : playerViewOdd;
            playerViewToUse.onSeekStop();
        }

        // Long presses are ignored.
        @Override
        public void onLongPress() {

        }
    };

    public final DralaRoPlayerView.PlaybackListener playerListener = new DralaRoPlayerView.PlaybackListener() {
        // Called when a player could not get ready. The current chapter goes through loadChapter
        // again, starting at the cache.
        @Override
        public void onBufferingNotReady() {
            loadChapter(chapterId);
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            switch (playbackState) {
                case Player.STATE_BUFFERING: {
                    Log.i("lddd", "回调显示   加载中");
                    break;
                }
                case Player.STATE_READY: {
                    Log.i("lddd", "回调显示   播放中");
                    break;
                }
                case Player.STATE_ENDED: {
                    // When the last chapter ends, the end screen opens only while this activity is
                    // in front, and the player is paused in both cases.
                    if (chapterIndex == chapterCount - 1) {
                        if (AbsAppHelper.getCurActivity() instanceof VideoPlayActivity) {
                            AppRouter.openVideoEnd(bookId);
                        }
                        DralaRoPlayerView playerViewToUse = isEvenIndex() ? playerViewEven : playerViewOdd;
                        playerViewToUse.pause();
                    } else {
                        Log.i("lddd", "回调显示   结束   开始自动滑动");
                        // Otherwise the next chapter slides in automatically over a full
                        // animDuration. The current view goes from 0 to -screenHeight and the
                        // other from screenHeight to 0; then the current player is stopped and
                        // switchChapter moves forward.
                        slideOffset = screenHeight;
                        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 100f);
                        valueAnimator.setDuration(animDuration);
                        valueAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                DralaRoPlayerView playerViewToUse = isEvenIndex() ? playerViewEven : playerViewOdd;
                                playerViewToUse.stopPlayback();
                                switchChapter(true);
                            }
                        });
                        valueAnimator.addUpdateListener(animation -> {
                            float value = (float) animation.getAnimatedValue();
                            DralaRoPlayerView playerViewToUse = isEvenIndex() ? playerViewEven : playerViewOdd;
                            playerViewToUse.setTranslationY(-screenHeight * value / 100);
                            playerViewToUse = isEvenIndex() ? playerViewOdd : playerViewEven;
                            playerViewToUse.setTranslationY(screenHeight - screenHeight * value / 100);
                        });
                        valueAnimator.start();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Maps chapter ids to play URLs and tokens. It is filled from batch URL responses and from fee
     * successes, and it is read before any request in loadChapter and preloadNextChapter. A new
     * empty map replaces it when the book changes.
     */
    public Map<Integer, PlayUrl> chapterUrlCache = new ArrayMap<>();

    /**
     * The last step of loadChapter, used when neither the cache nor the URL endpoint gave a URL.
     * FeeHelper either reports a token and URL for chapterId or passes an error code to
     * handleFeeError.
     */
    private void loadFeeInfo() {
        // The start time goes to FeeHelper.isRecentAction on success. When that returns true and
        // the book is not on the shelf, the book is added and marked liked.
        long feeRequestStartAt = System.currentTimeMillis();
        FeeHelper.loadFeeInfo(false, bookId, chapterId,
                new FeeHelper.OrderCallback() {

                    @Override
                    public boolean isBusy() {
                        // Reports busy whenever another activity is in front of this one.
                        return !(AbsAppHelper.getCurActivity() instanceof VideoPlayActivity);
                    }

                    @Override
                    public void onSuccess(int chapterId, String token, String videoUrl) {
                        if (!BookShelfManager.isOnShelf(bookId) && FeeHelper.isRecentAction(bookId, feeRequestStartAt)) {
                            int state = BookShelfManager.addBook(bookId, bookName, coverUrl, chapterCount, isPurchased, false, 3);
                            if (state == 1) {
                                setPlayersLiked(true);
                            }
                        }
                        // A success without a token restarts loadChapter, which checks the cache
                        // and the URL endpoint again before the fee step can run again.
                        if (TextUtils.isEmpty(token)) {
                            loadChapter(chapterId);
                            return;
                        }
                        chapterUrlCache.put(chapterId, new PlayUrl(token, videoUrl));
                        Log.i("lddd", "currentFee成功");
                        // The URL plays on the active view with autoplay requested, and the other
                        // view is parked below the screen.
                        if (isEvenIndex()) {
                            playerViewEven.playEpisode(bookId, chapterId, videoUrl, token, true);
                            playerViewOdd.setTranslationY(screenHeight);
                        } else {
                            playerViewOdd.playEpisode(bookId, chapterId, videoUrl, token, true);
                            playerViewEven.setTranslationY(screenHeight);
                        }
                    }

                    @Override
                    public void onError(int errCode) {
                        handleFeeError(errCode);
                    }
                }, false, false);
    }

    /**
     * The fee step for the next chapter. Its isBusy always returns true, and a success loads the
     * URL into the standby view without starting it.
     */
    private void preloadFee(int preLoadChapterId) {
        FeeHelper.loadFeeInfo(false, bookId, preLoadChapterId,
                new FeeHelper.OrderCallback() {

                    @Override
                    public boolean isBusy() {
                        return true;
                    }

                    @Override
                    public void onSuccess(int chapterId, String token, String videoUrl) {
                        chapterUrlCache.put(chapterId, new PlayUrl(token, videoUrl));
                        Log.i("lddd", "preloadFee成功");
                        if (isEvenIndex()) {
                            playerViewOdd.playEpisode(bookId, chapterId, videoUrl, token, false);
                        } else {
                            playerViewEven.playEpisode(bookId, chapterId, videoUrl, token, false);
                        }
                    }

                    @Override
                    public void onError(int errCode) {
                        // Only error 7 changes anything: it resets the standby view. Every other
                        // error leaves that view as it was.
                        if (errCode == 7) {
                            DralaRoPlayerView playerViewToUse = isEvenIndex() ? playerViewOdd : playerViewEven;
                            playerViewToUse.reset();
                        }
                    }
                }, false, false);
    }

    /**
     * Finds a play URL in three steps: chapterUrlCache, then the chapter-URL endpoint, then
     * loadFeeInfo. The endpoint can return entries for several chapters, and every valid entry is
     * cached. preloadNextChapter runs right after without waiting for the request, so the standby
     * view can start preparing while the current chapter is still resolving.
     */
    private void loadChapter(int chapterId) {
        // The field is set first so that fee callbacks and later reloads use the chapter being
        // requested.
        this.chapterId = chapterId;
        // Once a free chapter is known, FeeHelper is told about it before any fee request can
        // start.
        if (firstFreeChapterId != -1) {
            FeeHelper.setCurrentType(firstFreeChapterId);
        }
        // Episode info reaches the active view before any URL is known, including when every URL
        // step later fails.
        if (isEvenIndex()) {
            playerViewEven.setEpisodeInfo(chapterId, bookName, lastChapterId, isPurchased);
        } else {
            playerViewOdd.setEpisodeInfo(chapterId, bookName, lastChapterId, isPurchased);
        }
        boolean hasCurrentVideo = false;
        if (chapterUrlCache != null) {
            PlayUrl cache = chapterUrlCache.get(chapterId);
            if (cache != null) {
                hasCurrentVideo = true;
                if (isEvenIndex()) {
                    playerViewEven.playEpisode(bookId, chapterId, cache.url, cache.token, true);
                    playerViewOdd.setTranslationY(screenHeight);
                } else {
                    playerViewOdd.playEpisode(bookId, chapterId, cache.url, cache.token, true);
                    playerViewEven.setTranslationY(screenHeight);
                }
                Log.i("lddd", "当前页缓存有，第2步，第3步不用走了");
            }
        }
        if (!hasCurrentVideo) {
            SignedNetHelper.getInstance().getFromNet(ApiEndpoints.assetChaptersDownloadUrl, new ResultCallbackAdapter<JSONObject>() {
                @Override
                public void onResult(JSONObject response, boolean cache) {
                    PlayUrl current = null;
                    JSONArray jsonArray = response.optJSONArray("urls");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            if (object != null) {
                                int id = object.optInt("id");
                                String url = object.optString("url");
                                String token = object.optString("token");
                                // An entry is cached only if it has a positive id and a non-empty
                                // url and token. The requested chapter's entry becomes current
                                // under the same test.
                                if (id > 0 && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(token)) {
                                    chapterUrlCache.put(id, new PlayUrl(token, url));
                                }
                                if (id == chapterId && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(token)) {
                                    current = new PlayUrl(token, url);
                                }
                            }
                        }
                    }
                    // If no usable entry exists for the requested chapter, including when urls is
                    // missing or empty, control falls through to the fee step. A network error
                    // does the same.
                    if (current == null) {
                        Log.i("lddd", "走第3步");
                        loadFeeInfo();
                    } else {
                        if (isEvenIndex()) {
                            playerViewEven.playEpisode(bookId, chapterId, current.url, current.token, true);
                            playerViewOdd.setTranslationY(screenHeight);
                        } else {
                            playerViewOdd.playEpisode(bookId, chapterId, current.url, current.token, true);
                            playerViewEven.setTranslationY(screenHeight);
                        }
                        Log.i("lddd", "第2步成功，   有当前的chapterId，则直接设置setPlayParams然后播放");
                    }
                }

                @Override
                public void onError(NetException e) {
                    loadFeeInfo();
                }
            }, Param.ofType1("bookId", String.valueOf(bookId)), Param.ofType1("chapterId", String.valueOf(chapterId)), Param.ofType1("first", String.valueOf(true)));
        }
        preloadNextChapter();
    }

    /**
     * Marks both views so the shelf state stays correct after they swap roles. Nothing happens
     * while bookId is 0.
     */
    private void setPlayersLiked(boolean isLiked) {
        if (bookId == 0) {
            return;
        }
        playerViewEven.setLiked(isLiked);
        playerViewOdd.setLiked(isLiked);
    }

    /**
     * Each callback, which may carry cached data, replaces chapters and recomputes chapterCount
     * and lastChapterId. It then calls updateCurrentChapter, which can start playback.
     */
    private void loadChapterList() {
        ChapterCatalog.requestCatalog(book.bookId, new ChapterCatalog.CatalogCallback() {
            @Override
            public void onResult(boolean fromCache, @NonNull ChapterCatalog catalog) {
                chapters = catalog.getChapters();
                chapterCount = chapters == null ? 0 : chapters.size();
                if (chapters != null && !chapters.isEmpty()) {
                    lastChapterId = chapters.get(chapters.size() - 1).chapterId;
                }
                isLastChapterLoaded = catalog.isFinished();

                updateCurrentChapter();
            }
        });
    }

    /**
     * When offline, it goes straight to the error view, which offers a retry. Otherwise it hides
     * the players behind the loading view and fetches the book detail. Only a non-null book shows
     * the players and requests the catalog; anything else shows the error view.
     */
    private void loadBookInfo() {
        if (NetUtil.isInvalid()) {
            showError();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
            playerContainer.setVisibility(View.GONE);
            SignedNetHelper.getInstance().getFromNet(ApiEndpoints.bookDetailUrl, new ToastCallback<JSONObject>(ResourceUtil.getString(R.string.common_error_page_retry)) {
                @Override
                public void onResult(JSONObject response, boolean cache) {
                    super.onResult(response, cache);
                    JSONObject bookInfo = response.optJSONObject("book");
                    if (bookInfo != null) {
                        book = ContentParser.parseBook(bookInfo);
                        bookName = bookInfo.optString("showName");
                        coverUrl = bookInfo.optString("picUrl");
                        isPurchased = book.finished;
                        chapterCount = book.chapterNum;
                        ReaderRewardHelper.saveBrowseResource(bookId, book.trackId, book.trackName, 5);
                    }
                    if (book != null) {
                        showContent();
                        loadChapterList();
                    } else {
                        showError();
                    }
                }

                @Override
                public void onError(NetException e) {
                    super.onError(e);
                    showError();
                }
            }, Param.ofType1("bookId", String.valueOf(bookId)));
        }
    }

    /**
     * Codes 6 and 9 do nothing, code 7 asks the user to log in, and code 8 drops the chapter and
     * moves on. Any other code shows a failure toast.
     */
    private void handleFeeError(int errCode) {
        switch (errCode) {
            case 6://计费结束, 用户取消，直接返回
                AudioGlobalController.logInfo("计费结束, 用户取消，直接返回");
                break;
            case 9:
                break;
            case 7://未登录
                LoginChecker.requestLogin(ResourceUtil.getString(R.string.login_tips_video_fee));
                break;
            case 8://不支持播放，出去下一集
                // The search runs from the end. When the failing chapter is found, the chapter
                // after it is chosen, or the one before it if the failing chapter is last.
                // chapterIndex is set to where the chosen chapter will sit after removal. In
                // [a,b,c,d] with b failing, c is chosen and the index stays 1, which is where c
                // sits once b is removed; with d failing, c is chosen at index 2. A catalog of one
                // chapter loads nothing.
                int loadNextCid = 0;
                // 根据章节Id来定位某章节
                for (int i = chapterCount - 1; i >= 0; i--) {
                    AudioItem tempAudioItem = chapters.get(i);
                    if (tempAudioItem != null && tempAudioItem.chapterId == chapterId) {
                        // 加载当前是播放章节的下一章
                        if (i < chapterCount - 1) {
                            loadNextCid = chapters.get(i + 1).chapterId;
                            chapterIndex = i;
                        } else if (i > 0) {
                            loadNextCid = chapters.get(i - 1).chapterId;
                            chapterIndex = i - 1;
                        }
                        // 移除不支持播放的章节
                        chapters.remove(tempAudioItem);
                        chapterCount = chapters.size();
                        if (chapterCount > 0) {
                            lastChapterId = chapters.get(chapters.size() - 1).chapterId;
                        }
                        break;
                    }
                }
                // The views are repositioned by the new parity so the one about to play is at the
                // top before loadChapter.
                if (isEvenIndex()) {
                    playerViewEven.setTranslationY(0);
                    playerViewOdd.setTranslationY(screenHeight);
                } else {
                    playerViewOdd.setTranslationY(0);
                    playerViewEven.setTranslationY(screenHeight);
                }
                if (loadNextCid > 0) {
                    loadChapter(loadNextCid);
                }
                // 重新拉取章节列表
                ChapterCatalog.requestCatalogWithCache(bookId, true, new ChapterCatalog.CatalogCallback() {
                    // The empty callback means the refreshed catalog is not applied here; chapters
                    // keeps the trimmed list.
                    @Override
                    public void onResult(boolean fromCache, @NonNull ChapterCatalog catalog) {

                    }
                });
                break;
            default:
                ToastUtil.showToast(ResourceUtil.getString(R.string.video_play_failed));
                break;
        }
    }

    /**
     * True when chapterIndex is even, which means playerViewEven is the active view. Almost every
     * step uses this to choose the active or standby player, so the answer flips as soon as
     * chapterIndex changes.
     */
    private boolean isEvenIndex() {
        return chapterIndex % 2 == 0;
    }

    /**
     * Finds chapterId in the catalog and falls back to the first chapter when the id is absent. It
     * then starts loadChapter unless the guide is still showing.
     */
    private void updateCurrentChapter() {
        if (chapters != null && chapters.size() > 0) {
            boolean isExist = false;
            for (int i = 0; i < chapters.size(); i++) {
                if (chapters.get(i).chapterId == chapterId) {
                    chapterIndex = i;
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                chapterId = chapters.get(0).chapterId;
                chapterIndex = 0;
            }
            // Only the first unpaid chapter is kept, because the id is written only while it is
            // still -1. A value found from an earlier catalog result for the same book also stays.
            for (AudioItem audioItem : chapters) {
                if (!audioItem.isPaid() && firstFreeChapterId == -1) {
                    firstFreeChapterId = audioItem.chapterId;
                }
            }
        }
        if (guideLayout == null || guideLayout.getVisibility() == View.GONE) {
            loadChapter(chapterId);
        }
    }

    private void showError() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showError();
        playerContainer.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        playerContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Moves chapterIndex one step and wraps at both ends: with 10 chapters, 9 forward becomes 0
     * and 0 backward becomes 9. It returns without loading when the catalog is missing or the
     * index is still out of range, as happens when chapterCount is 0. Otherwise the newly active
     * view is paused before loadChapter plays the new chapter in it.
     */
    private void switchChapter(boolean isLeft) {
        if (isLeft) {
            chapterIndex++;
        } else {
            chapterIndex--;
        }
        if (chapterIndex < 0) {
            chapterIndex += chapterCount;
        }
        if (chapterIndex >= chapterCount) {
            chapterIndex = 0;
        }
        if (chapterIndex < 0 || chapters == null || chapterIndex >= chapters.size()) {
            return;
        }
        chapterId = chapters.get(chapterIndex).chapterId;
        if (isEvenIndex()) {
            playerViewEven.pause();
        } else {
            playerViewOdd.pause();
        }
        loadChapter(chapterId);
    }

    /**
     * Requests URLs for preLoadChapterId from the chapter-URL endpoint only to fill
     * chapterUrlCache. Nothing is played here, and errors are ignored.
     */
    private void preloadChapter(int preLoadChapterId) {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.assetChaptersDownloadUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject response, boolean cache) {
                JSONArray jsonArray = response.optJSONArray("urls");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        if (object != null) {
                            int id = object.optInt("id");
                            String url = object.optString("url");
                            String token = object.optString("token");
                            if (id > 0 && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(token)) {
                                chapterUrlCache.put(id, new PlayUrl(token, url));
                            }
                        }
                    }
                    Log.e("lddd", "预加载6章    preLoadChapterId=" + preLoadChapterId + "   jsonArray.length()=" + jsonArray.length());
                }
            }

            @Override
            public void onError(NetException e) {

            }
        }, Param.ofType1("bookId", String.valueOf(bookId)), Param.ofType1("chapterId", String.valueOf(preLoadChapterId)), Param.ofType1("first", String.valueOf(true)));
    }

    /**
     * Prepares chapter chapterIndex + 1 in the standby view without starting it, using the same
     * cache, endpoint and fee order as loadChapter. Nothing happens when the catalog is missing,
     * when the current chapter is the last one, or when the next index is out of range.
     */
    private void preloadNextChapter() {
        if (chapters != null && chapters.size() > 0 && chapters.get(chapters.size() - 1).chapterId != chapterId) {
            if (chapterIndex + 1 >= chapters.size()) {
                return;
            }
            int nextChapterId = chapters.get(chapterIndex + 1).chapterId;
            if (isEvenIndex()) {
                playerViewOdd.setEpisodeInfo(nextChapterId, bookName, lastChapterId, isPurchased);
            } else {
                playerViewEven.setEpisodeInfo(nextChapterId, bookName, lastChapterId, isPurchased);
            }
            if (chapterUrlCache != null) {
                PlayUrl cache = chapterUrlCache.get(nextChapterId);
                if (cache != null) {
                    if (isEvenIndex()) {
                        playerViewOdd.playEpisode(bookId, nextChapterId, cache.url, cache.token, false);
                    } else {
                        playerViewEven.playEpisode(bookId, nextChapterId, cache.url, cache.token, false);
                    }
                    Log.e("lddd", "当前页缓存有，第2步，第3步不用走了");
                    // ArrayMap orders keys by hash, and an Integer's hash is its value, so i
                    // becomes the 1-based position of nextChapterId among the cached ids. When one
                    // or two cached ids follow it, more URLs are requested. With size 8, position
                    // 6 gives 8 - 6 = 2 and a request, while position 5 gives 3 and none. If it is
                    // the last cached id, no request is made.
                    int size = chapterUrlCache.size();
                    int i = 0;
                    for (Map.Entry<Integer, PlayUrl> cacheEntry : chapterUrlCache.entrySet()) {
                        i++;
                        if (cacheEntry.getKey() == nextChapterId) {
                            if (size > i) {
                                if ((size - i) <= 2) {
                                    preloadChapter(nextChapterId);// 再预加载6章
                                    Log.e("lddd", "倒数三集以内都判定为靠后");
                                }
                            }
                            break;
                        }
                    }
                    // A next chapter already in the cache returns here without any network
                    // request.
                    return;
                }
            }
            // Without a cached entry, the endpoint is asked for the next chapter, and every valid
            // entry in the reply is cached on the way.
            SignedNetHelper.getInstance().getFromNet(ApiEndpoints.assetChaptersDownloadUrl, new ResultCallbackAdapter<JSONObject>() {
                @Override
                public void onResult(JSONObject response, boolean cache) {
                    PlayUrl next = null;
                    JSONArray jsonArray = response.optJSONArray("urls");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            if (object != null) {
                                int id = object.optInt("id");
                                String url = object.optString("url");
                                String token = object.optString("token");
                                if (id > 0 && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(token)) {
                                    chapterUrlCache.put(id, new PlayUrl(token, url));
                                }
                                if (id == nextChapterId) {
                                    next = new PlayUrl(token, url);
                                }
                            }
                        }
                    }
                    // Unlike loadChapter, the next chapter's entry is used whatever its url and
                    // token contain. A missing entry, or a network error, falls back to
                    // preloadFee.
                    if (next == null) {
                        Log.e("lddd", "走第3步");
                        preloadFee(nextChapterId);
                    } else {
                        if (isEvenIndex()) {
                            playerViewOdd.playEpisode(bookId, nextChapterId, next.url, next.token, false);
                        } else {
                            playerViewEven.playEpisode(bookId, nextChapterId, next.url, next.token, false);
                        }
                        Log.e("lddd", "第2步成功，   有当前的chapterId，则直接设置setPlayParams然后播放");
                    }
                }

                @Override
                public void onError(NetException e) {
                    preloadFee(nextChapterId);
                }
            }, Param.ofType1("bookId", String.valueOf(bookId)), Param.ofType1("chapterId", String.valueOf(nextChapterId)), Param.ofType1("first", String.valueOf(true)));
        }
    }
}

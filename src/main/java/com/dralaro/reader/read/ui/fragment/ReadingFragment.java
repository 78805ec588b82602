/*
 * Drives the book reading screen: it builds its whole view stack in code, hands a reading engine
 * four callback objects (book loading, page and touch events, ad decisions and extra page
 * drawing), and routes their events to the presenter, helper managers and menus. A bottom ad bar,
 * whose visibility is kept in step with the engine's bottom padding, is shown or hidden from page
 * events, handler messages and activity results, gated on VIP state, reward-ad periods and a
 * session-wide closed flag. onCreate runs before onCreateView, which builds the views before
 * initReadEngine creates the managers, and only then does initEditView use one of those managers;
 * the battery and time receiver is registered from onResume to onPause. Calls to finish in this
 * class go through a layered exit chain that may stop at a menu, popup or dialog before the base
 * finish runs.
 */
package com.dralaro.reader.read.ui.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import app.api.AppConstants;
import app.bookinfo.TextMeasureUtil;
import app.download3.TaskHelper;
import app.fee.FeeHelper;
import app.listener.PagAnimationAdapter;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import app.publish.ReadPresenter;
import app.reading.helper.AutoReadController;
import app.reading.helper.FaceAnimationPlayer;
import app.reading.helper.ReadingUiHelper;
import app.ad.ReaderAdManager;
import app.ad.ReadSession;
import app.ui.AnimUtil;
import app.ui.DeviceUtil2;
import app.ui.FontUtil;
import app.ui.StatusBarHelper;
import app.ui.state.ItemState;

import account.VipUtil;
import analytics.SwitchConfig;

import browse.BrowseHistoryManager;
import readstate.ReadStateManager;
import reader.ReadEngine;
import reader.persist.LeavingPositionStore;

import reader.ad.BatteryIndicator;
import reader.ad.BookInfoCache;
import reader.ad.BookMarkHelper;
import reader.ad.ChapterUgcManager;
import reader.ad.DownloadTaskManager;
import reader.ad.FigureBulletLayer;
import reader.ad.ParagraphCountManager;
import reader.ad.ReadAdManager;
import reader.ad.ReadConfig;
import reader.ad.ReadFontConfig;
import reader.ad.ReadingInsertAd;
import reader.ad.ReadingUtil;
import reader.ad.RetainedPopupManager;
import reader.ad.ScreenLockHelper;
import reader.ad.SkinLoader;

import ui.dialog.DialogCallback;

import tts.TtsController;

import engine.AdProvider;
import engine.EngineCallback;
import engine.PageCanvas;
import engine.PageListener;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.read.readengine.view.ReadContentLayout;
import com.dralaro.reader.app.ui.activity.AbsFullscreenActivity;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.read.model.bean.SimpleReadSkinInfo;
import com.dralaro.reader.read.model.bean.db.ReadBookMarkInfo;
import com.dralaro.reader.read.ui.view.BookNotifySwitchLayout;
import com.dralaro.reader.read.ui.view.MenuAutoReadSettingLayout;
import com.dralaro.reader.read.ui.view.MenuChapterInfoShow;
import com.dralaro.reader.read.ui.view.MenuHighLightLayout;
import com.dralaro.reader.read.ui.view.MenuMainLayout;
import com.dralaro.reader.read.ui.view.MenuTtsSettingLayout;
import com.dralaro.reader.read.ui.view.MultiPicBottomView;
import com.dralaro.reader.read.ui.view.MultiPicEditView;
import com.dralaro.reader.read.ui.view.ThirdAdRootLayout;
import com.dralaro.reader.widget.view.BasePageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.DateUtil;
import com.dralaro.utils.FileUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.dralaro.utils.Util;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.libpag.PAGView;

/**
 * 阅读页面
 */

public class ReadingFragment extends BaseFragment<ReadPresenter> {

    public static final String READ_POSITION_KEY = "BUNDLE_READ_POSITION";

    // 30 分钟，单位毫秒
    public static int readDurationLimit = 1800000;
    /**
     * Bar DP_62 high pinned to the bottom of rootLayout and filled by message 1021. Wherever it is
     * made visible the engine's bottom padding is set to DP_62, so the bar and the padding change
     * together.
     */
    public FrameLayout bottomLayout;
    /**
     * Full-screen layer that hosts the ad options panel opened from the bar's close icon. A tap on
     * its empty area hides it, and closing the bottom ad empties it.
     */
    public FrameLayout overlayLayout;

    /**
     * Bound lazily: the first menu tap or centre tap calls bind and sets bound, and later taps
     * only collapse the header panel before showing.
     */
    public MenuMainLayout mainMenu;
    public MenuChapterInfoShow chapterInfoView;
    public MenuHighLightLayout highlightMenu;
    public FrameLayout rootLayout;
    public MenuTtsSettingLayout ttsMenu;
    public MenuAutoReadSettingLayout autoReadMenu;
    public ThirdAdRootLayout thirdAdLayout;
    /**
     * Full-screen PAG animation layer that is handed to ChapterUgcManager; its own listener hides
     * it again when each animation ends.
     */
    public PAGView pagAnimView;
    /**
     * Starts visible over the content when the view is built, is hidden in onBookOpened, and its
     * refresh gesture resumes the presenter's pending load.
     */
    public BasePageView pageView;
    public BookNotifySwitchLayout notifySwitch;
    public TextView betterBooksView;
    public FaceAnimationPlayer highlightManager;
    /**
     * Static, so every instance shares it. Only value 1 lets shouldShowThirdAd return true, and
     * value 0 makes chapter-end drawing and touch pass true while making the reward prompt in
     * onCommentUpdate only log.
     */
    public static int adMode = 1;
    public TtsController ttsController;
    public AutoReadController autoReadManager;
    public TextView noAdInfoView;
    public BKNImageView closeIcon;
    /**
     * Taken from ReadSession.itemState's anchor view when message 1021 rebuilds the bar; when
     * itemState is null the banner from an earlier 1021 is kept.
     */
    public View bannerView;

    // region ReadEngine
    public ReadEngine readEngine;
    /**
     * Per-book cache created in initReadEngine; it receives the page size, draws over the skin
     * background and gets the first look at taps in onPageScrollEnd.
     */
    public BookInfoCache pageHelper;

    // endregion

    public ChapterUgcManager chapterEndManager;
    public ParagraphCountManager paragraphCommentHelper;
    /**
     * Created in initReadEngine. It must exist before initEditView, because the editor is built
     * with it.
     */
    public ReadAdManager readActionHandler;
    public RetainedPopupManager exitRecommendHelper;

    // region 编辑相关

    public ReadingInsertAd annotationHelper;

    // endregion

    public MultiPicEditView editView;
    /**
     * EditView的关闭与打开监听
     */
    public MultiPicEditView.BulletSendListener editListener = new MultiPicEditView.BulletSendListener() {

        @Override
        public void onKeyboardHidden() {
            // Keeps the reader in immersive mode once the soft keyboard closes.
            StatusBarHelper.hideStatusBar(getActivity());
        }

        @Override
        public void onSend(int[] percent, String content) {

        }
    };


    public BatteryIndicator pageDecorator;
    /**
     * Callbacks of the editor's bottom menu. Showing it drops the keyboard, and hiding it
     * refreshes the tail ad layers and closes both the editor and the keyboard.
     */
    public MultiPicBottomView.Callback bottomMenuListener = new MultiPicBottomView.Callback() {

        @Override
        public void onShow() {
            editView.setKeyboardVisible(false);
        }

        @Override
        public void onHide() {
            // This listener is created at field initialisation, before initReadEngine assigns
            // readActionHandler, so a call in that window only skips the refresh.
            if (readActionHandler != null) {
                readActionHandler.tailAdHandler.refreshLayers();
            }
            setEditViewVisible(false);
            editView.setKeyboardVisible(false);
        }

        @Override
        public void onCommentClick(boolean closeBulletWhenClose) {
            // With comments switched off the tap does nothing, and both the editor and the
            // keyboard stay as they are.
            if (SwitchConfig.isCommentDisabled()) {

                return;
            }


            // When true, the editor is faded in and reset before the keyboard is raised. When
            // false, only the keyboard is raised over the editor as it already is.
            if (closeBulletWhenClose) {
                setEditViewVisible(true);
            }

            editView.setKeyboardVisible(true);
        }

        @Override
        public void refresh() {

        }
    };
    /**
     * Given to ReadAdManager in initReadEngine. onRefresh closes the editor and its keyboard, and
     * edit opens both.
     */
    public FigureBulletLayer.Callback2 readEditListener = new FigureBulletLayer.Callback2() {

        @Override
        public void onRefresh() {
            readActionHandler.tailAdHandler.refreshLayers();
            setEditViewVisible(false);

            editView.setKeyboardVisible(false);
        }

        @Override
        public void edit() {
            // In scroll page-turn mode the engine first opens its own editor for the current tail
            // ad id. In page mode only the overlay editor is shown.
            if (ReadConfig.isScrollPageTurn())
                readEngine.openEditor(readActionHandler.tailAdHandler.getCurrentAdId());
            setEditViewVisible(true);

            editView.setKeyboardVisible(true);
        }
    };

    /**
     * Formats the clock as 24-hour "HH:mm" into currentTimeText and repaints, so the footer drawn
     * by drawBattery and drawBatteryWithCount shows it. For example 9:05 in the evening becomes
     * "21:05". Called on each time tick and from onResume.
     */
    private void updateTime() {
        currentTimeText = DateUtil.getFormatStr("HH:mm");
        if (readEngine != null) {
            readEngine.refreshPage();
        }
    }


    /**
     * 当前电量百分比
     */
    public int batteryLevel;
    /**
     * Stays empty until the first updateTime in onResume; the footer draws whatever it holds.
     */
    public String currentTimeText = "";

    //不是VIP且不在免广告期间
    public boolean showAdFlag = !VipUtil.hasActiveVip(3) && !ReaderAdManager.isRewardAdBlocked();

    /**
     * 监听电量与时间改变
     */
    public final BroadcastReceiver timeReceiver = new BroadcastReceiver() {

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the registration in onResume delivers
        // the current level at once. ACTION_TIME_TICK arrives once a minute while the receiver is
        // registered.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);

                // Percent from level and scale: level 45 of scale 50 gives 45 / 50f = 0.9, times
                // 100 = 90. The int cast truncates, so 2 of 3 gives 66. A missing level extra
                // defaults to 0, giving 0.
                batteryLevel = (int) (level / (float) scale * 100);
                readEngine.refreshPage();
            } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                updateTime();
            }
        }
    };
    /**
     * The two actions are added once in onCreate, and the same filter is reused at every onResume
     * registration.
     */
    public final IntentFilter receiverFilter = new IntentFilter();
    /**
     * Built in onCreate from the activity window. Key and touch releases restart the screen
     * timeout, and onPause cancels its pending work.
     */
    public ScreenLockHelper wakeLockHelper;

    /**
     * The loading page's pull to refresh retries whatever load the presenter left pending.
     */
    public final BasePageView.OnRefreshListener pageRefreshListener = new BasePageView.OnRefreshListener() {

        @Override
        public void onRefresh() {
            mPresenter.resumePendingLoad();
        }
    };

    /**
     * Given to ChapterUgcManager in initReadEngine. It turns taps in the chapter-end area into
     * navigation, reward-ad prompts and engine refreshes.
     */
    public final ChapterUgcManager.Listener chapterEndListener = new ChapterUgcManager.Listener() {

        @Override
        public void onChapterClick(int chapterId) {
            // A tap that comes too soon after the previous one is dropped, here and in the other
            // handlers that share this guard.
            if (DeviceUtil2.isFastClick()) {
                return;
            }
            AppRouter.publishChapterUgc(
                    mPresenter.bookId, mPresenter.getBookName(), chapterId,
                    readEngine.getChapterTitle(chapterId),
                    SimpleReadSkinInfo.createSkinInfo(mPresenter.contentLoader)
            );
        }

        @Override
        public void onCommentUpdate(int chapterID, boolean isManuLoad) {
            // Only manual loads that pass the fast-click guard continue. Non-VIP readers outside
            // adMode 0 then get a reward ad load if no reward-ad period is active, or the VIP page
            // if one is.
            if (DeviceUtil2.isFastClick() || !isManuLoad) {
                return;
            }


            if (!VipUtil.hasActiveVip(3) && adMode != 0) {
                if (!ReaderAdManager.isRewardAdBlocked()) {
                    ReaderAdManager.loadPageAds(1);
                    Log.e("lddd", "点击激励视频非VIP且未非免广告期间→看视频免广告（弹出激励视频）");
                } else {
                    AppRouter.openVip();
                }
            } else {
                Log.e("lddd", "点击激励视频1免广告会员或者短篇书籍不显示按钮");
            }

        }

        @Override
        public void onDataChanged(int id, boolean isManuLoad) {
            // Events that arrive while the screen is finishing are ignored, so the engine is not
            // asked to lay out a closing page.
            if (isFinishing()) {
                return;
            }
            // An id of 0 or below stands for the current chapter, which is read from the engine.
            if (id <= 0) {
                id = readEngine.getCurrentChapterId();
            }
            logDebug("章节尾页信息触发的更新UI," + id);
            // Manual loads re-lay the chapter in place. Other loads open the page for that
            // chapter.
            if (isManuLoad) {
                readEngine.refreshChapter(id);
            } else {
                readEngine.openPage(id);
            }
        }

        @Override
        public void onRefresh() {
            readEngine.resetChapterEnd();
        }

        @Override
        public void onDismiss() {
            // This callback can arrive off the main thread. In that case the repaint is posted to
            // the UI thread, because Android views may only be touched there.
            if (Util.isInMainThread()) {
                readEngine.refreshPage();
            } else {
                ToastUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        readEngine.refreshPage();
                    }
                });
            }
        }

        @Override
        public void onItemTap(int index) {
            if (DeviceUtil2.isFastClick()) {
                return;
            }
            AppRouter.openChapterTopicList(
                    mPresenter.bookId, index, mPresenter.getBookName(),
                    readEngine.getChapterTitle(index), mPresenter.contentLoader,
                    pageHelper.getClassificationLevelOne()
            );
        }

        @Override
        public void onWriteComment(int id, String content) {

        }

        @Override
        public void onUrge(int chapterId) {
            if (DeviceUtil2.isFastClick()) {
                return;
            }
            chapterEndManager.urge(chapterId);
        }
    };

    /**
     * Engine lifecycle callbacks, installed in initReadEngine only when the presenter has a book
     * id. Apart from the open success and failure handlers, each one forwards a request to a
     * presenter loader.
     */
    public final EngineCallback readPageListener = new EngineCallback() {

        @Override
        public void onBookOpened() {
            logDebug("openBookSuccess");
            // If the presenter's view has already detached, none of the post-open setup runs.
            if (!mPresenter.isViewAttached()) {
                return;
            }
            mPresenter.initReadingContent();
            pageView.setVisibility(View.GONE);
            if (mPresenter.bookShelf == null) {
                mPresenter.saveBookShelf(false, true);
            }
            // Server bookmark sync; the result callback ignores its arguments. Only a change
            // notice matters: it rebuilds the engine's bookmark list through injectBookmarks.
            BookMarkHelper.fetchServerMarks(mPresenter.bookId, false, new BookMarkHelper.SyncCallback() {

                @Override
                public void onResult(boolean success, List<ReadBookMarkInfo> result) {

                }

                @Override
                public void onMarksChanged() {
                    injectBookmarks();
                }
            });
            // Ads and exit popups are prepared only after the book has opened and the loading page
            // is hidden.
            readActionHandler.loadAds();


            exitRecommendHelper.refreshPopups();

        }

        @Override
        public void onBookOpenFailed(int error, String reason) {
            // A null or empty reason falls back to the generic open-failure text. finish then runs
            // the exit chain, whose save steps run only if the engine reports the book as open.
            ReadingUiHelper.showToastText(TextUtils.isEmpty(reason) ? ResourceUtil.getString(R.string.read_open_failed_common) : reason);
            finish();
        }

        @Override
        public void onBookOpenStatus(int progress, String action) {

        }

        @Override
        public void onChapterRequested(int cid, boolean discard, boolean highPriority) {
            mPresenter.loadChapterFile(cid, discard, highPriority);
        }

        @Override
        public void onServerTimeRequested(int delay, boolean async) {
            mPresenter.loadServerTime(delay, async);
        }

        @Override
        public void onRestorePosition() {
            // The engine is moved back to the position the presenter holds for this book.
            readEngine.restoreReadPosition(mPresenter.readPosition);
        }

        @Override
        public void onHeaderInfoRequested() {
            mPresenter.loadHeaderInfo();
        }

        @Override
        public void onCatalogueRequested(int tag) {
            mPresenter.loadCatalogue(tag);
        }

        @Override
        public String onDrmRequested(int bookId, boolean loadChapter, boolean loadPrice, boolean loadAll) {
            return mPresenter.loadDrm(bookId, loadChapter, loadPrice, loadAll);
        }

    };
    /**
     * Page, touch and navigation events from the engine, installed in initReadEngine alongside the
     * other callbacks.
     */
    public final PageListener readEngineListener = new PageListener() {

        @Override
        public void onMenuTap() {
            // Tap priority: an open highlight switch is closed first and nothing else happens.
            // Otherwise the screen leaves fullscreen, hides the notify switch and shows exactly
            // one menu.
            if (highlightManager.switchLayout.getVisibility() == View.VISIBLE) {
                highlightManager.switchLayout.close();
            } else {

                setFullscreen(false);
                notifySwitch.hide();
                // The TTS menu wins while speech is running, then the auto-read menu while it
                // runs, and otherwise the main menu. Every close callback returns to fullscreen.
                if (ttsController.isSpeaking()) {
                    ttsMenu.show(mPresenter, readEngine, ttsController, new MenuTtsSettingLayout.CloseListener() {

                        @Override
                        public void onClose() {
                            setFullscreen(true);
                        }
                    });
                } else if (autoReadManager.isRunning()) {
                    autoReadMenu.showWithData(mPresenter, autoReadManager, new MenuAutoReadSettingLayout.OnCloseListener() {

                        @Override
                        public void onClose() {
                            setFullscreen(true);
                        }
                    });
                    autoReadManager.notifyStateChanged();
                } else {
                    if (!mainMenu.bound) {
                        mainMenu.bind(mPresenter, readEngine, new MenuMainLayout.MenuCloseCallback() {

                            @Override
                            public void onClose() {
                                setFullscreen(true);
                            }
                        });
                    } else {
                        mainMenu.dismissHeaderPanel();
                    }
                    // Showing is posted to the menu's message queue, so it runs after this bind or
                    // collapse call has returned.
                    mainMenu.post(new Runnable() {

                        @Override
                        public void run() {
                            mainMenu.showMenu(mPresenter.needsBookShelfSave, mPresenter.userGuideFlag, mPresenter.canShowAd());
                        }
                    });
                }
            }
        }

        // The engine asks the chapter-end manager whether a touch at the given chapter and size
        // belongs to it; the content loader supplies styling.
        @Override
        public boolean onPageTouch(int chapterId, boolean isRelativeIndex, int width, int height, MotionEvent event, boolean down) {
            // The first argument (the chapter end's comment rows) is true in adMode 0, out of the
            // ad channel. drawChapterUgc uses the same test, so touch and drawing agree.
            return chapterEndManager.onTouch(
                    adMode == 0,
                    chapterId, isRelativeIndex, width, height, event, down, mPresenter.contentLoader
            );

        }

        @Override
        public boolean onTouchDown(int paragraph, String imagePosition, MotionEvent event) {
            return readActionHandler.onAdTouchDown(paragraph, imagePosition, event);
        }

        @Override
        public boolean onAdTouch(int chapterId, int pageId, MotionEvent event) {
            return annotationHelper.dispatchAdTouch(chapterId, pageId, event);
        }

        @Override
        public boolean onUnhandledTouch(int paragraph, MotionEvent event) {
            return false;
        }

        @Override
        public boolean onTextTouch(int ad, String content, MotionEvent event) {
            return readActionHandler.onAdTouch(ad, content, event);
        }

        @Override
        public void onFirstPageTip() {
            ReadingUiHelper.showToastRes(R.string.read_first_page_tips);
        }

        @Override
        public void onReachLastPage() {
            // The tail page answers under request 19 (onResultReceived reads its update switch).
            AppRouter.openReadTail(mPresenter.bookId, mPresenter.getBookName(), true);
        }

        // Each settled page updates the presenter and the ad handler, hides the notify switch and
        // the highlight, shows any insert ad for the page, and then decides the bottom bar.
        @Override
        public void onPageSettled(int cid, int pid, int tag, Object verticalOffset, boolean outContent, boolean noReward) {
            mPresenter.onPageScroll(cid, pid);
            readActionHandler.onPageChanged(cid, pid, tag, verticalOffset);
            notifySwitch.hide();
            highlightManager.reset();
            annotationHelper.showAdPage(cid, pid, tag, verticalOffset, outContent);

            // 非特殊页且需要展示广告时显示底部广告栏
            if ((tag & 8) == 0 && (tag & 4) == 0 && !ReadSession.isBottomAdClosed() && !ReaderAdManager.isRewardAdBlocked()) {
                // Reached only with tag bits 4 and 8 both clear: tag 2 passes, while tag 4 or 12
                // skips to the hide below. Padding is raised to DP_62 only on a hidden-to-visible
                // change, and the early return stops the hide below from running.
                if (readEngine != null && !ReadEngine.isSpecialChapter(readEngine.getCurrentChapterId())) {
                    if (bottomLayout.getVisibility() != View.VISIBLE) {
                        if (readEngine != null) {
                            readEngine.setBottomPadding(AppConstants.DP_62);
                        }
                    }
                    bottomLayout.setVisibility(View.VISIBLE);
                    return;
                }
            }
            // Any failed test hides the bar. The engine's padding is left as it was here.
            bottomLayout.setVisibility(View.GONE);
        }

        // A new text selection places the face highlight at the paragraph, closes its switch and
        // opens the highlight menu next to the selected rectangles.
        @Override
        public void onSelectionShown(int cid, int pid, RectF from, RectF to, int color, int tag) {
            mPresenter.resumeBookmarkHint();
            highlightManager.setPosition(pid, color, ReadFontConfig.getHorizontalPadding());
            highlightManager.switchLayout.close();
            highlightMenu.showNearSelection(cid, pid, from, to, color, tag, ReadFontConfig.getHorizontalPadding());
        }

        @Override
        public void onOpenCatalogue() {
            mPresenter.openCatalogue();
        }

        // Returns true whether or not the tap was dropped by the fast-click guard.
        @Override
        public boolean onChapterTopicOpen(int chapterId, int chapterPosition) {
            if (!DeviceUtil2.isFastClick()) {
                AppRouter.openChapterTopicList(
                        mPresenter.bookId,
                        chapterId,
                        mPresenter.getBookName(),
                        readEngine.getChapterTitle(chapterId),
                        mPresenter.contentLoader,
                        chapterPosition,
                        ReadingUtil.getPageText(readEngine, chapterId, chapterPosition),
                        pageHelper.getClassificationLevelOne()
                );
            }
            return true;
        }

        @Override
        public void onChapterChanged(int id, int index) {
            mPresenter.onChapterChanged(id);

            // Normal chapters load chapter-end data and paragraph counts, and attach the insert ad
            // when the id is 0 or more. Special chapters request counts for the engine's pending
            // chapter id instead.
            if (!ReadEngine.isSpecialChapter(id)) {
                chapterEndManager.onChapterLoad(id, readEngine.isChapterReady(id));
                paragraphCommentHelper.requestCounts(id);
                if (id >= 0) {
                    annotationHelper.attachAd(rootLayout, id);
                }
            } else {
                paragraphCommentHelper.requestCounts(readEngine.getPendingChapterId());
            }
            mainMenu.updateProgress(id);
            if (id >= 0) {
                annotationHelper.preloadAd(id);
            }
            // A first flag of 1 sets FLAG_SECURE on the current activity's window, which keeps its
            // content out of screenshots and non-secure displays; any other value clears it. Null
            // flags or no current activity leave the window as it is.
            Pair<Integer, Integer> flags = readEngine.getChapterFlags(id);

            if (flags != null && AbsAppHelper.getCurActivity() != null) {
                if (flags.first == 1) {
                    AbsAppHelper.getCurActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                } else {
                    AbsAppHelper.getCurActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                }
            }


            // Page scroll is re-enabled only for a normal current chapter with the bar hidden, an
            // id of 0 or more, no VIP, no reward-ad period and scroll page-turn mode.
            if (readEngine != null && !ReadEngine.isSpecialChapter(readEngine.getCurrentChapterId()) && bottomLayout.getVisibility() != View.VISIBLE
                    && id >= 0 && !VipUtil.hasActiveVip(3) && !ReaderAdManager.isRewardAdBlocked() && ReadConfig.isScrollPageTurn()) {
                readEngine.enablePageScroll();
            }


            // Ids below 0 hide the bar. Otherwise updateBottomAdVisibility applies its own VIP,
            // reward and closed checks.
            updateBottomAdVisibility(id >= 0);

            chapterEndManager.resetRewards();

        }

        // Scroll-mode counterpart of onPageSettled with fractional x and y. It updates the
        // presenter, ads, notify switch and highlight but leaves the bottom bar alone.
        @Override
        public void onPageScroll(int chapterId, float x, float y, int tag, Object data) {
            mPresenter.onPageScrollFloat(chapterId, x, y);

            readActionHandler.onScrollChanged(chapterId, x, y, tag, data);


            notifySwitch.hide();
            highlightManager.reset();
            annotationHelper.showAdPageByPercent(chapterId, x, y, tag, data);
        }

        // Both the cache and the chapter-end manager get the same page size, so their layouts
        // match the engine's page.
        @Override
        public void onPageSizeChanged(int pageWidth, int pageHeight) {
            pageHelper.setViewport(pageWidth, pageHeight);
            chapterEndManager.setSize(pageWidth, pageHeight);
        }

        @Override
        public void onPageScrollEnd(float x, float y, boolean viewHandled, boolean forward) {
            // The cache gets the tap first. If it does not take it, a view-handled tap opens the
            // main menu with the same bind-or-collapse steps as onMenuTap, but without leaving
            // fullscreen or hiding the notify switch. Otherwise the forward flag turns to the next
            // or previous page.
            if (!pageHelper.handleTouch(x, y)) {
                if (viewHandled) {
                    if (!mainMenu.bound) {
                        mainMenu.bind(mPresenter, readEngine, new MenuMainLayout.MenuCloseCallback() {

                            @Override
                            public void onClose() {
                                setFullscreen(true);
                            }
                        });
                    } else {
                        mainMenu.dismissHeaderPanel();
                    }
                    mainMenu.post(new Runnable() {

                        @Override
                        public void run() {
                            mainMenu.showMenu(mPresenter.needsBookShelfSave, mPresenter.userGuideFlag, mPresenter.canShowAd());
                        }
                    });
                } else if (forward) {
                    readEngine.turnNext();
                } else {
                    readEngine.turnPrev();
                }
            }
        }
    };

    /**
     * Ad and bookmark hooks the engine calls. deleteBookmarks reports true in every case, once
     * BookMarkHelper has been asked to delete the ids.
     */
    public final AdProvider commonListener = new AdProvider() {
        @Override
        public boolean deleteBookmarks(long[] ids) {
            BookMarkHelper.deleteMarks(ids);
            return true;
        }

        @Override
        public boolean shouldShowThirdAd(int type, int position, int style) {
            // Third-party ads need the read-ad switch on, no VIP, no reward-ad period and adMode
            // 1. The type, position and style arguments are not consulted.
            if (!SwitchConfig.isReadAdEnabled()) {
                return false;
            }
            boolean needShowThirdAd = !VipUtil.hasActiveVip(3)
                    && !ReaderAdManager.isRewardAdBlocked() && adMode == 1;
            Log.e("lddd", "needShowThirdAd=" + needShowThirdAd);
            return needShowThirdAd;
        }
    };

    /**
     * Extra painting the engine asks for while drawing pages; the battery and clock values come
     * from fields the time receiver keeps current.
     */
    public final PageCanvas drawListener = new PageCanvas() {

        @Override
        public Pair<Boolean, int[]> measureChapterUgc(int cid, int pageOffset, int viewHeight) {
            return chapterEndManager.measure(cid, pageOffset, viewHeight);
        }

        @Override
        public void drawChapterUgc(Canvas c, int cid, boolean offset, int option, int viewHeight, boolean isReward) {
            // The first argument uses the same adMode 0 test as onPageTouch, so touch and drawing
            // agree.
            chapterEndManager.draw(
                    adMode == 0,
                    c, cid, offset, option, viewHeight, isReward
            );
        }

        @Override
        public void onPositionUpdated(int chapterId, int pageOffset, float scrollY, int paragraphIndex, float top) {
            paragraphCommentHelper.updatePosition(chapterId, pageOffset, scrollY, paragraphIndex, top);
        }

        @Override
        public void drawBattery(Canvas c, int pageIndex, int pageOffset, int bottomY) {
            // Uses drawInLandscape with the page offset and bottom y. drawBatteryWithCount instead
            // passes an explicit rectangle.
            pageDecorator.drawInLandscape(c, pageOffset, bottomY, batteryLevel, currentTimeText);

        }

        @Override
        public void drawInsertAd(Canvas c, int pageId, int offset, int style, int option) {

            annotationHelper.drawAd(c, thirdAdLayout, pageId, offset, style, option);

        }

        @Override
        public void drawParagraphTag(Canvas c, int paragraphIndex, int imageStart) {
            paragraphCommentHelper.drawTag(c, paragraphIndex, imageStart);
        }

        @Override
        public void drawBackground(Canvas c) {
            // The skin background is painted first across the root layout's full height, and the
            // cache then draws over it.
            mPresenter.contentLoader.draw(c, rootLayout.getHeight());
            pageHelper.draw(c);
        }

        @Override
        public void drawAdLayer(Canvas c, int index, String className, int pageOffset, int color) {
            // Night mode is read on every draw, so a mode switch takes effect on the next repaint.
            readActionHandler.drawAd(c, ReadConfig.isNightMode(), index, className, pageOffset, color);
        }

        @Override
        public void drawBatteryWithCount(Canvas c, int pageIndex, int left, int top, int width, int height) {
            pageDecorator.drawWithCount(c, width, height, left, top, batteryLevel, currentTimeText);

        }
    };

    /**
     * Builds a full-screen, tap-to-dismiss overlay in one horizontal row: two side columns each a
     * third of the screen wide, each holding a square image DP_12 narrower than the column, two
     * half-dp dividers, and a centre gap of guideWidth minus DP_2. On a 1080 px wide screen each
     * side column is 360 px.
     */
    private void showNewUserGuide(Context context) {
        LinearLayout guideCon = new LinearLayout(context);
        guideCon.setOrientation(LinearLayout.HORIZONTAL);
        guideCon.setGravity(Gravity.CENTER_VERTICAL);
        guideCon.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ImgFullMas));
        FrameLayout.LayoutParams conParams = new FrameLayout.LayoutParams(-1, -1);
        rootLayout.addView(guideCon, conParams);
        guideCon.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {

            @Override
            public void onAvoidQuickClick(View v) {
                // The tap stores the same key that onCreateView checks, so the guide appears once
                // for the stored user. The view is only hidden, not removed.
                ConfigKeys.USER_STORE.putBoolean("READ_PAGE_NEW_USER_GUIDE", true);
                guideCon.setVisibility(View.GONE);
            }
        });
        int guideWidth = ScreenUtil.getScreenWidth() / 3;

        LinearLayout backLayout = new LinearLayout(context);
        backLayout.setGravity(Gravity.CENTER);
        backLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ImgFullMas));
        guideCon.addView(backLayout, new LinearLayout.LayoutParams(guideWidth, -1));
        AppCompatImageView backImgView = new BKNImageView(context);
        backImgView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.read_page_guide_left));
        LinearLayout.LayoutParams backImgParams = new LinearLayout.LayoutParams(guideWidth - AppConstants.DP_12, guideWidth - AppConstants.DP_12);
        backLayout.addView(backImgView, backImgParams);

        View backDivider = new View(context);
        backDivider.setBackgroundColor(ResourceUtil.getColor(R.color.Text_FloatWhite2nd));
        guideCon.addView(backDivider, new LinearLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_0_5), -1));

        //中间空白
        View centerView = new View(context);
        LinearLayout.LayoutParams centerViewParam = new LinearLayout.LayoutParams(guideWidth - AppConstants.DP_2, -1);
        guideCon.addView(centerView, centerViewParam);


        View startReadDivider = new View(context);
        startReadDivider.setBackgroundColor(ResourceUtil.getColor(R.color.Text_FloatWhite2nd));
        guideCon.addView(startReadDivider, new LinearLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_0_5), -1));

        LinearLayout startReadLayout = new LinearLayout(context);
        startReadLayout.setGravity(Gravity.CENTER);
        startReadLayout.setBackgroundColor(ResourceUtil.getColor(R.color.Bg_ImgFullMas));
        guideCon.addView(startReadLayout, new LinearLayout.LayoutParams(guideWidth, -1));
        AppCompatImageView startReadImgView = new BKNImageView(context);
        startReadImgView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.read_page_guide_right));
        LinearLayout.LayoutParams startReadImgParams = new LinearLayout.LayoutParams(guideWidth - AppConstants.DP_12, guideWidth - AppConstants.DP_12);
        startReadLayout.addView(startReadImgView, startReadImgParams);


    }

    /**
     * Added after the reading layers and menus, so the editor sits above them; it starts hidden.
     * It needs readActionHandler, which is why onCreateView calls this after initReadEngine.
     */
    private void initEditView(Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
        editView = new MultiPicEditView(context, readActionHandler, editListener, bottomMenuListener);
        editView.setVisibility(View.GONE);
        rootLayout.addView(editView, params);
    }

    private void setEditViewVisible(boolean isEditVisible) {
        if (isEditVisible) {
            // Showing fades the editor in from alpha 0 to 1 over 400 ms and resets its contents.
            // Hiding also keeps the status bar hidden.
            AnimUtil.animateAlphaSimple(editView, 400L, 0.0F, 1.0F);
            editView.setVisibility(View.VISIBLE);
            editView.reset();
        } else {
            StatusBarHelper.hideStatusBar(getActivity());
            editView.setVisibility(View.GONE);
        }
    }

    /**
     * Empties and hides both the options overlay and the bar, sets the engine's padding through
     * updateBottomAdVisibility(false), and records the closed state in ReadSession. After that,
     * onPageSettled, message 1021 and updateBottomAdVisibility keep the bar hidden for the rest of
     * the session.
     */
    private void closeBottomAd() {
        overlayLayout.setVisibility(View.GONE);
        overlayLayout.removeAllViews();
        bottomLayout.setVisibility(View.GONE);
        bottomLayout.removeAllViews();
        updateBottomAdVisibility(false);
        ReadSession.closeBottomAd();
    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        // The first block handles each request code on its own. The second block then handles
        // results that need RESULT_OK, and for most codes extras. For request 1 a cancel exits
        // when the engine asks for it, and otherwise clears loading and resumes the popups.
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                if (readEngine.shouldExitOnCancel()) {
                    finish();
                    return;
                }
                mPresenter.setLoadingState(false);
                exitRecommendHelper.onResume();
            } else {
                // On success, and only when ads may show, the chapter's paid state is updated:
                // false after a batch order (once the gear is checked), otherwise taken from
                // isInspiritFree. Auto-read is told about the page turn in both cases.
                if (mPresenter.canShowAd()) {
                    if (data != null && data.getBooleanExtra("ORDER_FINISH_BY_BATCH", false)) {
                        FeeHelper.isGearValid(mPresenter.bookId);
                        readEngine.setChapterPaid(false);
                    } else {
                        readEngine.setChapterPaid(FeeHelper.isInspiritFree(mPresenter.bookId));
                    }
                }
                autoReadManager.notifyPageTurn();
            }
        } else if (requestCode == 22) {
            // Request 22 always resets TTS and stops auto-read if it is no longer available; only
            // a successful result also pauses the exit popups.
            ttsController.resetTts();
            autoReadManager.stopIfUnavailable();
            if (resultCode == Activity.RESULT_OK) {
                exitRecommendHelper.onPause();
            }
        } else if (requestCode == 2) {
            if (resultCode != Activity.RESULT_OK) {
                exitRecommendHelper.onResume();
            }
        } else if (requestCode == 40 && resultCode == Activity.RESULT_OK) {
            readEngine.turnNext();
        }

        if (resultCode == Activity.RESULT_OK) {
            // Requests 5 and 14 carry a chapterId, and a value below 0 is ignored. For 5 the total
            // is fixed at 1. For 14 it is read from the extras, and a missing value (-1) skips the
            // rest.
            if ((requestCode == 5 || requestCode == 14) && data != null) {
                final int cid = data.getIntExtra("chapterId", -1);
                if (cid >= 0) {
                    final boolean topic = requestCode == 5;
                    final int mTopicTotalResult = topic ? 1 : data.getIntExtra("mTopicTotalResult", -1);
                    if (mTopicTotalResult >= 0) {
                        final int pid = data.getIntExtra("paragraphId", 0);

                        // A paragraphId above 0 is a paragraph comment result. Otherwise the total
                        // goes to the chapter-end manager.
                        if (pid > 0) {
                            final int cmtAtt = data.getIntExtra("BUNDLE_ATTITUDE_LABEL", -1);
                            paragraphCommentHelper.onCommentResult(cid, pid, topic, cmtAtt, data);
                            if (cmtAtt != -1) {
                                // The count entry is hidden only when the attitude label is 1 and
                                // isPublishedToday(1, false) is false; a label of -1 skips the
                                // face update entirely.
                                paragraphCommentHelper.countCache.get(cid).get(pid).visible =
                                        !(cmtAtt == 1 && !highlightManager.isPublishedToday(1, false));
                                highlightManager.bind(data.getIntArrayExtra("BUNDLE_LOCATION"), paragraphCommentHelper.countCache.get(cid).get(pid));
                                highlightManager.publishFace(cmtAtt);
                            }
                        } else {
                            // Request 14 passes the growth over the chapter's known UGC count: a
                            // total of 12 with ugcCount 10 gives 2. Request 5 passes 1.
                            int count = !topic ? mTopicTotalResult - chapterEndManager.getItem(cid).tailInfo.ugcCount : mTopicTotalResult;
                            chapterEndManager.onActivityResult(cid, requestCode, data, count);
                        }
                    }
                }
            } else if (requestCode == 18 && data != null) {
                readActionHandler.onActivityResult(data, 2);
            } else if (requestCode == 19 && data != null) {
                mPresenter.isSubscribed = data.getBooleanExtra("NOTIFY_UPDATE_STATUS", false);
            } else if (requestCode == 25 && data != null) {
                // Request 25 applies vote results as line offsets; a missing chapterId falls back
                // to 0.
                int chapterId = data.getIntExtra("chapterId", 0);
                int[] voteResult = data.getIntArrayExtra("VOTE_RESULT");
                chapterEndManager.setLineOffsets(chapterId, voteResult);
            }
        }
    }

    @Override
    public JSONObject getPageKeys() {
        // The chapter id comes from the engine once the book is open, and otherwise from the
        // presenter's saved position. src is "exitRmd-" plus the card type only while the exit
        // popup shows, and otherwise null.
        return createPageKeys("bookId", String.valueOf(mPresenter.bookId),
                "chapterId", readEngine.isBookOpened() ? readEngine.getCurrentChapterId() :
                        ReadEngine.getChapterIdFromPosition(mPresenter.readPosition),
                "src", exitRecommendHelper != null && exitRecommendHelper.isReadPopupShowing()
                        ? "exitRmd-" + exitRecommendHelper.getCardTypeName() : null);
    }

    /**
     * The switch handles its own codes. Unknown codes are offered to the TTS controller and then
     * the base class, and codes handled here never reach either.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean handled = true;
        switch (msg.what) {
            case 1:
                // Fullscreen returns only if no main, TTS or auto-read menu is open.
                restoreFullscreen();
                break;
            case 102:
                // Ownership is reloaded, and the visible menu's add-to-shelf entry is hidden.
                mPresenter.loadBookOwnership();
                if (mainMenu.getVisibility() == View.VISIBLE) {
                    mainMenu.getHeaderLayout().setAddBookshelfVisible(false);
                }
                break;
            case 1016:
                // When ads may show and the book is inspirit-free, the free state is toggled on
                // the cache and the presenter updated. Otherwise the cached file is deleted, the
                // gear is checked, a not-supported toast shows, the browse history is removed and
                // the chain exits.
                if (mPresenter.canShowAd() && FeeHelper.isInspiritFree(mPresenter.bookId)) {
                    pageHelper.toggleFree(0);
                    mPresenter.onBookmarkToggled(false);
                } else {
                    FileUtil.deleteFile(BookInfoCache.getHePath(mPresenter.bookId));
                    FeeHelper.isGearValid(mPresenter.bookId);
                    ReadingUiHelper.showToastText(ResourceUtil.getString(R.string.order_ad_not_support));
                    BrowseHistoryManager.deleteByResIdAsync(mPresenter.bookId);
                    finish();
                }
                break;
            case 1020: {

                // Restores the engine's page mode (scroll enabled in scroll page-turn mode, page
                // scroll 0 otherwise), resets chapter-end rewards, shows the no-ad notice for five
                // seconds and sets the padding to DP_62 in scroll mode or 0 in page mode. Message
                // 1022 below does the same without the notice.
                if (readEngine != null) {
                    if (ReadConfig.isScrollPageTurn()) {
                        readEngine.enablePageScroll();
                    } else {
                        readEngine.setPageScroll(0);
                    }
                    chapterEndManager.resetRewards();
                    showNoAdInfo();
                    readEngine.setBottomPadding(ReadConfig.isScrollPageTurn() ? AppConstants.DP_62 : 0);
                }
                if (bottomLayout != null) {
                    bottomLayout.setVisibility(View.GONE);
                }
                break;
            }

            case 1022: {

                if (readEngine != null) {
                    if (ReadConfig.isScrollPageTurn()) {
                        readEngine.enablePageScroll();
                    } else {
                        readEngine.setPageScroll(0);
                    }
                    chapterEndManager.resetRewards();
                    readEngine.setBottomPadding(ReadConfig.isScrollPageTurn() ? AppConstants.DP_62 : 0);
                }
                if (bottomLayout != null) {
                    bottomLayout.setVisibility(View.GONE);
                }
                break;
            }

            case 1021: {
                // The bar is rebuilt from scratch each time, with removeAllViews first so repeated
                // messages do not stack views. It holds a centred label DP_62 high, an optional
                // banner at the bottom, and a DP_20 square close icon at the top end that opens
                // the options panel.
                if (bottomLayout != null) {
                    bottomLayout.removeAllViews();

                    betterBooksView = new TextView(getContext());
                    betterBooksView.setText(ResourceUtil.getString(R.string.better_books_in_brinotro));
                    betterBooksView.setGravity(Gravity.CENTER);
                    betterBooksView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_2);
                    updateBetterBooksStyle();
                    FontUtil.applyFont(betterBooksView);
                    FrameLayout.LayoutParams betterBooksViewLayoutParam = new FrameLayout.LayoutParams(-1, AppConstants.DP_62);

                    bottomLayout.addView(betterBooksView, betterBooksViewLayoutParam);
                    // When itemState is null, the banner from an earlier 1021 is reused;
                    // removeAllViews above has already detached it from the bar.
                    ItemState state = ReadSession.itemState;
                    if (state != null) {
                        bannerView = state.anchorView;
                    }
                    if (bannerView != null) {
                        FrameLayout.LayoutParams bannerLayoutParam = new FrameLayout.LayoutParams(-1, -2);
                        bannerLayoutParam.gravity = Gravity.BOTTOM;
                        bottomLayout.addView(bannerView, bannerLayoutParam);
                    }


                    closeIcon = new BKNImageView(getContext());
                    closeIcon.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_close, ResourceUtil.getColor(R.color.Text_40)));
                    int closeWidth = AppConstants.DP_20;
                    FrameLayout.LayoutParams closeViewLayoutParam = new FrameLayout.LayoutParams(closeWidth, closeWidth);
                    closeViewLayoutParam.gravity = Gravity.END;
                    bottomLayout.addView(closeIcon, closeViewLayoutParam);
                    closeIcon.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {

                        @Override
                        public void onAvoidQuickClick(View v) {
                            showAdOptionsPanel();
                        }
                    });

                    // The bar stays hidden while the bottom ad is closed or in a reward-ad period, when
                    // the engine is missing, or on a special chapter. The views built above remain
                    // inside it for later display.
                    if (ReadSession.isBottomAdClosed()
                            || ReaderAdManager.isRewardAdBlocked()
                            || readEngine == null
                            || ReadEngine.isSpecialChapter(readEngine.getCurrentChapterId())
                    ) {
                        bottomLayout.setVisibility(View.GONE);
                        if (readEngine != null) {
                            readEngine.setBottomPadding(ReadConfig.isScrollPageTurn() ? AppConstants.DP_62 : 0);
                        }
                    } else {
                        bottomLayout.setVisibility(View.VISIBLE);
                        if (readEngine != null) {
                            readEngine.setBottomPadding(AppConstants.DP_62);
                        }
                    }
                }
                break;
            }
            case 10002:
                // Toasts show only for DownloadSource payloads. Other payload types still count as
                // handled and never reach TTS or the base class.
                Object finishedSource = msg.obj;
                if (finishedSource instanceof DownloadTaskManager.DownloadSource) {
                    ReadingUiHelper.showToastText(ResourceUtil.getString(R.string.download_tips_success, ((DownloadTaskManager.DownloadSource) finishedSource).url));
                }
                break;
            case 10003:
                Object failedSource = msg.obj;
                if (failedSource instanceof DownloadTaskManager.DownloadSource) {
                    ReadingUiHelper.showToastText(ResourceUtil.getString(R.string.download_tips_failed, ((DownloadTaskManager.DownloadSource) failedSource).url));
                }
                break;
            default:
                handled = false;
        }
        return handled || ttsController.dispatchMessage(msg) || super.handleMessage(msg);
    }

    public void startTts() {
        // Chapters whose fee type passes isTypeOne get a toast instead of speech. Otherwise the
        // main menu is dismissed before TTS starts.
        if (FeeHelper.isTypeOne(readEngine.getChapterFeeType(readEngine.getCurrentChapterId()))) {
            ReadingUiHelper.showToastRes(R.string.ad_mode_tts_support_prompt);
            return;
        }

        mainMenu.dismiss();
        ttsController.start();
    }

    public void showNoAdInfo() {
        // The animator is used only as a five-second timer, and its values are never read: start
        // shows the notice and end hides it. A cancel leaves it visible, and each call makes a new
        // animator, so overlapping calls hide at the first end.
        ValueAnimator animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.setDuration(5000L);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                noAdInfoView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(Animator animation) {
                noAdInfoView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * 跳转章节
     *
     * @param cid 章节 id
     */
    public void jumpToChapter(final int cid) {
        // When the menu is visible, the jump waits for its close callback; otherwise it happens at
        // once. The jump methods below follow the same pattern.
        if (mainMenu.getVisibility() == View.VISIBLE) {
            mainMenu.hideWithListener(new MenuMainLayout.MenuCloseCallback() {

                @Override
                public void onClose() {
                    readEngine.jumpToChapter(cid);
                }
            });
        } else {
            readEngine.jumpToChapter(cid);
        }
    }

    /**
     * 跳转页
     *
     * @param clickID 点击索引
     */
    public void jumpToPage(int clickID) {
        if (mainMenu.getVisibility() == View.VISIBLE) {
            mainMenu.hideWithListener(new MenuMainLayout.MenuCloseCallback() {

                @Override
                public void onClose() {
                    readEngine.jumpToChapter(clickID);
                }
            });
        } else {
            readEngine.jumpToChapter(clickID);
        }
    }

    /**
     * 跳转位置
     *
     * @param cid 章节 id
     * @param pid 页码
     */
    public void jumpToPosition(final int cid, final int pid) {
        if (mainMenu.getVisibility() == View.VISIBLE) {
            mainMenu.hideWithListener(new MenuMainLayout.MenuCloseCallback() {

                @Override
                public void onClose() {
                    readEngine.jumpToPosition(cid, pid);
                }
            });
        } else {
            readEngine.jumpToPosition(cid, pid);
        }
    }

    /**
     * 跳转位置
     *
     * @param position 内容位置
     */
    public void jumpToLocation(final String position) {
        if (mainMenu.getVisibility() == View.VISIBLE) {
            mainMenu.hideWithListener(new MenuMainLayout.MenuCloseCallback() {

                @Override
                public void onClose() {
                    readEngine.jumpToLocation(position);
                }
            });
        } else {
            readEngine.jumpToLocation(position);
        }
    }

    /**
     * 按阅读进度跳转（空实现）
     *
     * @param progress 阅读进度
     */
    public void jumpToProgress(int progress) {
    }

    @Override
    public boolean enableGesture() {
        return false;
    }

    /**
     * 输出阅读页调试日志
     */
    public void logDebug(String log) {
        // Null or empty messages are skipped; the rest are logged under the "ReadEngine" tag.
        if (!TextUtils.isEmpty(log)) {
            LogUtil.i("ReadEngine", log);
        }
    }


    public void adjustCataloguePadding() {
        // Sets the catalogue's bottom padding to the gap between the menu's bottom and the tab
        // bar's bottom, and writes it only when it differs. For example a menu bottom of 1920 and
        // a tab bottom of 1780 give 140.
        int menuHeight = mainMenu.getBottom();
        int tabHeight = mainMenu.bottomTabLayout.getBottom();
        int catalogPaddingBottom = mainMenu.catalogueSetLayout.getPaddingBottom();
        int newPadding = menuHeight - tabHeight;
        if (newPadding != catalogPaddingBottom) {
            mainMenu.catalogueSetLayout.setPadding(mainMenu.catalogueSetLayout.getPaddingLeft(), mainMenu.catalogueSetLayout.getPaddingTop(),
                    mainMenu.catalogueSetLayout.getPaddingRight(), newPadding);
        }
    }

    public void reloadChapterAvatars() {
        chapterEndManager.reloadAvatar();
    }

    /**
     * 获取菜单相关的视图
     */
    public ArrayList<View> getMenuViews() {
        // Returns a new list on each call, with the seven menu views in a fixed order: five parts
        // of the main menu, then the TTS and auto-read menus.
        ArrayList<View> views = new ArrayList<>();
        views.add(mainMenu.bottomTabLayout);
        views.add(mainMenu.bottomContainer);
        views.add(mainMenu.fontLayout);
        views.add(mainMenu.moreSettingLayout);
        views.add(mainMenu.lockScreenLayout);
        views.add(ttsMenu);
        views.add(autoReadMenu);
        return views;
    }

    public ScreenLockHelper getScreenLockHelper() {
        return wakeLockHelper;
    }

    public MenuMainLayout getMainMenu() {
        return mainMenu;
    }

    @Override
    public void finish() {
        // Does not close directly: it runs the exit chain with fromReading false, so any layer of
        // the chain can stop the exit. The base finish runs only at the end of performExit.
        exitReading();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key releases restart the screen timeout, so a held key counts once.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            wakeLockHelper.resetScreenTimeout();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Touch ends, outside touches and cancels restart the timeout; moves and downs do not.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE || action == MotionEvent.ACTION_CANCEL) {
            wakeLockHelper.resetScreenTimeout();
        }
        return super.dispatchTouchEvent(ev);
    }

    public SkinLoader getSkinLoader() {
        return mPresenter.contentLoader;
    }

    public boolean isAfterOpenTime() {
        // True only when elapsedRealtime is strictly greater than the presenter's open time; an
        // equal value returns false.
        return SystemClock.elapsedRealtime() - mPresenter.getOpenTime() > 0L;
    }

    private void updateBottomAdVisibility(boolean atBottom) {
        // The bar is shown only when the caller passes true, the bottom ad is not closed, no VIP
        // and no reward-ad period. The engine's bottom padding follows: DP_62 while the bar shows,
        // otherwise DP_62 in scroll page-turn mode and 0 in page mode.
        if (atBottom && !ReadSession.isBottomAdClosed() && !VipUtil.hasActiveVip(3) && !ReaderAdManager.isRewardAdBlocked()) {
            bottomLayout.setVisibility(View.VISIBLE);
            if (readEngine != null) {
                readEngine.setBottomPadding(AppConstants.DP_62);
            }
        } else {
            // onResume with an active VIP calls this with true and still lands here, because the
            // VIP test fails.
            bottomLayout.setVisibility(View.GONE);
            if (readEngine != null) {
                readEngine.setBottomPadding(ReadConfig.isScrollPageTurn() ? AppConstants.DP_62 : 0);
            }
        }
    }

    private void checkDrmLogin() {
        if (readEngine != null) {
            Pair<Integer, Integer> flags = readEngine.getChapterFlags(readEngine.getCurrentChapterId());
            // Guests on a chapter whose second flag passes isTypeOne get a dialog: button 11 opens
            // login, 13 jumps to the engine's pending chapter, and any other button exits through
            // the chain. This runs on every onResume, so a guest returning without logging in sees
            // it again.
            boolean isDrm = flags != null && FeeHelper.isTypeOne(flags.second);
            if (VipUtil.isGuest() && isDrm) {
                ReadingUiHelper.showDialogWithButtons("", ResourceUtil.getString(R.string.read_tips_drm_null_before_open_success), R.array.btn_login_freechapter_return, new DialogCallback() {

                    @Override
                    public void onClick(int which, Object data) {
                        if (which == 11) {
                            AppRouter.openLogin();
                        } else if (which == 13) {
                            jumpToChapter(readEngine.getPendingChapterId());
                        } else {
                            finish();
                        }
                    }
                });
            }
        }
    }

    private boolean handleVolumeKey(int keyCode, boolean execute) {
        // Applies only when volume page-turn is on, speech is not running, the main menu is not
        // shown and the highlight menu is hidden. Volume down goes to the next page and volume up
        // to the previous one.
        if (ReadConfig.isVolumeTurnPage() && !ttsController.isSpeaking() && !mainMenu.isShown() && highlightMenu.getVisibility() != View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                // Key down passes execute false and only claims the key. Key up passes true and
                // turns the page, so auto-repeated downs during a long press still give one turn
                // per release.
                if (execute)
                    readEngine.turnNext();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                if (execute)
                    readEngine.turnPrev();
                return true;
            }
        }
        return false;
    }

    private void injectBookmarks() {
        ReadingUtil.logInfo("向引擎注入数据 - 书签");
        // The engine's list is cleared first, so repeated calls (at init and after each server
        // sync) do not duplicate marks. A null local list leaves the engine with no bookmarks.
        readEngine.clearBookmarks();
        List<ReadBookMarkInfo> markList = BookMarkHelper.queryActiveMarks(mPresenter.bookId);
        if (markList != null) {
            for (ReadBookMarkInfo mark : markList) {
                readEngine.addBookmark(mark.mId, mark.mChapterId, mark.mReadPosition);
            }
        }
    }

    private void initReadEngine() {
        // Callbacks are installed only when the presenter has a book id, but the managers below
        // are always built. They use rootLayout, pagAnimView, notifySwitch, ttsMenu and
        // autoReadMenu, so this must run after onCreateView has created them.
        if (mPresenter.hasBookId()) {
            //引擎回调
            readEngine.setEngineCallback(readPageListener);
            //阅读回调
            readEngine.setPageListener(readEngineListener);
            //广告回调
            readEngine.setAdProvider(commonListener);

            readEngine.setPageCanvas(drawListener);
            //夜间模式设置
            readEngine.setNightMode(ReadConfig.isNightMode());

            readEngine.setFreeSpaces(ReaderAdManager.freeWordSpace, ReaderAdManager.freePageSpace);
            injectBookmarks();
            //预加载设置
            applyPreCacheCounts();
        }

        int bookId = mPresenter.bookId;
        pageHelper = new BookInfoCache(bookId);
        //章节尾页信息显示管理
        chapterEndManager = new ChapterUgcManager(mPresenter, chapterEndListener, pagAnimView, notifySwitch);


        paragraphCommentHelper = new ParagraphCountManager(readEngine);

        readActionHandler = new ReadAdManager(mPresenter.bookId, readEngine, getContext(), readEditListener);
        //退出回顾管理
        exitRecommendHelper = new RetainedPopupManager(mPresenter.bookId,
                !mPresenter.needsBookShelfSave,
                rootLayout, readEngine);

        highlightManager = new FaceAnimationPlayer(getContext(), rootLayout, readEngine, mPresenter.contentLoader);
        ttsController = new TtsController(readEngine, getHandler(), new TtsController.TtsListener() {

            @Override
            public void onTimingTick() {
                if (ttsMenu.getVisibility() == View.VISIBLE) {
                    ttsMenu.updateTimingText();
                }
            }

            @Override
            public void onPlayingChanged(boolean isPlaying) {
                if (ttsMenu.getVisibility() == View.VISIBLE) {
                    ttsMenu.updatePlayPauseIcon(isPlaying);
                }
            }

            @Override
            public void onSpeakStateChanged(boolean speaking) {
                // A change in speech state is copied into the controller and closes the TTS menu.
                ttsController.setSpeaking(speaking);
                ttsMenu.hide();
            }
        });
        autoReadManager = new AutoReadController(readEngine, autoReadMenu);

        annotationHelper = new ReadingInsertAd(readEngine, mPresenter);

        pageDecorator = new BatteryIndicator(readEngine);

    }

    private void applyPreCacheCounts() {
        // Two counts go to the engine: the general pre-cache count and the one for fee chapters.
        readEngine.setPreCacheCounts(ReadConfig.getPreCacheCount(), ReadConfig.getPreCacheCountForFee());
    }

    @Override
    public boolean onBackPress() {
        // Always reports the back press as consumed; the chain decides what actually closes.
        exitReadingWithMenu(true);
        return true;
    }

    public void exitReading() {
        exitReadingWithMenu(false);
    }

    public void exitReadingWithMenu(boolean fromReading) {
        performExit(fromReading, false);
    }

    /**
     * Runs the back/exit chain in a fixed order: stop auto-reading, close the TTS menu, close the
     * main menu, show the exit popup, ask about the bookshelf, then ask about a running download.
     * The first step that returns true consumes the exit, so each back press undoes one layer. confirmed
     * is false on a user-started exit and true when a popup or dialog re-enters after the user
     * chose to leave.
     */
    public void performExit(final boolean fromReading, boolean confirmed) {
        if (autoReadManager.stopIfRunning()) {
            return;
        }
        if (ttsController.onMenuBack(ttsMenu)) {
            return;
        }
        if (mainMenu.onBackPressed(fromReading)) {
            return;
        }
        // The first runnable drops the pending bookshelf save and continues the exit with confirmed true.
        // The second only drops the save and leaves the reader open.
        if (exitRecommendHelper.showExitPopup(mPresenter.bookId,
                !mPresenter.needsBookShelfSave, confirmed, mPresenter.isNightMode(), new Runnable() {

                    @Override
                    public void run() {
                        if (mPresenter.needsBookShelfSave) {
                            mPresenter.disableBookShelfSave();
                        }
                        performExit(fromReading, true);
                    }
                }, new Runnable() {

                    @Override
                    public void run() {
                        if (mPresenter.needsBookShelfSave) {
                            mPresenter.disableBookShelfSave();
                        }
                    }
                })) {
            return;
        }
        // The remaining steps run only for an open book. Otherwise the chain goes straight to
        // releasing the insert ads and the base finish.
        if (readEngine.isBookOpened()) {
            // A pending shelf save for a book not yet on the shelf asks first. One already on the
            // shelf is saved now and falls through to the final steps. With no pending save, a
            // running download task for the book asks before exiting.
            if (mPresenter.needsBookShelfSave && !readEngine.isInBookShelf()) {
                final boolean link = fromReading;
                ReadingUiHelper.showDialogWithButtons(
                        "", ResourceUtil.getString(R.string.read_add_bookshelf_tips), R.array.btn_addbookshelf_cancel,
                        new DialogCallback() {

                            @Override
                            public void onClick(int which, Object data) {
                                // Button 12 declines the bookshelf add. Any other button adds the
                                // book and tracks the click. Both then continue the exit with confirmed
                                // true.
                                if (which == 12) {
                                    mPresenter.disableBookShelfSave();
                                } else {
                                    mPresenter.saveBookShelfNow();
                                    ReadingUtil.trackSettingClick(mPresenter.bookId, "弹窗-加书架");
                                }
                                performExit(link, true);
                            }
                        }
                );
                return;
            } else if (mPresenter.needsBookShelfSave && readEngine.isInBookShelf()) {
                mPresenter.saveBookShelfNow();
            } else {
                final String taskTag = TaskHelper.getTaskTag(mPresenter.bookId);
                if (taskTag != null) {
                    final boolean link = fromReading;
                    ReadingUiHelper.showDialogWithButtons(
                            "", ResourceUtil.getString(R.string.read_download_all_exit_confirm), R.array.btn_download_exit,
                            new DialogCallback() {

                                @Override
                                public void onClick(int which, Object data) {
                                    // Only button 12 cancels the download and continues the exit.
                                    // Any other button closes the dialog and leaves the reader
                                    // open.
                                    if (which == 12) {
                                        TaskHelper.cancelTask(taskTag);
                                        performExit(link, true);
                                    }
                                }
                            }
                    );
                    return;
                }
            }
            // Final steps for an open book: shelf save, progress sync, bookmark backup and release
            // of the ad handler.
            mPresenter.saveBookShelf(false, false);
            syncReadProgress();
            BookMarkHelper.backupBookMarks(mPresenter.bookId);
            readActionHandler.release();
        }
        annotationHelper.release();
        super.finish();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();
        // Children are stacked in add order, later ones on top: third-party ads, engine content,
        // options overlay, bottom bar, main menu, chapter info, highlight menu, TTS menu,
        // auto-read menu, loading page, animation layer, notify switch, no-ad notice, then the
        // editor and the guide.
        rootLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        thirdAdLayout = new ThirdAdRootLayout(context);
        thirdAdLayout.setCallback(new ThirdAdRootLayout.Callback() {

            @Override
            public void onRefresh() {
                readEngine.refreshPage();
            }
        });
        rootLayout.addView(thirdAdLayout, layoutParams);
        ReadContentLayout contentView = new ReadContentLayout(context);
        readEngine = contentView.getPageTurner();
        // The starting padding is 0 during a reward-ad period and DP_62 otherwise, before any page
        // event has decided the bar.
        readEngine.setBottomPadding(ReaderAdManager.isRewardAdBlocked() ? 0 : AppConstants.DP_62);
        rootLayout.addView(contentView, layoutParams);
        overlayLayout = new FrameLayout(context);
        overlayLayout.setVisibility(View.GONE);
        overlayLayout.setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine));
        FrameLayout.LayoutParams overlayLayoutParam = new FrameLayout.LayoutParams(-1, -1);
        rootLayout.addView(overlayLayout, overlayLayoutParam);

        bottomLayout = new FrameLayout(context);
        FrameLayout.LayoutParams bottomLayoutParam = new FrameLayout.LayoutParams(-1, AppConstants.DP_62);
        bottomLayoutParam.gravity = Gravity.BOTTOM;
        rootLayout.addView(bottomLayout, bottomLayoutParam);

        // Paired with endSession in onDestroy.
        ReadSession.startSession();


        mainMenu = new MenuMainLayout(context);
        mainMenu.setVisibility(View.GONE);
        rootLayout.addView(mainMenu, layoutParams);
        chapterInfoView = new MenuChapterInfoShow(context);
        chapterInfoView.setVisibility(View.GONE);
        // The chapter info card is the screen width minus DP_42 on each side, centred, and sits
        // dp_128 plus dp_56 above the bottom edge.
        FrameLayout.LayoutParams infoParams = new FrameLayout.LayoutParams(ScreenUtil.getScreenWidth() - AppConstants.DP_42 * 2, AppConstants.DP_56);
        infoParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        infoParams.bottomMargin = ResourceUtil.getDimen(R.dimen.dp_128) + ResourceUtil.getDimen(R.dimen.dp_56);
        rootLayout.addView(chapterInfoView, infoParams);
        highlightMenu = new MenuHighLightLayout(context, mPresenter, readEngine);
        highlightMenu.setVisibility(View.GONE);
        rootLayout.addView(highlightMenu, layoutParams);
        ttsMenu = new MenuTtsSettingLayout(context);
        ttsMenu.setVisibility(View.GONE);
        rootLayout.addView(ttsMenu, layoutParams);

        autoReadMenu = new MenuAutoReadSettingLayout(context);
        autoReadMenu.setVisibility(View.GONE);
        rootLayout.addView(autoReadMenu, layoutParams);
        pageView = new BasePageView(context, new View(context), false);

        pageView.setClickable(true);
        // In night mode the loading page takes the night background, a night title colour and a
        // night composite view; otherwise it only takes the day background.
        if (ReadConfig.isNightMode()) {
            pageView.setBackgroundColor(ReadConfig.getNightBgColor());
            pageView.getTitleBar().setTitleColor(ResourceUtil.getColor(R.color.Reading_Text_80_night));
            pageView.getCompositeView().setNightMode(true);
        } else {
            pageView.setBackgroundColor(ReadConfig.getBgColor());
        }
        pageView.setRefreshListener(pageRefreshListener);
        rootLayout.addView(pageView, layoutParams);


        pagAnimView = new PAGView(context);

        pagAnimView.setClickable(true);
        pagAnimView.addListener(new PagAnimationAdapter() {

            @Override
            public void onAnimationEnd(PAGView pagView) {
                pagAnimView.setVisibility(View.GONE);
            }
        });
        pagAnimView.setVisibility(View.GONE);
        rootLayout.addView(pagAnimView, layoutParams);

        // The notify switch is one item line high, with page side margins, and is pinned to the
        // bottom with the common bottom margin.
        FrameLayout.LayoutParams notifyParams = new FrameLayout.LayoutParams(-1, ResourceUtil.getDimen(R.dimen.common_item_line_height));
        int notifyMargin = ResourceUtil.getDimen(R.dimen.common_page_margin_hor);
        notifyParams.gravity = Gravity.BOTTOM;
        notifyParams.setMargins(notifyMargin, 0, notifyMargin, ResourceUtil.getDimen(R.dimen.common_page_bottom_margin));
        notifySwitch = new BookNotifySwitchLayout(getContext());
        notifySwitch.setPresenter(mPresenter);
        notifySwitch.setVisibility(View.GONE);
        rootLayout.addView(notifySwitch, notifyParams);

        //设置无广告提示
        noAdInfoView = new TextView(getContext());
        noAdInfoView.setText(ResourceUtil.getString(R.string.no_ad_info));
        noAdInfoView.setTextColor(AppConstants.COLOR_TEXT_80);
        noAdInfoView.setVisibility(View.GONE);
        noAdInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_3);
        // The no-ad notice wraps its text and sits centred DP_8 above the bottom; showNoAdInfo
        // drives its visibility.
        FrameLayout.LayoutParams noAdInfoViewParams = new FrameLayout.LayoutParams(-2, -2);
        noAdInfoViewParams.bottomMargin = AppConstants.DP_8;
        noAdInfoViewParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        rootLayout.addView(noAdInfoView, noAdInfoViewParams);

        // Order matters: the managers must exist before the editor is built, and the guide is
        // added last so it covers everything.
        initReadEngine();
        initEditView(context);
        if (!ConfigKeys.USER_STORE.getBoolean("READ_PAGE_NEW_USER_GUIDE", false)) {
            showNewUserGuide(context);
        }
        return rootLayout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The filter is filled once here and reused by every onResume registration. The screen
        // lock helper needs the activity window, so the fragment must already be attached.
        receiverFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        receiverFilter.addAction(Intent.ACTION_TIME_TICK);
        wakeLockHelper = new ScreenLockHelper(getActivity().getWindow());
    }

    @Override
    public void onDestroy() {
        // Resets the shared static limit to 30 minutes so the next reading screen starts from the
        // default.
        readDurationLimit = 1800000;
        // The active reading state is cleared only if it belongs to this book.
        if (ReadStateManager.isActive(mPresenter.bookId)) {
            ReadStateManager.setActive(false);
        }
        // TTS and auto-read stop before the base destroy; the engine is released after it, and the
        // ad session ends last.
        ttsController.destroy();
        autoReadManager.stopQuietly();
        super.onDestroy();
        if (readEngine != null) {
            readEngine.release();
        }
        ReadSession.endSession();
    }

    @Override
    public void onPause() {
        super.onPause();
        setFullscreen(false);
        // Matches the registration in onResume; the receiver is registered only between the two.
        getActivity().unregisterReceiver(timeReceiver);
        mPresenter.saveBookShelf(false, false);
        LeavingPositionStore.saveLeavingPosition();
        wakeLockHelper.cancelPending();
        readActionHandler.onPageHide();
        autoReadManager.notifyPaused();
        // The ad flag is recomputed from the current VIP and reward state each time the screen
        // pauses.
        showAdFlag = !VipUtil.hasActiveVip(3)
                && !ReaderAdManager.isRewardAdBlocked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fullscreen returns only without an open menu. The clock is refreshed before the receiver
        // is registered, and the DRM login check runs on every resume.
        restoreFullscreen();
        mPresenter.saveBookShelfIfNeeded();
        updateTime();
        getActivity().registerReceiver(timeReceiver, receiverFilter);
        wakeLockHelper.resetScreenTimeout();
        readActionHandler.onPageShow();
        autoReadManager.refresh();

        checkDrmLogin();
        if (VipUtil.hasActiveVip(3)) {
            chapterEndManager.resetRewards();
            updateBottomAdVisibility(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Speech pauses whenever the screen stops, and resumes only through the TTS controls.
        ttsController.pauseTts();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key down only checks whether the key is claimed; the turn happens on key up.
        boolean handled = handleVolumeKey(keyCode, false);
        return handled || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = handleVolumeKey(keyCode, true);
        return handled || super.onKeyUp(keyCode, event);
    }

    private void restoreFullscreen() {
        if (mainMenu.getVisibility() != View.VISIBLE && ttsMenu.getVisibility() != View.VISIBLE && autoReadMenu.getVisibility() != View.VISIBLE) {
            setFullscreen(true);
        }
    }

    public void syncReadProgress() {
        mPresenter.syncReadProgress();
    }

    private void setFullscreen(boolean fullscreen) {
        // A no-op unless the host is an AbsFullscreenActivity.
        if (getActivity() instanceof AbsFullscreenActivity) {
            ((AbsFullscreenActivity) getActivity()).setImmersiveMode(fullscreen);
        }
    }

    /**
     * Shows a panel of three equal-width buttons in the overlay: watch a reward video, open VIP,
     * or close the bottom ad. The first two clear the panel, and the close button closes the
     * bottom ad for the session.
     */
    private void showAdOptionsPanel() {
        overlayLayout.setVisibility(View.VISIBLE);
        overlayLayout.removeAllViews();
        overlayLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {

            @Override
            public void onAvoidQuickClick(View v) {
                overlayLayout.setVisibility(View.GONE);
            }
        });
        // Button width is the measured width of the longest label plus DP_48, matching the DP_24
        // padding on each side. For example a 200 px label at 1 px per dp gives 248, so all three
        // buttons line up.
        int widthDimen = TextMeasureUtil.measureTextWidth(ResourceUtil.getString(R.string.watch_video_30_no_ad), AppConstants.TEXT_SIZE_NORMAL_3, false) + AppConstants.DP_48;

        LinearLayout highLayout = new LinearLayout(getContext());
        highLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = AppConstants.DP_16;
        highLayout.setPadding(padding, padding, padding, padding);
        float radius = AppConstants.DP_8;
        // The panel background follows the engine's page colour, or a fixed light colour when
        // there is no engine.
        if (readEngine != null) {
            highLayout.setBackground(ImageUtil.getShapeRoundBg(0, 0, radius, readEngine.getBgColor()));
        } else {
            highLayout.setBackground(ImageUtil.getShapeRoundBg(0, 0, radius, AppConstants.COLOR_TEXT_FLOAT_WHITE));
        }

        FrameLayout.LayoutParams highLayoutParams = new FrameLayout.LayoutParams(-2, -2);
        // Anchored bottom-end with a DP_62 bottom margin, the bar's height, so the panel sits just
        // above the bar.
        highLayoutParams.gravity = Gravity.END | Gravity.BOTTOM;
        highLayoutParams.bottomMargin = AppConstants.DP_62;
        highLayoutParams.rightMargin = AppConstants.DP_20;
        overlayLayout.addView(highLayout, highLayoutParams);

        TextView function = new TextView(getContext());
        function.setPadding(AppConstants.DP_24, AppConstants.DP_10, AppConstants.DP_24, AppConstants.DP_10);
        function.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        function.setText(ResourceUtil.getString(R.string.watch_video_30_no_ad));
        function.setTextColor(ResourceUtil.getColor(R.color.Text_VIPText));
        function.setSingleLine();
        function.setGravity(Gravity.CENTER);
        function.setBackground(ImageUtil.getShapeRoundBg(0, 0, AppConstants.ROUND_RADIUS, ResourceUtil.getColor(R.color.VIP)));
        LinearLayout.LayoutParams functionParams = new LinearLayout.LayoutParams(widthDimen, -2);
        functionParams.bottomMargin = AppConstants.DP_8;
        highLayout.addView(function, functionParams);
        function.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {

            @Override
            public void onAvoidQuickClick(View v) {
                ReaderAdManager.loadPageAds(1);
                overlayLayout.setVisibility(View.GONE);
                overlayLayout.removeAllViews();
            }
        });

        TextView freeAd = new TextView(getContext());
        freeAd.setPadding(AppConstants.DP_24, AppConstants.DP_10, AppConstants.DP_24, AppConstants.DP_10);
        freeAd.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        freeAd.setText(ResourceUtil.getString(R.string.open_VIP_for_no_ad));
        freeAd.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        freeAd.setSingleLine();
        freeAd.setGravity(Gravity.CENTER);
        freeAd.setBackground(ImageUtil.getShapeRoundBg(0, 0, AppConstants.ROUND_RADIUS, ResourceUtil.getColor(R.color.Text_FloatWhite3rd)));
        LinearLayout.LayoutParams freeAdParams = new LinearLayout.LayoutParams(widthDimen, -2);
        freeAdParams.bottomMargin = AppConstants.DP_8;
        highLayout.addView(freeAd, freeAdParams);
        freeAd.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {

            @Override
            public void onAvoidQuickClick(View v) {
                AppRouter.openVip();
                overlayLayout.setVisibility(View.GONE);
                overlayLayout.removeAllViews();
            }
        });

        TextView close = new TextView(getContext());
        close.setPadding(AppConstants.DP_24, AppConstants.DP_10, AppConstants.DP_24, AppConstants.DP_10);
        close.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        close.setText(ResourceUtil.getString(R.string.close_ad));
        close.setTextColor(ResourceUtil.getColor(R.color.Text_80));
        close.setSingleLine();
        close.setGravity(Gravity.CENTER);
        close.setBackground(ImageUtil.getShapeRoundBg(0, 0, AppConstants.ROUND_RADIUS, ResourceUtil.getColor(R.color.Text_FloatWhite3rd)));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(widthDimen, -2);
        highLayout.addView(close, closeParams);
        close.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {

            @Override
            public void onAvoidQuickClick(View v) {
                closeBottomAd();
            }
        });
    }

    public void updateBetterBooksStyle() {
        // Does nothing until message 1021 has created the label. The text and background colours
        // follow night mode at each call.
        TextView view = betterBooksView;
        if (view != null) {
            view.setTextColor(ResourceUtil.getColor(ReadConfig.isNightMode() ? R.color.Reading_Text_16_night
                    : R.color.Reading_Text_16));
            betterBooksView.setBackgroundColor(ReadConfig.isNightMode() ? ReadConfig.getNightBgColor() : ReadConfig.getBgColor());
        }
    }


    @Override
    public String getUmengEventId() {
        return "bookRead-show";
    }

    @Override
    public String getSubtitle() {
        return "bookRead_show";
    }

    @Override
    public String getPageName() {
        return "阅读页";
    }


}

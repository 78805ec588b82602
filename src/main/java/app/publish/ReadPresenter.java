/*
 * Drives the reading page: it resolves which book and position to open, loads the book header and
 * then the skin before telling the engine that content is ready, and fetches the catalogue, DRM
 * data, chapter files and server time on request. Fetched content goes to the engine through
 * setCurrentContent for the chapter on screen, or through addChapterContent for prefetched
 * chapters. Shared guard state (loadingChapterId, pendingChapterId, loadedChapters,
 * downloadedChapters, serverTimeSet) turns a repeated request for already delivered content into a
 * load error, and onChapterChanged resets it. Failures pass through onLoadError to the main thread
 * and record lastErrorType, so that resumePendingLoad can retry. onResume and onPause time the
 * reading session, and saveBookShelf keeps the local bookshelf row in step with the engine.
 */
package app.publish;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import account.VipUtil;
import app.ad.ReaderAdManager;
import analytics.SwitchConfig;
import analytics.UserEventTracker;
import app.api.ApiEndpoints;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.bookshelf.sync.BookShelfCloudSync;
import app.bookshelf.sync.BookShelfCoverUpdater;
import app.bookshelf.sync.BookShelfManager;
import app.sdk.AppInfo;
import ui.dialog.DialogCallback;
import reader.ReadEngine;
import app.fee.FeeHelper;
import app.login.LoginChecker;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.net.TaggedLogCallbackV2;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;
import app.download2.Observable;
import app.download2.Observer;
import reader.persist.LeavingPositionStore;
import app.prefs.ConfigKeys;
import push.PushSwitchHelper;
import app.reading.callback.ReadEngineCallback;
import reader.ad.BookInfoCache;
import reader.ad.BookMarkHelper;
import reader.ad.FloatCardDrawables;
import reader.ad.ReadConfig;
import reader.ad.ReadDrmInfoHelper;
import reader.ad.ReadingUtil;
import reader.ad.SkinLoader;
import app.reader.chapter.BookInfo;
import app.download3.TaskHelper;
import app.download3.TaskResult;
import app.reading.helper.ReadingUiHelper;
import app.reward.ReaderRewardHelper;
import app.theme.ThemeCallback;
import app.theme.ThemeUtil;
import app.ui.DeviceUtil2;
import app.bookstore.util.WelfareManager;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.bookshelf.model.bean.db.BookShelf;
import com.dralaro.reader.read.model.bean.db.ReadDrmInfo;
import com.dralaro.reader.read.ui.fragment.ReadingFragment;
import com.dralaro.utils.ActivityUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.Util;
import com.brinotro.reader.R;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * 阅读主页面Presenter
 * 负责加载阅读头、目录、版权信息、章节内容和服务器时间，并处理阅读进度与书架保存
 */
public class ReadPresenter extends FragmentPresenter<ReadingFragment> implements ReadEngineCallback {
    /**
     * These type codes have two uses: they pick the fallback toast text in showLoadError, and they
     * are stored in lastErrorType so that resumePendingLoad knows which load to retry.
     */
    public static final int TYPE_HEADER = 1;       // 阅读头类型
    public static final int TYPE_CATALOGUE = 2;    // 目录类型
    public static final int TYPE_DRM = 3;          // 版权信息类型
    public static final int TYPE_CHAPTER = 4;      // 章节内容类型
    public static final int TYPE_SERVER_TIME = 5;  // 服务器时间类型
    /**
     * This is SystemClock.elapsedRealtime, not wall-clock time, so onPause can subtract it to get
     * the length of the session even if the system clock changes in the meantime.
     */
    public long openTime;                          // 打开阅读页面时间，每次onResume记录
    public int bookId;                             // 书籍ID
    public String bookName;                        // 书籍标题
    /**
     * onAttach resolves this in order: the fragment argument first, then the bookshelf row's
     * readPosition, then ReadEngine.getDefaultPosition(bookId).
     */
    public String readPosition;                    // 阅读位置
    public SkinLoader contentLoader;               // 皮肤管理
    /**
     * loadCatalogue sets this to false when a request starts and to true on both success and
     * error. openCatalogue uses it to tell "still updating" apart from "update finished but the
     * catalogue is still behind".
     */
    public boolean catalogueLoaded;                // 状态: 目录请求是否结束
    /**
     * This becomes true after a successful server-time request. A second loadServerTime call while
     * it is true counts as a repeated callback: it reports a failure and clears the flag.
     */
    public boolean serverTimeSet;                  // 状态：服务器时间是否设置
    /**
     * A non-cache loadChapterFile for this same id is treated as a repeated callback. It raises a
     * TYPE_CHAPTER error and resets the value to -1. onChapterChanged and onAttach also reset it
     * to -1.
     */
    public int loadingChapterId;                   // 状态: 章节内容已设置给引擎的章节，-1无
    /**
     * loadDrm checks this in the same way as loadingChapterId. loadChapterFile with isTokenInvalid
     * clears it so the DRM can be fetched again.
     */
    public int pendingChapterId;                   // 状态: 版权信息已设置给引擎的章节，-1无
    /**
     * This is queried by book id in onAttach and stays null while the book is not on the shelf.
     * saveBookShelf then inserts a row and re-queries it, so later saves update the stored row.
     */
    public BookShelf bookShelf;
    /**
     * Only disableBookShelfSave sets this to true. From then on saveBookShelf returns at once.
     * Only onAttach sets it back to false.
     */
    public boolean bookShelfSaveDisabled;

    /**
     * This is recorded only when no book is opened in the engine yet. Its initial value 0 matches
     * no type, so resumePendingLoad does nothing before a failure.
     */
    public int lastErrorType;                      // 最近一次加载失败的类型
    /**
     * This is filled asynchronously from the boolean "data" field of the loadBookOwnership
     * response. It stays false if parsing fails.
     */
    public boolean userGuideFlag;

    /**
     * checkSubscription sets this asynchronously. It keeps its old value if the book is at its
     * last chapter or the query does not succeed.
     */
    public boolean isSubscribed;           // 是否已订阅
    // 用来上报阅读历史章节
    public StringBuilder readHistory = new StringBuilder(",");
    /**
     * This holds the chapter for which a catalogue refresh was last triggered. Because refreshes
     * only happen when the chapter differs from it, further scrolls within the same chapter do not
     * request the catalogue again.
     */
    public int lastReadChapter;
    /**
     * updateReadProgress clears this after its first call. If that first call qualifies, it still
     * records lastReadChapter but skips the catalogue request.
     */
    public boolean firstLoad = true;

    /**
     * These are chapters delivered to the engine by cache loads in loadChapterFile. A repeated
     * cache load for one of them returns silently, and onChapterChanged removes the chapter once
     * it becomes current.
     */
    public final Set<Integer> loadedChapters = new HashSet<>(); // 加载完成的章节
    /**
     * This is the loadDrm counterpart of loadedChapters and is guarded and cleared the same way.
     */
    public final Set<Integer> downloadedChapters = new HashSet<>(); // 下载完成的drm章节

    /**
     * This is true when the book was not on the shelf at attach time. saveBookShelfWith or
     * saveBookShelfIfNeeded clears it after reporting the shelf addition at most once. It is also
     * passed to loadSkin.
     */
    public boolean needsBookShelfSave;

    /**
     * 打开阅读页的时间，用于判断是否上报加入书架
     */
    public long startTime;

    /**
     * 显示错误，包含toast和展示错误页面
     */
    private void showLoadError(int type, NetException e, boolean isFinish) {
        // The error can arrive after the fragment has gone, so every view access below depends on
        // this check.
        if (!isViewAttached()) {
            return;
        }

        // Chapter and DRM failures hide the loading view first. For the other types its visibility
        // is left alone until the error page decision below.
        if (type == TYPE_CHAPTER || type == TYPE_DRM) {
            getView().pageView.setVisibility(View.GONE);
        }

        // The toast text prefers the exception's own message. For example, a null exception with
        // TYPE_DRM falls back to the DRM-specific string, and an unlisted type falls back to the
        // common failure string.
        if (e == null || e.code != 9) {
            // code == 9 的时候，不提示错误信息
            String msg = e == null ? "" : e.msg;
            ReadingUiHelper.showToastText(!TextUtils.isEmpty(msg) ? msg : ResourceUtil.getString(type == TYPE_HEADER ?
                    R.string.read_open_failed_header_info : type == TYPE_CATALOGUE ? R.string.read_open_failed_catalogue_info
                    : type == TYPE_DRM ? R.string.read_open_failed_drm_info : type == TYPE_CHAPTER ? R.string.read_open_failed_chapter_info
                    : type == TYPE_SERVER_TIME ? R.string.read_open_failed_server_time : R.string.read_open_failed_common));
        }

        // A fatal failure closes the page straight away, without recording lastErrorType or
        // showing the error page.
        if (isFinish) {
            getView().finish();
            return;
        }

        // The retry error page appears only while no book is open. Once reading has started, a
        // failure shows only the toast and leaves the current pages in place.
        if (!(getView().readEngine.isBookOpened())) {
            lastErrorType = type;
            getView().pageView.setVisibility(View.VISIBLE);
            getView().pageView.showError();
        }
    }

    /**
     * Both scroll callbacks funnel into this method. A negative count means page-less scrolling,
     * so the chapter offset percent is used instead of the page index.
     */
    private void updateReadProgress(int chapter, int count, float pageOffsetPercent, float chapterOffsetPercent) {
        if (!isViewAttached()) return;
        // If the user is leaving the app, the current position is saved to the shelf before
        // anything else. The chapter info itself is not refreshed here.
        if (ToastUtil.isLeavingApp()) {
            saveBookShelf(false, false);
        }
        ReadEngine readEngine = getView().readEngine;
        // 书籍未完结且章节有效时，接近章节末尾则刷新目录
        if (lastReadChapter != chapter && !readEngine.isFinished() && readEngine.isValidChapter(chapter)) {
            boolean isNeedLoadNextChapter = false;
            if (count < 0) {
                // 没有页码时按章节内的偏移百分比判断
                isNeedLoadNextChapter = chapterOffsetPercent > 0.8f;
            } else {
                // 当前的pageIndex大于 总数pageCount-4的时候刷新
                isNeedLoadNextChapter = count > readEngine.getChapterPageCount() - 4;
            }
            // With a page index, and getChapterPageCount returning 20, the refresh fires for
            // indexes 17 to 19, because the test is count > 16. In float mode it fires past 80% of
            // the chapter.
            if (isNeedLoadNextChapter) {
                // lastReadChapter is updated only when the network is usable, so an offline scroll
                // near the end of the chapter will try again on the next scroll.
                if (!NetUtil.isInvalid()) {
                    lastReadChapter = chapter;
                    if (!firstLoad) {
                        // Passing the current max chapter id makes loadCatalogue ask only from the
                        // next chapter onward. Because the id is positive, a failure of this
                        // request is not shown as an error.
                        loadCatalogue(readEngine.getMaxChapterId());
                    }
                }
            }
        }
        firstLoad = false;
    }

    // 章节目录过期
    private boolean isCatalogueOutdated() {
        // The catalogue is outdated when the stored shelf total is ahead of the engine's total.
        // For example, a shelf total of 120 against 118 in the engine returns true. A missing
        // shelf row or view returns false.
        return (bookShelf != null && getView() != null &&
                bookShelf.totalChapterCount > getView().readEngine.getTotalChapterCount())
                ;
    }

    private void recordReadChapter(int chapter) {
        // If chapter 7 is read twice, ",7," is already present, so the history stays ",7," and is
        // not duplicated.
        if (readHistory.indexOf("," + chapter + ",") == -1) {  // 记录
            readHistory.append(chapter).append(",");
        }
    }

    private void updateNavigationBarColor() {
        if (getView() == null) return;
        // In night mode a fixed night card color is used. Otherwise the card color is derived from
        // the skin's styled background color.
        getView().getActivity().getWindow().setNavigationBarColor(ReadConfig.isNightMode() ?
                FloatCardDrawables.getNightCardColor() : FloatCardDrawables.getCardColor(ReadConfig.getStyledBgColor(contentLoader)));
    }

    /**
     * 应用阅读页配置
     */
    private void applyReadConfig() {
        // Styled colors are pushed only in day mode, and night mode leaves the engine's colors
        // untouched. The method is called again from onNightModeChanged when the mode switches.
        if (getView() == null || ReadConfig.isNightMode()) {
            return;
        }
        getView().readEngine.applyThemeColors(ReadConfig.getStyledBgColor(contentLoader),
                ReadConfig.getStyledTextColor(contentLoader), ReadConfig.getStyledHighlightColor(contentLoader));
    }

    /**
     * 载入指定ID章节
     */
    private void loadChapterDefault(int newId) {
        // This is the same call as loadChapter(newId, false): a non-cache load without token
        // invalidation.
        loadChapterFile(newId, false, false);
    }

    // 显示失败信息
    public void onLoadError(final int type, final NetException e, final boolean isFinish) {
        // Task and network callbacks may arrive on background threads, while showLoadError touches
        // views, so off-main-thread calls are posted to the main thread.
        if (Util.isInMainThread()) {
            showLoadError(type, e, isFinish);
        } else {
            ToastUtil.postToMain(new Runnable() {
                @Override
                public void run() {
                    showLoadError(type, e, isFinish);
                }
            });
        }
    }

    public void onLoadFailure(int type, NetException e) {
        onLoadError(type, e, false);
    }

    /**
     * The menu progress is refreshed first. The checked flag then picks one of two FeeHelper calls
     * for this book and is finally forwarded to the engine as the chapter-paid state.
     */
    public void onBookmarkToggled(boolean checked) {
        if (getView() == null) return;
        getView().getMainMenu().updateProgress(getView().readEngine.getCurrentChapterId());
        if (checked) {
            FeeHelper.isGearEligible(bookId, 1);
        } else {
            FeeHelper.isGearValid(bookId);
        }
        getView().readEngine.setChapterPaid(checked);
    }

    /**
     * Being static, this hint survives presenter instances. showInvisibleBookmarkTip sets it, and
     * resumeBookmarkHint consumes it once by toggling the bookmark.
     */
    public static boolean bookmarkInvisibleHint;

    public void resumeBookmarkHint() {
        if (bookmarkInvisibleHint) {
            bookmarkInvisibleHint = false;
            toggleBookmark();
        }
    }

    /**
     * 打开目录
     */
    public void openCatalogue() {
        // Three guards run in order: rapid repeat taps, a detached view, and a visible loading or
        // error overlay. Any of them stops the catalogue from opening.
        if (DeviceUtil2.isFastClick()) {
            return;
        }
        if (!isViewAttached()) {
            return;
        }
        if (getView().pageView.getVisibility() == View.VISIBLE) {
            return;
        }
        // While a catalogue request is still running, opening is refused with an "updating" toast.
        // If the request has finished but the engine is still behind, a failure toast is shown and
        // the catalogue opens anyway.
        if (isCatalogueOutdated()) {
            if (!catalogueLoaded) {
                ReadingUiHelper.showToastRes(R.string.read_catalogue_updating);
                return;
            }
            ReadingUiHelper.showToastRes(R.string.read_catalogue_update_failed);
        }
        AppRouter.openReadCatalogue(bookId);
        getView().chapterInfoView.setVisibility(View.GONE);
    }

    public void showInvisibleBookmarkTip() {
        bookmarkInvisibleHint = true;
        ReadingUiHelper.showToastText(ResourceUtil.getString(R.string.already_invisible_bookmark));
    }

    public void updateBookmarkView(boolean visible, String bookmarkChapterName, String bookmarkDateTime) {
        // Unlike most methods here, this one does not check whether the view is attached before
        // using it.
        getView().chapterInfoView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            getView().chapterInfoView.setInfo(bookmarkChapterName, bookmarkDateTime);
        }
    }

    public void onChapterChanged(int chapter) {
        if (!isViewAttached()) {
            return;
        }
        getView().logDebug("章节变更, " + chapter);
        // When the chapter changes while the app is being left, the leaving position is saved
        // before the guard state is reset.
        if (ToastUtil.isLeavingApp()) {
            LeavingPositionStore.saveLeavingPosition();
        }
        // Both ids are reset so that the new chapter's DRM and file can be requested as fresh,
        // non-repeated loads. The chapter is also dropped from the prefetch sets.
        pendingChapterId = -1;
        loadedChapters.remove(chapter);
        loadingChapterId = -1;
        downloadedChapters.remove(chapter);
        getView().getMainMenu().updateProgress(chapter);
        getView().getMainMenu().getHeaderLayout().updateDuanpingState();
        // The history string built here is uploaded with the reading record in onPause.
        recordReadChapter(chapter);
    }

    /**
     * 处理任务事件，判断错误类型
     */
    private void handleTaskEvent(int chapterId, Object result, String logTag) {
        NetException e = null;
        // A result that is not a TaskResult carries no code, so it is reported as a generic
        // chapter failure with no exception, and the toast uses the chapter failure string.
        if (!(result instanceof TaskResult) || getView().readEngine == null) {
            // 非任务结果，按章节加载失败处理
            onLoadFailure(TYPE_CHAPTER, null);
            return;
        }

        TaskResult taskResult = (TaskResult) result;
        switch (taskResult.code) {
            case 6:
                // 用户取消加载，直接返回
                if (!getView().readEngine.isBookOpened()) {
                    getView().finish();
                }
                getView().logDebug(logTag + "任务结束, 用户取消，直接返回");
                return;
            case 7:
                // 需要登录后阅读
                Runnable dialogBack = null;
                // The dialog callback closes the page only when no book is open. Once a book is
                // open, dismissing the login prompt leaves the reader as it is.
                if (!getView().readEngine.isBookOpened()) {
                    dialogBack = new Runnable() {
                        @Override
                        public void run() {
                            if (getView() != null) {
                                getView().finish();
                            }
                        }
                    };
                }
                // The loading overlay is hidden before the login prompt appears.
                setLoadingState(false);
                LoginChecker.requireLogin(ResourceUtil.getString(R.string.login_tips_reading_fee), dialogBack);
                return;
            case 8:
                // 章节不存在
                if (getView().readEngine.hasChapter(chapterId)) {
                    ToastUtil.showRetryDialog(ResourceUtil.getString(R.string.read_tips_chapter_not_exist_retry), new DialogCallback() {
                        @Override
                        public void onClick(int resultId, Object o) {
                            if (!isViewAttached()) {
                                return;
                            }
                            if (resultId == ToastUtil.RESULT_CONFIRM) {
                                // 重新打开阅读页
                                getView().readEngine.restartReading();
                                AppRouter.startReading(bookId);
                                ActivityUtil.overridePendingTransition(AbsAppHelper.getCurActivity(), 0, 0);
                            } else if (!getView().readEngine.isBookOpened()) {
                                getView().finish();
                            }
                        }
                    });
                } else {
                    ReadingUiHelper.showToastRes(R.string.read_tips_chapter_not_exist);
                    if (!getView().readEngine.isBookOpened()) {
                        getView().finish();
                    }
                }
                return;
            case 10:
                // The result is not treated as a failure. The overlay stays visible and no error
                // is recorded.
                setLoadingState(true);      // 保留loading
                return;
            default:
                // Every other code becomes a NetException that carries the task's code and
                // message, so showLoadError shows that message. A code of 9 shows no toast.
                e = new NetException(taskResult.code, taskResult.message);
                break;
        }
        onLoadFailure(TYPE_CHAPTER, e);
    }

    public void initReadingContent() {
        // These three calls run before the view checks below and do not depend on book info.
        showReadPositionJump();
        loadBookOwnership();
        checkSubscription();
        if (canShowAd()) {
            ReaderAdManager.loadChapterAds();
        }
        if (getView() == null || getView().readEngine == null) {
            return;
        }
        final BookInfo bookInfo = getView().pageHelper.getBookInfo();
        // The book info is expected to be loaded already; its name and cover are stored as a
        // browse record.
        ReaderRewardHelper.saveBrowseResource(bookId, bookInfo.showName, bookInfo.picUrl, 2);

        getView().readEngine.refreshHeader();

        // 更新封面后，加载皮肤
        getView().pageHelper.refresh(new Runnable() {
            @Override
            public void run() {
                ThemeUtil.logInfo("更新封面信息，加载皮肤包（皮肤由无到有）");
                // The skin is loaded again after the cover refresh, using the skin id from the
                // refreshed book info.
                contentLoader.loadSkin(getView().pageHelper.getBookInfo().skinId, 0, false, null, true);
            }
        });
    }

    @Override
    public boolean isNightMode() {
        return ReadingUiHelper.isNightMode();
    }

    // 隐藏loading
    public void hideLoading() {
        // pageView serves as both the loading overlay and the error page, so hiding it clears
        // both.
        if (!isViewAttached()) return;
        getView().pageView.setVisibility(View.GONE);
    }

    public void setLoadingState(boolean loading) {
        if (getView() != null) {
            // With a null view this does nothing.
            getView().pageView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    public void onSkinModeChanged(boolean enabled) {
        if (getView() != null) {
            // After a skin change, the menu, the engine header, the navigation bar and the
            // book-recommendation styling are all refreshed.
            getView().mainMenu.applySkin(contentLoader);
            getView().readEngine.refreshHeader();
            updateNavigationBarColor();
            getView().updateBetterBooksStyle();
        }
    }

    public void onPageScroll(int chapter, int newCount) {
        // Page mode passes the page index and zero percents.
        updateReadProgress(chapter, newCount, 0, 0);
    }

    public void onPageScrollFloat(int chapter, float pageOffsetPercent, float chapterOffsetPercent) {
        // Float mode passes -1 as the count, which selects the chapter-percent branch in
        // updateReadProgress.
        updateReadProgress(chapter, -1, pageOffsetPercent, chapterOffsetPercent);
    }

    public boolean hasBookId() {
        // onAttach relies on this: a missing argument reads as 0, which fails the check and closes
        // the page.
        return bookId > 0;
    }

    public boolean canShowAd() {
        // Ads need both the global read-ad switch and book info that has already loaded.
        if (!SwitchConfig.isReadAdEnabled()) {
            return false;
        }
        if (getView() != null && getView().pageHelper.bookInfo != null) {
            return true;
        }
        return false;
    }

    // 根据最近一次失败的类型重新加载
    public void resumePendingLoad() {
        if (TYPE_HEADER == lastErrorType) {
            loadHeaderInfo();
        } else if (TYPE_CATALOGUE == lastErrorType) {
            loadCatalogue(0);
        } else if (TYPE_DRM == lastErrorType || TYPE_SERVER_TIME == lastErrorType
                || TYPE_CHAPTER == lastErrorType) {
            // For content-related failures no request is issued here. The engine is simply handed
            // null as its current content.
            getView().readEngine.setCurrentContent(null);
        }
    }

    /**
     * 加载drm信息
     * tokenIsNull:用来判断更新token
     */
    public String loadDrm(final int chapterId, boolean isForCache, boolean tokenIsNull, final boolean isExpired) {
        // The return value has three meanings: "" when detached or when the request is skipped as
        // a repeat, the stored data when it can be reused, and null when a network request was
        // started and the result will arrive through the engine.
        if (!isViewAttached()) return "";

        final String logTag = "loadDrm, chapterId=" + chapterId + ", forCache=" + isForCache + ", isExpired=" + isExpired + ", ";
        getView().logDebug(logTag + "tokenIsNull=" + tokenIsNull);

        // With the stored record there are four cases. If tokenIsNull and the data is present, the
        // stored data is returned. If tokenIsNull and the data is empty, the method fetches. If
        // the token is not null and the data is present, the stored data is cleared and then
        // fetched. If the token is not null and the data is empty, the method fetches.
        ReadDrmInfo drmInfo = ReadDrmInfoHelper.queryByBookChapter(bookId, chapterId);
        if (drmInfo != null) {

            boolean isEmpty = TextUtils.isEmpty(drmInfo.mData);
            if (tokenIsNull || isEmpty) {
                if (!isEmpty) return drmInfo.mData;

            } else {
                drmInfo.mData = null;
                ReadDrmInfoHelper.update(drmInfo);
            }
        }
        // A non-cache request for the chapter whose DRM was already delivered is treated as a
        // repeated engine callback. It raises a DRM error and resets the marker.
        if (!isForCache && pendingChapterId == chapterId) {
            // 之前成功获取，并且设置引擎，但是又被重新调用了
            onLoadError(TYPE_DRM, null, false);
            pendingChapterId = -1;
            getView().logDebug(logTag + ", 已经成功从网络获取，并设置给引擎，但再次回调了");
            return "";
        } else if (isForCache && downloadedChapters.contains(chapterId)) {
            getView().logDebug(logTag + ", 已经成功从网络获取，并设置给引擎，但再次回调了");
            return "";
        }

        getView().logDebug(logTag + "发起请求");
        TaskHelper.startReadTask(bookId, chapterId, isForCache, new Observer() {
            @Override
            public void update(Observable o, boolean isSuccess, Object args) {
                if (!isViewAttached()) return;
                if (isSuccess) {
                    getView().logDebug(logTag + "网络获取成功");
                    // The data is taken from the task result when one is provided. Otherwise it is
                    // read back from the local DRM store that the task filled.
                    final String data = args instanceof TaskResult ? String.valueOf(((TaskResult) args).data)
                            : ReadDrmInfoHelper.getDrmData(bookId, chapterId);
                    if (isForCache) {
                        downloadedChapters.add(chapterId);
                        getView().readEngine.addChapterContent(chapterId, data);
                    } else {
                        // The id is recorded before the engine is handed the data, so that a
                        // re-entrant request for the same chapter is seen as a repeat.
                        pendingChapterId = chapterId;
                        getView().readEngine.setCurrentContent(data);
                    }
                    return;
                }

                // A TaskResult with code 4 means the request succeeded but there is no DRM. The
                // chapter file is then loaded instead of reporting a failure.
                boolean isDrmEmpty = args instanceof TaskResult &&
                        ((TaskResult) args).code == 4;
                if (isDrmEmpty) {
                    getView().logDebug(logTag + "网络获取成功, 但是drm为空");
                } else {
                    getView().logDebug(logTag + "网络获取失败");
                }
                if (isForCache) return;     // 缓存请求不处理失败

                // 版权信息为空则加载章节文件，获取失败则回调失败
                if (isDrmEmpty) {
                    // Both branches end in loadChapterFile(chapterId, false, false). Only the
                    // wrapper that is called differs.
                    if (getView().readEngine.isBookOpened()) {
                        loadChapter(chapterId, false);
                    } else {
                        ReadPresenter.this.loadChapterDefault(chapterId);
                    }
                } else {
                    onLoadFailure(TYPE_DRM, null);
                }
            }
        });

        // null tells the caller that the content will arrive asynchronously.
        return null;
    }

    /**
     * 加载header信息
     */
    public void loadHeaderInfo() {
        if (!isViewAttached()) return;
        getView().logDebug("loadHeaderInfo, " + "开始加载");

        // The three callbacks below cover the header loading, failing, and the cover image
        // arriving later.
        getView().pageHelper.load(new BookInfoCache.LoadCallback() {
            @Override
            public void onLoaded() {
                if (!isViewAttached()) return;
                getView().logDebug("loadHeaderInfo, " + "加载成功");

                // 成功则加载皮肤等信息，再显示内容
                contentLoader.loadSkin(getView().pageHelper.getBookInfo().skinId, 0,
                        needsBookShelfSave, new ThemeCallback() {
                            @Override
                            public void onLoaded() {
                                if (!isViewAttached()) return;

                                applyReadConfig();  // 应用阅读页配置
                                // The skin is applied to the menu only in day mode and only when a
                                // skin is actually shown.
                                if (!ReadConfig.isNightMode() && contentLoader.isSkinShown()) {
                                    getView().mainMenu.applySkin(contentLoader);
                                }
                                updateNavigationBarColor();

                                // When ads can show and the book is free through incentives, the
                                // chapter is marked paid before the content becomes ready.
                                if (canShowAd() && FeeHelper.isInspiritFree(bookId)) {
                                    getView().readEngine.setChapterPaid(true);
                                }
                                // onContentReady runs last, so the engine starts laying out pages
                                // only after the colors, skin and paid state are in place.
                                getView().readEngine.onContentReady();
                            }
                        }, false);
            }

            @Override
            public void onError(NetException exception) {
                if (!isViewAttached()) return;
                // A null exception closes the page through isFinish. A real exception shows the
                // retry error page instead.
                if (exception == null) {
                    onLoadError(TYPE_HEADER, null, true);
                } else {
                    getView().logDebug("loadHeaderInfo, " + "请求失败, " + exception.code + ", " + exception.msg);
                    onLoadFailure(TYPE_HEADER, exception);
                }
            }

            @Override
            public void onImageLoaded() {
                if (!isViewAttached()) return;
                // The cover can arrive after the header loaded, so the header is redrawn to show
                // it.
                getView().readEngine.refreshHeader();
            }
        });
    }

    /**
     * 加载目录信息
     */
    public void loadCatalogue(final int maxChapterId) {
        // The request asks from the chapter after maxChapterId: 0 sends chapterId 1 and 250 sends
        // 251. A positive maxChapterId marks a background refresh started by updateReadProgress.
        if (!isViewAttached()) return;
        final String logTag = "loadCatalogue, maxChapterId=" + maxChapterId + ", ";
        getView().logDebug(logTag + "开始请求");

        catalogueLoaded = false;
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.bookCataloguesUrl, new ResultCallbackAdapter<JSONObject>() {
                    @Override
                    public void onResult(JSONObject jsonObject, boolean isFromCache) {
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().logDebug(logTag + "请求成功");
                        getView().readEngine.setCatalogueData(jsonObject);
                        // Saving with isUpdateChapterInfo copies the new totals, the finish flag
                        // and the max chapter id into the shelf row. catalogueLoaded is set only
                        // after that.
                        saveBookShelf(true, false);
                        catalogueLoaded = true;
                    }

                    @Override
                    public void onError(NetException e) {
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().logDebug(logTag + "请求失败, " + e.code + ", " + e.msg);
                        // This is set on failure as well, so openCatalogue stops showing
                        // "updating" and reports the failure.
                        catalogueLoaded = true;
                        // 目录刷新失败，不应该导致退出阅读
                        if (maxChapterId <= 0) {
                            // Only the initial load, where maxChapterId is 0 or less, surfaces the
                            // failure and records TYPE_CATALOGUE for retry.
                            onLoadFailure(TYPE_CATALOGUE, e);
                        }
                    }
                },
                Param.ofType1("bookId", String.valueOf(bookId)), Param.ofType1("chapterId", String.valueOf(maxChapterId + 1)));
    }

    // 加载章节内容
    public void loadChapter(int chapterId, boolean isForCache) {
        // This is a non-cache or cache load that keeps the stored token.
        loadChapterFile(chapterId, isForCache, false);
    }

    public void loadChapterFile(final int chapterId, final boolean isForCache, final boolean isTokenInvalid) {
        if (!isViewAttached()) return;

        // When the token is invalid, the stored DRM record for the chapter is deleted and
        // pendingChapterId is cleared, so the next loadDrm fetches fresh data instead of reusing
        // it or treating it as a repeat.
        if (isTokenInvalid) {
            pendingChapterId = -1;
            ReadDrmInfoHelper.delete(bookId, chapterId);
        }

        final String logTag = "loadChapterFile, chapterId=" + chapterId + ", forCache=" + isForCache + ", isTokenInvalid=" + isTokenInvalid + ", ";
        // A non-cache reload of the chapter already handed to the engine raises a chapter error
        // and clears the marker. A repeated cache load just returns.
        if (!isForCache && loadingChapterId == chapterId) {
            // 之前成功下载，并且设置引擎，但是又被回调了
            getView().logDebug(logTag + "之前成功下载，并设置给引擎，但是又被回调了，返回");
            onLoadError(TYPE_CHAPTER, null, false);
            loadingChapterId = -1;
            return;
        } else if (isForCache && loadedChapters.contains(chapterId)) {
            // 之前成功下载，并且设置引擎，但是又被回调了
            getView().logDebug(logTag + "之前成功下载，并设置给引擎，但是又被回调了，返回");
            return;
        }

        if (!isForCache) {
            // Only loads for the chapter on screen update the current fee type from the engine.
            // Prefetches leave it unchanged.
            FeeHelper.setCurrentType(getView().readEngine.getFeeType());
        }

        getView().logDebug(logTag + "开启任务");
        // Prefetching of the next chapter is requested only for on-screen loads after the book is
        // already open.
        boolean cacheNext = !isForCache && getView().readEngine.isBookOpened();
        TaskHelper.startReadChapter(bookId, chapterId, isForCache, cacheNext, new Observer() {
            @Override
            public void update(Observable o, boolean isSuccess, Object args) {
                if (!isViewAttached()) return;
                getView().logDebug(logTag + "任务结束, taskFinish=" + isSuccess);
                if (isSuccess) {
                    // The task stores the chapter's data locally, and it is read back here by book
                    // and chapter.
                    final String data = ReadDrmInfoHelper.getDrmData(bookId, chapterId); // drm数据

                    // A successful chapter load is a point at which the deferred shelf-addition
                    // report may be sent.
                    saveBookShelfIfNeeded();

                    if (isForCache) {
                        loadedChapters.add(chapterId);
                        getView().readEngine.addChapterContent(chapterId, data);
                    } else {
                        loadingChapterId = chapterId;
                        getView().readEngine.setCurrentContent(data);
                    }
                    return;
                }

                // 下载失败, 处理错误信息,未在缓存状态
                if (isForCache) {
                    return;
                }
                handleTaskEvent(chapterId, args, logTag);
                // After an invalid-token load fails, the page exits if the engine reports that
                // reading cannot continue.
                if (isTokenInvalid && getView().readEngine.shouldExitReading()) {
                    getView().performExit(true, true);
                }
            }
        });
    }

    public void loadServerTime(final int chapterId, final boolean isForCache) {
        if (!isViewAttached()) return;
        final String logTag = "loadServerTime, chapterId=" + chapterId + ", forCache=" + isForCache + ", ";
        // A repeated request after the time was already set is reported as a failure with an extra
        // tip toast. The flag is reset so a later request can try again.
        if (serverTimeSet) {
            onLoadFailure(TYPE_SERVER_TIME, null);
            ReadingUiHelper.showToastRes(R.string.read_open_failed_server_time_tips);
            getView().logDebug(logTag + "之前成功设置过服务器时间，但是又被回调了");
            serverTimeSet = false;
            return;
        }

        getView().logDebug(logTag + "开始请求");
        ReadingUiHelper.requestServerTimeWithFlag(new ReadingUiHelper.ServerTimeCallback() {
            @Override
            public void onResult(boolean success, long serverTime) {
                if (!isViewAttached()) return;

                getView().logDebug(logTag + (success ? "请求成功" : "请求失败"));
                // On success the engine gets null content, either for the prefetched chapter or
                // for the current one. Failed prefetches are ignored.
                if (success) {
                    serverTimeSet = true;
                    if (isForCache) {
                        getView().readEngine.addChapterContent(chapterId, null);
                    } else {
                        getView().readEngine.setCurrentContent(null);
                    }
                } else if (!isForCache) {
                    onLoadFailure(TYPE_SERVER_TIME, null);
                }
            }
        }, false);
    }

    public void onNightModeChanged(boolean isNightMode) {
        if (getView() != null) {
            updateNavigationBarColor();
            applyReadConfig();
            getView().mainMenu.applySkin(contentLoader);
            // The same night-mode flag is passed to the page helper, the chapter-end manager, the
            // paragraph comments and the page decorator, so all of them switch together.
            getView().pageHelper.setNightMode(ReadConfig.isNightMode());
            getView().chapterEndManager.setNightMode(ReadConfig.isNightMode());
            getView().paragraphCommentHelper.applyTheme(ReadConfig.isNightMode());
            getView().pageDecorator.setNightMode(ReadConfig.isNightMode());
            getView().updateBetterBooksStyle();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ReadingUiHelper.initReadingUtil();
        ReaderAdManager.loadAdFreeCounts();
        // getInt returns 0 when "bookId" is missing, and hasBookId then closes the page.
        Bundle arguments = getView().getArguments();
        if (arguments != null) {
            bookId = arguments.getInt("bookId");
            readPosition = arguments.getString("BUNDLE_READ_POSITION", null);
        }
        // The skin loader is created before the id check, so contentLoader is non-null even on the
        // path that closes the page.
        contentLoader = new SkinLoader(bookId);
        if (!hasBookId()) {
            ReadingUiHelper.showToastText(ResourceUtil.getString(R.string.params_error));
            getView().finish();
        } else {
            startTime = System.currentTimeMillis();
            // Both repeat markers start at -1, so no chapter counts as delivered yet.
            loadingChapterId = -1;
            pendingChapterId = -1;
            bookShelfSaveDisabled = false;
            bookShelf = BookShelfManager.queryByBookId(bookId);
            // 不在书架中的书需要自动加入书架
            needsBookShelfSave = bookShelf == null;
            // An explicit position argument wins over the shelf position, and the shelf position
            // wins over the engine default.
            if (TextUtils.isEmpty(readPosition) && bookShelf != null) {
                readPosition = bookShelf.readPosition;
            }
            if (TextUtils.isEmpty(readPosition)) {
                readPosition = ReadEngine.getDefaultPosition(bookId);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Reading time is reported only when a book is actually open, which skips pages that
        // failed to load.
        if (getView().readEngine.isBookOpened()) {
            long readMillis = SystemClock.elapsedRealtime() - openTime;
            // 阅读时长，按秒向上取整
            long readTime = readMillis / 1000L + (readMillis % 1000L > 0L ? 1 : 0);
            UserEventTracker.trackReading(bookId, readTime);
            ReadingUtil.saveReadingRecord(bookId, getView().readEngine.getCurrentChapterId(), readHistory.toString(), readMillis);
            PushSwitchHelper.reportNewUserPush(bookId, readTime);
            WelfareManager.accumulateReadDuration(bookId, readTime);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new session interval that the next onPause measures.
        openTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReadingUiHelper.release();
    }

    public void showReadPositionJump() {
        // Guests, and users whose new-user-guide preference is unset or false, skip the remote
        // position check.
        if (VipUtil.isGuest()) {
            return;
        }

        if (!ConfigKeys.USER_STORE.getBoolean("READ_PAGE_NEW_USER_GUIDE", false)) {
            return;
        }

        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.timeLineListV2Url,
                new TaggedLogCallback<JSONObject>("ReadEngine") {
                    @Override
                    public void onResult(JSONObject jsonObject, boolean isFromCache) {
                        if (!isViewAttached()) {
                            return;
                        }
                        String position = jsonObject.optString("readPosition");
                        // The jump is offered only when the server position is strictly ahead of
                        // the local readPosition and its chapter exists in the engine's catalogue.
                        if (!TextUtils.isEmpty(position)
                                && ReadEngine.comparePositions(position, readPosition) > 0) {   // 查看位置超过当前
                            final String targetPosition = position;
                            int chapterId = ReadEngine.getChapterIdFromPosition(position);
                            if (!getView().readEngine.hasChapter(chapterId)) {
                                ReadingUtil.logInfo("阅读进度，目标章节不存在，返回");
                                return;
                            }

                            String chapterName = getView().readEngine.getChapterTitle(chapterId);
                            DialogCallback callback = new DialogCallback() {
                                @Override
                                public void onClick(int resultId, Object o) {
                                    if (resultId == ToastUtil.RESULT_CONFIRM && getView() != null) {
                                        getView().jumpToLocation(targetPosition);
                                    }
                                }
                            };
                            // The dialog names the target chapter. Confirming jumps there, and
                            // cancelling leaves the current position.
                            ReadingUiHelper.showDialogWithButtons(null,
                                    ResourceUtil.getString(R.string.read_progress_jump_tips, chapterName),
                                    R.array.btn_read_cancel, callback);
                        }
                    }
                }, Param.ofType1("bookId", String.valueOf(bookId)));
    }

    public String getBookName() {
        // The name is loaded lazily from book info and kept once it is non-empty.
        if (TextUtils.isEmpty(bookName) && getView() != null) {
            bookName = getView().pageHelper.getBookInfo().showName;
        }
        return bookName;
    }

    public long getOpenTime() {
        return openTime;
    }

    public void syncReadProgress() {
        if (VipUtil.isGuest()) {
            return;
        }

        if (getView() == null || getView().readEngine == null) {
            return;
        }
        if (getView().readEngine.isBookOpened()) {
            // This local variable takes the engine's current position, not the readPosition field
            // resolved at attach time.
            String readPosition = getView().readEngine.getReadPosition();
            SignedNetHelper.getInstance().postWithParams(ApiEndpoints.bookBaseSaveUrl,
                    new TaggedLogCallbackV2<Object>("ReadEngine") {
                        @Override
                        public void onResult(Object data, boolean isFromCache) {
                            if (!isViewAttached()) {
                                return;
                            }
                            ReadingUtil.logInfo("阅读进度同步成功");
                        }

                        @Override
                        public void onError(NetException e) {
                            super.onError(e);
                            // A 401 response clears the ad manager's token flag. Other errors are
                            // only logged by the base callback.
                            if (e.code == 401) {
                                ReaderAdManager.tokenValid = false;
                            }
                        }
                    }, Param.ofType1("bookId", String.valueOf(bookId)),
                    Param.ofType1("deviceName", AppInfo.getEncodedDeviceInfo()),
                    Param.ofType1("readPosition", readPosition));
        }
    }

    // 切换书签
    public boolean toggleBookmark() {
        boolean isAdd = false;
        if (getView() != null) {
            ReadEngine reader = getView().readEngine;
            // The result is true after a removal or a successful save. It is false only when
            // saving fails or the view is gone.
            if (reader.hasBookmark()) {
                // 删除书签
                reader.removeBookmark();
                isAdd = true;
                ReadingUiHelper.showToastRes(R.string.read_menu_bookmark_tips_del);
            } else {
                isAdd = BookMarkHelper.saveCurrentMark(reader);
                if (isAdd) {
                    ReadingUiHelper.showToastRes(R.string.read_menu_bookmark_tips_add);
                } else {
                    ReadingUiHelper.showToastRes(R.string.handle_error);
                }
            }
        }
        return isAdd;
    }

    public boolean isAtLastChapter() {
        // This is the engine's finished flag, not a check on the current chapter.
        // checkSubscription skips its query when it is true.
        return getView().readEngine.isFinished();
    }

    public void saveBookShelf(boolean isUpdateChapterInfo, boolean isReading) {
        // Once saving has been disabled, this method does nothing for the rest of the presenter's
        // life.
        if (!isViewAttached() || bookShelfSaveDisabled) return;
        ReadEngine engine = getView().readEngine;

        // The chapter info is copied into the in-memory row only. It is written to storage later
        // in this call, and only if a book is open.
        if (isUpdateChapterInfo) {
            // 更新目录,章节信息
            if (bookShelf == null) {
                return;
            }

            boolean isBookFinished = engine.isFinished();
            int totalChapterCount = engine.getTotalChapterCount();
            int maxChapterID = engine.getMaxChapterId();
            if ((bookShelf.totalChapterCount != totalChapterCount)
                    || (bookShelf.isFinish != isBookFinished)
                    || (bookShelf.int_extra_params2 != maxChapterID)) {
                bookShelf.isFinish = isBookFinished;
                bookShelf.totalChapterCount = totalChapterCount;
                bookShelf.int_extra_params2 = maxChapterID;
            }
        }

        // Nothing is persisted until the engine has opened the book. This also keeps a
        // not-yet-opened book off the shelf.
        if (!getView().readEngine.isBookOpened()) {
            return;
        }

        // A new row is built from the book info and engine state, with int_extra_params3 set to 1,
        // then inserted and re-read so that later saves update the stored row.
        if (bookShelf == null) {
            bookShelf = new BookShelf();
            bookShelf.bookId = bookId;
            BookInfo info = getView().pageHelper.getBookInfo();
            bookShelf.name = info.showName;
            bookShelf.coverUrl = info.picUrl;
            bookShelf.latestReadingTime = System.currentTimeMillis();
            bookShelf.isFinish = engine.isFinished();
            bookShelf.totalChapterCount = engine.getTotalChapterCount();
            bookShelf.int_extra_params2 = engine.getMaxChapterId();
            bookShelf.int_extra_params3 = 1;
            bookShelf.readPosition = engine.getReadPosition();
            int chapterId = engine.getCurrentChapterId();
            // The stored count is the chapter's one-based index, so index 4 gives 5. Special
            // chapters store -1.
            bookShelf.currentChapterCount = ReadEngine.isSpecialChapter(chapterId) ?
                    -1 : (engine.getChapterIndex(chapterId) + 1);
            BookShelfManager.insertShelf(bookShelf, false, true);
            bookShelf = BookShelfManager.queryByBookId(bookId);
        } else {
            // Reading saves also refresh the chapter totals. Position-only saves leave them as
            // they are.
            if (isReading) {
                bookShelf.isFinish = engine.isFinished();
                bookShelf.totalChapterCount = engine.getTotalChapterCount();
                bookShelf.int_extra_params2 = engine.getMaxChapterId();
            }
            bookShelf.latestReadingTime = System.currentTimeMillis();
            // Existing rows have int_extra_params1 reset to 0 on every save.
            bookShelf.int_extra_params1 = 0;
            bookShelf.readPosition = engine.getReadPosition();
            int chapterId = engine.getCurrentChapterId();
            bookShelf.currentChapterCount = ReadEngine.isSpecialChapter(chapterId) ?
                    -1 : (engine.getChapterIndex(chapterId) + 1);
            BookShelfManager.updateShelf(bookShelf);
            // 同步书架
            BookShelfCloudSync.scheduleAutoSync();
        }
    }

    public void loadBookOwnership() {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.isExistActorUrl,
                new TaggedLogCallback<Object>("ReadEngine") {
                    @Override
                    public void onResult(Object data, boolean isFromCache) {
                        try {
                            // The response is parsed from its string form. Any parse failure
                            // leaves userGuideFlag unchanged.
                            JSONObject result = new JSONObject(data.toString());
                            userGuideFlag = result.optBoolean("data", false);
                        } catch (Exception ignored) {
                        }
                    }
                }, Param.ofType1("bookId", String.valueOf(bookId)));
    }

    public void disableBookShelfSave() {
        // 取消自动加入书架
        BookShelfManager.removeBookById(bookId);
        // The local row is removed and further saves are blocked. saveBookShelfWith(true) then
        // clears the pending report without sending it.
        bookShelfSaveDisabled = true;
        saveBookShelfWith(true);
    }

    // 上报加入书架
    public void saveBookShelfNow() {
        // The addition is reported only if it is still pending, so repeated calls send at most one
        // report.
        saveBookShelfWith(false);
    }

    public void checkSubscription() {
        if (isAtLastChapter()) {
            return;
        }
        PushSwitchHelper.checkBookPush(new PushSwitchHelper.OnSwitchQueryListener() {
            @Override
            public void onSuccess(boolean subscribed) {
                isSubscribed = subscribed;
            }
        }, bookId);
    }

    public void saveBookShelfWith(final boolean isDisabled) {
        // The flag is cleared whether or not a report was sent. Because only onAttach sets it,
        // each presenter reports the shelf addition at most once.
        if (needsBookShelfSave) {
            if (!isDisabled) {
                // 同步到服务器
                BookShelfCoverUpdater.reportShelfAdd(bookId);
            }
            needsBookShelfSave = false;
        }
    }

    public void saveBookShelfIfNeeded() {
        // This adds the FeeHelper.isRecentAction check against the page's startTime to the pending
        // flag. It is called after each successful chapter load, so the report waits until that
        // check passes.
        if (needsBookShelfSave && FeeHelper.isRecentAction(bookId, startTime)) {
            needsBookShelfSave = false;
            BookShelfCoverUpdater.reportShelfAdd(bookId);
        }
    }
}

/*
 * Wraps the ReadEngine2 passed to the constructor and forwards most calls to it or to its helpers
 * (chapter cache, chapter info store, page, state and text helpers), so the reader page, menus,
 * ads and speech code talk to one object. Static methods wrap ReadEngine2's position-string
 * helpers and engine-wide settings. Opening a book takes two steps: restoreReadPosition stores a
 * pending position and asks the callback for header info, then onContentReady opens the book with
 * it. The instance itself keeps only view-side state: theme colours, ad elements and an auto-read
 * loop that turns pages on the main thread until stopped.
 */
package reader;

import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import app.bookshelf.sync.BookShelfManager;
import app.reader.layout.ChapterCatalog;
import app.reader.layout.ChapterContentLoader;

import com.dralaro.read.readengine.view.ReadContentLayout;

import engine.AdProvider;
import engine.EngineCallback;
import engine.PageCanvas;
import engine.PageListener;

import layout.ChapterBlock;
import layout.ReadTTSInfo;
import layout.ReaderStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 阅读控制器：阅读页、菜单、广告与朗读面向的引擎接口，内部委托给 {@link ReadEngine2}。
 * <p>
 * 位置字符串（position / unique）的格式与 ReadEngine2 相同：bookId, chapterId, start, end[, paragraphId]。
 * 章节 ID -2 表示封面页。
 */
public class ReadEngine {

    /** 封面页的章节 ID。 */
    public static final int COVER_CHAPTER_ID = -2;
    /** ReadEngine2 用来表示“没有下一章”的章节 ID。 */
    public static final int NO_CHAPTER_ID = -999;

    /** 引擎指定的翻页方式，0 表示由用户设置决定。 */
    public static int pageTurnMode = 0;
    /** 朗读时预加载的章节数上限。 */
    public static int preloadLimit = 0;
    /** 章末 UGC 区的间距与总高度。 */
    public static int ugcSpacing;
    public static int ugcTotalHeight;
    /** 段评标记的宽高。 */
    public static int paragraphTagWidth;
    public static int paragraphTagHeight;

    /** 底层排版与翻页引擎。 */
    public final ReadEngine2 engine;

    /**
     * Main-thread handler that runs autoReadTask, so automatic page turns happen on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Kept so getBgColor can return the night background instead of bgColor.
     */
    public boolean nightMode;
    public int bgColor;
    public boolean clickLeftNextPage;
    /**
     * Set by setAdShowing and cleared by closeAd, which also re-lays out the pages.
     */
    public boolean adShowing;
    public String editingAdId;
    public int freeWordSpace;
    public int freePageSpace;
    /** 待恢复的阅读位置：书籍信息就绪后（onContentReady）以此开书。 */
    public String pendingPosition;
    /** 广告元素，按 addAdElement 的顺序保存。 */
    public final List<AdElement> adElements = new ArrayList<>();

    public boolean autoReading;
    public int autoReadLevel;
    /**
     * Turns one page, then reposts itself with the current interval, so the loop continues until
     * autoReading is cleared or the task is removed from handler.
     */
    public final Runnable autoReadTask = new Runnable() {
        @Override
        public void run() {
            // stopAutoRead clears the flag, so a run that was already queued ends here without
            // turning a page.
            if (!autoReading) {
                return;
            }
            turnNext();
            // The interval is read on every run, so a speed change takes effect from the next
            // turn.
            handler.postDelayed(this, getAutoReadInterval());
        }
    };

    /**
     * 插入章节中的一条广告元素。
     */
    public static class AdElement {
        /**
         * The fields hold exactly what addAdElement received, with no checks or conversion.
         */
        public int chapterIndex;
        public int sortOrder;
        public int position;
        public String name;
        public int flags;
        public boolean autoOpen;
        public int targetType;
        public int delayMillis;
    }

    /**
     * Every instance method works through this engine, so it must be fully built, including its
     * chapter cache and text helpers, before it is wrapped.
     */
    public ReadEngine(ReadEngine2 engine) {
        this.engine = engine;
        // a paragraph count that comes while its chapter is laid out (after the layout's initMarks) gets on it once cached
        engine.chapterCacheHelper.listener = id -> engine.textHelper.paragraphMarks.initMarks(engine.chapterCacheHelper.getCachedChapter(id));
    }

    // region 静态工具

    public static String getChapterFilePath(int bookId, int chapterId) {
        return ReadEngine2.getChapterFilePath(bookId, chapterId);
    }

    /**
     * 章节开头或末尾的位置字符串。
     */
    public static String buildChapterPosition(int bookId, int chapterId, boolean atEnd) {
        // atEnd picks the end-of-chapter token instead of the start one.
        return ReadEngine2.chapterPositionToken(bookId, chapterId, atEnd);
    }

    public static String buildReadPosition(int bookId, int chapterId, int start, int end, int paragraphId) {
        return ReadEngine2.formatUnique(bookId, chapterId, start, end, paragraphId);
    }

    /**
     * 没有阅读记录时的位置：封面页。
     */
    public static String getDefaultPosition(int bookId) {
        return ReadEngine2.coverToken(bookId);
    }

    public static int getChapterIdFromPosition(String position) {
        return ReadEngine2.parseChapterId(position);
    }

    /**
     * 比较两个位置的先后：先比较章节顺序，再比较章内偏移。无法解析的位置排在前面。
     */
    public static int comparePositions(String position1, String position2) {
        // Positions are read as digit fields: index 1 is the chapter id and index 2 the start
        // offset; the book id at index 0 is never compared.
        int[] fields1 = app.reader.layout.TextPaginator.parseDigitFields(position1);
        int[] fields2 = app.reader.layout.TextPaginator.parseDigitFields(position2);
        // Fewer than three fields counts as unparseable: two such positions compare equal, and one
        // sorts before any parseable position.
        if (fields1 == null || fields1.length < 3) {
            return fields2 == null || fields2.length < 3 ? 0 : -1;
        }
        if (fields2 == null || fields2.length < 3) {
            return 1;
        }
        // Different chapters: a cover chapter goes first, then chapters are ordered by
        // ReadEngine2's sequence number rather than by raw id, e.g. the cover against chapter 105
        // gives -1.
        if (fields1[1] != fields2[1]) {
            if (isCoverChapter(fields1[1])) {
                return -1;
            }
            if (isCoverChapter(fields2[1])) {
                return 1;
            }
            return Integer.compare(ReadEngine2.getChapterSeq(fields1[1]), ReadEngine2.getChapterSeq(fields2[1]));
        }
        // Same chapter: the start offsets decide, e.g. starts 30 and 80 give -1; end offsets and
        // paragraph ids are ignored.
        return Integer.compare(fields1[2], fields2[2]);
    }

    public static boolean isCoverChapter(int chapterId) {
        return ReadEngine2.isSentinelChapter(chapterId);
    }

    /**
     * 封面页或没有章节（-999）等非正文章节。
     */
    public static boolean isSpecialChapter(int chapterId) {
        // Zero and every negative id count as special, covering the cover id -2 and NO_CHAPTER_ID
        // -999; isValidChapter is the exact opposite.
        return chapterId <= 0;
    }

    public static boolean isValidChapter(int chapterId) {
        return chapterId > 0;
    }

    /**
     * 本地目录记录的最后一章 ID。
     */
    public static int getLastChapterId(int bookId) {
        return ChapterCatalog.readLastChapterId(bookId);
    }

    public static List<ChapterBlock> parseCatalogue(JSONObject data, int[] out) {
        return ReadEngine2.parseCatalog(data, out);
    }

    public static void setStyle(ReaderStyle style) {
        // Static: the style is set on ReadEngine2 as a whole, not only on this instance's engine.
        ReadEngine2.initEngine(style);
    }

    public static boolean isStyleReady() {
        return ReadEngine2.isOpened();
    }

    public static int getPageTurnMode() {
        return pageTurnMode;
    }

    public static void setPreloadLimit(int limit) {
        preloadLimit = limit;
    }

    public static void setUgcSpacing(int spacing, int totalHeight) {
        ugcSpacing = spacing;
        ugcTotalHeight = totalHeight;
    }

    public static void setParagraphTagSize(int width, int height) {
        paragraphTagWidth = width;
        paragraphTagHeight = height;
    }

    // endregion

    // region 回调与配置

    public void setEngineCallback(EngineCallback callback) {
        engine.engineCallback = callback;
    }

    public void setPageListener(PageListener listener) {
        engine.sizeListener = listener;
    }

    public void setAdProvider(AdProvider provider) {
        engine.adProvider = provider;
    }

    public void setPageCanvas(PageCanvas canvas) {
        engine.pageCanvas = canvas;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
        // Stored for getBgColor and also pushed to the engine.
        engine.applyNightMode(nightMode);
    }

    public void setFreeSpaces(int wordSpace, int pageSpace) {
        freeWordSpace = wordSpace;
        freePageSpace = pageSpace;
    }

    public void setPreCacheCounts(int count, int countForFee) {
        engine.updateChapterCache(count, countForFee);
    }

    public void applyThemeColors(int bgColor, int textColor, int highlightColor) {
        this.bgColor = bgColor;
        // bgColor serves day mode only; getBgColor ignores it while nightMode is on.
        engine.setBackground(bgColor, textColor, highlightColor);
    }

    public int getBgColor() {
        return nightMode ? reader.ad.ReadConfig.getNightBgColor() : bgColor;
    }

    public void onPageTurnModeChange(int mode) {
        engine.applyPageStyle(mode);
    }

    public void OnTextSizeChange(int textSize, int lineSpacing, int paragraphSpacing, int letterSpacing) {
        // applyLayout takes letter spacing before paragraph and line spacing, the reverse of this
        // method's parameter order; keep the mapping when editing either side.
        engine.applyLayout(textSize, letterSpacing, paragraphSpacing, lineSpacing);
    }

    public void applyLineSpacing(int rowSpacing, int lineHeight) {
        engine.setStyle(rowSpacing, lineHeight);
    }

    public void applyParagraphIndent(int indentWordCount) {
        engine.setIndentCharCount(indentWordCount);
    }

    public void setClickLeftNextPage(boolean clickLeftNextPage) {
        this.clickLeftNextPage = clickLeftNextPage;
    }

    public void setParagraphCommentEnabled(boolean enabled) {
        config2.PageLayout.paragraphMarksEnabled = enabled; // the engine's switch for paragraph marks, long-press and their taps
        // Re-lays out so the new setting is used for the pages already built.
        engine.reloadLayout();
    }

    public void setBottomPadding(int padding) {
        engine.setPageMargin(padding);
    }

    public void enablePageScroll() {
        // Unlocks scrolling on the engine's content layout; no method of this class locks it
        // again.
        getContentLayout().setLocked(false);
    }

    public void setPageScroll(int offset) {
        engine.scrollTo(offset);
    }

    // endregion

    // region 开书与内容

    public boolean isBookOpened() {
        return engine.isBookOpened();
    }

    /**
     * 恢复阅读位置：未开书时先加载书籍信息，就绪后以该位置开书；已开书时跳转。
     */
    public void restoreReadPosition(String position) {
        // An empty or null position is ignored, leaving any earlier pending position in place.
        if (TextUtils.isEmpty(position)) {
            return;
        }
        // With a book already open the position is applied at once; otherwise it waits in
        // pendingPosition.
        if (engine.isBookOpened()) {
            engine.jumpToUniquePosition(position);
        } else {
            // 先加载书籍信息（封面、皮肤），就绪后 onContentReady 开书、读取目录并显示章节
            pendingPosition = position;
            // Without a callback nothing requests the header info, so the pending position is used
            // only if onContentReady is called some other way.
            if (engine.engineCallback != null) {
                engine.engineCallback.onHeaderInfoRequested();
            }
        }
    }

    /**
     * 书籍信息与皮肤已就绪：以待恢复的位置开书，重新读取目录并显示待跳转的章节。
     */
    public void onContentReady() {
        // Cleared right after opening, so a second onContentReady does not reopen the book at the
        // old position.
        if (pendingPosition != null) {
            engine.openBook(pendingPosition);
            pendingPosition = null;
        }
        // Runs even with no pending position, as long as the engine holds a positive book id.
        if (engine.bookId > 0) {
            engine.refreshChapter();
        }
    }

    public void setCatalogueData(JSONObject data) {
        engine.loadCatalog(data);
    }

    /**
     * 当前（待跳转）章节的内容已就绪，data 为章节的解密信息，可为空。
     */
    public void setCurrentContent(String data) {
        engine.reflowWithToken(data);
    }

    /**
     * 预加载章节的内容已就绪。
     */
    public void addChapterContent(int chapterId, String data) {
        engine.openChapterWithToken(chapterId, data);
    }

    /**
     * 重新开书前停止加载并清空章节缓存。
     */
    public void restartReading() {
        // Stops loading first, then drops every cached chapter.
        engine.stopLoading();
        engine.chapterCacheHelper.releaseAll();
    }

    public boolean shouldExitReading() {
        return !engine.isBookOpened();
    }

    /**
     * 取消订购后，当前章节没有可显示的内容时退出阅读。
     */
    public boolean shouldExitOnCancel() {
        return !engine.isBookOpened() || engine.isCurrentChapterUncached();
    }

    public void setChapterPaid(boolean paid) {
        engine.setSubscribeMode(paid);
    }

    public void release() {
        // Auto reading is stopped first so no queued page turn runs after release.
        stopAutoRead();
        engine.stopLoading();
        engine.releaseParagraphs();
    }

    // endregion

    // region 书籍与章节信息

    public int getBookId() {
        return engine.bookId;
    }

    public String getTitle() {
        return engine.getBookName();
    }

    public boolean isBookEmpty() {
        return !engine.chapterInfoStore.hasChapters();
    }

    public boolean isFinished() {
        return engine.chapterInfoStore.isFinished();
    }

    public boolean isInBookShelf() {
        return BookShelfManager.isOnShelf(getBookId());
    }

    public int getCurrentChapterId() {
        return engine.getCurrentChapterId();
    }

    /**
     * 选中文字所在章节：选区只在当前页，即当前章节。
     */
    public int getChapterId(int selectionStart) {
        return engine.getCurrentChapterId();
    }

    public int getPendingChapterId() {
        // Reads the engine's chapterId field rather than getCurrentChapterId, so the two can
        // differ.
        return engine.chapterId;
    }

    public int getPageIndex() {
        return engine.getPageIndex();
    }

    public String getChapterName() {
        return engine.getChapterTitle(engine.getCurrentChapterId());
    }

    public String getChapterTitle(int chapterId) {
        return engine.getChapterTitle(chapterId);
    }

    public int getChapterIndex(int chapterId) {
        return engine.chapterInfoStore.getChapterIndex(chapterId);
    }

    public int getCurrentChapterIndex() {
        return engine.getCurrentChapterId();
    }

    public int getTotalChapterCount() {
        return engine.getTotalChapters();
    }

    /**
     * 当前章节的页数。
     */
    public int getChapterPageCount() {
        return engine.getChapterCount();
    }

    public int getMaxChapterId() {
        return engine.chapterInfoStore.getMaxChapterId();
    }

    public int getLastChapterId() {
        return engine.getLastChapterId();
    }

    public int getNextChapterId() {
        return engine.getNextChapterId(engine.getCurrentChapterId());
    }

    public boolean isFirstChapter() {
        int chapterId = engine.getCurrentChapterId();
        // The cover counts as the first chapter before the chapter store is asked.
        return isCoverChapter(chapterId) || engine.chapterInfoStore.isFirstChapter(chapterId);
    }

    public boolean isLastChapter() {
        // Last means the engine reports NO_CHAPTER_ID as the next chapter after the current one.
        return engine.getNextChapterId(engine.getCurrentChapterId()) == NO_CHAPTER_ID;
    }

    public boolean hasChapter(int chapterId) {
        return engine.hasChapter(chapterId);
    }

    public boolean isChapterReady(int chapterId) {
        // Ready means the engine's chapter cache holds it; isOfflineChapter checks for a chapter
        // file instead.
        return engine.chapterCacheHelper.getCachedChapter(chapterId) != null;
    }

    public boolean isOfflineChapter(int chapterId) {
        return ChapterContentLoader.hasChapterFile(engine.bookId, chapterId);
    }

    /**
     * 需要购买的章节。
     */
    public boolean isVipChapter(int chapterId) {
        return engine.isChapterPrepared(chapterId);
    }

    public int getChapterFeeType(int chapterId) {
        return engine.getChapterStatusFlag(chapterId);
    }

    public int getFeeType() {
        return engine.getChapterStatusFlag(engine.getCurrentChapterId());
    }

    public int getChapterState(int chapterId) {
        return engine.getChapterStatus(chapterId);
    }

    public Pair<Integer, Integer> getChapterFlags(int chapterId) {
        return engine.getChapterLogo(chapterId);
    }

    public ArrayList<ChapterBlock> getCatalogue(boolean reverse) {
        return engine.getCatalog(reverse);
    }

    public String getReadPosition() {
        return engine.getSelectionText();
    }

    // endregion

    // region 翻页与跳转

    public ReadContentLayout getContentLayout() {
        // turnNext, turnPrev and enablePageScroll all act on this layout from the engine's page
        // helper.
        return engine.pageHelper.contentLayout;
    }

    public void turnNext() {
        getContentLayout().turnNext();
    }

    public void turnPrev() {
        getContentLayout().turnPrev();
    }

    public void jumpToChapter(int chapterId) {
        engine.jumpToChapterStart(chapterId);
    }

    public void jumpToPosition(int chapterId, int paragraphId) {
        engine.jumpToParagraph(chapterId, paragraphId);
    }

    public void jumpToLocation(String position) {
        engine.jumpToUniquePosition(position);
    }

    public void jumpPreChapter() {
        engine.jumpToPrevChapter();
    }

    public void jumpNextChapter() {
        engine.jumpToNextChapter();
    }

    public void openPage(int chapterId) {
        engine.reloadLayout();
    }

    /**
     * 章节尾页信息有变：清除该章的尾页排版并重新排版。
     */
    public void refreshChapter(int chapterId) {
        // The tail is cleared before the reflow, so the reflow rebuilds it from current data.
        engine.clearChapterTail(chapterId);
        engine.reflowLayout();
    }

    /**
     * 章尾「点我继续阅读」：读下一章开头（上下滚动时点击滚动停在未排版的下一章前）；最后一章时照常翻页。
     */
    public void resetChapterEnd() {
        if (!engine.jumpToNextChapter()) {
            turnNext();
        }
    }

    public void refreshPage() {
        engine.reloadLayout();
    }

    public void refreshHeader() {
        engine.pageHelper.updateLayout();
    }

    public void onCoverLongClick() {
        engine.reloadLayout();
    }

    // endregion

    // region 书签

    public boolean canAddBookmark() {
        return engine.stateHelper.isBookmarkAvailable();
    }

    public boolean hasBookmark() {
        return engine.stateHelper.hasBookmarkInView();
    }

    public boolean saveMark(long markId, int chapterId, String position) {
        return engine.stateHelper.addBookmark(markId, chapterId, position);
    }

    public void addBookmark(Long markId, int chapterId, String position) {
        // A null id is ignored; saveMark is the variant that takes a primitive id and returns the
        // engine's result.
        if (markId != null) {
            engine.stateHelper.addBookmark(markId, chapterId, position);
        }
    }

    /**
     * 删除当前页上的书签。
     */
    public void removeBookmark() {
        engine.stateHelper.clearBookmarksInPage();
    }

    public void onBookmarkDeleted(long markId, int chapterId) {
        engine.stateHelper.removeBookmark(markId, chapterId);
    }

    public void clearBookmarks() {
        engine.stateHelper.clearAll();
    }

    // endregion

    // region 文本、选区与段评

    public static String limit(String text, int maxLength) {
        // Null becomes an empty string, and a maxLength of 0 or less means no limit, e.g. "abcdef"
        // with 3 gives "abc" and with 0 the whole text.
        if (text == null) {
            return "";
        }
        return maxLength > 0 && text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String getQuotedContent(int maxLength) {
        return limit(engine.getPageSummary(), maxLength);
    }

    public String getContentText(int chapterId, int paragraphIndex, int maxLength) {
        // The same index is passed as start and end, so the text of one paragraph is cut to
        // maxLength.
        return limit(engine.getMarkText(chapterId, paragraphIndex, paragraphIndex), maxLength);
    }

    public void clearSelection() {
        engine.refreshPageInfo();
    }

    public Pair<String, RectF[]>[] getParagraphRects(int paragraphIndex) {
        return engine.getChapterRects(paragraphIndex);
    }

    public Pair<String, RectF[]>[] getParagraphCharRects(int paragraphIndex, int padding) {
        return engine.getChapterRectsForPage(paragraphIndex, padding);
    }

    public void notifyCountChanged(int chapterIndex, int paragraphIndex, boolean hasCount) {
        engine.updateTextRange(chapterIndex, paragraphIndex, hasCount);
    }

    // endregion

    // region 广告

    public void clearAdElements() {
        adElements.clear();
    }

    public void addAdElement(int chapterIndex, int sortOrder, int position, String name, int flags,
                             boolean autoOpen, int targetType, int delayMillis) {
        AdElement element = new AdElement();
        element.chapterIndex = chapterIndex;
        element.sortOrder = sortOrder;
        element.position = position;
        element.name = name;
        element.flags = flags;
        element.autoOpen = autoOpen;
        element.targetType = targetType;
        element.delayMillis = delayMillis;
        // Appended without sorting or de-duplication; notifyAdsChanged is what triggers a new
        // layout.
        adElements.add(element);
    }

    public void notifyAdsChanged() {
        engine.reloadLayout();
    }

    public void setAdShowing(boolean showing) {
        adShowing = showing;
    }

    public void refreshAdPage(int pageIndex) {
        engine.reloadLayout();
    }

    public void closeAd() {
        adShowing = false;
        engine.reloadLayout();
    }

    public void retryAd() {
        engine.reloadLayout();
    }

    public void openEditor(String adId) {
        editingAdId = adId;
    }

    /**
     * 退出挽留弹窗：当前章节是否为用户回流章节。没有回流信息时为 false。
     */
    public boolean isUserBackChapter(int chapterId) {
        return false;
    }

    /**
     * 已读到最新章节且书籍未完结时推荐等更。
     */
    public boolean hasUpdateRecommend() {
        // False before a book is open, on any chapter that has a next one, and for finished books.
        return engine.isBookOpened() && isLastChapter() && !isFinished();
    }

    public boolean isPopupDisabled() {
        return !engine.isBookOpened();
    }

    // endregion

    // region 自动阅读

    public long getAutoReadInterval() {
        // 速度档位越高，翻页间隔越短。
        return Math.max(2000L, 20000L / Math.max(1, autoReadLevel));
    }

    /**
     * The first turn waits one full interval: 20000 ms divided by the level, at least 2000; e.g.
     * level 4 gives 5000 ms, level 20 gives 2000, and level 0 is treated as 1, giving 20000.
     */
    public void startAutoRead(int level) {
        autoReadLevel = level;
        autoReading = true;
        // Removing first keeps repeated starts from queuing two tasks that would turn pages twice
        // as often.
        handler.removeCallbacks(autoReadTask);
        handler.postDelayed(autoReadTask, getAutoReadInterval());
    }

    public void stopAutoRead() {
        autoReading = false;
        handler.removeCallbacks(autoReadTask);
    }

    /**
     * Restarts the countdown after a page turn, so the next automatic turn comes one full interval
     * later.
     */
    public void onAutoReadPageTurn() {
        if (autoReading) {
            handler.removeCallbacks(autoReadTask);
            handler.postDelayed(autoReadTask, getAutoReadInterval());
        }
    }

    /**
     * Drops the queued turn but leaves autoReading set, so onAutoReadStateChanged can resume the
     * loop.
     */
    public void onAutoReadPaused() {
        handler.removeCallbacks(autoReadTask);
    }

    public void onAutoReadStateChanged() {
        if (autoReading) {
            handler.removeCallbacks(autoReadTask);
            handler.postDelayed(autoReadTask, getAutoReadInterval());
        }
    }

    /**
     * The level is stored before the repost, so the rescheduled turn uses the new interval.
     */
    public void onAutoReadSpeedChanged(int level) {
        autoReadLevel = level;
        onAutoReadStateChanged();
    }

    // endregion

    // region 朗读

    public void init() {
        // init and closeReader both reset the engine's speech info to null.
        engine.setTtsInfo(null);
    }

    public void closeReader() {
        engine.setTtsInfo(null);
    }

    public void onSegmentStarted(ReadTTSInfo info) {
        engine.setTtsInfo(info);
    }

    public ReadTTSInfo getCurrentSegment() {
        // A null segment with offset 0 asks the engine for the current segment; getSegmentFrom
        // passes a given segment and offset.
        return engine.getTtsInfo(null, 0);
    }

    public ReadTTSInfo getSegmentFrom(ReadTTSInfo info, int offset) {
        return engine.getTtsInfo(info, offset);
    }

    // endregion
}

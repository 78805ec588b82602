/*
 * Opens a book, keeps the pending jump target and moves readers between chapters, and turns layout
 * settings into reflows by coordinating the helper objects it builds. A jump or openBook only
 * writes the pending fields chapterId, position, positionSet, pendingParagraphId and
 * pendingRestore. loadChapterAt then posts a ChapterLoadTask to taskQueue, which takes the chapter
 * from the cache or from loadChapter and hands it to showBean on the UI thread. showBean reads the
 * pending fields and clears them through resetState. Setting methods write PageLayout statics and
 * call reflowLayout, which captures the current position, drops every cached chapter and loads it
 * again. initEngine must set opened before the first onSizeChanged so that engineReady becomes
 * true, and openBook refuses to run until then.
 */
package reader;

import app.reader.layout.AnnotationManager;
import app.reader.layout.BookmarkManager;
import app.reader.layout.ChapterCache;
import app.reader.layout.ChapterCatalog;
import app.reader.layout.ChapterContentLoader;
import app.reader.layout.ChapterWorker;
import app.reader.layout.PageBuilder;
import app.reader.layout.PageNavigator;
import app.reader.layout.ParagraphHelper;
import app.reader.layout.ReaderAdHelper;
import app.reader.layout.ScrollHelper;
import app.reader.layout.SelectionTouchHandler;
import app.reader.layout.TailPageLayouter;
import app.reader.layout.TextPaginator;
import app.reader.layout.VerticalScrollController;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.read.readengine.bean.Bean;
import com.dralaro.read.readengine.bean.Paragraph;
import com.dralaro.read.readengine.encoding.TextEncoding;
import com.dralaro.read.readengine.view.PageView;
import com.dralaro.read.readengine.view.ReadContentLayout;
import com.dralaro.utils.Util;

import engine.AdProvider;
import engine.EngineCallback;
import engine.PageCanvas;
import engine.PageListener;

import config2.PageLayout;
import config2.ReaderUtil;
import config2.ValueHolder;

import layout.ChapterBlock;
import layout.ReadTTSInfo;
import layout.ReaderStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 文本阅读引擎。
 * <p>
 * 负责打开书籍、维护当前进度，并协调各个辅助类完成加载、排版、缓存与翻页。
 */
public class ReadEngine2 {

    /**
     * Built in the constructor around the layout view. It is the source of the current page,
     * current chapter and current chapter ID that position capture, navigation and the query
     * methods read.
     */
    public final PageNavigator pageHelper;
    /**
     * These four helpers are built by field initializers, which run before the constructor body.
     * When each receives this, pageHelper and the other fields assigned in the constructor are
     * still null.
     */
    public final SelectionTouchHandler pageStateHelper = new SelectionTouchHandler(this);
    public final BookmarkManager stateHelper = new BookmarkManager(this);
    public final AnnotationManager textHelper = new AnnotationManager(this);
    public final ChapterCache chapterCacheHelper = new ChapterCache(this);
    public final ChapterCatalog chapterInfoStore;
    public final ParagraphHelper paragraphHelper;
    public final TailPageLayouter paintHelper;
    public final PageBuilder styleHelper;
    /** 单线程加载队列。 */
    public final ChapterWorker taskQueue;
    public final ScrollHelper scrollHelper;
    public final ReaderAdHelper pageInfoHelper;
    public AdProvider adProvider;
    public PageCanvas pageCanvas;
    /** 引擎回调。 */
    public EngineCallback engineCallback;
    /** 页面尺寸监听器。 */
    public PageListener sizeListener;
    /** 是否已成功显示过书籍内容。 */
    public volatile boolean bookReady;
    /** 是否已经完成引擎级初始化。 */
    public boolean engineReady;

    /**
     * openBook sets this and lastPositionId to -999. No other method shown here reads or writes
     * them, and getLastChapterId reads the catalog instead.
     */
    public int lastChapterId;
    public int lastPositionId;
    /** 视图宽度。 */
    public int viewWidth;
    /** 视图高度。 */
    public int viewHeight;
    /** 待跳转的章节 ID。 */
    public int chapterId;
    /** 待跳转的章内位置。 */
    public int position;
    /**
     * When true, showBean tells findLineForOffset to place the stored offset exactly. reflowPage
     * sets it, jumpToPosition copies its scrollToTop flag here, and resetState clears it.
     */
    public boolean positionSet;
    /**
     * Passed to showPageContent only in vertical scroll mode. jumpToPosition sets it from its
     * restore argument, and jumpToParagraph leaves it unchanged.
     */
    public boolean pendingRestore;
    /**
     * Only reflowPage sets this. While it is true, showBean asks the chapter cache to preload
     * around the chapter it has just shown.
     */
    public boolean restoring;
    /** 待跳转的段落 ID。 */
    public int pendingParagraphId;
    /** 书籍 ID。 */
    public int bookId;
    /** 编码字符集。 */
    public TextEncoding charset;
    /** 当前是否以订阅模式打开。 */
    public boolean subscribeMode;

    /**
     * 引擎配置是否已初始化。
     */
    public static boolean opened;

    /**
     * @param layout 阅读视图。
     */
    public ReadEngine2(ReadContentLayout layout) {
        // The navigator is created first. The other helpers here take only the engine, and
        // taskQueue is the queue that every ChapterLoadTask is posted to.
        pageHelper = new PageNavigator(this, layout);
        chapterInfoStore = new ChapterCatalog(this);
        paragraphHelper = new ParagraphHelper(this);
        paintHelper = new TailPageLayouter(this);
        styleHelper = new PageBuilder(this);
        taskQueue = new ChapterWorker();
        scrollHelper = new ScrollHelper(this);
        pageInfoHelper = new ReaderAdHelper(this);
    }

    /**
     * 章节加载任务。
     */
    public class ChapterLoadTask implements Runnable {

        /**
         * 章节 ID。
         */
        public final int chapterId;

        /**
         * 是否预加载章节。
         */
        public final boolean preload;

        /**
         * 标识 Token。
         */
        public final String token;

        /**
         * @param chapterId 章节 ID。
         * @param preload   是否预加载章节。
         * @param token     标识 Token。
         */
        public ChapterLoadTask(int chapterId, boolean preload, String token) {
            // The token is used only when the chapter is not cached and must be read through
            // loadChapter.
            this.chapterId = chapterId;
            this.preload = preload;
            this.token = token;
        }

        /**
         * Runs on taskQueue. A cache hit skips loading. A null or empty chapter ends the task
         * without any callback. A preload never shows anything and may only repair the page after
         * the current one. Any other load hands the chapter to showBean on the UI thread.
         */
        @Override
        public void run() {
            // 先检测缓存中是否有数据
            Bean data = chapterCacheHelper.getCachedChapter(chapterId);
            if (data == null) {
                data = loadChapter(chapterId, preload, token);
            }
            if (data == null || !data.hasContent()) {
                return;
            }
            final Bean temp = data;
            if (preload) {
                // && binds tighter than ||, so this test reads (the current page is the cover and
                // the loaded chapter is the first chapter) or (the loaded chapter is exactly one
                // step after the current page's chapter).
                if (PageLayout.isScrollMode() && pageHelper.getCurrentPage() != null) {
                    // 只处理当前页之后紧接的章节
                    if (pageHelper.getCurrentPage() == pageHelper.getCoverPage()
                            && temp.chapterId == chapterInfoStore.getFirstChapterId()
                            || chapterInfoStore.chapterDistance(pageHelper.getCurrentPage().chapterId, temp.chapterId) == 1) {
                        // The page after the current one is missing or has no lines because its
                        // chapter was not loaded yet, so resetContent on the UI thread rebuilds it
                        // from the chapter that is now cached.
                        if (pageHelper.getCurrentPage().next == null || !pageHelper.getCurrentPage().next.hasLines()) {
                            Util.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ReaderUtil.logInfo("缓存完毕，当前为左右滑动翻页，且处于章节最后一页，其下一页无效，开始修复");
                                    pageHelper.resetContent();
                                }
                            });
                        }
                    }
                }
                return;
            }
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!temp.hasContent()) {
                        return;
                    }
                    // A negative position means the jump targets a paragraph, as set by
                    // jumpToParagraph and openBook. The field is read when this UI runnable runs,
                    // not when the task was created. For example, pendingParagraphId 5 becomes
                    // that paragraph's offset in the chapter.
                    if (position < 0) {
                        position = AnnotationManager.findItemOffset(temp, pendingParagraphId);
                    }
                    ReaderUtil.logInfo("开始跳转，目标位置:" + chapterId + ", " + position);
                    showBean(temp);
                }
            });
        }
    }

    /**
     * 比较版本号。
     *
     * @param v1 版本号 1。
     * @param v2 版本号 2。
     * @return 1/0/-1。
     */
    public static int compareVersion(String v1, String v2) {
        // A null parse result ranks below any parsed version. Otherwise fields 0, 1 and 2 are
        // compared numerically in that order, so both arrays need at least three entries. For
        // example, {1,2,3} against {1,10,0} differs first at field 1, where 2 < 10, so the result
        // is -1.
        int[] fields1 = TextPaginator.parseDigitFields(v1);
        int[] fields2 = TextPaginator.parseDigitFields(v2);
        if (fields1 == null && fields2 == null) {
            return 0;
        }
        if (fields1 == null) {
            return -1;
        }
        if (fields2 == null) {
            return 1;
        }

        if (fields1[0] != fields2[0]) {
            return Integer.compare(fields1[0], fields2[0]);
        }

        if (fields1[1] != fields2[1]) {
            return Integer.compare(fields1[1], fields2[1]);
        }

        if (fields1[2] != fields2[2]) {
            return Integer.compare(fields1[2], fields2[2]);
        }

        return 0;
    }

    /**
     * Argument order matches the fields read back by jumpToUniquePosition and openBook: book,
     * chapter, start, end, paragraph.
     */
    public static String formatUnique(int bookId, int chapterId, int start, int end, int paragraphId) {
        return TextPaginator.buildPositionKey(bookId, chapterId, start, end, paragraphId);
    }

    public static List<ChapterBlock> parseCatalog(JSONObject data, int[] out) {
        return ChapterCatalog.parseChapters(data, out);
    }

    public static String getChapterFilePath(int bookId, int chapterId) {
        return ChapterContentLoader.getChapterFilePath(bookId, chapterId);
    }

    /**
     * Places the offset at 0, so the token points at the first character of the chapter.
     */
    public static String chapterStartToken(int bookId, int chapterId) {
        return chapterPositionToken(bookId, chapterId, false);
    }

    /**
     * 初始化引擎配置。
     *
     * @param style 阅读样式。
     */
    public static void initEngine(ReaderStyle style) {
        // A null style leaves opened unchanged. opened is set before the config is applied, and
        // onSizeChanged checks it to decide when the engine becomes ready.
        if (style == null) {
            return;
        }
        opened = true;
        ValueHolder.setCurrentValue(style.baseUnit);
        PageLayout.applyConfig(style);
    }

    public static void setPageSpacing(int spacing, int offset) {
        PageLayout.unusedSpacing = spacing;
        PageLayout.unusedOffset = offset;
    }

    public static void setNoteMarkSize(int width, int height) {
        PageLayout.noteMarkWidth = width;
        PageLayout.noteMarkHeight = height;
    }

    public static int getChapterSeq(int chapterId) {
        // 章节 ID 按目录顺序递增，直接作为顺序号
        return chapterId;
    }

    /**
     * 封面页位置的 Token。
     */
    public static String coverToken(int bookId) {
        // -2 is the chapter ID this class uses for the cover page throughout, as tested by
        // isSentinelChapter.
        return chapterStartToken(bookId, -2);
    }

    public static void setNotchHeight(int height) {
        PageLayout.headerOffset = height;
    }

    public static String formatPositionToken(int bookId, int chapterId, int start, int end) {
        return formatUnique(bookId, chapterId, start, end, 0);
    }

    /**
     * With atEnd the start slot holds Integer.MAX_VALUE, the same end marker jumpToPositionEnd
     * uses. For example, (7, 3, true) gives formatUnique(7, 3, MAX_VALUE, 0, 0), and (7, 3, false)
     * gives offset 0.
     */
    public static String chapterPositionToken(int bookId, int chapterId, boolean atEnd) {
        return formatPositionToken(bookId, chapterId, atEnd ? Integer.MAX_VALUE : 0, 0);
    }

    public static int getDefaultTextSize() {
        return PageLayout.baseFontSize;
    }

    public static boolean isOpened() {
        return opened;
    }

    /**
     * The second field is the chapter slot in the order formatUnique writes.
     */
    public static int parseChapterId(String unique) {
        return TextPaginator.parseSecondField(unique);
    }

    /**
     * 是否为封面页的章节 ID（-2）。
     */
    public static boolean isSentinelChapter(int targetId) {
        return -2 == targetId;
    }

    /**
     * Called from ChapterLoadTask.run on the worker. The loader's pair carries the page count in
     * first and the raw bytes in second. The bytes are laid out into the catalog's own Bean for
     * that chapter, which the ad, bookmark, mark, tail and paragraph helpers then decorate. The
     * Bean is added to the cache last, so it enters the cache only after every helper has run on
     * it.
     */
    private Bean loadChapter(int targetId, boolean loadOnly, String token) {
        Pair pair = ChapterContentLoader.loadChapterContent(bookId, targetId, loadOnly, token, subscribeMode, engineCallback);
        byte[] data;
        if (pair == null) {
            data = null;
        } else {
            data = (byte[]) pair.second;
        }
        if (data == null) {
            return null;
        }
        // Falls back to UTF-8 only when no charset was set, and the choice stays in the field for
        // later chapters.
        if (charset == null) {
            charset = TextEncoding.UTF8;
        }
        Bean chapter = chapterInfoStore.getChapterById(targetId);
        if (chapter != null) {
            // A chapter missing from the catalog is never laid out, so the next check returns null
            // for it without logging.
            TextPaginator.layoutBookText(data, chapter, charset, chapterInfoStore.isMaxChapter(chapter.chapterId));
        }
        if (chapter == null || !chapter.hasContent()) {
            if (chapter != null) {
                ReaderUtil.logError("章节文件排版处理失败, isCache=" + loadOnly + ", " + chapter.chapterId + ", " + chapter.title);
            }
            return null;
        }
        // pair.first must be a non-null Integer here, because it is unboxed into the int field.
        chapter.pageCount = (Integer) pair.first;
        pageInfoHelper.loadThirdAd(chapter);
        stateHelper.initBookmarks(chapter);
        textHelper.initMarks(chapter);
        paintHelper.initChapterTail(chapter);
        paragraphHelper.initParagraphs(chapter);
        chapterCacheHelper.addCache(chapter);
        return chapter;
    }

    /**
     * 加载当前待跳转的章节。
     *
     * @param token 标识 Token。
     */
    private void loadCurrentChapter(final String token) {
       // Passing current as true makes loadChapterAt ignore the 0 and load the pending
       // this.chapterId.
       loadChapterAt(true, 0, token);
    }

    /**
     * 重新排版当前章节。
     *
     * @param horizontal 是否由切换到翻页模式触发。
     */
    private void reflowPage(boolean horizontal) {
        // Does nothing until a book has been shown. Otherwise it captures the reading position,
        // turns it into a pending exact jump, drops all cached layouts and loads the current
        // chapter again.
        if (!bookReady) {
            return;
        }
        int currentId;
        // True when exactly one of horizontal and isVerticalScrollMode() holds. From reflowLayout
        // (horizontal false) this is just isVerticalScrollMode(); from applyPageStyle (horizontal true)
        // it is the opposite.
        boolean changeMode = (!horizontal && PageLayout.isVerticalScrollMode() || horizontal && !PageLayout.isVerticalScrollMode());
        if (changeMode) {
            // 通过上下滚动视图获取当前位置
            PageView view = pageHelper.getReaderView();
            // On the cover the position is reset to 0, because there is no chapter text to
            // measure.
            if (view != null && isSentinelChapter(view.getPageIndex())) {
                position = 0;
            } else {
                Bean chapter = pageHelper.getCurrentChapter();
                if (view != null && chapter != null) {
                    // The scroll view's position is the last visible line of the chapter's extra
                    // data. That value becomes the offset to restore after reflow.
                    int lastVisibleLine = VerticalScrollController.getLastVisibleLine(chapter.extra);
                    position = lastVisibleLine;
                } else {
                    ReaderUtil.logError("配置改变, 重新排版异常, 无法获取当前页面信息[通过上下滚动获取]");
                    return;
                }
            }
            // view is non-null here, because both branches above return when it is null.
            currentId = view.getPageIndex();
        } else {
            // The current page carries the chapter ID in chapterId and the in-chapter offset in
            // startOffset; getSelectionText reads them the same way.
            Paragraph current = pageHelper.getCurrentPage();
            if (current != null) {
                currentId = current.chapterId;
                position = current.startOffset;
            } else {
                ReaderUtil.logError("配置改变, 重新排版异常, 无法获取当前页面信息[通过 PageInfo 获取]");
                return;
            }
        }
        // positionSet makes the offset exact, restoring triggers preloading after the reflow, and
        // clearing pendingParagraphId keeps ChapterLoadTask from replacing the captured offset.
        chapterId = currentId;
        positionSet = true;
        restoring = true;
        pendingParagraphId = -1;
        pendingRestore = false;
        // 清除缓存
        chapterCacheHelper.releaseAll();
        // 重新排版
        reflowCurrentChapter();
    }

    /**
     * Runs on the UI thread. A null chapter is accepted only for the cover, and otherwise falls
     * back to the navigator's current chapter. After drawing, it may preload neighbours and always
     * clears the pending jump state.
     */
    private void showBean(Bean chapter) {
        boolean onCover = isSentinelChapter(this.chapterId);
        if (!onCover && chapter == null) {
            chapter = pageHelper.getCurrentChapter();
            if (chapter == null) {
                ReaderUtil.logError("跳转失败, chapterInfo 为空");
                return;
            }
        }
        // onBookShown fires only for the first chapter or cover shown after construction, because
        // bookReady is never set back to false here.
        boolean firstShow = !bookReady;
        bookReady = true;
        if (firstShow && engineCallback != null) {
            engineCallback.onBookShown();
        }

        if (PageLayout.isVerticalScrollMode()) {
            // Vertical scroll mode passes the chapter's extra data, or null for the cover, with
            // the pending offset and restore flag.
            pageHelper.showPageContent(onCover ? null : chapter.extra, this.position, pendingRestore);
        } else if (onCover || !chapter.hasContent()) {
            renderPage(pageHelper.getCoverPage());
        } else {
            // In paged mode the page holding the pending offset is chosen. If none is found, the
            // chapter's first page entry is used.
            Paragraph target = TextPaginator.findLineForOffset(chapter, this.position, positionSet);
            if (target == null) {
                target = chapter.paragraphs[0];
            }
            renderPage(target);
        }

        if (restoring) {
            int fallbackChapterId;
            if (chapter != null) {
                fallbackChapterId = chapter.chapterId;
            } else {
                // The chapter is null only on the cover path, so this.chapterId is -2 at this
                // point.
                fallbackChapterId = this.chapterId;
            }
            chapterCacheHelper.preloadChapters(fallbackChapterId);
        }
        // This must run after every read of the pending fields above. Otherwise a later load would
        // reuse this jump's target.
        resetState();
    }


    private void renderPage(Paragraph target) {
        // 计算翻页标记
        Paragraph oldPage = pageHelper.getCurrentPage();
        // The flags compare the old page with the target, so they must be computed before
        // setCurrentPage replaces the current page.
        Pair<Boolean, Boolean> turnFlags = PageNavigator.computeTurnFlags(this, oldPage, target);
        // 设置为当前页
        pageHelper.setCurrentPage(target, false);
        // 重载内容视图
        pageHelper.resetContent();
        pageHelper.notifyPageChanged(target, turnFlags);
    }

    /**
     * -1 marks "no pending target" for chapter, offset and paragraph, and both flags return to
     * false.
     */
    private void resetState() {
        chapterId = -1;
        position = -1;
        positionSet = false;
        restoring = false;
        pendingParagraphId = -1;
        pendingRestore = false;
    }

    /**
     * 读取指定章节的 chapterIndex。
     *
     * @param targetId 章节 ID。
     * @return chapterIndex，章节不存在时为 -1。
     */
    public int getChapterPos(int targetId) {
        Bean chapter = chapterInfoStore.getChapterById(targetId);
        return chapter == null ? -1 : chapter.chapterIndex;
    }

    /**
     * 读取指定章节的 chapterIndex 与 pageCount。
     *
     * @param targetId 章节 ID。
     * @return 章节不存在时均为 -1。
     */
    public Pair<Integer, Integer> getChapterLogo(int targetId) {
        // Both values are -1 when the chapter is not in the catalog. pageCount is the value
        // loadChapter took from the loader's pair.
        Bean chapter = chapterInfoStore.getChapterById(targetId);
        return Pair.create(chapter == null ? -1 : chapter.chapterIndex, chapter == null ? -1 : chapter.pageCount);
    }

    /**
     * 获取章节标题。
     *
     * @param targetId 章节 ID。
     * @return 章节标题，章节不存在时为空字符串。
     */
    public String getChapterTitle(int targetId) {
        Bean chapter = chapterInfoStore.getChapterById(targetId);
        return chapter == null ? "" : chapter.title;
    }

    /**
     * @param targetId 章节 ID。
     */
    public int getChapterStatus(int targetId) {
        Bean chapter = chapterInfoStore.getChapterById(targetId);
        return ReaderAdHelper.countPages(chapter);
    }

    /**
     * 加载指定章节。
     *
     * @param targetId 章节 ID。
     */
    public void openChapter(int targetId) {
        // current is false, so this is a preload. It only fills the cache and never changes the
        // page shown.
        loadChapterAt(false, targetId, null);
    }

    /**
     * 加载指定章节（携带 token）。
     *
     * @param targetId 章节 ID。
     * @param token    标识 Token。
     */
    public void openChapterWithToken(int targetId, String token) {
        loadChapterAt(false, targetId, token);
    }

    /**
     * Decides whether a chapter load may start. The cover is shown without loading anything. A
     * preload stops at a cache hit. A cache miss needs a chapter file, otherwise
     * onChapterRequested is called, and it needs a non-empty token, otherwise onDrmRequested is
     * asked once. A preload also stops when the cache reports it is not needed.
     */
    private void loadChapterAt(boolean current, int chapterId, String token) {
        if (current && isSentinelChapter(this.chapterId)) {
            Util.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReaderUtil.logInfo("开始跳转，目标位置:封面页");
                    showBean(null);
                }
            });
            return;
        }

        // With current set, the pending this.chapterId is used and the chapterId parameter is
        // ignored.
        int targetId = current ? this.chapterId : chapterId;
        boolean preload = !current;
        Bean data = chapterCacheHelper.getCachedChapter(targetId);
        if (data == null) {
            if (!ChapterContentLoader.hasChapterFile(bookId, targetId)) {
                if (engineCallback != null) {
                    engineCallback.onChapterRequested(targetId, preload, false);
                }
                return;
            }
            if (TextUtils.isEmpty(token)) {
                // token 为空
                if (engineCallback != null) {
                    token = engineCallback.onDrmRequested(targetId, preload, true, false);
                    // Only whether a token was obtained is logged; the token itself is replaced by
                    // asterisks.
                    ReaderUtil.logInfo("章节处理, chapterId=" + targetId + ", 缺少token, 获取后token="
                            + (TextUtils.isEmpty(token) ? "" : "***"));
                }
                if (TextUtils.isEmpty(token)) {
                    return;
                }
            }
        } else if (preload) {
            return;
        }
        if (preload && !chapterCacheHelper.needsCache(targetId)) {
            return;
        }
        // A cache hit that is not a preload still goes through the queue, so the task reads it
        // from the cache and passes it to showBean in the same way as a fresh load. The second
        // argument is true only for the chapter to be shown.
        taskQueue.post(new ChapterLoadTask(targetId, preload, token), !preload);
    }

    /**
     * 重新排版当前位置。
     */
    public void reflowLayout() {
        // With horizontal false, reflowPage reads the position from the scroll view exactly when
        // vertical scroll mode is on.
        reflowPage(false);
    }

    public void refreshPageInfo() {
        pageStateHelper.clearSelection(pageHelper.getReaderView());
    }

    /**
     * 刷新章节数据：目录重新加载成功后重新排版。
     */
    public void refreshChapter() {
        // The cover page is prepared before the catalog file is read. A reflow, which loads the
        // pending chapterId, happens only when that read reports success.
        pageHelper.prepareCoverPage();
        if (chapterInfoStore.loadCatalogFromFile()) {
            reflowCurrentChapter();
        }
    }

    /**
     * 加载并显示当前待跳转的章节。
     */
    private void reflowCurrentChapter() {
        // A null token makes loadChapterAt ask onDrmRequested when the chapter is not already
        // cached.
        loadCurrentChapter(null);
    }

    /**
     * 以指定 token 加载并显示当前待跳转的章节。
     *
     * @param token 标识 Token。
     */
    public void reflowWithToken(String token) {
        loadCurrentChapter(token);
    }

    /**
     * @param height 新高度。
     */
    public void setTextColor(int height) {
        // Only forwards the value to paintHelper.onHeightsChanged, and starts no reflow here.
        paintHelper.onHeightsChanged(height);
    }

    public void clearChapterTail(int targetId) {
        paintHelper.relayoutChapter(targetId);
    }

    /**
     * 设置左右边距，变更后重排。
     *
     * @param paddingX 水平内边距。
     */
    public void setPageBrightness(int paddingX) {
        // paddingX fills the first and third inset slots, while the current headerOffset and
        // leftInset keep the second and fourth.
        updatePadding(paddingX, PageLayout.headerOffset, paddingX, PageLayout.leftInset);
    }

    /**
     * 设置正文字号，变更后重排。
     *
     * @param fontSize 字号。
     */
    public void setAutoFlip(int fontSize) {
        // Reflows only when setBaseFontSize reports that the size changed.
        if (PageLayout.setBaseFontSize(fontSize)) {
            reflowLayout();
        }
    }

    /**
     * 设置段评标记尺寸。
     *
     * @param width  宽。
     * @param height 高。
     */
    public void applyNoteMarkSize(int width, int height) {
        // These sizes are stored without any reflow or redraw.
        PageLayout.noteMarkWidth = width;
        PageLayout.noteMarkHeight = height;
    }

    /**
     * 设置日间背景色并刷新页面。
     *
     * @param color 颜色。
     */
    public void setBackgroundColor(int color) {
        // A colour change needs a redraw only, so no reflow is started.
        PageLayout.backgroundColorDay = color;
        pageHelper.invalidateContent();
    }

    public int getBackgroundColor() {
        return PageLayout.backgroundColorDay;
    }

    /**
     * 设置缩进尺寸和段落间距，变更后重排。
     *
     * @param indentSize       缩进尺寸。
     * @param paragraphSpacing 段落间距。
     */
    public void setStyle(int indentSize, int paragraphSpacing) {
        // Equal values return early, so repeating the same settings costs no reflow.
        if (PageLayout.indentSize == indentSize && PageLayout.paragraphSpacing == paragraphSpacing) {
            return;
        }
        PageLayout.indentSize = indentSize;
        PageLayout.setParagraphSpacing(paragraphSpacing);
        reflowLayout();
    }

    /**
     * 一次性设置字号、边距、缩进与段落间距，任一变更后重排。
     */
    public void applyLayout(int fontSize, int padding, int indentSize, int paragraphSpacing) {
        // markLayoutDirty and finishLayout bracket a batch of changes. For example, if font,
        // insets, indent and spacing all match the current values, relayout becomes false and no
        // reflow runs. If only the indent differs, relayout stays true.
        PageLayout.markLayoutDirty();
        boolean changed = PageLayout.setBaseFontSize(fontSize);
        boolean insetsChanged = PageLayout.setInsets(padding, PageLayout.headerOffset, padding, PageLayout.leftInset);
        boolean relayout = true;
        if (insetsChanged) {
            // updateLayout runs as soon as the insets change, before the single reflow at the end.
            pageHelper.updateLayout();
            changed = true;
        }
        if (PageLayout.indentSize == indentSize && PageLayout.paragraphSpacing == paragraphSpacing) {
            relayout = changed;
        } else {
            PageLayout.indentSize = indentSize;
            PageLayout.setParagraphSpacing(paragraphSpacing);
        }
        PageLayout.finishLayout(relayout);
        if (relayout) {
            reflowLayout();
        }
    }

    /**
     * 设置字体，变更后重排。
     */
    public void setTypeface(Typeface typeface) {
        // Character measurements are marked stale before the reflow, so the new layout is measured
        // with the new typeface.
        if (PageLayout.setTypeface(typeface)) {
            TextPaginator.markCharSetsStale();
            reflowLayout();
        }
    }

    /**
     * 一次性设置字体、边距、缩进与段落间距，任一变更后重排。
     */
    public void applyTypefaceLayout(Typeface typeface, int padding, int indentSize, int paragraphSpacing) {
        // Follows the same batch pattern as applyLayout, with a typeface change taking the place
        // of the font size check.
        PageLayout.markLayoutDirty();
        boolean typefaceChanged = PageLayout.setTypeface(typeface);
        boolean relayout = true;
        boolean changed;
        if (typefaceChanged) {
            TextPaginator.markCharSetsStale();
            changed = true;
        } else {
            changed = false;
        }
        if (PageLayout.setInsets(padding, PageLayout.headerOffset, padding, PageLayout.leftInset)) {
            pageHelper.updateLayout();
            changed = true;
        }
        if (PageLayout.indentSize == indentSize && PageLayout.paragraphSpacing == paragraphSpacing) {
            relayout = changed;
        } else {
            PageLayout.indentSize = indentSize;
            PageLayout.setParagraphSpacing(paragraphSpacing);
        }
        PageLayout.finishLayout(relayout);
        if (relayout) {
            reflowLayout();
        }
    }

    /**
     * 切换阅读模式。
     *
     * @param mode 阅读模式。
     */
    public void applyPageStyle(int mode) {
        // The pair returned by setPageMode tells whether the mode changed and which of two paths
        // to take. Page turning is enabled or disabled from the second value: when it is true the
        // content is only rebuilt, otherwise a full reflow runs. reflowPage(true) inverts its mode
        // test relative to reflowLayout, so with vertical scroll mode on it reads the position
        // from the current page.
        Pair<Boolean, Boolean> result = PageLayout.setPageMode(mode);
        if (result.first) {
            pageHelper.setTurnEnabled(result.second);
            if (result.second) {
                pageHelper.resetContent();
            } else {
                reflowPage(true);
            }
        }
    }

    /**
     * @param count 新值，变更后重排。
     */
    public void setIndentCharCount(int count) {
        // An unchanged count returns before any reflow.
        if (PageLayout.indentCharCount == count) {
            return;
        }
        PageLayout.indentCharCount = count;
        reflowLayout();
    }

    public void setShowHeader(boolean show) {
        if (PageLayout.showHeader == show) {
            return;
        }
        // Header visibility needs a redraw only.
        PageLayout.showHeader = show;
        pageHelper.invalidateContent();
    }

    public void setGotoNextPageByClickLeft(boolean enabled) {
        if (PageLayout.gotoNextPageByClickLeft == enabled) {
            return;
        }
        // Only stored; no redraw or reflow follows.
        PageLayout.gotoNextPageByClickLeft = enabled;
    }

    public void setScrollable(boolean enabled) {
        pageHelper.setContentEnabled(enabled);
    }

    public int getLastChapterId() {
        // Reads the catalog's getFeePoint value, not the lastChapterId field.
        return chapterInfoStore.getFeePoint();
    }

    /**
     * 跳转到指定章节位置。
     *
     * @param chapterId   章节 ID。
     * @param offset      位置。
     * @param scrollToTop 是否按精确位置定位。
     * @param restore     是否恢复位置。
     */
    public void jumpToPosition(int chapterId, int offset, boolean scrollToTop, boolean restore) {
        // A call made before a book has been shown is only logged, and the jump still proceeds.
        if (!bookReady) {
            ReaderUtil.logError("jumpToPosition, 失败, 还未成功开书, chapterId=" + chapterId + ", position=" + offset);
        }
        this.chapterId = chapterId;
        position = offset;
        positionSet = scrollToTop;
        pendingParagraphId = -1;
        // Used only by showPageContent in vertical scroll mode.
        pendingRestore = restore;
        reflowCurrentChapter();
    }

    /**
     * 按标准化位置字符串跳转。
     *
     * @param unique 标准化位置字符串。
     */
    public void jumpToUniquePosition(final String unique) {
        // Only the chapter field (index 1) and the offset field (index 2) are used. For example,
        // fields {7, 12, 340, 340, 0} jump to offset 340 of chapter 12. The end and paragraph
        // fields are dropped, and the token needs at least three fields.
        int[] pair = TextPaginator.parseDigitFields(unique);
        if (pair == null) {
            ReaderUtil.logError("jumpToPosition, 失败, 参数异常, unique=" + unique);
            return;
        }
        jumpToChapterPosition(pair[1], pair[2]);
    }

    /**
     * 跳转到指定章节的段落。
     *
     * @param chapterId   章节 ID。
     * @param paragraphId 段落 ID。
     */
    public void jumpToParagraph(final int chapterId, final int paragraphId) {
        if (!bookReady) {
            ReaderUtil.logError("jumpToParagraph, 失败, 还未成功开书, chapterId=" + chapterId + ", paragraphId=" + paragraphId);
        }
        this.chapterId = chapterId;
        // The negative position makes ChapterLoadTask turn pendingParagraphId into an offset once
        // the chapter is available.
        position = -1;
        positionSet = false;
        pendingParagraphId = paragraphId;
        reflowCurrentChapter();
    }

    /**
     * 跳转到指定章节位置。
     *
     * @param chapterId 章节 ID。
     * @param offset    位置。
     */
    public void jumpToChapterPosition(int chapterId, int offset) {
        // The jump is inexact and does not restore: positionSet and pendingRestore are both false.
        jumpToPositionNoOverride(chapterId, offset, false);
    }

    /**
     * @param chapterId  章节 ID。
     * @param offset     位置。
     * @param isSeamless 是否按精确位置定位。
     */
    public void jumpToPositionNoOverride(int chapterId, int offset, boolean isSeamless) {
        jumpToPosition(chapterId, offset, isSeamless, false);
    }

    /**
     * 跳转到指定章节末尾。
     *
     * @param chapterId 章节 ID。
     */
    public void jumpToPositionEnd(int chapterId) {
        // Integer.MAX_VALUE is the same end marker that chapterPositionToken writes for atEnd.
        jumpToChapterPosition(chapterId, Integer.MAX_VALUE);
    }

    /**
     * 跳转到指定章节开头。
     *
     * @return 章节不存在时返回 false。
     */
    public boolean jumpToChapterStart(int targetId) {
        // The cover ID -2 is not looked up in the catalog and is always accepted.
        if (targetId == -2) {
            jumpToChapterPosition(targetId, 0);
            return true;
        }
        if (chapterInfoStore.getChapterById(targetId) == null) {
            return false;
        }
        jumpToChapterPosition(targetId, 0);
        return true;
    }

    /**
     * 跳转到下一章开头；封面页时跳转到第一章。
     */
    public boolean jumpToNextChapter() {
        // The current chapter ID comes from the navigator's page index, which is -2 on the cover.
        int currentId = getCurrentChapterId();
        if (currentId == -2) {
            jumpToChapterPosition(chapterInfoStore.getFirstChapterId(), 0);
            return true;
        }
        Bean chapter = chapterInfoStore.getNextChapter(currentId);
        if (chapter == null) {
            return false;
        }
        // Bean.chapterId is what serves as the chapter ID throughout this class.
        jumpToChapterPosition(chapter.chapterId, 0);
        return true;
    }

    /**
     * 跳转到上一章开头；第一章时跳转到封面页。
     */
    public boolean jumpToPrevChapter() {
        int currentId = getCurrentChapterId();
        // The check for the first chapter comes first, so going back from the first chapter lands
        // on the cover (-2) instead of failing.
        if (chapterInfoStore.isFirstChapter(currentId)) {
            jumpToChapterPosition(-2, 0);
            return true;
        }
        Bean chapter = chapterInfoStore.getPreviousChapter(currentId);
        if (chapter == null) {
            return false;
        }
        jumpToChapterPosition(chapter.chapterId, 0);
        return true;
    }

    /**
     * 停止当前加载。
     */
    public void stopLoading() {
        taskQueue.quitThread();
    }

    /**
     * 获取当前章节 ID。
     */
    public int getCurrentChapterId() {
        // Returns the chapter of the page on screen, not the pending chapterId field.
        return pageHelper.getPageIndex();
    }

    /**
     * 获取当前章节的页码索引。
     */
    public int getPageIndex() {
        return pageHelper.getCurrentIndex();
    }

    public void clearLayoutCaches() {
        styleHelper.clear();
    }

    public void pauseLayoutCaches() {
        styleHelper.pause();
    }

    public ReadTTSInfo getTtsInfo(ReadTTSInfo info, int offset) {
        return styleHelper.getTtsInfo(info, offset);
    }

    public void setTtsInfo(ReadTTSInfo info) {
        styleHelper.setTtsInfo(info);
    }

    public void clearPageCache() {
        stateHelper.clearAll();
    }

    public void refreshBookmarks() {
        stateHelper.initBookmarks(pageHelper.getCurrentChapter());
    }

    /**
     * 视图尺寸变化时刷新引擎参数。
     *
     * <p>引擎配置已初始化且尚未就绪时回调 onEngineReady，否则重新排版。
     */
    public void onSizeChanged(int width, int height) {
        // A size that has not changed is ignored. The first change after initEngine set opened
        // marks the engine ready and calls onRestorePosition instead of reflowing. Every other
        // change, including all changes before opened is set, calls reflowLayout, which does
        // nothing until a book is shown.
        if (viewWidth == width && viewHeight == height) {
            return;
        }
        viewWidth = width;
        viewHeight = height;
        if (sizeListener != null) {
            sizeListener.onPageSizeChanged(width, height);
        }
        PageLayout.setViewSize(width, height);
        ReaderUtil.logInfo("onSizeChanged, width=" + width + ", height=" + height);
        if (!engineReady && opened) {
            engineReady = true;
            if (engineCallback != null) {
                engineCallback.onRestorePosition();
            }
        } else {
            reflowLayout();
        }
    }

    /**
     * 打开一本书。
     *
     * <p>unique 解析为 [bookId, chapterId, position, ..., paragraphId]；paragraphId 大于 0 时按段落定位。
     */
    public void openBook(String unique) {
        // Only parses the token into pending state and reports back. Nothing is loaded here;
        // loadCatalog, refreshChapter or a jump later load this.chapterId.
        if (!engineReady) {
            ReaderUtil.logError("openBook失败, 请等待 onEngineReady 回调");
            return;
        }
        int[] fields = TextPaginator.parseDigitFields(unique);
        if (fields == null) {
            if (engineCallback != null) {
                // Error code 1 means the token could not be parsed; code 2 below means the book ID
                // is zero or negative.
                engineCallback.onBookOpenFailed(1, TextPaginator.getIndentLabel(1));
            }
            return;
        }
        bookId = fields[0];
        lastChapterId = -999;
        lastPositionId = -999;
        if (bookId <= 0) {
            if (engineCallback != null) {
                engineCallback.onBookOpenFailed(2, TextPaginator.getIndentLabel(2));
            }
            return;
        }
        this.chapterId = fields[1];
        position = fields[2];
        positionSet = false;
        pendingParagraphId = -1;
        // A paragraph ID needs more than four fields. When it is positive, it replaces the offset:
        // position becomes -1, so ChapterLoadTask resolves the paragraph instead.
        if (fields.length > 4 && fields[4] > 0) {
            position = -1;
            pendingParagraphId = fields[4];
        }
        if (engineCallback != null) {
            engineCallback.onBookOpened();
        }
    }

    public String getCurrentToken() {
        // Returns the navigator's chapter title.
        return pageHelper.getChapterTitle();
    }

    /**
     * 刷新当前页内容。
     */
    public void reloadLayout() {
        pageHelper.invalidateContent();
    }

    public void onPause() {
        pageHelper.getPageEngine().pauseAnimation();
    }

    public void onResume() {
        pageHelper.getPageEngine().resumeAnimation();
    }

    public void applyNightMode(boolean nightMode) {
        // onPageSettled is called only when setNightMode reports that the mode changed.
        if (PageLayout.setNightMode(nightMode)) {
            pageHelper.onPageSettled(nightMode);
        }
    }

    public String getChapterToken() {
        return pageHelper.dumpState();
    }

    public String getBookName() {
        return chapterInfoStore.getLog();
    }

    /**
     * 获取总章节数。
     */
    public int getTotalChapters() {
        return chapterInfoStore.getChapterCount();
    }

    public String getPageSummary() {
        return TextPaginator.getCurrentPageText(this);
    }

    public String getChapterPageText(int targetId) {
        return TextPaginator.getCurrentPageText(this);
    }

    /**
     * 获取当前位置的标准化 Unique 字符串。
     *
     * @return 未开书或无当前页时为空字符串。
     */
    public String getSelectionText() {
        // Builds a position token that jumpToUniquePosition can read back, because chapter and
        // start offset sit in fields 1 and 2. For example, a page of chapter 12 starting at offset
        // 340 gives formatPositionToken(bookId, 12, 340, 340). Before any book is shown the result
        // is an empty string.
        if (!isBookOpened()) {
            return "";
        }

        if (PageLayout.isVerticalScrollMode()) {
            Bean chapter = pageHelper.getCurrentChapter();
            if (chapter == null) {
                // With no current chapter in vertical scroll mode, the reader is on the cover, so
                // the cover token is returned.
                return coverToken(bookId);
            }
            int lastVisibleLine = VerticalScrollController.getLastVisibleLine(chapter.extra);
            int startIndex = lastVisibleLine;
            int endIndex = lastVisibleLine;
            return formatPositionToken(bookId, chapter.chapterId, startIndex, endIndex);
        } else {
            Paragraph page = pageHelper.getCurrentPage();
            if (page != null) {
                int chapterId = page.chapterId;
                int startOffset = page.startOffset;
                // The page's chapter id goes into the chapter slot, and its start offset into both
                // offset slots.
                return formatPositionToken(bookId, chapterId, startOffset, startOffset);
            }
            return "";
        }
    }

    /**
     * 判断当前页是否是最后一页。
     */
    public boolean isAtLastPage() {
        if (PageLayout.isVerticalScrollMode()) {
            // Vertical scroll mode asks the scroll controller, while paged mode treats a missing
            // next page as the end.
            return VerticalScrollController.isAtLastPage(this);
        } else {
            return pageHelper.getNextPage() == null;
        }
    }

    /**
     * 判断当前页是否是首页。
     */
    public boolean isAtFirstPage() {
        if (PageLayout.isVerticalScrollMode()) {
            return VerticalScrollController.isReaderOnCover(this);
        }
        return pageHelper.getPreviousPage() == null;
    }

    /**
     * 当前是否处于封面页。
     */
    public boolean isFirstChapter() {
        // Despite the name, this is true only on the cover (-2).
        return getCurrentChapterId() == -2;
    }

    public boolean isLoadingPage() {
        return stateHelper.isBookmarkAvailable();
    }

    /**
     * 当前章节是否未被缓存。
     */
    public boolean isCurrentChapterUncached() {
        // Checks the chapter currently on screen, not the pending target.
        return chapterCacheHelper.getCachedChapter(getCurrentChapterId()) == null;
    }

    /**
     * 设置是否订阅模式。
     * <p>
     * 关闭时按当前章节状态重新排版或清空其他章节缓存。
     */
    public void setSubscribeMode(boolean subscribeMode) {
        // subscribeMode is also passed to every later loadChapter call. Switching it on changes
        // nothing more here. Switching it off either reflows, which releases every cached chapter,
        // when the current chapter's pageCount is 1, or releases only the transient cache entries.
        if (this.subscribeMode == subscribeMode) {
            return;
        }
        this.subscribeMode = subscribeMode;
        if (!this.subscribeMode) {
            Bean chapter = chapterInfoStore.getChapterById(getCurrentChapterId());
            if (chapter != null && chapter.pageCount == 1) {
                ReaderUtil.logInfo("当前是订阅模式, 当前章节是阅读券购买的，清空缓存，重新布局");
                reflowLayout();
                return;
            }
            ReaderUtil.logInfo("当前是订阅模式, 清空其他章节缓存");
            chapterCacheHelper.releaseTransient();
        }
    }

    public void updateCatalogChapter(int chapterId) {
        Bean chapter = pageHelper.getCurrentChapter();
        // Passes both the given ID and the chapter currently shown, which may be null, to the ad
        // helper.
        pageInfoHelper.handlePageLoaded(chapterId, chapter);
    }

    public void updateTextRange(int cid, int pageIndex, boolean isUpArea) {
        textHelper.setMark(cid, pageIndex, isUpArea);
    }

    public String getMarkText(int chapterId, int start, int end) {
        return textHelper.getMarkText(chapterId, start, end);
    }

    @Nullable
    public Pair<String, RectF[]>[] getChapterRects(int chapterId) {
        return textHelper.getMarkRects(chapterId);
    }

    public Pair<String, RectF[]>[] getChapterRectsForPage(int chapterId, int pageIndex) {
        return textHelper.getPageMarkRects(chapterId, pageIndex);
    }

    public boolean canDrawPage(long key, int id) {
        // Returns the result of stateHelper.removeBookmark for the given key and ID.
        return stateHelper.removeBookmark(key, id);
    }

    public boolean canDrawPageWithToken(long key, int id, String token) {
        // Returns the result of stateHelper.addBookmark for the given key, ID and token.
        return stateHelper.addBookmark(key, id, token);
    }

    /**
     * 获取下一章 ID；封面页时为第一章，无下一章时为 -999。
     */
    public int getNextChapterId(int chapterId) {
        // The cover leads to the first chapter. -999 means there is no next chapter, the same
        // value openBook uses to reset the last chapter and position fields.
        if (isSentinelChapter(chapterId)) {
            return chapterInfoStore.getFirstChapterId();
        }
        Bean chapter = chapterInfoStore.getNextChapter(chapterId);
        if (chapter != null) {
            return chapter.chapterId;
        }
        return -999;
    }

    public void preloadChapter(int targetId) {
        // This method and the scroll methods below only delegate to scrollHelper.
        scrollHelper.preloadChapter(targetId);
    }

    public void pausePreload() {
        scrollHelper.pausePreload();
    }

    public void stopPreloadTask() {
        scrollHelper.stopPreloadTask();
    }

    public void stopPreload() {
        scrollHelper.stopPreload();
    }

    public void cancelLoads() {
        scrollHelper.cancelLoads();
    }

    public void scrollTo(int offset) {
        scrollHelper.scrollTo(offset);
    }

    /**
     * 设置颜色并刷新页面。
     *
     * @param bgColor 背景色。
     * @param txColor 正文色。
     * @param amColor 行尾色。
     */
    public void setBackground(int bgColor, int txColor, int amColor) {
        // (background, paragraph selection, TTS line); the body text keeps the style's colour, which txColor repeats
        PageLayout.setThemeColors(bgColor, amColor, PageLayout.ttsHighlightColorDay);
        // Colours need a redraw only, so no reflow is started.
        pageHelper.invalidateContent();
    }

    /**
     * 设置内边距，变更后重排。
     *
     * @param paddingX X 轴内边距。
     * @param offsetX  X 轴偏移。
     * @param paddingY Y 轴内边距。
     * @param offsetY  Y 轴偏移。
     */
    public void updatePadding(int paddingX, int offsetX, int paddingY, int offsetY) {
        // updateLayout runs before the reflow, and both are skipped when setInsets reports no
        // change.
        if (PageLayout.setInsets(paddingX, offsetX, paddingY, offsetY)) {
            pageHelper.updateLayout();
            reflowLayout();
        }
    }

    /**
     * 设置第四个边距参数，变更后重排。
     *
     * @param paddingY Y 轴偏移。
     */
    public void setPageMargin(int paddingY) {
        // Only the fourth inset slot takes the new value; topInset, headerOffset and rightInset
        // are passed back unchanged.
        if (PageLayout.setInsets(PageLayout.topInset, PageLayout.headerOffset, PageLayout.rightInset, paddingY)) {
            pageHelper.updateLayout();
            reflowLayout();
        }
    }

    public void updateChapterCache(int unlockedCount, int autoBuyCharge) {
        chapterCacheHelper.setCacheConfig(unlockedCount, autoBuyCharge);
    }

    /**
     * 加载目录数据。
     *
     * @param data 目录数据。
     */
    public void loadCatalog(JSONObject data) {
        // hadCatalog is read before the update. When the first catalog arrives, the pending target
        // from openBook is loaded. If the catalog is still missing, error 5 is reported. A later
        // update only rebuilds a scroll-mode view that has no page data yet.
        boolean hadCatalog = chapterInfoStore.hasChapters();
        chapterInfoStore.updateCatalog(data);
        if (!hadCatalog) {
            if (chapterInfoStore.hasChapters()) {
                chapterInfoStore.appendLog("，目录之前未初始化，但当前已初始化");
                reflowCurrentChapter();
            } else {
                chapterInfoStore.appendLog("，目录未初始化，失败");
                if (engineCallback != null) {
                    engineCallback.onBookOpenFailed(5, TextPaginator.getIndentLabel(5));
                }
            }
        } else {
            chapterInfoStore.appendLog("，目录之前已初始化");
            if (PageLayout.isScrollMode() && pageHelper.getContentView() != null && pageHelper.getContentView().getPageData() == null) {
                pageHelper.resetContent();
            }
        }
    }

    public void updateParagraphInfo(int chapterId, int paragraphId, int offset, String content, int length,
                                    boolean enabled, int style, int extra) {
        // All arguments are passed unchanged to paragraphHelper.
        paragraphHelper.updateParagraphInfo(chapterId, paragraphId, offset, content, length, enabled, style, extra);
    }

    public void updateParagraphs(String data) {
        paragraphHelper.updateParagraphs(data);
    }

    public void clearParagraphMarks() {
        paragraphHelper.clearMarks();
    }

    public void releaseParagraphs() {
        paragraphHelper.release();
    }

    /**
     * 获取章节列表。
     *
     * @param reverse 是否倒序
     * @return 列表
     */
    public ArrayList<ChapterBlock> getCatalog(boolean reverse) {
        // With reverse set, the list comes back in reverse order.
        return chapterInfoStore.buildChapterItems(reverse);
    }

    public boolean hasCatalog() {
        return chapterInfoStore.isFinished();
    }

    public boolean hasCachedChapters() {
        return stateHelper.hasBookmarkInView();
    }

    /**
     * 当前章节的页数。
     */
    public int getChapterCount() {
        // Each paragraphs entry serves as one page in showBean and renderPage, so the array length
        // is the page count. It is 0 when there is no current chapter or no paragraphs.
        Bean currentChapter = pageHelper.getCurrentChapter();
        if (currentChapter == null || currentChapter.paragraphs == null) {
            return 0;
        }
        return currentChapter.paragraphs.length;
    }

    /**
     * @param targetId 章节 ID。
     */
    public boolean hasChapter(int targetId) {
        return chapterInfoStore.getChapterById(targetId) != null;
    }

    /**
     * 是否为封面页或第一章。
     *
     * @param targetId 章节 ID。
     */
    public boolean isChapterAvailable(int targetId) {
        // True for the cover (-2) as well as for the first catalog chapter.
        return isSentinelChapter(targetId) || chapterInfoStore.isFirstChapter(targetId);
    }

    /**
     * @param targetId 章节 ID。
     */
    public boolean isChapterLoaded(int targetId) {
        return chapterInfoStore.isMaxChapter(targetId);
    }

    /**
     * @param targetId 章节 ID。
     */
    public boolean isChapterPrepared(int targetId) {
        return chapterInfoStore.isLocked(targetId);
    }

    public boolean isCurrentChapterLoaded() {
        return isChapterLoaded(getCurrentChapterId());
    }

    public int getChapterLoadState(int targetId) {
        return chapterInfoStore.getChapterIndex(targetId);
    }

    public int getChapterStatusFlag(int targetId) {
        Bean chapter = chapterInfoStore.getChapterById(targetId);
        // Returns -1 for an unknown chapter. setSubscribeMode treats a value of 1 as a signal to
        // reflow the current chapter.
        return chapter == null ? -1 : chapter.pageCount;
    }

    public int getFirstChapterId() {
        return chapterInfoStore.getFirstChapterId();
    }

    public boolean isCatalogEmpty() {
        // Calls deleteCatalogFile on the catalog and returns its result.
        return chapterInfoStore.deleteCatalogFile();
    }

    public int getChapterLabelCount() {
        return chapterInfoStore.getChapterCount();
    }

    /**
     * 是否已成功显示过书籍内容。
     */
    public boolean isBookOpened() {
        return bookReady;
    }

    @NonNull
    public VerticalScrollController getScrollController() {
        // The scroll controller is the navigator's page engine, the same object onPause and
        // onResume pause and resume.
        return pageHelper.getPageEngine();
    }
}

/*
 * Keeps bookmarks per chapter in a sparse map and mirrors them onto the reader's paragraphs so the
 * page view knows whether to draw a bookmark mark. In paged mode a Paragraph's extraFlags works as
 * a count of the bookmarks falling on it. initBookmarks builds the counts for a loaded chapter,
 * addBookmark and removeBookmark change them by one, and clearBookmarksInPage and clearAll set
 * them to zero. In vertical scroll mode no counts are kept. There, hasBookmarkInView and
 * clearBookmarksInPage compare bookmark offsets with the byte range of the visible lines instead.
 * addBookmark and removeBookmark redraw the view only when the shown page's count moves between
 * zero and nonzero.
 */
package app.reader.layout;

import android.util.SparseArray;

import androidx.collection.ArraySet;

import com.dralaro.read.readengine.bean.Bean;
import com.dralaro.read.readengine.bean.ChapterLayout;
import com.dralaro.read.readengine.bean.Paragraph;
import com.dralaro.read.readengine.view.PageView;

import config2.PageLayout;
import config2.ReaderUtil;

import layout.DataInfo;

import java.util.Set;

import reader.ReadEngine2;

/**
 * 书签管理器，负责初始化、添加、删除书签及检测当前页是否含有书签。
 *
 * <p>书签按章节存储在 {@link #bookmarks} 集合中；非横屏模式下，书签还会标记到
 * {@link com.dralaro.read.readengine.bean.Paragraph} 的 {@code extraFlags} 字段。
 */
public class BookmarkManager {

    /** 阅读引擎，用于获取章节数据。 */
    public final ReadEngine2 readEngine;

    /** 书签数据集合，key 是章节 Id，value 是该章节的书签集合。 */
    public SparseArray<Set<DataInfo>> bookmarks;

    /**
     * 构造一个书签管理器。
     *
     * @param readEngine 阅读引擎。
     */
    public BookmarkManager(ReadEngine2 readEngine) {
        this.readEngine = readEngine;
    }

    /**
     * 获取指定章节的书签集合。
     *
     * @param chapterId 章节 Id。
     * @return 对应的书签集合，未设置书签时返回 null。
     */
    private Set<DataInfo> getBookmarkSet(int chapterId) {
        // The map is created lazily by addBookmark, so a null map is treated here the same as a
        // chapter with no bookmarks.
        return bookmarks == null ? null : bookmarks.get(chapterId);
    }

    /**
     * 判断集合中是否已存在相同 id 或相同偏移的书签。
     *
     * @param set    待检查的书签集合，可空。
     * @param id     书签 Id。
     * @param offset 书签字节偏移。
     * @return 已存在则返回 true。
     */
    public static boolean containsBookmark(Set<DataInfo> set, long id, int offset) {
        if (set != null) {
            for (DataInfo dataInfo : set) {
                // Either a matching id or a matching start offset counts as a duplicate, so
                // addBookmark will not store two bookmarks with different ids at the same offset
                // in one chapter.
                if (dataInfo.id == id || dataInfo.startPosition == offset) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the per-paragraph bookmark counts for a loaded chapter in paged mode, and returns at
     * once in vertical scroll mode, which keeps no counts. Counts are only raised here, so it
     * expects paragraphs whose extraFlags start at zero.
     */
    public void initBookmarks(Bean chapter) {
        if (PageLayout.isVerticalScrollMode()) {
            return;
        }

        if (chapter == null || !chapter.hasContent()) {
            ReaderUtil.logError("initBookMark, " + "chapterInfo为空或无效, 返回");
            return;
        }

        Set<DataInfo> set = getBookmarkSet(chapter.chapterId);
        if (set == null || set.size() == 0) {
            ReaderUtil.logInfo("initBookMark, " + "无书签, 返回");
            return;
        }


        try {
            // Copying into an array lets each matched bookmark be nulled out, so it is counted on
            // one paragraph only and the stored set stays unchanged.
            DataInfo[] bookmarkArray = set.toArray(new DataInfo[0]);
            int originalLength = bookmarkArray.length;

            // 遍历所有段落
            for (Paragraph paragraph : chapter.paragraphs) {
                if (!paragraph.hasLines()) {
                    continue;
                }

                // done stays true only when every bookmark has already been matched; the scan then
                // stops at this paragraph instead of checking the rest of the chapter.
                boolean done = true;

                // 已标记的书签置空，不再参与后续匹配
                for (int j = 0; j < originalLength; j++) {
                    if (bookmarkArray[j] == null) {
                        continue;
                    }

                    done = false;
                    boolean hit = TextPaginator.isOffsetInLine(paragraph, bookmarkArray[j].startPosition);
                    if (hit) {
                        // Each hit adds one to the count, so two bookmarks on one page give
                        // extraFlags 2, which removeBookmark later lowers one at a time.
                        paragraph.extraFlags++;
                        bookmarkArray[j] = null;
                    }
                }
                if(done) {
                    break;
                }
            }
        } catch (Exception e) {
            // The exception is logged and swallowed, so counts raised before the failure stay in
            // place.
            ReaderUtil.logError("initBookMark, " + "error, " + e.getMessage());
        }
    }

    /**
     * 检测当前可见页面是否包含书签。
     *
     * @return 当前页含有书签则返回 true。
     */
    public boolean hasBookmarkInView() {
        PageView pv = readEngine.pageHelper.getReaderView();
        if (pv == null) {
            return false;
        }

        if (PageLayout.isVerticalScrollMode()) {
            // The set is looked up by the view's page index. A bookmark counts as visible when its
            // start offset lies between the first visible line's start offset and the last visible
            // line's end offset, both ends included.
            Set<DataInfo> set = bookmarks == null ? null : bookmarks.get(pv.getPageIndex());
            if (set != null && set.size() != 0) {
                ChapterLayout layout = readEngine.pageHelper.getReaderView().getGestureHandler().getCurrentPage();
                if (layout == null || !layout.hasVisiblePages()) {
                    return false;
                }
                int startBytePos = layout.lines[layout.startIndex].startOffset;
                int endBytePos = layout.lines[layout.endIndex].getEndOffset();

                for (DataInfo dataInfo : set) {
                    if (dataInfo.startPosition >= startBytePos && dataInfo.startPosition <= endBytePos) {
                        return true;
                    }
                }
            }
            return false;
        }

        // In paged mode the answer comes from the count on the shown page's Paragraph, so it is
        // only as current as the add, remove and init methods have kept it.
        return pv.getPageData() != null && pv.getPageData().extraFlags > 0;
    }

    /**
     * 移除指定章节中的某一条书签。
     *
     * @param id        书签 Id。
     * @param chapterId 章节 Id。
     * @return 删除成功返回 true，未找到对应书签返回 false。
     */
    public boolean removeBookmark(long id, int chapterId) {
        Set<DataInfo> set = bookmarks == null ? null : bookmarks.get(chapterId);

        if (set != null) {
            DataInfo toRemove = null;

            // Only the first entry with this id is taken, and the loop ends before set.remove, so
            // the set is never changed while it is being iterated.
            for (DataInfo dataInfo : set) {
                if (dataInfo.id == id) {
                    toRemove = dataInfo;
                    break;
                }
            }

            if (toRemove != null) {
                set.remove(toRemove);

                if (!PageLayout.isVerticalScrollMode()) {
                    Bean bean = readEngine.chapterCacheHelper.getCachedChapter(chapterId);
                    // The paragraph is found by the removed bookmark's offset in the cached
                    // chapter, the same lookup addBookmark uses to raise the count.
                    Paragraph p = TextPaginator.findLine(bean, toRemove.startPosition);
                    if (p != null) {
                        p.extraFlags--;
                        PageView pv = readEngine.pageHelper.getReaderView();
                        if (pv != null && pv.getPageData() == p) {
                            // The view is redrawn only when the shown page's count drops to zero,
                            // because a page that still has bookmarks keeps showing its mark.
                            if (p.extraFlags == 0) {
                                pv.invalidate();
                            }
                        }
                    }
                }

                return true;
            }
        }
        return false;
    }

    /**
     * 在指定章节添加一条书签。
     *
     * @param id        书签 Id。
     * @param chapterId 章节 Id。
     * @param extra     扩展信息，从中解析出书签的字节偏移。
     * @return 添加成功返回 true，已存在相同书签返回 false。
     */
    public boolean addBookmark(long id, int chapterId, String extra) {
        // The offset is parsed before the duplicate check, so containsBookmark compares this
        // parsed offset as well as the id.
        int startPos = TextPaginator.parseThirdField(extra);

        if (bookmarks == null) {
            bookmarks = new SparseArray<>();
        }

        Set<DataInfo> bookmarkSet = bookmarks.get(chapterId);
        if (bookmarkSet == null) {
            // A chapter seen for the first time gets an empty set, so no duplicate check is needed
            // on that branch.
            bookmarkSet = new ArraySet<>();
            bookmarks.append(chapterId, bookmarkSet);
        } else {
            if (containsBookmark(bookmarkSet, id, startPos)) {
                return false;
            }
        }

        DataInfo dataInfo = DataInfo.create(id, startPos, startPos);
        bookmarkSet.add(dataInfo);

        if (!PageLayout.isVerticalScrollMode()) {
            Bean bean = readEngine.chapterCacheHelper.getCachedChapter(chapterId);
            Paragraph p = TextPaginator.findLine(bean, startPos);
            if (p != null) {
                p.extraFlags++;
                PageView pv = readEngine.pageHelper.getReaderView();
                // Redraw only when this is the first bookmark on the shown page, meaning the count
                // has just gone from 0 to 1; later bookmarks on the same page change nothing
                // visible.
                if (pv != null && pv.getPageData() == p && p.extraFlags == 1) {
                    pv.invalidate();
                }
            }
        }

        return true;
    }

    /**
     * 检测能否添加书签。
     *
     * @return 当前页非自定义内容且能识别出当前阅读位置时返回 true。
     */
    public boolean isBookmarkAvailable() {
        // In vertical scroll mode any link of this chain may be null, and a layout with custom
        // content or no visible pages gives false. In paged mode the current page only needs lines
        // of text.
        if (PageLayout.isVerticalScrollMode()) {
            PageView readerView = readEngine.pageHelper.getReaderView();
            VerticalScrollController gestureHandler = readerView == null ? null : readerView.getGestureHandler();
            ChapterLayout currentPage = gestureHandler == null ? null : gestureHandler.getCurrentPage();

            return currentPage != null && !currentPage.hasCustomContent() && currentPage.hasVisiblePages();
        } else {
            Paragraph cachePage = readEngine.pageHelper.getCurrentPage();

            return cachePage != null && cachePage.hasLines();
        }
    }

    /**
     * 清除当前可见页上的所有书签，并同步更新所属章节的数据。
     */
    public void clearBookmarksInPage() {
        PageView pv = readEngine.pageHelper.getReaderView();
        if (bookmarks == null || pv == null) {
            return;
        }

        // The set is keyed by the view's page index here, as in hasBookmarkInView.
        Set<DataInfo> set = bookmarks.get(pv.getPageIndex());
        if (set != null) {
            Set<DataInfo> removed = null;

            int start;
            int end;
            // The flag is true in vertical scroll mode, where the range comes from the current
            // layout's visible lines. Otherwise it runs from the shown page's start offset to the
            // end offset TextPaginator reports for it.
            boolean horizontal = PageLayout.isVerticalScrollMode();

            if (horizontal) {
                ChapterLayout layout = pv.getGestureHandler().getCurrentPage();
                if (layout == null || !layout.hasVisiblePages()) {
                    return;
                }
                start = layout.lines[layout.startIndex].startOffset;
                end = layout.lines[layout.endIndex].getEndOffset();
            } else {
                if (!pv.hasItems()) {
                    return;
                }
                start = pv.getPageData().startOffset;
                end = TextPaginator.getLineEndOffset(pv.getPageData());
            }

            // Matches go into a separate set first so that set is not modified while iterated. The
            // range is inclusive at both ends: with start 100 and end 250, a bookmark at 250 is
            // caught.
            for (DataInfo mark : set) {
                if (mark.startPosition >= start && mark.startPosition <= end) {
                    if (removed == null) {
                        removed = new ArraySet<>();
                    }
                    removed.add(mark);
                }
            }
            if (removed != null) {
                // All matched ids go to the provider in one call, so the local removal below
                // happens for all of them or for none.
                long[] ids = new long[removed.size()];
                int index = 0;
                for (DataInfo rm : removed) {
                    ids[index++] = rm.id;
                }
                // 没有删除回调或回调删除成功时才移除本地书签
                boolean deleteResult = readEngine.adProvider != null && !readEngine.adProvider.deleteBookmarks(ids) ? false : true;

                if (deleteResult) {
                    set.removeAll(removed);
                    if (!horizontal) {
                        final Paragraph paragraph = pv.getPageData();

                        // Every bookmark on the shown page was just removed, so its count is set
                        // straight to zero rather than lowered once per bookmark.
                        paragraph.extraFlags = 0;
                        pv.invalidate();
                    }
                }
            }
        }
    }

    /** 清空全部书签数据，并将标记过的章节重置为无书签状态。 */
    public void clearAll() {
        if (bookmarks != null) {
            // Counts are reset only for cached chapters with content and a non-empty set. The map
            // is emptied afterwards in either mode but stays allocated.
            if (!PageLayout.isVerticalScrollMode()) {
                Bean[] chapters = readEngine.chapterCacheHelper.getCachedChapters();
                if (chapters != null) {
                    final PageView pageView = readEngine.pageHelper.getReaderView();
                    final Paragraph paragraph = pageView == null ? null : pageView.getPageData();

                    for (Bean bean : chapters) {
                        if (bean != null) {
                            if (bean.hasContent()) {
                                Set<DataInfo> set = bookmarks.get(bean.chapterId);
                                if (set != null && set.size() > 0) {
                                    // 重置标记
                                    for (Paragraph p : bean.paragraphs) {
                                        // The shown page is matched by object identity, and only
                                        // that paragraph triggers a redraw.
                                        if (paragraph != null && paragraph.chapterId == p.chapterId && paragraph == p) {
                                            p.extraFlags = 0;
                                            // 更新当前页显示
                                            pageView.invalidate();
                                        } else {
                                            p.extraFlags = 0;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            bookmarks.clear();
        }
    }
}

/*
 * Holds loaded chapters in a five-slot array and decides which to keep by their distance from the
 * chapter being read. addCache fills a free slot or the slot with the same id. When all five slots
 * are taken, it evicts the farthest chapter, and chapters behind the reader count double.
 * needsCache applies the same ranking to judge beforehand whether a chapter is worth loading.
 * preloadChapters walks forward opening chapters not yet cached, getCachedChapter drops entries
 * that have lost their content, and the listener hears of each chapter stored.
 */
package app.reader.layout;

import com.dralaro.read.readengine.bean.Bean;

import reader.ReadEngine2;

import config2.ReaderUtil;

/**
 * 章节缓存，最多保存 5 个章节，并负责预加载后续章节。
 */
public class ChapterCache {

    public interface CacheListener {
        void onChapterCached(int chapterId);
    }

    public final ReadEngine2 readEngine;
    /**
     * addCache creates this with length 5 on first use; slots may be null, and the loops in
     * addCache and needsCache index exactly five slots.
     */
    public Bean[] chapters;
    public CacheListener listener;

    /**
     * cacheSize is the step budget of preloadChapters and an upper bound on the distance
     * needsCache accepts; maxPreload limits how many chapters above getLastChapterId one preload
     * may open.
     */
    public int cacheSize;
    public int maxPreload;

    public ChapterCache(ReadEngine2 readEngine) {
        this.readEngine = readEngine;
        this.cacheSize = 3;
        this.maxPreload = 1;
    }

    public Bean getCachedChapter(int chapterId) {
        int i;
        if (this.chapters != null) {
            for (i = 0; i < this.chapters.length; ++i) {
                Bean current = this.chapters[i];
                if (current != null && current.chapterId == chapterId) {
                    // An entry without content is cleared and its slot freed, so the return below
                    // yields null and the caller sees the chapter as not cached.
                    if (!current.hasContent()) {
                        current.clearContent();
                        this.chapters[i] = null;
                    }

                    return this.chapters[i];
                }
            }
        }

        return null;
    }

    public void releaseAll() {
        int i;
        if (this.chapters != null) {
            for (i = 0; i < this.chapters.length; ++i) {
                if (this.chapters[i] != null) {
                    this.chapters[i].clearContent();
                    this.chapters[i] = null;
                }
            }
        }

    }

    public void setCacheConfig(int cacheSize, int maxPreload) {
        this.cacheSize = cacheSize;
        // maxPreload is capped at 10; cacheSize is stored as given, though needsCache never
        // accepts a distance above 4.
        this.maxPreload = Math.min(maxPreload, 10);
    }

    public void addCache(Bean chapter) {
        int i;
        if (this.chapters == null) {
            this.chapters = new Bean[5];
        }

        // A free slot, or one holding the same chapterId, is used first, so a reloaded chapter
        // replaces its old copy.
        for (i = 0; i < 5; ++i) { // fixed length
            if (this.chapters[i] == null || this.chapters[i].chapterId == chapter.chapterId) {
                this.chapters[i] = chapter;
                ReaderUtil.logInfo("addCache, 直接添加" + ", " + chapter.chapterId + ", " + chapter.title);
                if (this.listener != null) {
                    this.listener.onChapterCached(chapter.chapterId);
                }

                return;
            }
        }

        // All five slots are full here. The slot farthest from the current page's chapter is
        // chosen; with strict >, the first of equal distances wins, and if every distance is 0 the
        // index stays 0.
        int currentChapterId = this.readEngine.pageHelper.getPageIndex();
        int max = 0;
        int index = 0;

        for (i = 0; i < 5; ++i) {
            int d = distance(currentChapterId, this.chapters[i].chapterId);
            if (d > max) {
                index = i;
                max = d;
            }
        }

        // Example: reading chapter 10 with 8, 9, 11, 12 and 13 cached gives distances 4, 2, 1, 2
        // and 3, so chapter 8 is the candidate. A new chapter 14 at distance 4 is not nearer and
        // is rejected, but the engine's own chapterId is stored regardless.
        if (this.readEngine.chapterId == chapter.chapterId || distance(currentChapterId, chapter.chapterId) < max) {
            ReaderUtil.logInfo("addCache, 删除, " + this.chapters[index].chapterId + ", " + this.chapters[index].title);
            ReaderUtil.logInfo("addCache, 新增, " + chapter.chapterId + ", " + chapter.title);
            // The evicted chapter's content is cleared before its slot is reused.
            this.chapters[index].clearContent();
            this.chapters[index] = chapter;
            if (this.listener != null) {
                this.listener.onChapterCached(chapter.chapterId);
            }
        } else {
            ReaderUtil.logError("addCache, 将要缓存的章节比已在缓存的距离当前阅读章节都要远, 不处理, " + chapter.chapterId + ", " + chapter.title);
        }

    }

    public void releaseTransient() {
        int i;
        if (this.chapters != null) {
            for (i = 0; i < this.chapters.length; ++i) {
                // Only entries whose chapterIndex equals 1 are freed; all others stay cached.
                if (this.chapters[i] != null && this.chapters[i].chapterIndex == 1) {
                    this.chapters[i].clearContent();
                    this.chapters[i] = null;
                }
            }
        }

    }

    public boolean needsCache(int chapterId) {
        if (this.readEngine.chapterId == chapterId) {
            return true;
        } else {
            int currentChapterId = this.readEngine.pageHelper.getPageIndex();
            int chapterDistance = this.readEngine.chapterInfoStore.chapterDistance(currentChapterId, chapterId);
            // The store's distance must lie from 1 up to 4 and not exceed cacheSize; zero or
            // negative distances are refused.
            if ((chapterDistance <= 0 || chapterDistance > 4 || chapterDistance > this.cacheSize)) {
                return false;
            } else if (this.chapters == null) {
                return true;
            } else {
                int i;
                // 尝试找到一个空位置
                for (i = 0; i < 5; ++i) {
                    if (this.chapters[i] == null || this.chapters[i].chapterId == chapterId) {
                        return true;
                    }
                }

                // 尝试缓存距离阅读章节最近的章节
                int maxDistance = 0;

                // 找出离阅读距离最远的
                for (i = 0; i < 5; ++i) {
                    if (this.chapters[i] != null) {
                        int distance = this.distance(currentChapterId, this.chapters[i].chapterId);
                        if (distance > maxDistance) {
                            maxDistance = distance;
                        }
                    }
                }

                // 待缓存的距离较小，有缓存的较远
                return distance(currentChapterId, chapterId) < maxDistance;
            }
        }
    }

    public void preload(int chapterId) {
        preloadChapters(chapterId);
    }

    public Bean[] getCachedChapters() {
        return this.chapters;
    }

    public void preloadChapters(int chapterId) {
        int loadCount = 0;
        int remaining = this.cacheSize;
        // -2 starts from the store's first chapter, opening it if it is not cached and spending
        // one step of the cacheSize budget on it.
        if (chapterId == -2) {
            chapterId = this.readEngine.chapterInfoStore.getFirstChapterId();
            Bean chapter = this.getCachedChapter(chapterId);
            if (chapter == null) {
                this.readEngine.openChapter(chapterId);
            }

            --remaining;
        }

        int lastChapterId = this.readEngine.getLastChapterId();

        for (int i = 0; i < remaining; ++i) {
            Bean nextChapter = this.readEngine.chapterInfoStore.getNextChapter(chapterId);
            if (nextChapter == null) {
                break;
            }

            chapterId = nextChapter.chapterId;
            // Example: with cacheSize 3, maxPreload 1, getLastChapterId 5, a start at 4 and next
            // chapters 5, 6 and 7, chapter 5 is opened if missing, 6 is the one allowed above 5,
            // and 7 makes loadCount 2, which ends the loop.
            if (chapterId > lastChapterId) {
                ++loadCount;
                if (loadCount > this.maxPreload) {
                    break;
                }
            }

            // Chapters already in the cache are skipped, so openChapter runs only for missing
            // ones.
            Bean cached = this.getCachedChapter(chapterId);
            if (cached == null) {
                this.readEngine.openChapter(chapterId);
            }
        }

    }

    // 位于当前章节之前的章节，距离按两倍计算
    private int distance(int currentChapterId, int loadedChapterId) {
        // With currentChapterId 10, chapter 7 gives (10-7)*2 = 6 while chapter 13 gives 3. Chapters
        // behind the reader are therefore evicted first.
        return loadedChapterId < currentChapterId ? (currentChapterId - loadedChapterId) * 2 : loadedChapterId - currentChapterId;
    }
}

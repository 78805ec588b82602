/*
 * Keeps a comment counter for each paragraph of each chapter and draws the counters as tags beside
 * paragraphs. requestCounts asks the server for chapter counts unless an unexpired fetched range
 * already covers the start chapter. Each parsed entry becomes a TextLineItem counter through
 * updateCount, and the returned from–to range is then recorded with a ten-minute expiry. The host
 * ReadEngine is notified after every counter change. updatePosition lays a counter out and drawTag
 * paints it with the one shared ParagraphTagDrawer. Results from comment screens come back through
 * onCommentResult, which edits the same cache.
 */
package reader.ad;

import android.content.Intent;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.reader.chapter.TextLineItem;
import app.reading.helper.CommentFace;
import app.ui.NumberParser;

import net.ellazo.Param;

import reader.ReadEngine;

public class ParagraphCountManager {

    /**
     * 10 * 60 * 1000 = 600000 ms, counted from the moment a response is recorded.
     */
    public static final long CACHE_TIMEOUT_MS = 10 * 60 * 1000L;

    public final ReadEngine readerHost;
    public final ParagraphTagDrawer tagDrawer;
    /**
     * Maps chapter index to paragraph index to counter. It is null until the first update, and a
     * chapter map can stay empty after its last counter is removed.
     */
    public SparseArray<SparseArray<TextLineItem>> countCache;
    /**
     * Ranges the server has answered for, each with its own expiry. An entry is added only when a
     * response arrives.
     */
    public final List<CacheEntry> rangeCaches;

    public ParagraphCountManager(ReadEngine readerHost) {
        this.readerHost = readerHost;
        // The field is assigned before the check, so this exception is the only guard; every other
        // method uses readerHost without testing it.
        if (readerHost == null) {
            throw new RuntimeException("Param is not allow null");
        }
        rangeCaches = new ArrayList<>();
        tagDrawer = new ParagraphTagDrawer();
    }

    public void requestCounts(int startChapter) {
        // Coverage is tested for the start chapter only, while the range stored later is whatever
        // from–to the server returned.
        if (!isFetchedRecently(startChapter)) {
            fetchCounts(startChapter);
        }
    }

    public void drawTag(Canvas canvas, int chapterIndex, int paragraphIndex) {
        TextLineItem item = getCounter(chapterIndex, paragraphIndex);
        // Both a counter and its visible flag are required, and updatePosition must already have
        // placed the counter beside its paragraph.
        if (item != null && item.visible) {
            item.draw(canvas);
        }
    }

    public void updateCount(int chapterIndex, int paragraphIndex, int count, int activityType, boolean hot) {
        if (countCache == null) {
            countCache = new SparseArray<>();
        }
        // A count of zero or less means the paragraph carries no tag.
        boolean empty = count <= 0;
        SparseArray<TextLineItem> chapterCounts = getChapterCounts(chapterIndex);
        TextLineItem counter = null;

        if (chapterCounts == null) {
            chapterCounts = new SparseArray<>();
            countCache.put(chapterIndex, chapterCounts);
        } else {
            counter = chapterCounts.get(paragraphIndex);
        }

        // There are four cases. No counter and a positive count creates one, and no counter with
        // an empty count does nothing. An existing counter with an empty count is removed;
        // otherwise it is updated in place.
        if (counter == null) {
            if (!empty) {
                chapterCounts.put(paragraphIndex, TextLineItem.create(tagDrawer, paragraphIndex, count, activityType, hot));
            }
        } else if (empty) {
            chapterCounts.remove(paragraphIndex);
        } else {
            counter.update(count , activityType, hot);
        }

        // The host is notified even when nothing changed, such as count 0 for a paragraph that
        // never had a counter, with false as the last argument.
        readerHost.notifyCountChanged(chapterIndex, paragraphIndex, !empty);
    }

    public void updatePosition(int chapterIndex, int paragraphIndex, float paddingLeft, int indentBasedLeft, float lineBottom) {
        TextLineItem counter = getCounter(chapterIndex, paragraphIndex);
        if (counter != null) {
            counter.layout(paddingLeft, indentBasedLeft, lineBottom);
        }
    }

    public void onCommentResult(int chapterIndex, int paragraphIndex, boolean isPublish, int circleId, Intent data) {
        TextLineItem counter = getCounter(chapterIndex, paragraphIndex);
        // The existing counter's getIndex() value is the base for the new count, or 0 when the
        // paragraph has no counter yet.
        int oldCount = counter != null ? counter.getIndex() : 0;
        int newCount;
        if (isPublish) {
            // Publishing adds 2 when a circle id is set and the result carries a non-empty
            // topicId, otherwise 1; base 4 with circleId 7 and a topicId gives 6. data is read in
            // both branches, so it must not be null.
            newCount = oldCount + (circleId != -1 && !TextUtils.isEmpty(data.getStringExtra("topicId")) ? 2 : 1);
        } else {
            // Otherwise the count is taken from the mTopicTotalResult extra, or 1 when that extra
            // is absent.
            newCount = data.getIntExtra("mTopicTotalResult", 1);
        }

        if (countCache == null) {
            countCache = new SparseArray<>();
        }

        SparseArray<TextLineItem> chapterCounts = getChapterCounts(chapterIndex);
        if (chapterCounts == null) {
            chapterCounts = new SparseArray<>();
            countCache.put(chapterIndex, chapterCounts);
        }
        TextLineItem item = chapterCounts.get(paragraphIndex);
        if (item == null) {
            // A new counter starts with activity type -1 and no highlight. It is stored before the
            // sign check, so a non-positive count removes it again just below.
            item = TextLineItem.create(tagDrawer, paragraphIndex, newCount, -1, false);
            chapterCounts.put(paragraphIndex, item);
        }
        if (newCount > 0) {
            item.update(newCount);
        } else {
            chapterCounts.remove(paragraphIndex);
        }

        readerHost.notifyCountChanged(chapterIndex, paragraphIndex, newCount > 0);
    }

    public void applyTheme(boolean isNightMode) {
        tagDrawer.applyTheme(isNightMode);
    }

    // True if a still valid fetched range covers the chapter; expired covering ranges are dropped.
    private boolean isFetchedRecently(int chapterIndex) {
        // Walking from the end lets remove(i) drop an expired entry without skipping the next one.
        // The first covering entry still in date ends the search with true.
        for (int i = rangeCaches.size() - 1; i >= 0; i--) {
            CacheEntry entry = rangeCaches.get(i);
            if (chapterIndex < entry.startChapter || chapterIndex > entry.endChapter) {
                continue;
            }

            if (entry.expireTime > System.currentTimeMillis()) {
                return true;
            } else {
                rangeCaches.remove(i);
            }
        }
        return false;
    }

    private void fetchCounts(int startChapter) {
        ReadingUtil.logInfo("段评数量, 开始获取, " + startChapter);
        SignedNetHelper.getInstance().getFromNet(
                ApiEndpoints.paragraphAndLabelUrl,
                new TaggedLogCallback<JSONObject>("ReadEngine") {
                    @Override
                    public void onResult(JSONObject data, boolean success) {
                        // The response's own from–to range is what gets recorded at the end,
                        // whether or not countMap could be read.
                        int from = data.optInt("from");
                        int to = data.optInt("to");
                        ReadingUtil.logInfo("段评数量, 获取成功, " + from + "-" + to);
                        JSONObject countMap = data.optJSONObject("countMap");
                        // When highlightNum is missing, the hot threshold becomes
                        // Integer.MAX_VALUE. When chapterLabelNum is missing it becomes 0, so i <
                        // 0 never holds and every paragraph below gets activity type -1.
                        int showLabelNum = data.optInt("showLabelNum", Integer.MAX_VALUE);
                        int highlightNum = data.optInt("highlightNum", Integer.MAX_VALUE);
                        int chapterLabelNum = data.optInt("chapterLabelNum", 0);
                        if (countMap != null) {
                            try {
                                Iterator<String> chapterIds = countMap.keys();
                                while (chapterIds.hasNext()) {
                                    String chapterKey = chapterIds.next();
                                    int chapterId = NumberParser.parseInt(chapterKey);
                                    JSONObject paras = countMap.optJSONObject(chapterKey);
                                    List<CountItem> chapterCounts = new ArrayList<>();
                                    if (paras != null) {
                                        Iterator<String> paragraphs = paras.keys();
                                        while (paragraphs.hasNext()) {
                                            String paragraphKey = paragraphs.next();
                                            int paragraphIndex = NumberParser.parseInt(paragraphKey);
                                            JSONObject item = paras.optJSONObject(paragraphKey);
                                            // The total is the plain count plus every face count;
                                            // count 3 with face counts summing to 7 gives 10,
                                            // which is hot when 10 >= highlightNum.
                                            int total = item.optInt("count", 0);
                                            int[] counts = new int[CommentFace.faceNames.length];
                                            for (int i = 0; i < CommentFace.faceNames.length; i++) {
                                                total += item.optInt(CommentFace.faceNames[i], 0);
                                                counts[i] = item.optInt(CommentFace.faceNames[i], 0);
                                            }
                                            boolean hot = total >= highlightNum;
                                            // counts holds the faces in CommentFace.faceNames
                                            // order. The returned pair gives the activity type
                                            // first and the sort key second.
                                            Pair<Integer, Integer> topFace = CommentFace.findTopFace(counts, showLabelNum);
                                            int activityType = topFace.first;
                                            int sortIndex = topFace.second;
                                            chapterCounts.add(new CountItem(paragraphIndex, total, activityType, sortIndex, hot));
                                        }

                                        try {
                                            // Sorts by sort key in descending order, so the
                                            // highest keys come first and are the ones that fall
                                            // within chapterLabelNum below.
                                            Collections.sort(chapterCounts, (a, b) -> {
                                                return Integer.compare(CountItem.getSortKey(b), CountItem.getSortKey(a));
                                            });
                                        } catch (IllegalArgumentException e) {
                                            e.printStackTrace();
                                        }

                                        // The first chapterLabelNum paragraphs show their label without highlight.
                                        for (int i = 0; i < chapterCounts.size(); i++) {
                                            CountItem entry = chapterCounts.get(i);
                                            updateCount(
                                                    chapterId,
                                                    CountItem.getParagraphIndex(entry),
                                                    CountItem.getTotalCount(entry),
                                                    i < chapterLabelNum ? CountItem.getShownCount(entry) : -1,
                                                    i < chapterLabelNum ? false : CountItem.isHighlighted(entry));
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Any exception stops all remaining chapters and paragraphs.
                                // Counters already applied stay in place, and the range is still
                                // recorded below.
                                ReadingUtil.logInfo("段评数量, 处理出错, " + e.getMessage());
                            }
                        }
                        // getRanges hands back the live list, so this adds a CacheEntry whose ten
                        // minutes start now.
                        getRanges(ParagraphCountManager.this).add(new CacheEntry(from, to));
                    }
                },
                Param.ofType1("bookId", String.valueOf(readerHost.getBookId())),
                Param.ofType1("startChapter", String.valueOf(startChapter)));
    }

    private SparseArray<TextLineItem> getChapterCounts(int chapterIndex) {
        if (countCache == null) {
            return null;
        }
        return countCache.get(chapterIndex);
    }

    private TextLineItem getCounter(int chapterIndex, int paragraphIndex) {
        SparseArray<TextLineItem> chapterCounts = getChapterCounts(chapterIndex);
        return chapterCounts != null ? chapterCounts.get(paragraphIndex) : null;
    }

    /**
     * Holds one parsed paragraph entry. shownCount carries the activity type taken from the top
     * face, and sortKey orders the entries within a chapter.
     */
    public static class CountItem {
        public int paragraphIndex, totalCount, sortKey;
        public int shownCount;
        public boolean highlighted;

        /**
         * fetchCounts passes the activity type into the shownCount slot.
         */
        public CountItem(int paragraphIndex, int totalCount, int shownCount, int sortKey, boolean highlighted) {
            this.paragraphIndex = paragraphIndex;
            this.totalCount = totalCount;
            this.shownCount = shownCount;
            this.sortKey = sortKey;
            this.highlighted = highlighted;
        }

        public static int getParagraphIndex(CountItem item) {
            return item.paragraphIndex;
        }

        public static int getTotalCount(CountItem item) {
            return item.totalCount;
        }

        public static int getShownCount(CountItem item) {
            return item.shownCount;
        }

        public static boolean isHighlighted(CountItem item) {
            return item.highlighted;
        }

        public static int getSortKey(CountItem item) {
            return item.sortKey;
        }
    }

    /**
     * Describes one answered chapter range. Both ends count as covered in isFetchedRecently, and
     * the expiry is fixed at construction.
     */
    public static class CacheEntry {
        public int startChapter;
        public int endChapter;
        public long expireTime;

        public CacheEntry(int start, int end) {
            this.startChapter = start;
            this.endChapter = end;
            this.expireTime = System.currentTimeMillis() + CACHE_TIMEOUT_MS;
        }
    }

    /**
     * Returns the list itself rather than a copy, so additions go straight into the range cache.
     */
    public static List getRanges(ParagraphCountManager instance) {
        return instance.rangeCaches;
    }
}

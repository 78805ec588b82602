/*
 * Holds a book's chapter catalog in memory and keeps it in step with a local catalog file. Catalog
 * JSON comes either from the file, through loadCatalogFromFile, or from the server, through
 * updateCatalog, and both go through mergeChapterJson. That method either builds the whole list or
 * appends a chunk whose ids are all newer, and setChapters then sorts the list and rebuilds the
 * id-to-index map that the lookup methods use. Before the list is replaced, the tail flag of the
 * cached last chapter is refreshed through the engine's cache and paint helpers. Server merges
 * then write the catalog back to disk.
 */
package app.reader.layout;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.dralaro.read.readengine.bean.Bean;
import com.dralaro.read.readengine.bean.ChapterLayout;
import com.dralaro.read.readengine.bean.Paragraph;
import com.dralaro.utils.FileUtil;

import config2.PageLayout;
import config2.ReaderUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import layout.ChapterBlock;
import org.json.JSONArray;
import org.json.JSONObject;

import reader.ReadEngine2;

/**
 * 阅读引擎章节目录管理
 */
public class ChapterCatalog {
    /**
     * Engine whose bookId, chapter cache, page and paint helpers and callback this catalog uses.
     */
    public final ReadEngine2 reader;

    /**
     * Sorted by Bean.chapterId ascending once set, so array order equals id order. Null, never empty,
     * when there is no catalog.
     */
    public Bean[] chapters;
    /**
     * Maps chapterId to its position in chapters. setChapters rebuilds it together with chapters,
     * and it is null whenever chapters is null, so lookups check it first.
     */
    public SparseIntArray chapterIndexes;
    /**
     * Highest chapterId merged so far; starts at 0 and mergeChapterJson only raises it. A later
     * chunk is accepted only when its minChapterId is greater than this value.
     */
    public int maxChapterId;
    public int firstChapterId;
    /**
     * Fee point copied from the latest non-empty catalog chunk and written back out by saveToFile.
     */
    public int feePoint;
    /**
     * Completion state; isLocked treats the last catalog entry as locked while this is false.
     */
    public boolean finished;

    /**
     * Catalog log buffer. updateCatalog starts a fresh one for each merge, file loads reuse
     * whatever buffer exists, and appendLog drops text while it is null.
     */
    public StringBuilder logBuilder;

    public ChapterCatalog(ReadEngine2 engine) {
        this.reader = engine;
    }

    // ====================== JSON解析 ======================

    public static List<ChapterBlock> parseChapters(JSONObject json, int[] finishInfoOut) {
        // isFinish is normalised to 1 or 0, and feePoint defaults to 0 when the key is absent.
        int isFinish = json.optInt("isFinish") == 1 ? 1 : 0;
        int feePoint = json.optInt("feePoint");

        // finishInfoOut is optional and needs at least two slots: slot 0 gets isFinish and slot 1
        // gets feePoint.
        if (finishInfoOut != null && finishInfoOut.length > 1) {
            finishInfoOut[0] = isFinish;
            finishInfoOut[1] = feePoint;
        }

        JSONArray contents = json.optJSONArray("contents");
        List<ChapterBlock> list = new ArrayList<>();

        // A missing or empty contents array gives an empty list, never null.
        if (contents != null && contents.length() > 0) {
            int len = contents.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = contents.optJSONObject(i);
                ChapterBlock chapter = new ChapterBlock();
                // ChapterBlock's length holds the feeType.
                chapter.chapterId = obj.optInt("chapterId");
                chapter.chapterName = obj.optString("chapterName");
                chapter.volumeName = obj.optString("volumeName");
                chapter.length = obj.optInt("feeType");

                if (chapter.chapterName != null) {
                    chapter.chapterName = ReaderUtil.trimFullWidth(chapter.chapterName);
                }
                if (chapter.volumeName != null) {
                    chapter.volumeName = ReaderUtil.trimFullWidth(chapter.volumeName);
                }

                list.add(chapter);
            }
        }
        return list;
    }

    /**
     * 更新最后章节缓存并刷新UI
     */
    private void updateLastChapterCache(String prefix, boolean isBold) {
        // Nothing to do without a catalog. The last entry is read from the array as it currently
        // stands, and mergeChapterJson calls this before installing new chapters.
        if (chapters == null || chapters.length <= 0) {
            return;
        }

        // 如果最后一章已加入缓存，更新最后一章的缓存，并更新当前内容（悬尾的情况）
        Bean lastChapter = chapters[chapters.length - 1];
        // Only a chapter already in the engine cache has laid-out pages whose tail flag needs
        // changing.
        Bean chapterInfo = reader.chapterCacheHelper.getCachedChapter(lastChapter.chapterId);
        if (chapterInfo != null) {
            appendLog(", updateCacheAndUIWhenCatalogueChanged[");
            try {
                ReaderUtil.logError(prefix + "最后一章已经加入缓存，要更新数据");
                // In vertical scroll mode the tail hangs on the current page. In paged modes it
                // sits on the last paragraph or on the first slice page linked after it, and the
                // slice is preferred when present.
                if (PageLayout.isVerticalScrollMode()) {
                    appendLog("上下滚动模式");
                    ChapterLayout pageData = reader.pageHelper.getPageEngine().getCurrentPage();
                    if (pageData != null && pageData.tail != null) {
                        pageData.tail.isBold = isBold;
                    }
                } else {
                    appendLog("非上下滚动模式");
                    Paragraph[] contents = chapterInfo.paragraphs;
                    // Assumes at least one paragraph; an empty array throws, and the exception is
                    // caught below.
                    Paragraph item = contents[contents.length - 1];
                    if (item.next != null && item.next.highlight != null) {
                        item.next.highlight.isBold = isBold;
                    } else if (item.highlight != null) {
                        item.highlight.isBold = isBold;
                    }
                }
                // Posts a refresh for the chapter so the changed flag is drawn.
                reader.paintHelper.relayoutChapter(lastChapter.chapterId);
            } catch (Exception e) {
                appendLog(", 异常=" + e.getMessage());
            }
            appendLog("]");
        } else {
            ReaderUtil.logError(prefix + "最后一章未加入缓存，无需处理");
        }
    }

    /**
     * 设置章节数据
     */
    private void setChapters(ArrayList<Bean> list) {
        // Sorting by id makes array order equal id order even when chunks arrive out of order, and
        // getNextChapter, getPreviousChapter and chapterDistance depend on that. Example: ids 12,
        // 10, 15 become 10, 12, 15 at indexes 0, 1, 2.
        if (list != null && !list.isEmpty()) {
            Collections.sort(list, new Comparator<Bean>() {
                @Override
                public int compare(Bean o1, Bean o2) {
                    // Compares instead of subtracting, so ids of large opposite sign cannot
                    // overflow.
                    return o1.chapterId < o2.chapterId ? -1 : (o1.chapterId == o2.chapterId ? 0 : 1);
                }
            });
            this.chapters = list.toArray(new Bean[0]);

            // 记录首章id
            this.firstChapterId = chapters[0].chapterId;

            // 构建id到数组索引的映射，O(1)反查
            this.chapterIndexes = new SparseIntArray(list.size());
            for (int i = 0, len = chapters.length; i < len; i++) {
                // For a duplicate id the later position overwrites the earlier one, so the map
                // points at the last of them.
                chapterIndexes.put(chapters[i].chapterId, i);
            }
        } else {
            // A null or empty list clears both structures; firstChapterId and maxChapterId keep
            // their old values.
            this.chapters = null;
            this.chapterIndexes = null;
        }
    }

    /**
     * 合并章节JSON数据
     *
     * @param jsonObject 章节JSON
     * @param isHead     区分目录来自文件读取还是返回合并
     */
    private boolean mergeChapterJson(JSONObject jsonObject, boolean isHead) {
        // Only server merges start a new log; file loads append to an existing buffer, if there is
        // one.
        if (isHead) {
            this.logBuilder = new StringBuilder();
        }

        try {
            // 获取完结状态作为新状态，再检查，若状态变更，以新状态为准
            boolean isCompleted = jsonObject.optInt("isFinish") == 1;
            int feePoint = jsonObject.optInt("feePoint");

            // 以最小id为指标，比本地最大id大时进行更新
            int minChapterId = jsonObject.optInt("minChapterId");
            appendLog("isCompleted=" + isCompleted + ", minChapterId=" + minChapterId + ", mMaxChapterId=" + maxChapterId);

            JSONArray jsonList = jsonObject.optJSONArray("contents");
            // 章节列表不为空，解析转换保存
            if (jsonList != null && jsonList.length() > 0) {
                // Finish state and fee point are taken from every non-empty chunk before the
                // newness check, so they change even when the chunk is then rejected.
                this.finished = isCompleted;
                this.feePoint = feePoint;

                int chapterSize = jsonList.length();

                boolean isAppend = false;
                ArrayList<Bean> tempList;
                // On first load the chunk is the whole catalog, so isAppend marks that the
                // incoming JSON can be saved unchanged.
                if (chapters == null) {
                    tempList = new ArrayList<Bean>(chapterSize);
                    appendLog(", mArrayChapter==null");
                    isAppend = true;
                } else {
                    // Example: with a local max of 120, a minChapterId of 120 rejects the chunk,
                    // while 121 appends it after a copy of the existing beans.
                    if (minChapterId <= maxChapterId) {
                        appendLog(", minChapterId <= mMaxChapterId 返回");
                        ReaderUtil.logError("更新目录, 数据异常, 版本号一致, minChapterId=" + minChapterId + ", localMaxChapterId" + maxChapterId);
                        return false;
                    }

                    int newSize = chapters.length + jsonList.length();
                    appendLog(", oldLength=" + chapters.length + ", newLength=" + newSize);
                    tempList = new ArrayList<Bean>(newSize);
                    Collections.addAll(tempList, chapters);
                }

                for (int i = 0; i < chapterSize; i++) {
                    JSONObject objChapter = jsonList.optJSONObject(i);
                    int chapterId = objChapter.optInt("chapterId");

                    String chapterName = objChapter.optString("chapterName");
                    String volumeName = objChapter.optString("volumeName");
                    int feeType = objChapter.optInt("feeType");

                    Bean chapter = new Bean();
                    chapter.chapterId = chapterId;
                    chapter.title = ReaderUtil.trimFullWidth(chapterName);
                    chapter.volumeName = ReaderUtil.trimFullWidth(volumeName);
                    // Bean.chapterIndex carries the feeType, which saveToFile and
                    // buildChapterItems read back.
                    chapter.chapterIndex = feeType;
                    tempList.add(chapter);

                    // Tracks the maximum while reading, whatever the order inside the chunk.
                    if (chapterId > maxChapterId) {
                        maxChapterId = chapterId;
                    }
                }
                appendLog(", 更新后mMaxChapterId=" + maxChapterId);

                // 目录更新后，更新最后一章的缓存，并更新当前内容（悬尾的情况）
                updateLastChapterCache("更新目录, " + "章节更新，", false);

                setChapters(tempList);

                // 目录日志
                if (logBuilder != null) {
                    int newFirstId = (chapters != null && chapters.length > 0) ? chapters[0].chapterId : -1;
                    int newLastId = (chapters != null && chapters.length > 0) ? chapters[chapters.length - 1].chapterId : -1;
                    appendLog(", 更新mArrayChapter firstChapterId=" + newFirstId + " lastChapterId=" + newLastId);
                }

                // A first load saves the incoming JSON unchanged. An append rebuilds the full file
                // from memory because the chunk holds only the new chapters.
                if (isHead) { // 拉取数据，更新并进行文件保存
                    saveToFile(isAppend ? jsonObject : null);
                }
                return true;
            } else {
                // 章节列表为空，直接更新完结状态
                boolean isStateChanged = chapters != null && chapters.length > 0 && finished != isCompleted;
                if (isStateChanged) {
                    this.finished = isCompleted;

                    // 不影响核心章节信息，进行文件保存
                    if (isHead) {
                        saveToFile(null);
                    }

                    // 目录更新后，更新最后一章的缓存，并更新当前内容（悬尾的情况）
                    updateLastChapterCache("更新目录, " + "完结状态变更，", isCompleted == false);
                } else {
                    ReaderUtil.logError("更新目录, " + "传入参数异常, 无列表数据");
                }
                appendLog(", jsonList为空");
            }
        } catch (Exception e) {
            appendLog("异常=" + e.getMessage());
            ReaderUtil.logError("更新目录, 处理异常, " + e.getMessage());
        }
        return false;
    }

    /**
     * 保存目录到文件
     *
     * @param oldJson 完整目录数据，为null时由内存中目录生成
     */
    private void saveToFile(JSONObject oldJson) {
        JSONObject jsonCatalog = null;
        if (oldJson == null) {
            if (chapters == null || chapters.length == 0) {
                ReaderUtil.logError("目录保存失败, 内存中无列表数据");
                return;
            }

            jsonCatalog = new JSONObject();
            try {
                // Not finished is written as 2; it still parses back as unfinished, because only 1
                // means finished.
                jsonCatalog.put("isFinish", finished ? 1 : 2);
                jsonCatalog.put("feePoint", feePoint);

                JSONArray jsonArray = new JSONArray();
                for (Bean chapter : chapters) {
                    JSONObject objChapter = new JSONObject();
                    objChapter.put("chapterId", chapter.chapterId);
                    objChapter.put("chapterName", chapter.title);
                    objChapter.put("volumeName", chapter.volumeName);
                    objChapter.put("feeType", chapter.chapterIndex);

                    jsonArray.put(objChapter);
                }
                jsonCatalog.put("contents", jsonArray);
            } catch (Exception e) {
                ReaderUtil.logError("目录保存异常, " + e.getMessage());
                return;
            }
        } else {
            jsonCatalog = oldJson;
        }

        // Writes to the same path that loadCatalogFromFile and readLastChapterId read; a failed
        // write is only logged.
        String targetPath = getCatalogFilePath(reader.bookId);
        boolean success = FileUtil.write(jsonCatalog.toString(), targetPath);
        if (success) {
            ReaderUtil.logInfo("目录保存成功, " + targetPath);
        } else {
            ReaderUtil.logError("目录保存失败, " + targetPath);
        }
    }

    public static String getCatalogFilePath(int bookId) {
        // The catalog file is <bookId>.cle inside the book's chapter directory, next to the
        // chapter content files.
        return PageLayout.getChapterPath(bookId) + bookId + ".cle";
    }


    // ====================== 目录文件 ======================

    /**
     * 从目录文件读取最后一章id
     */
    public static int readLastChapterId(int bookId) {
        // -999 is returned for a non-positive bookId, a missing or empty file, an empty contents
        // array, or JSON that fails to parse.
        int lastChapterId = -999;

        if (bookId > 0) {
            String filePath = getCatalogFilePath(bookId);
            String content = FileUtil.read2String(filePath);
            if (!TextUtils.isEmpty(content)) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONArray jsonList = jsonObject.optJSONArray("contents");
                    if (jsonList != null && jsonList.length() > 0) {
                        // Takes the last entry as written, which is the highest id only when the
                        // file was saved in sorted order.
                        JSONObject objChapter = jsonList.optJSONObject(jsonList.length() - 1);
                        lastChapterId = objChapter.optInt("chapterId", -999);
                    }
                } catch (Exception e) {
                }
            }
        }
        return lastChapterId;
    }


    // ====================== Getter区域 ======================

    public boolean hasChapters() {
        return chapters != null && chapters.length > 0;
    }

    public int getChapterCount() {
        return chapters == null ? 0 : chapters.length;
    }

    /**
     * 章节id对应的数组索引，未找到返回0
     */
    public int getChapterIndex(int chapterId) {
        // A missing id also returns 0, the same value as the first chapter's index.
        return chapterIndexes != null ? chapterIndexes.get(chapterId, 0) : 0;
    }

    /**
     * 根据章节id查询章节（O(1)反查）
     */
    public Bean getChapterById(int chapterId) {
        if (chapterIndexes != null) {
            int idx = chapterIndexes.get(chapterId, -1);
            // Range check against the current array before indexing.
            if (idx >= 0 && idx < chapters.length) {
                return chapters[idx];
            }
        }
        return null;
    }

    public int getFeePoint() {
        return feePoint;
    }

    public Bean getNextChapter(int chapterId) {
        // Returns null for an unknown id and for the last entry; isLocked relies on both cases.
        if (chapterIndexes != null) {
            int idx = chapterIndexes.get(chapterId, -1);
            if (idx >= 0) {
                idx++;
                if (idx < chapters.length) {
                    return chapters[idx];
                }
            }
        }
        return null;
    }

    public int getFirstChapterId() {
        return firstChapterId;
    }

    public Bean getPreviousChapter(int chapterId) {
        if (chapterIndexes != null) {
            int idx = chapterIndexes.get(chapterId, -1);
            // idx > 0 excludes the first chapter and, because -1 is the miss value, also excludes
            // unknown ids.
            if (idx > 0 && idx < chapters.length) {
                return chapters[idx - 1];
            }
        }
        return null;
    }

    /**
     * 两个章节之间的差值
     */
    public int chapterDistance(int fromId, int toId) {
        // Example: ids 10, 12, 15 sit at indexes 0, 1, 2, so distance(10, 15) is 2. If either id
        // is absent, the raw id difference is used instead, so distance(11, 15) is 4.
        if (chapterIndexes != null) {
            int fromIdx = chapterIndexes.get(fromId, -1);
            int toIdx = chapterIndexes.get(toId, -1);
            if (fromIdx >= 0 && toIdx >= 0) {
                return toIdx - fromIdx;
            }
        }
        // 未找到索引时按id差值估算
        return toId - fromId;
    }

    /**
     * 构建章节项目列表
     */
    public ArrayList<ChapterBlock> buildChapterItems(boolean hasCover) {
        // Returns null when there is no catalog, unlike the empty list that parseChapters gives.
        if (chapters == null) return null;
        ArrayList<ChapterBlock> items = new ArrayList<>(chapters.length + (hasCover ? 1 : 0));
        if (hasCover) {
            ChapterBlock cover = new ChapterBlock();
            // -2 marks the cover entry, and isLocked also excludes that id.
            cover.chapterId = -2;
            cover.chapterName = "封面页";
            items.add(cover);
        }
        for (Bean chapter : chapters) {
            ChapterBlock item = new ChapterBlock();
            item.chapterId = chapter.chapterId;
            item.chapterName = chapter.title;
            item.volumeName = chapter.volumeName;
            item.length = chapter.chapterIndex;
            items.add(item);
        }
        return items;
    }

    public boolean isFirstChapter(int chapterId) {
        return firstChapterId == chapterId;
    }

    public int getMaxChapterId() {
        return maxChapterId;
    }

    public boolean isMaxChapter(int chapterId) {
        return maxChapterId == chapterId;
    }

    /**
     * 未完结且为目录中最后一章时返回true
     */
    public boolean isLocked(int chapterId) {
        // Example: in an unfinished book with ids 10, 12, 15, id 15 is locked and id 12 is not. An
        // id missing from the catalog is also locked, because getNextChapter returns null for it.
        // A finished book locks nothing.
        return !finished && chapterId != -2 && getNextChapter(chapterId) == null;
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * 从本地文件加载目录，内存中有目录时返回true
     */
    public boolean loadCatalogFromFile() {
        boolean hasFile = false;
        String catalogPath = getCatalogFilePath(reader.bookId);

        String catalogData = FileUtil.read2String(catalogPath);
        if (!TextUtils.isEmpty(catalogData)) {
            try {
                // Merged with isHead false, so nothing is rewritten to disk. Parse and merge
                // errors are swallowed, and hasFile still becomes true.
                mergeChapterJson(new JSONObject(catalogData), false);
            } catch (Exception e) {
                ReaderUtil.logError("处理目录内容失败, 报错, " + e.getMessage() + ", " + catalogPath);
            }
            hasFile = true;
        }

        // A file that exists but yields no catalog is deleted, so the next load starts clean.
        if (chapters == null && hasFile) {
            // 初始化失败时，清理无效目录文件（未写入文件时无需清理）
            ReaderUtil.logInfo("删除异常的目录文件, " + catalogPath);
            FileUtil.deleteFile(catalogPath);
        }

        // 通知调用处最大章节id
        if (reader.engineCallback != null) {
            ReaderUtil.logInfo("通知目录获取, maxChapterId=" + maxChapterId);
            reader.engineCallback.onCatalogLoaded(maxChapterId);
        }
        return chapters != null;
    }

    /**
     * 章节日志
     */
    public void appendLog(String msg) {
        if (logBuilder != null) {
            logBuilder.append(msg);
        }
    }

    public String getLog() {
        return logBuilder == null ? "" : logBuilder.toString();
    }

    /**
     * 删除目录本地文件
     */
    public boolean deleteCatalogFile() {
        String targetPath = getCatalogFilePath(reader.bookId);
        boolean success = FileUtil.deleteFile(targetPath);
        if (success) {
            ReaderUtil.logInfo("目录删除成功, " + targetPath);
        } else {
            ReaderUtil.logError("目录删除失败, " + targetPath);
        }
        return success;
    }

    /**
     * 章节合并，保存目录
     */
    public boolean updateCatalog(JSONObject jsonObject) {
        // Server path: starts a new log, merges the chunk and saves to disk when the chunk is
        // accepted. Returns false for rejected, empty or failed chunks, including an empty chunk
        // that only changed the finish state.
        return mergeChapterJson(jsonObject, true);
    }
}

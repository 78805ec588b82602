/*
 * Keeps reading bookmarks in a local greenDAO table, scoped to the current user name and a book
 * id, and keeps that table in step with the server. Each row carries two flags: mIsDeleted marks a
 * soft delete that is still waiting to be uploaded, and mIsSyncToServer is false for rows the
 * server has not yet confirmed. backupBookMarks uploads the unconfirmed rows; when the upload
 * succeeds, deleted rows are removed and the others are marked synced. fetchServerMarks pulls the
 * server list, merges it into the table using mCreateTime, and removes synced local rows the
 * server no longer has. saveCurrentMark writes the row before the engine stores the mark, and
 * undoes that write if the engine fails.
 */
package reader.ad;

import android.text.TextUtils;

import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.database.greendao.ReadBookMarkInfoDao;
import com.dralaro.reader.read.model.bean.db.ReadBookMarkInfo;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.bookshelf.sync.BookShelfManager;
import app.database.DbHelper;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallbackV2;
import app.permission.ToastUtil;
import com.dralaro.utils.StringUtil;
import net.ellazo.Param;
import reader.ReadEngine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书签管理工具类
 */
public class BookMarkHelper {

    /**
     * 同步本地书架书籍书签回调
     */
    public interface SyncCallback {
        /**
         * success is true with a null list for guests and false with a null list on a network
         * error. On a successful fetch the list holds the parsed server entries when the book is
         * off the shelf, or every non-deleted local row after merging when it is on the shelf.
         */
        void onResult(boolean success, List<ReadBookMarkInfo> marks);

        /**
         * Posted to the UI thread only when a fetch inserted, updated or removed local rows, so a
         * caller can reload from the table.
         */
        void onMarksChanged();
    }


    /**
     * 在给定书签列表中按照给定的路径信息规则查找书签对象
     */
    public static ReadBookMarkInfo findMarkInList(List<ReadBookMarkInfo> markList, String readPosition) {
        // Matches on exact readPosition equality through findMarkByPosition, and the first match
        // wins. A null list gives null.
        return findMarkByPosition(markList, readPosition);
    }

    public static long insertMark(ReadBookMarkInfo mark) {
        // Returns the new primary key, or the existing mId when the mark already had one and the
        // update worked, and -1 otherwise.
        return insert(mark);
    }

    public static long updateMark(ReadBookMarkInfo mark) {
        // Returns 1 when the DAO update succeeded and 0 for a null mark or when the DAO threw.
        return update(mark);
    }

    /**
     * 保存当前阅读位置到数据库书签表
     *
     * @return 引擎保存书签是否成功
     */
    public static boolean saveCurrentMark(ReadEngine mReadEngine) {
        // Stays false when no engine is given, and nothing is written in that case.
        boolean result = false;

        if (mReadEngine != null) {
            int tmpBookId = mReadEngine.getBookId();
            String tmpReadPosition = mReadEngine.getReadPosition();

            // 查询数据库的书签
            ReadBookMarkInfo bookMarkInfo = queryMarkByPosition(tmpBookId, tmpReadPosition);
            boolean isInsert = false;
            // A row already stored for this user, book and position is reused, even a soft-deleted
            // one. Only when no such row exists is a new one filled from the engine's current
            // chapter, position and quoted text.
            if (bookMarkInfo == null) {
                // 找不到，新建
                bookMarkInfo = new ReadBookMarkInfo();
                isInsert = true;
                bookMarkInfo.mUserName = VipUtil.getUserName();
                bookMarkInfo.mBookId = tmpBookId;
                bookMarkInfo.mChapterId = mReadEngine.getCurrentChapterId();
                bookMarkInfo.mChapterName = mReadEngine.getChapterName();
                bookMarkInfo.mReadPosition = tmpReadPosition;
                bookMarkInfo.mQuotedContent = mReadEngine.getQuotedContent(20);
            }

            // 合并/更新其余内容
            boolean oldIsDeleted = bookMarkInfo.mIsDeleted;
            // The previous deleted flag and time are kept so that a failed engine save can put the
            // row back exactly as it was.
            long oldCreateTime = bookMarkInfo.mCreateTime;
            // Clearing the flag revives a soft-deleted mark. The fresh time becomes markTime on
            // the next backup and is compared with the server time during a fetch.
            bookMarkInfo.mIsDeleted = false;
            bookMarkInfo.mCreateTime = System.currentTimeMillis();

            long markId = 0;
            // An insert returns the generated key. An update only reports a status, so the
            // existing mId is used instead.
            if (isInsert) {
                markId = insertMark(bookMarkInfo);
            } else {
                updateMark(bookMarkInfo);
                markId = bookMarkInfo.mId;
            }

            // The engine receives the database id, which is why the row has to be written before
            // this call.
            boolean isSaveSuccess = mReadEngine.saveMark(markId, bookMarkInfo.mChapterId, bookMarkInfo.mReadPosition);
            // Rollback: a newly inserted row is deleted by its key, and a reused row gets its old
            // deleted flag and time written back.
            if (!isSaveSuccess) {
                // 保存失败回滚操作
                if (isInsert) {
                    deleteMarkByKey(markId);
                } else {
                    bookMarkInfo.mIsDeleted = oldIsDeleted;
                    bookMarkInfo.mCreateTime = oldCreateTime;
                    updateMark(bookMarkInfo);
                }
            }

            result = isSaveSuccess;
        }

        return result;
    }

    /**
     * 备份书籍书签
     */
    public static void backupBookMarks(final int bookId) {
        // Guests have no server copy, so nothing is uploaded.
        if (VipUtil.isGuest()) {
            return;
        }

        // 查询需要同步的书签
        final List<ReadBookMarkInfo> mBookMarks = queryUnsyncedMarks(bookId);
        // Only rows with mIsSyncToServer false are sent, whether deleted or live. An empty result
        // ends the backup here.
        if (mBookMarks == null || mBookMarks.isEmpty()) {
            return;
        }
        ReadingUtil.logInfo("备份书签，开始");

        // These snapshots of time and deleted flag, taken per row before the request, let the
        // success callback notice rows that changed while the request was in flight. For example,
        // a mark deleted by the user in the meantime now has mIsDeleted true where the snapshot
        // says false, so the callback leaves it pending for the next backup.
        final long[] sentTimes = new long[mBookMarks.size()];
        final boolean[] sentDeleted = new boolean[mBookMarks.size()];
        for (int i = 0; i < mBookMarks.size(); i++) {
            sentTimes[i] = mBookMarks.get(i).mCreateTime;
            sentDeleted[i] = mBookMarks.get(i).mIsDeleted;
        }

        JSONArray backupArray = null;
        StringBuilder deleteKeys = null;
        // Deleted rows are sent only as their positions joined by commas, so two deleted marks at
        // "a" and "b" give keys "a,b". Live rows are sent as JSON objects built by toJson.
        for (ReadBookMarkInfo mark : mBookMarks) {
            if (mark.mIsDeleted) {
                // 已删除的书签
                if (deleteKeys == null) {
                    deleteKeys = new StringBuilder();
                } else {
                    deleteKeys.append(",");
                }
                deleteKeys.append(mark.mReadPosition);
            } else {
                if (backupArray == null) {
                    backupArray = new JSONArray();
                }
                // 待新增的书签
                backupArray.put(BookMarkHelper.toJson(mark));
            }
        }

        // A single callback serves both the save request and the delete request below.
        final TaggedLogCallbackV2<Object> callback = new TaggedLogCallbackV2<Object>("ReadEngine") {
            @Override
            public void onResult(Object object, boolean isCache) {
                ReadingUtil.logInfo("备份书签，成功");

                // Uses the list captured before the request; rows changed since then are skipped.
                // Deleted rows are physically removed now that the server has them. The other
                // rows are marked synced, so the next backup skips them.
                for (int i = 0; i < mBookMarks.size(); i++) {
                    // Each row is reloaded by id and skipped when it is gone, already synced, or
                    // its deleted flag or time differs from the snapshot.
                    final ReadBookMarkInfo mark = BookMarkHelper.loadMark(mBookMarks.get(i).mId);
                    if (mark == null || mark.mIsSyncToServer
                            || mark.mIsDeleted != sentDeleted[i]
                            || mark.mCreateTime != sentTimes[i]) {
                        continue;
                    }
                    if (mark.mIsDeleted) {
                        // 已删除的书签删除标记为已备份(实体一致)
                        BookMarkHelper.removeMarkRecord(mark);
                    } else {
                        // 修改标记已经同步到书签管理(状态同步)
                        mark.mIsSyncToServer = true;
                        BookMarkHelper.updateMark(mark);
                    }
                }
            }
        };

        // When any live row exists, one save request carries the JSON data, its MD5 and any
        // deletion keys, or an empty string when there are none. Deletions alone go to the delete
        // endpoint.
        if (backupArray != null) {// 新增/更新
            String backupJson = backupArray.toString();
            String md5 = StringUtil.md5(backupJson);
            SignedNetHelper.getInstance().postWithParams(ApiEndpoints.bookMarkSaveUrl,
                    callback,
                    Param.ofType1("bookId", String.valueOf(bookId)),
                    Param.ofType1("md5", md5),
                    Param.ofType1("data", backupJson),
                    Param.ofType1("keys", deleteKeys == null ? "" : deleteKeys.toString()));
        } else if (deleteKeys != null) {// 删除
            SignedNetHelper.getInstance().postWithParams(ApiEndpoints.bookMarkDeleteUrl,
                    callback,
                    Param.ofType1("bookId", String.valueOf(bookId)),
                    Param.ofType1("keys", deleteKeys.toString()));
        }
    }

    /**
     * A synced mark is soft-deleted: it becomes deleted and unsynced with a fresh time, so the
     * next backup sends its key. An unsynced mark is removed from the table outright, and nothing
     * is uploaded for it.
     */
    public static void deleteMark(Long markId) {
        ReadBookMarkInfo mark = BookMarkHelper.loadMark(markId);
        if (mark != null) {
            if (mark.mIsSyncToServer) {
                // 已同步的书签记录删除状态为已删除
                mark.mIsDeleted = true;
                // 状态改变为待上传状态
                mark.mIsSyncToServer = false;
                mark.mCreateTime = System.currentTimeMillis();

                BookMarkHelper.updateMark(mark);
            } else {
                // 未上传待同步的书签，直接删除已插入的记录
                BookMarkHelper.removeMarkRecord(mark);
            }
        }
    }

    /**
     * 删除书签
     */
    public static void deleteMarks(long[] markIds) {
        // A null or empty array does nothing, and each id is handled on its own by deleteMark.
        if (markIds != null && markIds.length > 0) {
            for (long id : markIds) {
                deleteMark(id);
            }
        }
    }

    /**
     * Returns 1 after a successful physical delete and 0 when the DAO threw.
     */
    public static long removeMarkRecord(ReadBookMarkInfo deletedMark) {
        try {
            DbHelper.getSession().getReadBookMarkInfoDao().delete(deletedMark);
            return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 删除本书所有的书签数据
     */
    public static void deleteMarksOfBook(int bookId) {
        // Physically deletes every row of this book for the current user in one transaction,
        // including soft-deleted and unsynced rows, so nothing of them is left to upload.
        List<ReadBookMarkInfo> existItems = queryMarksOfBook(bookId);
        if (existItems != null && existItems.size() > 0) {
            DbHelper.getSession().getReadBookMarkInfoDao().deleteInTx(existItems);
        }
    }

    /**
     * 插入一条新书签记录，已有主键时改为更新
     *
     * @param bookMark
     * @return 主键ID. <=0 插入失败
     */
    public static long insert(ReadBookMarkInfo bookMark) {
        // -1 is returned for a null mark.
        long result = -1;
        if (bookMark == null) {
            return result;
        }

        // With no primary key the DAO inserts the row and returns the new row id. With a key the
        // row is updated, and its mId is returned only if the update succeeded.
        if (bookMark.mId == null) {
            result = DbHelper.getSession().getReadBookMarkInfoDao().insert(bookMark);
        } else {
            // 已存在记录，直接修改主键为id的记录信息为新的对象
            long updRslt = BookMarkHelper.update(bookMark);
            if (updRslt > 0) {
                result = bookMark.mId;
            }
        }

        return result;
    }

    /**
     * Any exception from the DAO is swallowed, so this call never reports a failure.
     */
    public static void deleteMarkByKey(Long markId) {
        try {
            DbHelper.getSession().getReadBookMarkInfoDao().deleteByKey(markId);
        } catch (Exception e) {
        }
    }

    /**
     * 请求获取服务端存的书签
     *
     * @param isShow   是否需要回调事件，用于页面交互
     */
    public static AbsNetHelper.RequestHandle fetchServerMarks(final int booId,
                                                              final boolean isShow,
                                                              final SyncCallback callback) {
        // For guests the callback is invoked at once, on the calling thread, with success and a
        // null list. No request is made and null is returned.
        if (VipUtil.isGuest()) {// 游客
            if (callback != null) {
                callback.onResult(true, null);
            }
            return null;
        }

        // The soft reference keeps a pending request from holding the callback strongly. Each use
        // reads get() again, and if the callback has been cleared nothing is delivered.
        final SoftReference<SyncCallback> callbackRef = new SoftReference<>(callback);
        return SignedNetHelper.getInstance().getFromNet(ApiEndpoints.bookMarkQueryUrl,
                new TaggedLogCallbackV2<JSONArray>("ReadEngine") {
                    @Override
                    public void onResult(JSONArray object, boolean isCache) {
                        // Shelf status decides the mode. On the shelf, server entries are merged
                        // into the table. Off the shelf, they are only collected in memory for the
                        // callback.
                        boolean isOnShelf = BookShelfManager.isOnShelf(booId);

                        boolean hasDataChange = false;
                        final List<ReadBookMarkInfo> result = new ArrayList<>();
                        // An empty server array skips both the merge and the removal pass, so
                        // local rows stay as they are.
                        if (object.length() > 0) {
                            // 批量处理
                            List<Long> papiKeys = new ArrayList<>();
                            // Every local row of the book, including soft-deleted ones, is loaded
                            // once and then matched by position.
                            List<ReadBookMarkInfo> libKeys = isOnShelf ? queryMarksOfBook(booId) : null;

                            ReadBookMarkInfo mergedMark;
                            JSONObject curMark;
                            String readPosition;
                            int chapterId;

                            String quotedContent;
                            long createTime;
                            String chapterName;
                            for (int i = 0, len = object.length(); i < len; i++) {
                                // Off the shelf with no callback wanted there is nothing to do, so
                                // the loop ends on its first pass.
                                if (!isOnShelf && !isShow) {
                                    // 不在书架且无需回调，终止后续操作
                                    break;
                                }

                                curMark = object.optJSONObject(i);
                                if (curMark == null) {
                                    continue;
                                }

                                readPosition = curMark.optString("markPosition");
                                chapterId = curMark.optInt("chapterId");
                                quotedContent = curMark.optString("markSummary");
                                createTime = curMark.optLong("markTime");
                                chapterName = curMark.optString("chapterName");
                                if (!isOnShelf) {
                                    // 不在书架，仅缓存
                                    result.add(new ReadBookMarkInfo(booId,
                                            readPosition,
                                            chapterId,
                                            chapterName,
                                            quotedContent,
                                            createTime,
                                            true));
                                } else {
                                    // 在书架，同步数据

                                    mergedMark = findMarkInList(libKeys, readPosition);
                                    // A server entry with no local match is inserted. The returned
                                    // id is recorded, even -1 after a failed insert.
                                    if (mergedMark == null) {
                                        // 远程存,本地没有，插入数据库
                                        hasDataChange = true;
                                        long markId = insertMark(new ReadBookMarkInfo(booId,
                                                readPosition,
                                                chapterId,
                                                chapterName,
                                                quotedContent,
                                                createTime,
                                                true));
                                        papiKeys.add(markId);
                                    } else {
                                        // 远程、本地都存在，则根据时效性、删除标记来处理同步
                                        papiKeys.add(mergedMark.mId);
                                        if (mergedMark.mIsDeleted) {// 本地已删除待同步
                                            // A local deletion newer than the server time stays
                                            // pending so the backup can send it. For example,
                                            // local 2000 against server 1500 is skipped, while a
                                            // server time of 2000 or later revives the row.
                                            if (mergedMark.mCreateTime > createTime) {// 冲突时以最新时间为准
                                                continue;
                                            }
                                            // 远程时间不早于本地删除时间，恢复为已同步状态，同步远程时间
                                            hasDataChange = true;
                                            mergedMark.mIsDeleted = false;
                                            mergedMark.mIsSyncToServer = true;
                                            mergedMark.mCreateTime = createTime;
                                            updateMark(mergedMark);
                                        } else {// 未删除
                                            // For a live row the server time always wins: the row
                                            // is marked synced and takes the server time whenever
                                            // it was unsynced or the times differ.
                                            if (!mergedMark.mIsSyncToServer
                                                    || mergedMark.mCreateTime != createTime) {
                                                // 未同步或时间不一致，更新为已同步状态，同步远程时间
                                                hasDataChange = true;
                                                mergedMark.mIsSyncToServer = true;
                                                mergedMark.mCreateTime = createTime;
                                                updateMark(mergedMark);
                                            }
                                        }
                                    }
                                }
                            }

                            // Local rows that matched no server entry are removed if they are
                            // synced or soft-deleted. Unsynced live rows are kept so the next
                            // backup can send them.
                            if (libKeys != null) {
                                // 删除排除的记录
                                for (ReadBookMarkInfo item : libKeys) {
                                    if (!papiKeys.contains(item.mId)
                                            && (item.mIsSyncToServer || item.mIsDeleted)) {
                                        hasDataChange = true;
                                        removeMarkRecord(item);
                                    }
                                }
                            }

                            // The reference is checked again inside the posted Runnable, since it
                            // may be cleared before the Runnable runs.
                            if (hasDataChange && callbackRef.get() != null) {
                                ToastUtil.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callbackRef.get() != null) {
                                            callbackRef.get().onMarksChanged();
                                        }
                                    }
                                });
                            }
                        }

                        // On the shelf the result is every non-deleted row after the merge. Off
                        // the shelf it is the parsed server entries.
                        if (isShow && callbackRef.get() != null) {
                            if (isOnShelf) {
                                result.addAll(queryActiveMarks(booId));
                            }

                            // 在主线程回调
                            ToastUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callbackRef.get() != null) {
                                        callbackRef.get().onResult(true, result);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(NetException neterror) {
                        super.onError(neterror);
                        // On failure a callback is made only when the caller asked for one, and it
                        // reports false with a null list.
                        if (isShow && callbackRef.get() != null) {
                            ToastUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (callbackRef.get() != null) {
                                        callbackRef.get().onResult(false, null);
                                    }
                                }
                            });
                        }
                    }
                },
                Param.ofType1("bookId", String.valueOf(booId)));
    }


    /**
     * 根据指定书籍id，从书签表中获取所有书签数据
     */
    public static List<ReadBookMarkInfo> queryMarksOfBook(final int bookId) {
        // Returns every row of this user and book, deleted or not.
        return DbHelper.getSession().getReadBookMarkInfoDao().queryBuilder()
                .where(ReadBookMarkInfoDao.Properties.MUserName.eq(VipUtil.getUserName()),
                        ReadBookMarkInfoDao.Properties.MBookId.eq(bookId))
                .list();
    }


    /**
     * 获取待同步书签
     */
    public static List<ReadBookMarkInfo> queryUnsyncedMarks(int bookId) {
        // Returns the rows waiting for upload, whether soft-deleted or live.
        return DbHelper.getSession().getReadBookMarkInfoDao().queryBuilder()
                .where(ReadBookMarkInfoDao.Properties.MUserName.eq(VipUtil.getUserName()),
                        ReadBookMarkInfoDao.Properties.MBookId.eq(bookId),
                        ReadBookMarkInfoDao.Properties.MIsSyncToServer.eq(false))
                .list();
    }

    /**
     * 获取未删除的书签列表
     */
    public static List<ReadBookMarkInfo> queryActiveMarks(int bookId) {
        // Returns the non-deleted rows, whether synced or not.
        return DbHelper.getSession().getReadBookMarkInfoDao().queryBuilder()
                .where(ReadBookMarkInfoDao.Properties.MUserName.eq(VipUtil.getUserName()),
                        ReadBookMarkInfoDao.Properties.MBookId.eq(bookId),
                        ReadBookMarkInfoDao.Properties.MIsDeleted.eq(false))
                .list();
    }

    /**
     * 根据指定书籍id和readPosition从书签表中找到数据
     */
    public static ReadBookMarkInfo queryMarkByPosition(int bookId, String usedReadPosition) {
        List<ReadBookMarkInfo> keys = DbHelper.getSession().getReadBookMarkInfoDao().queryBuilder()
                .where(ReadBookMarkInfoDao.Properties.MUserName.eq(VipUtil.getUserName()),
                        ReadBookMarkInfoDao.Properties.MBookId.eq(bookId),
                        ReadBookMarkInfoDao.Properties.MReadPosition.eq(usedReadPosition))
                .list();

        // When several rows share the position, the first one in the query result is returned. No
        // row gives null.
        return keys != null && keys.size() > 0 ? keys.get(0) : null;
    }

    /**
     * 在给定书签列表中按照指定阅读位置信息查询
     *
     * @param markList     列表数据
     * @param readPosition 阅读路径
     */
    public static ReadBookMarkInfo findMarkByPosition(List<ReadBookMarkInfo> markList, String readPosition) {
        // A null list, or no row at this position, gives null.
        if (markList != null) {
            for (ReadBookMarkInfo mark : markList) {
                if (TextUtils.equals(mark.mReadPosition, readPosition)) {
                    return mark;
                }
            }
        }

        return null;
    }

    /**
     * 将对象序列化
     */
    public static JSONObject toJson(ReadBookMarkInfo obj) {
        // The keys match the ones fetchServerMarks reads. putOpt leaves out null values, and a
        // null mark gives an empty object.
        JSONObject key = new JSONObject();
        if (obj != null) {
            try {
                key.putOpt("chapterId", obj.mChapterId);
                key.putOpt("markPosition", obj.mReadPosition);
                key.putOpt("markSummary", obj.mQuotedContent);
                key.putOpt("markTime", obj.mCreateTime);
                key.putOpt("chapterName", obj.mChapterName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return key;
    }

    /**
     * 获取对象
     *
     * @param id key
     */
    public static ReadBookMarkInfo loadMark(long id) {
        // greenDAO load returns null when no row has this key.
        return DbHelper.getSession().getReadBookMarkInfoDao().load(id);
    }

    /**
     * 更新数据
     */
    public static long update(ReadBookMarkInfo createInfo) {
        // Returns 0 for a null argument or when the DAO throws, and 1 otherwise.
        long result = 0;
        if (createInfo == null) {
            return result;
        }
        try {
            DbHelper.getSession().getReadBookMarkInfoDao().update(createInfo);
            result = 1;
        } catch (Exception e) {
        }

        return result;
    }
}

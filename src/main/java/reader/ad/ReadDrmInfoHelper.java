/*
 * Stores a DRM data string for each user, book and chapter in a greenDAO table reached through
 * DbHelper's session. Every method except queryByUserBookChapter keys its lookups by the signed-in
 * user's name from VipUtil. The int-argument insert reads the row first and then either adds it or
 * updates it in place.
 */
package reader.ad;

import com.dralaro.reader.database.greendao.ReadDrmInfoDao;
import com.dralaro.reader.read.model.bean.db.ReadDrmInfo;

import account.VipUtil;

import java.util.List;

import app.database.DbHelper;

/**
 * 阅读drm信息辅助类
 *
 */
public class ReadDrmInfoHelper {

    /**
     * Deletes every row for the current user and this book in one transaction, and does nothing
     * when there are none.
     */
    public static void deleteByBook(int bookId) {
        List<ReadDrmInfo> data = ReadDrmInfoHelper.queryByBook(bookId);
        if (data != null && data.size() > 0) {
            DbHelper.getSession().getReadDrmInfoDao().deleteInTx(data);
        }
    }

    /**
     * Returns an empty string, not null, when the chapter has no stored row.
     */
    public static String getDrmData(int bookId, int chapterId) {
        ReadDrmInfo info = ReadDrmInfoHelper.queryByBookChapter(bookId, chapterId);
        return info == null ? "" : info.mData;
    }

    public static List<ReadDrmInfo> queryByBook(int bookId) {
        return DbHelper.getSession().getReadDrmInfoDao().queryBuilder()
                .where(ReadDrmInfoDao.Properties.MUserName.eq(VipUtil.getUserName()), ReadDrmInfoDao.Properties.MBookId.eq(bookId))
                .list();
    }

    public static ReadDrmInfo queryByBookChapter(int bookId, int chapterId) {
        return queryByUserBookChapter(VipUtil.getUserName(), bookId, chapterId);
    }

    public static void delete(int bookId, int chapterId) {
        DbHelper.delete(queryByBookChapter(bookId, chapterId));
    }

    /**
     * If several rows match, the first one the query returns is used.
     */
    public static ReadDrmInfo queryByUserBookChapter(String userName, int bookId, int chapterId) {
        List<ReadDrmInfo> list = DbHelper.getSession().getReadDrmInfoDao().queryBuilder()
                .where(ReadDrmInfoDao.Properties.MUserName.eq(userName), ReadDrmInfoDao.Properties.MBookId.eq(bookId)
                        , ReadDrmInfoDao.Properties.MChapterId.eq(chapterId))
                .list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    /**
     * The return value means different things: a new row gives greenDAO's inserted row id, while
     * an existing row gives update's 1 or 0.
     */
    public static long insert(int bookId, int chapterId, String data) {
        ReadDrmInfo readDrmInfo = queryByBookChapter(bookId, chapterId);
        if (readDrmInfo == null) {
            return insert(new ReadDrmInfo(VipUtil.getUserName(), bookId, chapterId, data));
        } else {
            readDrmInfo.mData = data;
            return update(readDrmInfo);
        }
    }

    /**
     * Returns 1 on success, and 0 for a null argument or any exception thrown by the update.
     */
    public static long update(ReadDrmInfo readDrmInfo) {
        if (readDrmInfo == null) {
            return 0L;
        }

        try {
            DbHelper.getSession().getReadDrmInfoDao().update(readDrmInfo);
            return 1L;
        } catch (Exception e) {
            return 0L;
        }
    }

    /**
     * A row without an id is inserted and its new id returned. A row with an id is updated,
     * returning its id on success and -1 on failure.
     */
    public static long insert(ReadDrmInfo info) {
        if (info == null) {
            return -1L;
        }

        if (info.mId == null) {
            return DbHelper.getSession().getReadDrmInfoDao().insert(info);
        } else {
            return update(info) > 0 ? info.mId : -1;
        }
    }

}

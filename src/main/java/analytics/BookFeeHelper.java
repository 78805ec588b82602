/*
 * Reads and writes the current user's per-book fee-mode record in the greenDAO UserBookInfo table,
 * matched on VipUtil's user name and the book id. Setting and clearing both look the record up
 * with findUserBookInfo, move mFeeMode between 0 and 1, and write only when the value changes, so
 * repeated calls report success without touching the database.
 */
package analytics;

import com.dralaro.reader.database.greendao.UserBookInfoDao;

import account.VipUtil;
import app.database.DbHelper;
import userbook.UserBookInfo;

import java.util.List;

public class BookFeeHelper {
    /**
     * 清除书籍计费模式
     * @param bookId 书籍唯一id
     * @return false-清除失败
     */
    public static boolean clearBookFee(int bookId) {
        // Returns true when there is no record or fee mode is already off, since there is nothing
        // to clear; only a real update can report failure.
        UserBookInfo userBookInfo = findUserBookInfo(bookId);
        if (null != userBookInfo) {
            if (userBookInfo.isFeeEnabled()) {
                userBookInfo.mFeeMode = 0;
                return DbHelper.update(userBookInfo) > 0;
            }
        }
        return true;
    }

    /**
     * 查找当前用户该书的记录
     * @param bookId 书籍唯一id
     * @return null or UserBookInfo
     */
    public static UserBookInfo findUserBookInfo(int bookId) {
        List<UserBookInfo> list = DbHelper.getSession().getUserBookInfoDao().queryBuilder().where(UserBookInfoDao.Properties.MUserName.eq(VipUtil.getUserName()), UserBookInfoDao.Properties.MBookId.eq(bookId)).list();
        return (null == list || list.size() <= 0) ? null : list.get(0);
    }

    public static boolean hasFeeMode(int bookId) {
        // Counts instead of loading rows, and filters on mFeeMode equal to 1 in the query itself.
        return DbHelper.getSession().getUserBookInfoDao().queryBuilder().where(UserBookInfoDao.Properties.MUserName.eq(VipUtil.getUserName()), UserBookInfoDao.Properties.MBookId.eq(bookId), UserBookInfoDao.Properties.MFeeMode.eq(1)).count() > 0;
    }

    public static boolean setFeeMode(int bookId, int modeFee) {
        UserBookInfo bookInfo = findUserBookInfo(bookId);
        // With no record, a new one is saved with mFeeMode 1; an existing record that is already
        // enabled is left alone and reported as success.
        if (bookInfo == null) {
            bookInfo = new UserBookInfo(modeFee, bookId);
            bookInfo.mFeeMode = 1;
            return DbHelper.save(bookInfo) > 0;
        } else {
            if (!bookInfo.isFeeEnabled()) {
                bookInfo.mFeeMode = 1;
                return DbHelper.update(bookInfo) > 0;
            }
            return true;
        }
    }

}

/*
 * Holds one process-wide DaoSession, opened lazily from a ReaderOpenHelper's writable database on
 * first use. The static save, update and delete helpers pick the DAO from the item's runtime
 * class. Failures are swallowed and shown only by the return value: delete and update give 1 or 0,
 * and save gives the row id or -1.
 */
package app.database;

import android.database.sqlite.SQLiteOpenHelper;

import com.dralaro.reader.database.greendao.DaoMaster;
import com.dralaro.reader.database.greendao.DaoSession;

import org.greenrobot.greendao.AbstractDao;

public class DbHelper {

    public static final String TAG = "DBHelper";

    /**
     * Null until initSession runs; after that the same session is reused for the life of the
     * process.
     */
    public static DaoSession session;

    /**
     * 获取数据操作类型
     */
    public static <T> AbstractDao getDao(T t) {
        if (t == null) {
            return null;
        }
        // Uses the runtime class, so the DAO found is the one registered for the item's exact
        // class.
        Class<T> tClass = (Class<T>) t.getClass();
        return getSession().getDao(tClass);
    }

    /**
     * 获取Session
     */
    public static DaoSession getSession() {
        initSession();
        return session;
    }

    public static void initSession() {
        if (session != null) {
            return;
        }

        SQLiteOpenHelper openHelper = new ReaderOpenHelper();
        // Opening the writable database lets the open helper run its create or upgrade step before
        // the session is built.
        session = new DaoMaster(openHelper.getWritableDatabase()).newSession();
    }

    /**
     * 初始化session
     */
    public static void init() {
        // Same as getSession without the return value, for opening the database eagerly, for
        // example at startup.
        initSession();
    }

    /**
     * 删除数据库对象
     */
    public static <T> long delete(T item) {
        if (item != null) {
            try {
                // Any exception from the DAO is ignored and reported as 0.
                getDao(item).delete(item);
                return 1;
            } catch (Exception ignored) {

            }
        }
        return 0;
    }

    /**
     * 保存数据库对象
     */
    public static <T> long save(T item) {
        if (item != null) {
            try {
                // Returns the row id that insertOrReplace gives back, or -1 after an exception or
                // for a null item.
                return getDao(item).insertOrReplace(item);
            } catch (Exception ignored) {

            }
        }
        return -1;
    }

    /**
     * 更新数据库对象
     */
    public static <T> int update(T item) {
        if (item != null) {
            try {
                getDao(item).update(item);
                return 1;
            } catch (Exception ignored) {

            }
        }

        return 0;
    }
}

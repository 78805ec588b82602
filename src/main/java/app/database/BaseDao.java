/*
 * Wraps a greenDAO DAO with Long keys and turns each write into a boolean. A write that throws
 * prints its stack trace and returns false instead of throwing; load, loadAll and countAll are not
 * caught and pass straight through.
 */
package app.database;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;

/**
 * 数据库操作基类
 */
public class BaseDao<T> {

    public AbstractDao<T, Long> dao;

    public Class<T> clazz;

    public BaseDao(Class<T> classT, AbstractDao<T, Long> contentDao) {
        this.clazz = classT;
        dao = contentDao;
    }

    public boolean insert(T t) {
        try {
            // insertOrReplace, so an entity whose key already exists overwrites that row instead
            // of failing.
            dao.insertOrReplace(t);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean delete(long id) {
        try {
            // The entity is loaded first, so an unknown id returns false without calling delete.
            T t = load(id);
            if (t == null) {
                return false;
            }
            dao.delete(t);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public T load(long id) {
        // Returns null when no row has this id; exceptions are not caught here.
        return dao.load(id);
    }

    public boolean update(T t) {
        try {
            dao.update(t);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean insertOrReplaceAll(List<T> t) {
        try {
            // The whole list is written in one transaction; any exception makes the call return
            // false.
            dao.insertOrReplaceInTx(t);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean deleteAllInTx(List<T> t) {
        try {
            dao.deleteInTx(t);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<T> loadAll() {
        return dao.loadAll();
    }

    public long countAll() {
        return dao.count();
    }
}

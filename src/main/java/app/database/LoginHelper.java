package app.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralaro.utils.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 数据库建表与升级迁移：升级时把旧表数据存入临时表，按 DAO 重建表后再把同名列的数据写回。
 */
public class LoginHelper {

    public static final String TAG = "MigrationHelper";

    private static final String TEMP_SUFFIX = "_TEMP";

    /**
     * 调用 DAO 的静态 createTable(Database, boolean)
     */
    public static void createTable(Database db, boolean ifNotExists, Class<?> daoClass) {
        invoke(daoClass, "createTable", db, ifNotExists);
    }

    public static void dropTable(Database db, boolean ifExists, Class<?> daoClass) {
        invoke(daoClass, "dropTable", db, ifExists);
    }

    /**
     * Any reflection failure, or an exception from the DAO method itself, is rethrown as a
     * RuntimeException naming the method and the DAO.
     */
    private static void invoke(Class<?> daoClass, String name, Database db, boolean flag) {
        try {
            // getDeclaredMethod finds only methods declared on daoClass itself, and invoking with
            // a null receiver works only for a static method.
            Method method = daoClass.getDeclaredMethod(name, Database.class, boolean.class);
            method.invoke(null, db, flag);
        } catch (Exception e) {
            throw new RuntimeException(name + " failed, dao=" + daoClass.getSimpleName(), e);
        }
    }

    /**
     * 迁移给定 DAO 的表：旧表不存在时直接建表
     */
    public static void migrate(Database db, Set<Class<? extends AbstractDao<?, ?>>> daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            String tableName = new DaoConfig(db, daoClass).tablename;
            String tempName = tableName + TEMP_SUFFIX;
            // Existence is checked before anything is dropped, and the same flag later decides
            // whether rows are restored.
            boolean exists = tableExists(db, tableName);
            if (exists) {
                db.execSQL("DROP TABLE IF EXISTS \"" + tempName + "\"");
                // CREATE TABLE AS SELECT copies rows and column names but not keys or constraints,
                // and a temporary table exists only on this connection.
                db.execSQL("CREATE TEMPORARY TABLE \"" + tempName + "\" AS SELECT * FROM \"" + tableName + "\"");
                dropTable(db, true, daoClass);
            }
            // ifNotExists is false because the table was just dropped or never existed, so a plain
            // CREATE TABLE is expected to succeed.
            createTable(db, false, daoClass);
            if (exists) {
                restoreData(db, tableName, tempName);
                db.execSQL("DROP TABLE IF EXISTS \"" + tempName + "\"");
            }
            LogUtil.i(TAG, "migrate table " + tableName + ", existed=" + exists);
        }
    }

    private static void restoreData(Database db, String tableName, String tempName) {
        List<String> oldColumns = getColumns(db, tempName, null);
        List<String> notNullColumns = new ArrayList<>();
        List<String> newColumns = getColumns(db, tableName, notNullColumns);
        List<String> insertColumns = new ArrayList<>();
        List<String> selectValues = new ArrayList<>();
        // Columns are taken from the new table, so old columns that no longer exist are dropped.
        // For example, old (A, B) and new (A, C NOT NULL) give INSERT (A, C) SELECT A, 0. A new
        // nullable column is left out and gets NULL or its declared default.
        for (String column : newColumns) {
            if (oldColumns.contains(column)) {
                insertColumns.add("\"" + column + "\"");
                selectValues.add("\"" + column + "\"");
            } else if (notNullColumns.contains(column)) {
                // 新增的 NOT NULL 列给默认值 0
                insertColumns.add("\"" + column + "\"");
                selectValues.add("0");
            }
        }
        // With no shared column and no new NOT NULL column there is nothing to copy, and the new
        // table stays empty.
        if (insertColumns.isEmpty()) {
            return;
        }
        db.execSQL("INSERT INTO \"" + tableName + "\" (" + TextUtils.join(",", insertColumns) + ") SELECT "
                + TextUtils.join(",", selectValues) + " FROM \"" + tempName + "\"");
    }

    private static boolean tableExists(Database db, String tableName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{tableName});
            // A null cursor or an empty result counts as the table being absent.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static List<String> getColumns(Database db, String tableName, List<String> notNullColumns) {
        List<String> columns = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(\"" + tableName + "\")", null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                columns.add(name);
                // Only the new table's NOT NULL columns matter, so the temp table is read with a
                // null list.
                if (notNullColumns != null && cursor.getInt(cursor.getColumnIndex("notnull")) == 1) {
                    notNullColumns.add(name);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return columns;
    }
}

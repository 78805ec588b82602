/*
 * Abstract greenDAO open helper that creates only the tables that belong to this database, and
 * adds tables version by version on upgrade. On create, it lists every generated DAO through a
 * DaoMaster built on a do-nothing Database. For each DAO it reads the @BelongToDB tag on the
 * entity type and creates the table when the tag matches getDbName(), or when the entity is
 * untagged and createUntaggedTables() allows it. On upgrade, subclasses register the DAO classes
 * introduced at each schema version. The union over the versions being crossed goes to
 * LoginHelper.migrate.
 */
package app.database;

import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.SparseArray;

import com.dralaro.reader.database.annotation.BelongToDB;
import com.dralaro.reader.database.greendao.DaoMaster;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.Util;

import java.lang.reflect.ParameterizedType;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.DatabaseStatement;

public abstract class AbsOpenHelper extends DatabaseOpenHelper {

    public static final String TAG = "AbsOpenHelper";

    /**
     * Maps a target schema version to the DAO classes whose tables appear at that version; it is
     * rebuilt from scratch on every onUpgrade call.
     */
    public SparseArray<Set<Class<? extends AbstractDao<?, ?>>>> migrationMap;

    public AbsOpenHelper(String name, int version) {
        // Util.getApp() supplies the context, so subclasses can be built without passing a
        // Context.
        super(Util.getApp(), name, version);
    }

    public abstract String getDbName();

    /**
     * Receives the freshly created, empty map during onUpgrade and is expected to put
     * version-to-DAO-set entries into it.
     */
    public abstract void registerMigrations(SparseArray<Set<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>>> migrationMap);

    public boolean createUntaggedTables() {
        return true;
    }

    @Override
    public void onCreate(Database db) {
        LogUtil.i("greenDAO", "IdeaOpenHelper" + ", Creating tables for schema version 1");
        createTables(db, false);
    }

    @SuppressWarnings("unchecked")
    private void createTables(Database db, boolean ifNotExists) {
        // The DAO instances are used only for their classes; they come from a throwaway session,
        // not the real database.
        Collection<AbstractDao<?, ?>> daos = getAllDaos();
        if (daos == null) {
            return;
        }
        for (AbstractDao<?, ?> item : daos) {
            try {
                // A generated DAO extends AbstractDao<Entity, Key>, so type argument 0 is the
                // entity class; a DAO whose superclass is not parameterized throws here and is
                // skipped by the catch.
                ParameterizedType daoSuperType = (ParameterizedType) item.getClass().getGenericSuperclass();
                Class entityClass = (Class) daoSuperType.getActualTypeArguments()[0];
                BelongToDB dbTag = (BelongToDB) entityClass.getAnnotation(BelongToDB.class);
                boolean allow = dbTag != null && getDbName().equals(dbTag.value());
                allow = allow || (createUntaggedTables() && (dbTag == null || TextUtils.isEmpty(dbTag.value())));
                if (allow) {
                    LoginHelper.createTable(db, ifNotExists, item.getClass());
                }
                LogUtil.e(TAG, "clazz=" + entityClass + ", annotation=" + (dbTag == null ? "null" : dbTag.value()));
            } catch (Exception e) {
                LogUtil.e(TAG, "createTable error, item=" + item.getClass().getSimpleName() + ", e=" + e.getMessage());
            }
        }
    }


    private Collection<AbstractDao<?, ?>> getAllDaos() {
        // Every method here does nothing or returns null/false, which lets DaoMaster and a session
        // be built just to enumerate DAOs; any SQL passed to it is dropped.
        Database db = new Database() {

            @Override
            public void beginTransaction() {

            }

            @Override
            public void close() {

            }

            @Override
            public DatabaseStatement compileStatement(String sql) {
                return null;
            }

            @Override
            public void execSQL(String sql) throws SQLException {

            }

            @Override
            public void execSQL(String sql, Object[] bindArgs) throws SQLException {

            }

            @Override
            public Object getRawDatabase() {
                return null;
            }

            @Override
            public boolean inTransaction() {
                return false;
            }

            @Override
            public boolean isDbLockedByCurrentThread() {
                return false;
            }

            @Override
            public Cursor rawQuery(String sql, String[] selectionArgs) {
                return null;
            }

            @Override
            public void setTransactionSuccessful() {

            }

            @Override
            public void endTransaction() {

            }
        };
        return new DaoMaster(db).newSession().getAllDaos();
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        LogUtil.e("MigrationHelper", "onUpgrade, oldVersion=" + oldVersion + ", newVersion=" + newVersion);
        // A new map per upgrade keeps registrations from an earlier call from piling up.
        migrationMap = new SparseArray<>();
        registerMigrations(migrationMap);
        if (migrationMap == null) {
            return;
        }
        // A set, so a DAO registered under several crossed versions is migrated once.
        Set<Class<? extends AbstractDao<?, ?>>> createSet = new HashSet<>();
        // Pre-increment means versions oldVersion+1 through newVersion are visited. Upgrading 1 to
        // 3 with ReaderOpenHelper's map collects {SplashAdInfoDao, UserBookInfoDao}; upgrading 2
        // to 3 collects only UserBookInfoDao.
        while (++oldVersion <= newVersion) {
            Set<Class<? extends AbstractDao<?, ?>>> v = migrationMap.get(oldVersion);
            if (v != null) {
                createSet.addAll(v);
            }
        }
        // When none of the crossed versions registered anything, no migration is run.
        if (createSet.size() == 0) {
            return;
        }
        LoginHelper.migrate(db, createSet);
    }
}

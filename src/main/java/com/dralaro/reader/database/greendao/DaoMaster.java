/*
 * Ties the generated DAOs to one database at schema version 3. The static createAllTables and
 * dropAllTables run each table's DDL in turn. The constructor registers every DAO class so the
 * base class keeps a config per table in daoConfigMap. newSession then hands that map and the
 * database to a new DaoSession.
 */
package com.dralaro.reader.database.greendao;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;


/**
 * Master of DAO (schema version 3): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Tables are created one after another with the same ifNotExists flag. The same ten DAO
        // classes appear in dropAllTables and in the constructor, so a new table must be added to
        // all three lists.
        BookShelfDao.createTable(db, ifNotExists);
        UserBookInfoDao.createTable(db, ifNotExists);
        AutoBuyInfoDao.createTable(db, ifNotExists);
        ReadBookMarkInfoDao.createTable(db, ifNotExists);
        ReadDrmInfoDao.createTable(db, ifNotExists);
        SplashAdInfoDao.createTable(db, ifNotExists);
        LikeInfoDao.createTable(db, ifNotExists);
        BrowseHistoryInfoDao.createTable(db, ifNotExists);
        FrequenctListDao.createTable(db, ifNotExists);
        SearchRecordDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        BookShelfDao.dropTable(db, ifExists);
        UserBookInfoDao.dropTable(db, ifExists);
        AutoBuyInfoDao.dropTable(db, ifExists);
        ReadBookMarkInfoDao.dropTable(db, ifExists);
        ReadDrmInfoDao.dropTable(db, ifExists);
        SplashAdInfoDao.dropTable(db, ifExists);
        LikeInfoDao.dropTable(db, ifExists);
        BrowseHistoryInfoDao.dropTable(db, ifExists);
        FrequenctListDao.dropTable(db, ifExists);
        SearchRecordDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps a raw Android SQLiteDatabase in greenDAO's StandardDatabase and delegates to the
        // Database constructor.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // The schema version is passed to the base class before any DAO is registered, so
        // registration works against an initialised master.
        super(db, SCHEMA_VERSION);
        registerDaoClass(BookShelfDao.class);
        registerDaoClass(UserBookInfoDao.class);
        registerDaoClass(AutoBuyInfoDao.class);
        registerDaoClass(ReadBookMarkInfoDao.class);
        registerDaoClass(ReadDrmInfoDao.class);
        registerDaoClass(SplashAdInfoDao.class);
        registerDaoClass(LikeInfoDao.class);
        registerDaoClass(BrowseHistoryInfoDao.class);
        registerDaoClass(FrequenctListDao.class);
        registerDaoClass(SearchRecordDao.class);
    }

    public DaoSession newSession() {
        // Uses the Session identity scope; the overload below lets the caller choose another
        // IdentityScopeType for the same database and configs.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}

/*
 * Stores SplashAdInfo objects in the twelve-column SPLASH_AD_INFO table through greenDAO's
 * AbstractDao, which calls these overrides whenever it inserts, updates or loads rows. Five text
 * columns are nullable, while the two long timestamps, the int stayTime and the two booleans are
 * NOT NULL and always bound. Booleans are written as INTEGER 1 or 0 and turned back into booleans
 * on read by testing for non-zero. Properties, createTable, both bindValues methods and both
 * readEntity methods share one column order, so a schema change must touch all of them.
 */
package com.dralaro.reader.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.dralaro.reader.splash.model.bean.db.SplashAdInfo;

/** 
 * DAO for table "SPLASH_AD_INFO".
*/
public class SplashAdInfoDao extends AbstractDao<SplashAdInfo, Long> {

    public static final String TABLENAME = "SPLASH_AD_INFO";

    /**
     * Properties of entity SplashAdInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset + n and statement parameter n + 1; for example
         * IsInvalid, ordinal 10, is bound at parameter 11.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SplashAdId = new Property(1, String.class, "splashAdId", false, "SPLASH_AD_ID");
        public final static Property SplashAdName = new Property(2, String.class, "splashAdName", false, "SPLASH_AD_NAME");
        public final static Property PicUrl = new Property(3, String.class, "picUrl", false, "PIC_URL");
        public final static Property PicLocalPath = new Property(4, String.class, "picLocalPath", false, "PIC_LOCAL_PATH");
        public final static Property JumpUrl = new Property(5, String.class, "jumpUrl", false, "JUMP_URL");
        public final static Property StartTimeTS = new Property(6, long.class, "startTimeTS", false, "START_TIME_TS");
        public final static Property EndTimeTS = new Property(7, long.class, "endTimeTS", false, "END_TIME_TS");
        public final static Property StayTime = new Property(8, int.class, "stayTime", false, "STAY_TIME");
        public final static Property IsSupportWarmDisplay = new Property(9, boolean.class, "isSupportWarmDisplay", false, "IS_SUPPORT_WARM_DISPLAY");
        public final static Property IsInvalid = new Property(10, boolean.class, "isInvalid", false, "IS_INVALID");
        public final static Property Str_extra_params1 = new Property(11, String.class, "str_extra_params1", false, "STR_EXTRA_PARAMS1");
    }


    public SplashAdInfoDao(DaoConfig config) {
        super(config);
    }
    
    public SplashAdInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, running this on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // SQLite has no boolean type, so IS_SUPPORT_WARM_DISPLAY and IS_INVALID are INTEGER
        // columns holding 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "\"SPLASH_AD_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SPLASH_AD_ID\" TEXT," + // 1: splashAdId
                "\"SPLASH_AD_NAME\" TEXT," + // 2: splashAdName
                "\"PIC_URL\" TEXT," + // 3: picUrl
                "\"PIC_LOCAL_PATH\" TEXT," + // 4: picLocalPath
                "\"JUMP_URL\" TEXT," + // 5: jumpUrl
                "\"START_TIME_TS\" INTEGER NOT NULL ," + // 6: startTimeTS
                "\"END_TIME_TS\" INTEGER NOT NULL ," + // 7: endTimeTS
                "\"STAY_TIME\" INTEGER NOT NULL ," + // 8: stayTime
                "\"IS_SUPPORT_WARM_DISPLAY\" INTEGER NOT NULL ," + // 9: isSupportWarmDisplay
                "\"IS_INVALID\" INTEGER NOT NULL ," + // 10: isInvalid
                "\"STR_EXTRA_PARAMS1\" TEXT);"); // 11: str_extra_params1
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, SQLite raises an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SPLASH_AD_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SplashAdInfo entity) {
        // Clearing is needed because nullable fields skip their bind; without it a reused
        // statement would carry the previous entity's text into those slots instead of NULL.
        stmt.clearBindings();
 
        // A null id is left unbound so _id is NULL on insert and SQLite assigns it.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String splashAdId = entity.getSplashAdId();
        if (splashAdId != null) {
            stmt.bindString(2, splashAdId);
        }
 
        String splashAdName = entity.getSplashAdName();
        if (splashAdName != null) {
            stmt.bindString(3, splashAdName);
        }
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(4, picUrl);
        }
 
        String picLocalPath = entity.getPicLocalPath();
        if (picLocalPath != null) {
            stmt.bindString(5, picLocalPath);
        }
 
        String jumpUrl = entity.getJumpUrl();
        if (jumpUrl != null) {
            stmt.bindString(6, jumpUrl);
        }
        // Primitive columns are bound unconditionally, since their values can never be null.
        stmt.bindLong(7, entity.getStartTimeTS());
        stmt.bindLong(8, entity.getEndTimeTS());
        stmt.bindLong(9, entity.getStayTime());
        // true is stored as 1 and false as 0; e.g. isSupportWarmDisplay true binds 1L at parameter
        // 10.
        stmt.bindLong(10, entity.getIsSupportWarmDisplay() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsInvalid() ? 1L: 0L);
 
        String str_extra_params1 = entity.getStr_extra_params1();
        if (str_extra_params1 != null) {
            stmt.bindString(12, str_extra_params1);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, SplashAdInfo entity) {
        // Same mapping as the DatabaseStatement overload for the framework SQLiteStatement; both
        // must keep the same indexes and conversions.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String splashAdId = entity.getSplashAdId();
        if (splashAdId != null) {
            stmt.bindString(2, splashAdId);
        }
 
        String splashAdName = entity.getSplashAdName();
        if (splashAdName != null) {
            stmt.bindString(3, splashAdName);
        }
 
        String picUrl = entity.getPicUrl();
        if (picUrl != null) {
            stmt.bindString(4, picUrl);
        }
 
        String picLocalPath = entity.getPicLocalPath();
        if (picLocalPath != null) {
            stmt.bindString(5, picLocalPath);
        }
 
        String jumpUrl = entity.getJumpUrl();
        if (jumpUrl != null) {
            stmt.bindString(6, jumpUrl);
        }
        stmt.bindLong(7, entity.getStartTimeTS());
        stmt.bindLong(8, entity.getEndTimeTS());
        stmt.bindLong(9, entity.getStayTime());
        stmt.bindLong(10, entity.getIsSupportWarmDisplay() ? 1L: 0L);
        stmt.bindLong(11, entity.getIsInvalid() ? 1L: 0L);
 
        String str_extra_params1 = entity.getStr_extra_params1();
        if (str_extra_params1 != null) {
            stmt.bindString(12, str_extra_params1);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, read at offset rather than position
        // 0, so entity columns that start later in a wider cursor are still read correctly.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public SplashAdInfo readEntity(Cursor cursor, int offset) {
        // Text columns pass through isNull so NULL stays null; numeric columns are read directly
        // because the schema forbids NULL there, and the boolean columns become true for any
        // non-zero value.
        SplashAdInfo entity = new SplashAdInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // splashAdId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // splashAdName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // picUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // picLocalPath
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // jumpUrl
            cursor.getLong(offset + 6), // startTimeTS
            cursor.getLong(offset + 7), // endTimeTS
            cursor.getInt(offset + 8), // stayTime
            cursor.getShort(offset + 9) != 0, // isSupportWarmDisplay
            cursor.getShort(offset + 10) != 0, // isInvalid
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // str_extra_params1
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, SplashAdInfo entity, int offset) {
        // Refreshes an existing object in place with the same offsets and conversions as the
        // constructor path above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSplashAdId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSplashAdName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPicUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPicLocalPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setJumpUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStartTimeTS(cursor.getLong(offset + 6));
        entity.setEndTimeTS(cursor.getLong(offset + 7));
        entity.setStayTime(cursor.getInt(offset + 8));
        // Any non-zero stored value reads as true, so only 0 maps to false.
        entity.setIsSupportWarmDisplay(cursor.getShort(offset + 9) != 0);
        entity.setIsInvalid(cursor.getShort(offset + 10) != 0);
        entity.setStr_extra_params1(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(SplashAdInfo entity, long rowId) {
        // Example: after inserting an ad whose id was null, SQLite returns row id 5 and this sets
        // id to 5, so later updates target that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(SplashAdInfo entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SplashAdInfo entity) {
        // Requires a non-null entity, unlike getKey.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that entities of this class can be changed in place, so
        // it may write generated keys and refreshed columns back into existing objects.
        return true;
    }
    
}

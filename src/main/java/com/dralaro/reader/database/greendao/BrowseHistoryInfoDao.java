/*
 * Maps BrowseHistoryInfo objects to rows of the BROWSE_HISTORY_INFO SQLite table for greenDAO's
 * AbstractDao. Properties fixes each field's column position, and createTable and dropTable issue
 * the matching DDL. The two bindValues overloads write an entity into an insert or update
 * statement, and readEntity and readKey read rows back from a Cursor. All of these share one
 * column order: property ordinal n is bind slot n + 1 and cursor column offset + n. Adding or
 * moving a field therefore means changing every one of them together. After an insert,
 * updateKeyAfterInsert stores the new row id in the entity.
 */
package com.dralaro.reader.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.dralaro.reader.user.model.bean.db.BrowseHistoryInfo;

/** 
 * DAO for table "BROWSE_HISTORY_INFO".
*/
public class BrowseHistoryInfoDao extends AbstractDao<BrowseHistoryInfo, Long> {

    /**
     * Table name as it appears in the quoted DDL below; it must match the literals in createTable
     * and dropTable.
     */
    public static final String TABLENAME = "BROWSE_HISTORY_INFO";

    /**
     * Properties of entity BrowseHistoryInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column _id. Each Property's ordinal is also its column
         * position, so ResId (ordinal 2) binds to slot 3 and is read from offset + 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive int and long properties map to NOT NULL columns and are always bound; String
         * properties map to nullable TEXT columns.
         */
        public final static Property ResType = new Property(1, int.class, "resType", false, "RES_TYPE");
        public final static Property ResId = new Property(2, String.class, "resId", false, "RES_ID");
        public final static Property ResName = new Property(3, String.class, "resName", false, "RES_NAME");
        public final static Property ResContent = new Property(4, String.class, "resContent", false, "RES_CONTENT");
        public final static Property ResPicUrl = new Property(5, String.class, "resPicUrl", false, "RES_PIC_URL");
        public final static Property ResUserName = new Property(6, String.class, "resUserName", false, "RES_USER_NAME");
        public final static Property ResUserNick = new Property(7, String.class, "resUserNick", false, "RES_USER_NICK");
        public final static Property ResUserPic = new Property(8, String.class, "resUserPic", false, "RES_USER_PIC");
        public final static Property ResChannel = new Property(9, String.class, "resChannel", false, "RES_CHANNEL");
        public final static Property ResTalkJson = new Property(10, String.class, "resTalkJson", false, "RES_TALK_JSON");
        /**
         * Last column, ordinal 11: bindValues writes it to slot 12 and readEntity reads it at
         * offset + 11.
         */
        public final static Property BrowseTime = new Property(11, long.class, "browseTime", false, "BROWSE_TIME");
    }


    public BrowseHistoryInfoDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Takes the owning DaoSession in addition to the per-table DaoConfig.
     */
    public BrowseHistoryInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it on
        // a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns a new id when none is bound
        // and never reuses ids of deleted rows; the two NOT NULL columns back the primitive
        // fields.
        db.execSQL("CREATE TABLE " + constraint + "\"BROWSE_HISTORY_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"RES_TYPE\" INTEGER NOT NULL ," + // 1: resType
                "\"RES_ID\" TEXT," + // 2: resId
                "\"RES_NAME\" TEXT," + // 3: resName
                "\"RES_CONTENT\" TEXT," + // 4: resContent
                "\"RES_PIC_URL\" TEXT," + // 5: resPicUrl
                "\"RES_USER_NAME\" TEXT," + // 6: resUserName
                "\"RES_USER_NICK\" TEXT," + // 7: resUserNick
                "\"RES_USER_PIC\" TEXT," + // 8: resUserPic
                "\"RES_CHANNEL\" TEXT," + // 9: resChannel
                "\"RES_TALK_JSON\" TEXT," + // 10: resTalkJson
                "\"BROWSE_TIME\" INTEGER NOT NULL);"); // 11: browseTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, IF EXISTS is added, so dropping a table that is not there is not an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BROWSE_HISTORY_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BrowseHistoryInfo entity) {
        // Clearing first resets every slot to NULL. A null field skipped below is then stored as
        // NULL, rather than keeping a value bound for an earlier entity on a reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL, which lets SQLite generate the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // resType is a primitive, so it needs no null check and is always bound, matching its NOT
        // NULL column.
        stmt.bindLong(2, entity.getResType());
 
        String resId = entity.getResId();
        if (resId != null) {
            stmt.bindString(3, resId);
        }
 
        String resName = entity.getResName();
        if (resName != null) {
            stmt.bindString(4, resName);
        }
 
        String resContent = entity.getResContent();
        if (resContent != null) {
            stmt.bindString(5, resContent);
        }
 
        String resPicUrl = entity.getResPicUrl();
        if (resPicUrl != null) {
            stmt.bindString(6, resPicUrl);
        }
 
        String resUserName = entity.getResUserName();
        if (resUserName != null) {
            stmt.bindString(7, resUserName);
        }
 
        String resUserNick = entity.getResUserNick();
        if (resUserNick != null) {
            stmt.bindString(8, resUserNick);
        }
 
        String resUserPic = entity.getResUserPic();
        if (resUserPic != null) {
            stmt.bindString(9, resUserPic);
        }
 
        String resChannel = entity.getResChannel();
        if (resChannel != null) {
            stmt.bindString(10, resChannel);
        }
 
        String resTalkJson = entity.getResTalkJson();
        if (resTalkJson != null) {
            stmt.bindString(11, resTalkJson);
        }
        // Slot 12 is the twelfth column, BROWSE_TIME, and is always bound because the field is a
        // primitive long.
        stmt.bindLong(12, entity.getBrowseTime());
    }

    /**
     * Same binding as the DatabaseStatement overload, but for a raw Android SQLiteStatement; both
     * must stay identical when columns change.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BrowseHistoryInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getResType());
 
        String resId = entity.getResId();
        if (resId != null) {
            stmt.bindString(3, resId);
        }
 
        String resName = entity.getResName();
        if (resName != null) {
            stmt.bindString(4, resName);
        }
 
        String resContent = entity.getResContent();
        if (resContent != null) {
            stmt.bindString(5, resContent);
        }
 
        String resPicUrl = entity.getResPicUrl();
        if (resPicUrl != null) {
            stmt.bindString(6, resPicUrl);
        }
 
        String resUserName = entity.getResUserName();
        if (resUserName != null) {
            stmt.bindString(7, resUserName);
        }
 
        String resUserNick = entity.getResUserNick();
        if (resUserNick != null) {
            stmt.bindString(8, resUserNick);
        }
 
        String resUserPic = entity.getResUserPic();
        if (resUserPic != null) {
            stmt.bindString(9, resUserPic);
        }
 
        String resChannel = entity.getResChannel();
        if (resChannel != null) {
            stmt.bindString(10, resChannel);
        }
 
        String resTalkJson = entity.getResTalkJson();
        if (resTalkJson != null) {
            stmt.bindString(11, resTalkJson);
        }
        stmt.bindLong(12, entity.getBrowseTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; a NULL _id yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BrowseHistoryInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order from Properties, read from offset onward so the row
        // can sit after other columns in a wider cursor. For example, with offset 3 the id comes
        // from column 3 and browseTime from column 14.
        BrowseHistoryInfo entity = new BrowseHistoryInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // resType
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // resId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // resName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // resContent
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // resPicUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // resUserName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // resUserNick
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // resUserPic
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // resChannel
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // resTalkJson
            cursor.getLong(offset + 11) // browseTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BrowseHistoryInfo entity, int offset) {
        // Fills an existing instance in place using the same column mapping as the
        // constructor-based readEntity; keep the two in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setResType(cursor.getInt(offset + 1));
        entity.setResId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setResName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setResContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setResPicUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setResUserName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setResUserNick(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setResUserPic(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setResChannel(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setResTalkJson(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setBrowseTime(cursor.getLong(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(BrowseHistoryInfo entity, long rowId) {
        // Writes the row id SQLite generated back into the entity so later updates and deletes by
        // key reach this row; the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BrowseHistoryInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BrowseHistoryInfo entity) {
        // True only once the entity has an id, for example after updateKeyAfterInsert or after
        // being loaded from a row.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class that entities of this type may be modified, for example by having
        // their generated key written back.
        return true;
    }
    
}

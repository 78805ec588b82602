/*
 * Maps ReadDrmInfo objects to rows of the READ_DRM_INFO SQLite table for greenDAO's AbstractDao,
 * which runs every insert, update, load and key lookup through the overrides here. On write, a
 * bindValues overload copies entity fields into a prepared statement by 1-based parameter index.
 * On read, readEntity and readKey take the same columns from a cursor by 0-based position, counted
 * from an offset. Properties, createTable, both bindValues methods and both readEntity methods
 * share one column order, so adding or moving a column means changing all of them together.
 */
package com.dralaro.reader.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.dralaro.reader.read.model.bean.db.ReadDrmInfo;

/** 
 * DAO for table "READ_DRM_INFO".
*/
public class ReadDrmInfoDao extends AbstractDao<ReadDrmInfo, Long> {

    public static final String TABLENAME = "READ_DRM_INFO";

    /**
     * Properties of entity ReadDrmInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property's ordinal (first argument) is the column's position in createTable and in
         * cursor reads; its parameter index in bindValues is that ordinal plus one.
         */
        public final static Property MId = new Property(0, Long.class, "mId", true, "_id");
        public final static Property MUserName = new Property(1, String.class, "mUserName", false, "M_USER_NAME");
        public final static Property MBookId = new Property(2, int.class, "mBookId", false, "M_BOOK_ID");
        public final static Property MChapterId = new Property(3, int.class, "mChapterId", false, "M_CHAPTER_ID");
        public final static Property MData = new Property(4, String.class, "mData", false, "M_DATA");
    }


    public ReadDrmInfoDao(DaoConfig config) {
        super(config);
    }
    
    public ReadDrmInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the two int columns are NOT NULL, so a null mId leaves _id for SQLite to assign and
        // the nullable text columns may stay NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"READ_DRM_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: mId
                "\"M_USER_NAME\" TEXT," + // 1: mUserName
                "\"M_BOOK_ID\" INTEGER NOT NULL ," + // 2: mBookId
                "\"M_CHAPTER_ID\" INTEGER NOT NULL ," + // 3: mChapterId
                "\"M_DATA\" TEXT);"); // 4: mData
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"READ_DRM_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReadDrmInfo entity) {
        // Clearing first matters because the statement is reused: a null field skips its bind, and
        // without this reset the previous entity's value would fill that slot instead of NULL.
        stmt.clearBindings();
 
        Long mId = entity.getMId();
        if (mId != null) {
            stmt.bindLong(1, mId);
        }
 
        String mUserName = entity.getMUserName();
        if (mUserName != null) {
            stmt.bindString(2, mUserName);
        }
        // bookId and chapterId are primitives and are always bound, matching their NOT NULL
        // columns.
        stmt.bindLong(3, entity.getMBookId());
        stmt.bindLong(4, entity.getMChapterId());
 
        String mData = entity.getMData();
        if (mData != null) {
            stmt.bindString(5, mData);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ReadDrmInfo entity) {
        // Same binding as the DatabaseStatement overload but on the framework SQLiteStatement; the
        // two must bind identical indexes.
        stmt.clearBindings();
 
        Long mId = entity.getMId();
        if (mId != null) {
            stmt.bindLong(1, mId);
        }
 
        String mUserName = entity.getMUserName();
        if (mUserName != null) {
            stmt.bindString(2, mUserName);
        }
        stmt.bindLong(3, entity.getMBookId());
        stmt.bindLong(4, entity.getMChapterId());
 
        String mData = entity.getMData();
        if (mData != null) {
            stmt.bindString(5, mData);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ReadDrmInfo readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull so a NULL _id comes back as null rather than 0; the
        // int columns are read directly because the schema forbids NULL there.
        ReadDrmInfo entity = new ReadDrmInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // mId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mUserName
            cursor.getInt(offset + 2), // mBookId
            cursor.getInt(offset + 3), // mChapterId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // mData
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ReadDrmInfo entity, int offset) {
        // Refills an existing object from the cursor, field for field as the constructor call
        // above.
        entity.setMId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMBookId(cursor.getInt(offset + 2));
        entity.setMChapterId(cursor.getInt(offset + 3));
        entity.setMData(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ReadDrmInfo entity, long rowId) {
        // Example: inserting an entity whose mId is null binds nothing to parameter 1, SQLite
        // assigns row id 12, and this sets mId to 12 so later updates and deletes find the row.
        entity.setMId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ReadDrmInfo entity) {
        if(entity != null) {
            return entity.getMId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ReadDrmInfo entity) {
        return entity.getMId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

/*
 * Maps LikeInfo objects to rows of LIKE_INFO for greenDAO's AbstractDao, with columns for id, user
 * name, liked id, type and like time in that order. Properties fixes that order, and createTable
 * and dropTable issue the DDL. The two bindValues overloads fill statement slots 1 to 5, and the
 * readEntity and readKey methods read the same columns back from a cursor starting at a given
 * offset. updateKeyAfterInsert puts the generated row id back on the entity.
 */
package com.dralaro.reader.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.dralaro.reader.ugc.model.bean.db.LikeInfo;

/** 
 * DAO for table "LIKE_INFO".
*/
public class LikeInfoDao extends AbstractDao<LikeInfo, Long> {

    public static final String TABLENAME = "LIKE_INFO";

    /**
     * Properties of entity LikeInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal is the column position: slot = ordinal + 1 and cursor column = offset + ordinal.
         * So Type (ordinal 3) binds to slot 4 and is read from offset + 3.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property UserName = new Property(1, String.class, "userName", false, "USER_NAME");
        public final static Property LikedId = new Property(2, String.class, "likedId", false, "LIKED_ID");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property LikeTime = new Property(4, long.class, "likeTime", false, "LIKE_TIME");
    }


    public LikeInfoDao(DaoConfig config) {
        super(config);
    }
    
    public LikeInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USER_NAME and LIKED_ID are nullable TEXT; TYPE and LIKE_TIME are NOT NULL because they
        // back primitive int and long fields.
        db.execSQL("CREATE TABLE " + constraint + "\"LIKE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_NAME\" TEXT," + // 1: userName
                "\"LIKED_ID\" TEXT," + // 2: likedId
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"LIKE_TIME\" INTEGER NOT NULL);"); // 4: likeTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LIKE_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, LikeInfo entity) {
        // Resets all slots to NULL, so nullable strings skipped below are stored as NULL rather
        // than left over from a previous bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves slot 1 NULL so SQLite generates the key on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String likedId = entity.getLikedId();
        if (likedId != null) {
            stmt.bindString(3, likedId);
        }
        // type and likeTime are primitives and are always bound, matching their NOT NULL columns.
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getLikeTime());
    }

    /**
     * Must stay identical to the DatabaseStatement overload above; only the statement type
     * differs.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, LikeInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(2, userName);
        }
 
        String likedId = entity.getLikedId();
        if (likedId != null) {
            stmt.bindString(3, likedId);
        }
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getLikeTime());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public LikeInfo readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order starting at offset; a NULL id, userName or
        // likedId becomes null.
        LikeInfo entity = new LikeInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // likedId
            cursor.getInt(offset + 3), // type
            cursor.getLong(offset + 4) // likeTime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, LikeInfo entity, int offset) {
        // Updates an existing instance using the same mapping as the constructor-based readEntity;
        // keep the two in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLikedId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setLikeTime(cursor.getLong(offset + 4));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(LikeInfo entity, long rowId) {
        // Stores the generated row id so the entity can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(LikeInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(LikeInfo entity) {
        // True only once an insert or a load has set the id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class entities of this type may be modified, for example by having their
        // generated key written back.
        return true;
    }
    
}

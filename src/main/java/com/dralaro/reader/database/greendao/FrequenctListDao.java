/*
 * Maps FrequenctList entities, which carry only an id, to the single-column FREQUENCT_LIST table
 * for greenDAO. Writing binds the id into slot 1 when it is set, and reading takes it from cursor
 * column offset. After an insert, the generated row id is stored back on the entity.
 */
package com.dralaro.reader.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.dralaro.reader.world.database.FrequenctList;

/** 
 * DAO for table "FREQUENCT_LIST".
*/
public class FrequenctListDao extends AbstractDao<FrequenctList, Long> {

    public static final String TABLENAME = "FREQUENCT_LIST";

    /**
     * Properties of entity FrequenctList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
    }


    public FrequenctListDao(DaoConfig config) {
        super(config);
    }
    
    public FrequenctListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With no other columns, inserting an entity whose id is null just adds a row with the
        // next AUTOINCREMENT id.
        db.execSQL("CREATE TABLE " + constraint + "\"FREQUENCT_LIST\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 0: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FREQUENCT_LIST\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FrequenctList entity) {
        // Clearing the bindings leaves slot 1 NULL when id is null, so SQLite assigns the key
        // instead of reusing a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload above, for a raw SQLiteStatement.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, FrequenctList entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL key column yields null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FrequenctList readEntity(Cursor cursor, int offset) {
        // The only column is read at offset, so with offset 2 the id comes from cursor column 2;
        // NULL gives a null id.
        FrequenctList entity = new FrequenctList( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0) // id
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, FrequenctList entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(FrequenctList entity, long rowId) {
        // Stores the id SQLite generated so later updates and deletes by key reach this row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FrequenctList entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(FrequenctList entity) {
        // True only after an insert or a load has set the id.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}

/*
 * Maps UserBookInfo objects to rows of the USER_BOOK_INFO SQLite table. Each row has a nullable
 * auto-increment long key, a user name, three int fields, eight spare ints and eight spare
 * strings. createTable and dropTable manage the table, bindValues writes an entity into a prepared
 * statement's parameters, and the readEntity methods rebuild an entity from a cursor row. These
 * methods and the Properties ordinals all rely on one fixed column order, so adding or moving a
 * column means changing each of them together. After an insert, updateKeyAfterInsert stores the
 * new row id on the entity.
 */
package com.dralaro.reader.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import userbook.UserBookInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * The type arguments fix the entity class and a Long key, which is why the key methods work in
 * Long and why the key may be null before the first insert.
 */
public class UserBookInfoDao extends AbstractDao<UserBookInfo, Long> {

    /**
     * The quoted CREATE and DROP statements below spell out the same name, so changing one without
     * the others would point them at different tables.
     */
    public static final String TABLENAME = "USER_BOOK_INFO";

    /**
     * This builds a DAO not tied to any DaoSession; DaoSession uses the session-aware constructor
     * below.
     */
    public UserBookInfoDao(DaoConfig config) {
        super(config);
    }
    
    public UserBookInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are created in property ordinal order, 0 to 20. The NOT NULL int columns match
        // primitive int fields, which have no null to store, while the text columns and the key
        // accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"USER_BOOK_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: mId
                "\"M_USER_NAME\" TEXT," + // 1: mUserName
                "\"M_RESOURCE_TYPE\" INTEGER NOT NULL ," + // 2: mResourceType
                "\"M_BOOK_ID\" INTEGER NOT NULL ," + // 3: mBookId
                "\"M_FEE_MODE\" INTEGER NOT NULL ," + // 4: mFeeMode
                "\"M_EXT_INT1\" INTEGER NOT NULL ," + // 5: mExtInt1
                "\"M_EXT_INT2\" INTEGER NOT NULL ," + // 6: mExtInt2
                "\"M_EXT_INT3\" INTEGER NOT NULL ," + // 7: mExtInt3
                "\"M_EXT_INT4\" INTEGER NOT NULL ," + // 8: mExtInt4
                "\"M_EXT_INT5\" INTEGER NOT NULL ," + // 9: mExtInt5
                "\"M_EXT_INT6\" INTEGER NOT NULL ," + // 10: mExtInt6
                "\"M_EXT_INT7\" INTEGER NOT NULL ," + // 11: mExtInt7
                "\"M_EXT_INT8\" INTEGER NOT NULL ," + // 12: mExtInt8
                "\"M_EXT_STR1\" TEXT," + // 13: mExtStr1
                "\"M_EXT_STR2\" TEXT," + // 14: mExtStr2
                "\"M_EXT_STR3\" TEXT," + // 15: mExtStr3
                "\"M_EXT_STR4\" TEXT," + // 16: mExtStr4
                "\"M_EXT_STR5\" TEXT," + // 17: mExtStr5
                "\"M_EXT_STR6\" TEXT," + // 18: mExtStr6
                "\"M_EXT_STR7\" TEXT," + // 19: mExtStr7
                "\"M_EXT_STR8\" TEXT);"); // 20: mExtStr8
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true this yields DROP TABLE IF EXISTS "USER_BOOK_INFO", which succeeds
        // even when the table is absent; with false, a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"USER_BOOK_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Fills statement parameters through greenDAO's database wrapper, and the overload below does
     * the same for a raw Android statement, so both must stay identical. Parameter indexes are
     * 1-based, one more than the property ordinal: mExtStr1, ordinal 13, goes to parameter 14.
     */
    @Override
    public final void bindValues(DatabaseStatement stmt, UserBookInfo entity) {
        // Clearing first makes every parameter skipped below NULL, so a value bound for the
        // previous entity can't carry over into this row.
        stmt.clearBindings();
 
        // A null key is left unbound and so is NULL, which lets the AUTOINCREMENT column choose
        // the row id on insert.
        Long mId = entity.getMId();
        if (mId != null) {
            stmt.bindLong(1, mId);
        }
 
        // Null strings are skipped rather than bound, so they are stored as NULL through the
        // cleared binding.
        String mUserName = entity.getMUserName();
        if (mUserName != null) {
            stmt.bindString(2, mUserName);
        }
        // The int fields need no null check because primitives always hold a value, which
        // satisfies the NOT NULL columns; an unset field is stored as 0.
        stmt.bindLong(3, entity.getMResourceType());
        stmt.bindLong(4, entity.getMBookId());
        stmt.bindLong(5, entity.getMFeeMode());
        stmt.bindLong(6, entity.getMExtInt1());
        stmt.bindLong(7, entity.getMExtInt2());
        stmt.bindLong(8, entity.getMExtInt3());
        stmt.bindLong(9, entity.getMExtInt4());
        stmt.bindLong(10, entity.getMExtInt5());
        stmt.bindLong(11, entity.getMExtInt6());
        stmt.bindLong(12, entity.getMExtInt7());
        stmt.bindLong(13, entity.getMExtInt8());
 
        String mExtStr1 = entity.getMExtStr1();
        if (mExtStr1 != null) {
            stmt.bindString(14, mExtStr1);
        }
 
        String mExtStr2 = entity.getMExtStr2();
        if (mExtStr2 != null) {
            stmt.bindString(15, mExtStr2);
        }
 
        String mExtStr3 = entity.getMExtStr3();
        if (mExtStr3 != null) {
            stmt.bindString(16, mExtStr3);
        }
 
        String mExtStr4 = entity.getMExtStr4();
        if (mExtStr4 != null) {
            stmt.bindString(17, mExtStr4);
        }
 
        String mExtStr5 = entity.getMExtStr5();
        if (mExtStr5 != null) {
            stmt.bindString(18, mExtStr5);
        }
 
        String mExtStr6 = entity.getMExtStr6();
        if (mExtStr6 != null) {
            stmt.bindString(19, mExtStr6);
        }
 
        String mExtStr7 = entity.getMExtStr7();
        if (mExtStr7 != null) {
            stmt.bindString(20, mExtStr7);
        }
 
        String mExtStr8 = entity.getMExtStr8();
        if (mExtStr8 != null) {
            stmt.bindString(21, mExtStr8);
        }
    }

    /**
     * Uses the same bindings against Android's SQLiteStatement; any change here must be repeated
     * in the overload above.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, UserBookInfo entity) {
        stmt.clearBindings();
 
        Long mId = entity.getMId();
        if (mId != null) {
            stmt.bindLong(1, mId);
        }
 
        String mUserName = entity.getMUserName();
        if (mUserName != null) {
            stmt.bindString(2, mUserName);
        }
        stmt.bindLong(3, entity.getMResourceType());
        stmt.bindLong(4, entity.getMBookId());
        stmt.bindLong(5, entity.getMFeeMode());
        stmt.bindLong(6, entity.getMExtInt1());
        stmt.bindLong(7, entity.getMExtInt2());
        stmt.bindLong(8, entity.getMExtInt3());
        stmt.bindLong(9, entity.getMExtInt4());
        stmt.bindLong(10, entity.getMExtInt5());
        stmt.bindLong(11, entity.getMExtInt6());
        stmt.bindLong(12, entity.getMExtInt7());
        stmt.bindLong(13, entity.getMExtInt8());
 
        String mExtStr1 = entity.getMExtStr1();
        if (mExtStr1 != null) {
            stmt.bindString(14, mExtStr1);
        }
 
        String mExtStr2 = entity.getMExtStr2();
        if (mExtStr2 != null) {
            stmt.bindString(15, mExtStr2);
        }
 
        String mExtStr3 = entity.getMExtStr3();
        if (mExtStr3 != null) {
            stmt.bindString(16, mExtStr3);
        }
 
        String mExtStr4 = entity.getMExtStr4();
        if (mExtStr4 != null) {
            stmt.bindString(17, mExtStr4);
        }
 
        String mExtStr5 = entity.getMExtStr5();
        if (mExtStr5 != null) {
            stmt.bindString(18, mExtStr5);
        }
 
        String mExtStr6 = entity.getMExtStr6();
        if (mExtStr6 != null) {
            stmt.bindString(19, mExtStr6);
        }
 
        String mExtStr7 = entity.getMExtStr7();
        if (mExtStr7 != null) {
            stmt.bindString(20, mExtStr7);
        }
 
        String mExtStr8 = entity.getMExtStr8();
        if (mExtStr8 != null) {
            stmt.bindString(21, mExtStr8);
        }
    }

    /**
     * Reads only the key column, which sits at offset, the position of this table's first column
     * in the cursor row; a NULL key gives null rather than 0.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
    /**
     * Builds a new entity from the 21 columns starting at offset, each at offset plus its ordinal;
     * with offset 5, mBookId (ordinal 3) comes from cursor column 8. The key is checked with
     * isNull first because getLong would turn NULL into 0. The argument order must follow the
     * entity constructor's parameters.
     */
    @Override
    public UserBookInfo readEntity(Cursor cursor, int offset) {
        UserBookInfo entity = new UserBookInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // mId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mUserName
            cursor.getInt(offset + 2), // mResourceType
            cursor.getInt(offset + 3), // mBookId
            cursor.getInt(offset + 4), // mFeeMode
            cursor.getInt(offset + 5), // mExtInt1
            cursor.getInt(offset + 6), // mExtInt2
            cursor.getInt(offset + 7), // mExtInt3
            cursor.getInt(offset + 8), // mExtInt4
            cursor.getInt(offset + 9), // mExtInt5
            cursor.getInt(offset + 10), // mExtInt6
            cursor.getInt(offset + 11), // mExtInt7
            cursor.getInt(offset + 12), // mExtInt8
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // mExtStr1
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // mExtStr2
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // mExtStr3
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // mExtStr4
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // mExtStr5
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // mExtStr6
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // mExtStr7
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // mExtStr8
        );
        return entity;
    }
     
    /**
     * Overwrites an existing entity's fields from the same column layout through its setters, so
     * an instance held elsewhere picks up stored values without being replaced.
     */
    @Override
    public void readEntity(Cursor cursor, UserBookInfo entity, int offset) {
        entity.setMId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMResourceType(cursor.getInt(offset + 2));
        entity.setMBookId(cursor.getInt(offset + 3));
        entity.setMFeeMode(cursor.getInt(offset + 4));
        entity.setMExtInt1(cursor.getInt(offset + 5));
        entity.setMExtInt2(cursor.getInt(offset + 6));
        entity.setMExtInt3(cursor.getInt(offset + 7));
        entity.setMExtInt4(cursor.getInt(offset + 8));
        entity.setMExtInt5(cursor.getInt(offset + 9));
        entity.setMExtInt6(cursor.getInt(offset + 10));
        entity.setMExtInt7(cursor.getInt(offset + 11));
        entity.setMExtInt8(cursor.getInt(offset + 12));
        entity.setMExtStr1(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setMExtStr2(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setMExtStr3(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setMExtStr4(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setMExtStr5(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setMExtStr6(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setMExtStr7(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setMExtStr8(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
     }
    
    /**
     * Runs after an insert with the row id SQLite assigned; storing it in mId lets later updates
     * and deletes find the row, and the same value is returned as the key.
     */
    @Override
    public final Long updateKeyAfterInsert(UserBookInfo entity, long rowId) {
        entity.setMId(rowId);
        return rowId;
    }
    
    /**
     * A null entity yields a null key, as does an entity not yet inserted.
     */
    @Override
    public Long getKey(UserBookInfo entity) {
        if(entity != null) {
            return entity.getMId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this reads the entity without a null check, so the entity must not be null;
     * true means mId is set.
     */
    @Override
    public boolean hasKey(UserBookInfo entity) {
        return entity.getMId() != null;
    }

    /**
     * Reports that loaded entities may be changed in place; the three-argument readEntity above is
     * what writes new values into such an instance.
     */
    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }
    
    /** Properties of entity UserBookInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds the ordinal, Java type, field name, primary-key flag and column name
         * used by query builders; ordinals must match the cursor offsets in readEntity and the
         * column order in createTable. Only MId is flagged as the key, mapped to the "_id" column.
         */
        public final static Property MId = new Property(0, Long.class, "mId", true, "_id");
        public final static Property MUserName = new Property(1, String.class, "mUserName", false, "M_USER_NAME");
        public final static Property MResourceType = new Property(2, int.class, "mResourceType", false, "M_RESOURCE_TYPE");
        public final static Property MBookId = new Property(3, int.class, "mBookId", false, "M_BOOK_ID");
        public final static Property MFeeMode = new Property(4, int.class, "mFeeMode", false, "M_FEE_MODE");
        public final static Property MExtInt1 = new Property(5, int.class, "mExtInt1", false, "M_EXT_INT1");
        public final static Property MExtInt2 = new Property(6, int.class, "mExtInt2", false, "M_EXT_INT2");
        public final static Property MExtInt3 = new Property(7, int.class, "mExtInt3", false, "M_EXT_INT3");
        public final static Property MExtInt4 = new Property(8, int.class, "mExtInt4", false, "M_EXT_INT4");
        public final static Property MExtInt5 = new Property(9, int.class, "mExtInt5", false, "M_EXT_INT5");
        public final static Property MExtInt6 = new Property(10, int.class, "mExtInt6", false, "M_EXT_INT6");
        public final static Property MExtInt7 = new Property(11, int.class, "mExtInt7", false, "M_EXT_INT7");
        public final static Property MExtInt8 = new Property(12, int.class, "mExtInt8", false, "M_EXT_INT8");
        public final static Property MExtStr1 = new Property(13, String.class, "mExtStr1", false, "M_EXT_STR1");
        public final static Property MExtStr2 = new Property(14, String.class, "mExtStr2", false, "M_EXT_STR2");
        public final static Property MExtStr3 = new Property(15, String.class, "mExtStr3", false, "M_EXT_STR3");
        public final static Property MExtStr4 = new Property(16, String.class, "mExtStr4", false, "M_EXT_STR4");
        public final static Property MExtStr5 = new Property(17, String.class, "mExtStr5", false, "M_EXT_STR5");
        public final static Property MExtStr6 = new Property(18, String.class, "mExtStr6", false, "M_EXT_STR6");
        public final static Property MExtStr7 = new Property(19, String.class, "mExtStr7", false, "M_EXT_STR7");
        public final static Property MExtStr8 = new Property(20, String.class, "mExtStr8", false, "M_EXT_STR8");
    }

}

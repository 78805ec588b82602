/*
 * Maps ReadBookMarkInfo objects to rows of the READ_BOOK_MARK_INFO table for greenDAO's
 * AbstractDao. Properties fixes fourteen columns in order, and createTable and dropTable issue the
 * DDL. The two bindValues overloads write an entity into statement slots 1 to 14, and the
 * readEntity and readKey methods read the same columns back starting at a cursor offset. Two
 * boolean fields are stored as 0 or 1 integers and read back as true for any nonzero value. The
 * key field is mId, which updateKeyAfterInsert fills with the generated row id.
 */
package com.dralaro.reader.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.dralaro.reader.read.model.bean.db.ReadBookMarkInfo;

/** 
 * DAO for table "READ_BOOK_MARK_INFO".
*/
public class ReadBookMarkInfoDao extends AbstractDao<ReadBookMarkInfo, Long> {

    public static final String TABLENAME = "READ_BOOK_MARK_INFO";

    /**
     * Properties of entity ReadBookMarkInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key property is mId, but its column is _id. Ordinal n maps to bind slot n + 1 and
         * cursor column offset + n; for example, MChapterId (ordinal 4) goes to slot 5 and offset
         * + 4.
         */
        public final static Property MId = new Property(0, Long.class, "mId", true, "_id");
        public final static Property MUserName = new Property(1, String.class, "mUserName", false, "M_USER_NAME");
        public final static Property MBookId = new Property(2, int.class, "mBookId", false, "M_BOOK_ID");
        public final static Property MReadPosition = new Property(3, String.class, "mReadPosition", false, "M_READ_POSITION");
        public final static Property MChapterId = new Property(4, int.class, "mChapterId", false, "M_CHAPTER_ID");
        public final static Property MChapterName = new Property(5, String.class, "mChapterName", false, "M_CHAPTER_NAME");
        public final static Property MQuotedContent = new Property(6, String.class, "mQuotedContent", false, "M_QUOTED_CONTENT");
        public final static Property MCreateTime = new Property(7, long.class, "mCreateTime", false, "M_CREATE_TIME");
        /**
         * boolean properties are kept in INTEGER columns as 1 for true and 0 for false.
         */
        public final static Property MIsDeleted = new Property(8, boolean.class, "mIsDeleted", false, "M_IS_DELETED");
        public final static Property MIsSyncToServer = new Property(9, boolean.class, "mIsSyncToServer", false, "M_IS_SYNC_TO_SERVER");
        /**
         * MExtInt1 and MExtInt2 are NOT NULL int columns; MExtStr1 and MExtStr2 further down are
         * nullable TEXT.
         */
        public final static Property MExtInt1 = new Property(10, int.class, "mExtInt1", false, "M_EXT_INT1");
        public final static Property MExtInt2 = new Property(11, int.class, "mExtInt2", false, "M_EXT_INT2");
        public final static Property MExtStr1 = new Property(12, String.class, "mExtStr1", false, "M_EXT_STR1");
        public final static Property MExtStr2 = new Property(13, String.class, "mExtStr2", false, "M_EXT_STR2");
    }


    public ReadBookMarkInfoDao(DaoConfig config) {
        super(config);
    }
    
    public ReadBookMarkInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every primitive field, including the two booleans, gets an INTEGER NOT NULL column;
        // String fields are nullable TEXT; _id is the AUTOINCREMENT primary key.
        db.execSQL("CREATE TABLE " + constraint + "\"READ_BOOK_MARK_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: mId
                "\"M_USER_NAME\" TEXT," + // 1: mUserName
                "\"M_BOOK_ID\" INTEGER NOT NULL ," + // 2: mBookId
                "\"M_READ_POSITION\" TEXT," + // 3: mReadPosition
                "\"M_CHAPTER_ID\" INTEGER NOT NULL ," + // 4: mChapterId
                "\"M_CHAPTER_NAME\" TEXT," + // 5: mChapterName
                "\"M_QUOTED_CONTENT\" TEXT," + // 6: mQuotedContent
                "\"M_CREATE_TIME\" INTEGER NOT NULL ," + // 7: mCreateTime
                "\"M_IS_DELETED\" INTEGER NOT NULL ," + // 8: mIsDeleted
                "\"M_IS_SYNC_TO_SERVER\" INTEGER NOT NULL ," + // 9: mIsSyncToServer
                "\"M_EXT_INT1\" INTEGER NOT NULL ," + // 10: mExtInt1
                "\"M_EXT_INT2\" INTEGER NOT NULL ," + // 11: mExtInt2
                "\"M_EXT_STR1\" TEXT," + // 12: mExtStr1
                "\"M_EXT_STR2\" TEXT);"); // 13: mExtStr2
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"READ_BOOK_MARK_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ReadBookMarkInfo entity) {
        // Resets all fourteen slots to NULL, so null strings skipped below are stored as NULL
        // rather than values left from an earlier entity.
        stmt.clearBindings();
 
        Long mId = entity.getMId();
        if (mId != null) {
            // A null mId leaves slot 1 NULL so SQLite assigns the key on insert.
            stmt.bindLong(1, mId);
        }
 
        String mUserName = entity.getMUserName();
        if (mUserName != null) {
            stmt.bindString(2, mUserName);
        }
        // mBookId is primitive and always bound; unlike the strings around it, it has no null
        // check.
        stmt.bindLong(3, entity.getMBookId());
 
        String mReadPosition = entity.getMReadPosition();
        if (mReadPosition != null) {
            stmt.bindString(4, mReadPosition);
        }
        stmt.bindLong(5, entity.getMChapterId());
 
        String mChapterName = entity.getMChapterName();
        if (mChapterName != null) {
            stmt.bindString(6, mChapterName);
        }
 
        String mQuotedContent = entity.getMQuotedContent();
        if (mQuotedContent != null) {
            stmt.bindString(7, mQuotedContent);
        }
        stmt.bindLong(8, entity.getMCreateTime());
        // Booleans become 1L or 0L; for example, mIsDeleted true binds 1 into slot 9.
        stmt.bindLong(9, entity.getMIsDeleted() ? 1L: 0L);
        stmt.bindLong(10, entity.getMIsSyncToServer() ? 1L: 0L);
        stmt.bindLong(11, entity.getMExtInt1());
        stmt.bindLong(12, entity.getMExtInt2());
 
        String mExtStr1 = entity.getMExtStr1();
        if (mExtStr1 != null) {
            stmt.bindString(13, mExtStr1);
        }
 
        String mExtStr2 = entity.getMExtStr2();
        if (mExtStr2 != null) {
            stmt.bindString(14, mExtStr2);
        }
    }

    /**
     * Same slot layout as the DatabaseStatement overload; both must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ReadBookMarkInfo entity) {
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
 
        String mReadPosition = entity.getMReadPosition();
        if (mReadPosition != null) {
            stmt.bindString(4, mReadPosition);
        }
        stmt.bindLong(5, entity.getMChapterId());
 
        String mChapterName = entity.getMChapterName();
        if (mChapterName != null) {
            stmt.bindString(6, mChapterName);
        }
 
        String mQuotedContent = entity.getMQuotedContent();
        if (mQuotedContent != null) {
            stmt.bindString(7, mQuotedContent);
        }
        stmt.bindLong(8, entity.getMCreateTime());
        stmt.bindLong(9, entity.getMIsDeleted() ? 1L: 0L);
        stmt.bindLong(10, entity.getMIsSyncToServer() ? 1L: 0L);
        stmt.bindLong(11, entity.getMExtInt1());
        stmt.bindLong(12, entity.getMExtInt2());
 
        String mExtStr1 = entity.getMExtStr1();
        if (mExtStr1 != null) {
            stmt.bindString(13, mExtStr1);
        }
 
        String mExtStr2 = entity.getMExtStr2();
        if (mExtStr2 != null) {
            stmt.bindString(14, mExtStr2);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column; a NULL _id gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ReadBookMarkInfo readEntity(Cursor cursor, int offset) {
        // Arguments follow column order from offset. With offset 0, mIsDeleted is read from column
        // 8 and mExtStr2 from column 13; NULL string columns become null.
        ReadBookMarkInfo entity = new ReadBookMarkInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // mId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mUserName
            cursor.getInt(offset + 2), // mBookId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mReadPosition
            cursor.getInt(offset + 4), // mChapterId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // mChapterName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mQuotedContent
            cursor.getLong(offset + 7), // mCreateTime
            cursor.getShort(offset + 8) != 0, // mIsDeleted
            cursor.getShort(offset + 9) != 0, // mIsSyncToServer
            cursor.getInt(offset + 10), // mExtInt1
            cursor.getInt(offset + 11), // mExtInt2
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // mExtStr1
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // mExtStr2
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ReadBookMarkInfo entity, int offset) {
        // Refreshes an existing instance with the same mapping as the constructor-based
        // readEntity; keep the two in step.
        entity.setMId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMUserName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMBookId(cursor.getInt(offset + 2));
        entity.setMReadPosition(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMChapterId(cursor.getInt(offset + 4));
        entity.setMChapterName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMQuotedContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMCreateTime(cursor.getLong(offset + 7));
        // Any nonzero stored value reads as true, so 1 gives true and 0 gives false, mirroring the
        // 1L/0L written by bindValues.
        entity.setMIsDeleted(cursor.getShort(offset + 8) != 0);
        entity.setMIsSyncToServer(cursor.getShort(offset + 9) != 0);
        entity.setMExtInt1(cursor.getInt(offset + 10));
        entity.setMExtInt2(cursor.getInt(offset + 11));
        entity.setMExtStr1(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setMExtStr2(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(ReadBookMarkInfo entity, long rowId) {
        // Stores the generated row id in mId so the entity can later be updated or deleted by key.
        entity.setMId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ReadBookMarkInfo entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getMId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ReadBookMarkInfo entity) {
        // True only once an insert or a load has set mId.
        return entity.getMId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells the base class entities of this type may be modified, for example by having the
        // generated key written into mId.
        return true;
    }
    
}

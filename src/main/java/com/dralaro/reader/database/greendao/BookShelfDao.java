/*
 * greenDAO data access object that maps BookShelf entities to the BOOK_SHELF table with a Long
 * autoincrement key. bindValues writes the twelve fields to statement slots 1 to 12, and
 * readEntity reads them from cursor columns offset+0 to offset+11. The boolean isFinish is stored
 * as 1 or 0 and read back as nonzero. After an insert, updateKeyAfterInsert puts the new row id
 * into the entity, which lets later updates use the key. The Property ordinals, the createTable
 * column list, the bind slots and the cursor offsets all follow one column order and must be
 * changed together.
 */
package com.dralaro.reader.database.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;

import com.dralaro.reader.bookshelf.model.bean.db.BookShelf;

/** 
 * DAO for table "BOOK_SHELF".
*/
public class BookShelfDao extends AbstractDao<BookShelf, Long> {

    public static final String TABLENAME = "BOOK_SHELF";

    /**
     * Properties of entity BookShelf.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag maps id to _id. Ordinal n is cursor column offset+n
         * and bind slot n+1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BookId = new Property(1, int.class, "bookId", false, "BOOK_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property CoverUrl = new Property(3, String.class, "coverUrl", false, "COVER_URL");
        public final static Property ReadPosition = new Property(4, String.class, "readPosition", false, "READ_POSITION");
        public final static Property CurrentChapterCount = new Property(5, int.class, "currentChapterCount", false, "CURRENT_CHAPTER_COUNT");
        public final static Property TotalChapterCount = new Property(6, int.class, "totalChapterCount", false, "TOTAL_CHAPTER_COUNT");
        /**
         * Declared as boolean but stored in an INTEGER column, so the bind and read steps convert
         * between 1/0 and true/false.
         */
        public final static Property IsFinish = new Property(7, boolean.class, "isFinish", false, "IS_FINISH");
        /**
         * A long field; it is bound and read as a long with no narrowing, unlike the int columns.
         */
        public final static Property LatestReadingTime = new Property(8, long.class, "latestReadingTime", false, "LATEST_READING_TIME");
        public final static Property Int_extra_params1 = new Property(9, int.class, "int_extra_params1", false, "INT_EXTRA_PARAMS1");
        public final static Property Int_extra_params2 = new Property(10, int.class, "int_extra_params2", false, "INT_EXTRA_PARAMS2");
        public final static Property Int_extra_params3 = new Property(11, int.class, "int_extra_params3", false, "INT_EXTRA_PARAMS3");
    }


    public BookShelfDao(DaoConfig config) {
        super(config);
    }
    
    public BookShelfDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // When ifNotExists is false, CREATE fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only the id and the three text columns can be NULL. Every primitive field has a NOT NULL
        // column, and the bind steps always fill those columns.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK_SHELF\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"BOOK_ID\" INTEGER NOT NULL ," + // 1: bookId
                "\"NAME\" TEXT," + // 2: name
                "\"COVER_URL\" TEXT," + // 3: coverUrl
                "\"READ_POSITION\" TEXT," + // 4: readPosition
                "\"CURRENT_CHAPTER_COUNT\" INTEGER NOT NULL ," + // 5: currentChapterCount
                "\"TOTAL_CHAPTER_COUNT\" INTEGER NOT NULL ," + // 6: totalChapterCount
                "\"IS_FINISH\" INTEGER NOT NULL ," + // 7: isFinish
                "\"LATEST_READING_TIME\" INTEGER NOT NULL ," + // 8: latestReadingTime
                "\"INT_EXTRA_PARAMS1\" INTEGER NOT NULL ," + // 9: int_extra_params1
                "\"INT_EXTRA_PARAMS2\" INTEGER NOT NULL ," + // 10: int_extra_params2
                "\"INT_EXTRA_PARAMS3\" INTEGER NOT NULL);"); // 11: int_extra_params3
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // When ifExists is false, DROP fails if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK_SHELF\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, BookShelf entity) {
        // Bindings are cleared first so that a null text field, which is skipped below, binds as
        // SQL NULL and not as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves _id as NULL, so SQLite assigns the next autoincrement id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // bookId is a primitive and is always bound, which matches its NOT NULL column.
        stmt.bindLong(2, entity.getBookId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(4, coverUrl);
        }
 
        String readPosition = entity.getReadPosition();
        if (readPosition != null) {
            // A null readPosition is skipped and so binds as SQL NULL because of the clearBindings
            // call above.
            stmt.bindString(5, readPosition);
        }
        stmt.bindLong(6, entity.getCurrentChapterCount());
        stmt.bindLong(7, entity.getTotalChapterCount());
        // true binds as 1 and false as 0, which matches the nonzero check used when reading.
        stmt.bindLong(8, entity.getIsFinish() ? 1L: 0L);
        // The long time is bound as is, with no conversion.
        stmt.bindLong(9, entity.getLatestReadingTime());
        stmt.bindLong(10, entity.getInt_extra_params1());
        stmt.bindLong(11, entity.getInt_extra_params2());
        // Slots 10 to 12 carry the three extra int fields, each widened to long; their meaning is
        // not interpreted here.
        stmt.bindLong(12, entity.getInt_extra_params3());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, BookShelf entity) {
        // Same binding as the DatabaseStatement overload but for the platform SQLiteStatement;
        // both must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getBookId());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(4, coverUrl);
        }
 
        String readPosition = entity.getReadPosition();
        if (readPosition != null) {
            stmt.bindString(5, readPosition);
        }
        stmt.bindLong(6, entity.getCurrentChapterCount());
        stmt.bindLong(7, entity.getTotalChapterCount());
        // Uses the same 1/0 mapping as the other overload, so rows written through either one read
        // back the same way.
        stmt.bindLong(8, entity.getIsFinish() ? 1L: 0L);
        stmt.bindLong(9, entity.getLatestReadingTime());
        stmt.bindLong(10, entity.getInt_extra_params1());
        stmt.bindLong(11, entity.getInt_extra_params2());
        stmt.bindLong(12, entity.getInt_extra_params3());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Column offset+0 holds the key, and NULL maps to a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public BookShelf readEntity(Cursor cursor, int offset) {
        // Arguments follow the constructor's column order. Text columns map NULL to null, and
        // IS_FINISH is read as a short where any nonzero value means true, so a stored 2 also
        // reads as finished.
        BookShelf entity = new BookShelf( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // bookId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // coverUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // readPosition
            cursor.getInt(offset + 5), // currentChapterCount
            cursor.getInt(offset + 6), // totalChapterCount
            cursor.getShort(offset + 7) != 0, // isFinish
            cursor.getLong(offset + 8), // latestReadingTime
            cursor.getInt(offset + 9), // int_extra_params1
            cursor.getInt(offset + 10), // int_extra_params2
            cursor.getInt(offset + 11) // int_extra_params3
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, BookShelf entity, int offset) {
        // Fills an existing entity in place using the same column layout and conversions as the
        // readEntity that builds a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBookId(cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCoverUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReadPosition(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCurrentChapterCount(cursor.getInt(offset + 5));
        entity.setTotalChapterCount(cursor.getInt(offset + 6));
        // Same nonzero-means-true rule as the constructing readEntity.
        entity.setIsFinish(cursor.getShort(offset + 7) != 0);
        entity.setLatestReadingTime(cursor.getLong(offset + 8));
        entity.setInt_extra_params1(cursor.getInt(offset + 9));
        entity.setInt_extra_params2(cursor.getInt(offset + 10));
        entity.setInt_extra_params3(cursor.getInt(offset + 11));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(BookShelf entity, long rowId) {
        // Example: inserting with a null id and getting row 42 from SQLite sets id to 42, so the
        // entity can then be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(BookShelf entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(BookShelf entity) {
        // Unlike getKey, this reads from entity directly, so entity must not be null. True means
        // the entity already has a row key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to update existing bookshelf rows from these entities.
        return true;
    }
    
}

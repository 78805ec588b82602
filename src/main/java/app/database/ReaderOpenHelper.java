/*
 * Concrete helper for the reader database at schema version 3. It creates tables for entities
 * tagged with this database name, plus untagged ones by the inherited default. It registers
 * SplashAdInfoDao as added in version 2 and UserBookInfoDao in version 3, so upgrades create only
 * the missing tables.
 */
package app.database;

import android.util.SparseArray;

import com.dralaro.reader.database.greendao.SplashAdInfoDao;
import com.dralaro.reader.database.greendao.UserBookInfoDao;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.greendao.AbstractDao;

public class ReaderOpenHelper extends AbsOpenHelper {

    public static final String DB_NAME = "BrinoTroReader.db";
    /**
     * onUpgrade walks registered versions only up to this number, so a version key above it in
     * registerMigrations is never reached.
     */
    public static final int DB_VERSION = 3;

    public ReaderOpenHelper() {
        super(DB_NAME, DB_VERSION);
    }

    @Override
    public String getDbName() {
        return DB_NAME;
    }

    @Override
    public void registerMigrations(SparseArray<Set<Class<? extends AbstractDao<?, ?>>>> migrationMap) {
        if (migrationMap == null) {
            return;
        }

        {
            Set<Class<? extends AbstractDao<?, ?>>> v2 = new HashSet<>();
            v2.add(SplashAdInfoDao.class);
            // Key 2 is reached by any upgrade starting from version 1.
            migrationMap.put(2, v2);
        }

        {
            Set<Class<? extends AbstractDao<?, ?>>> v3 = new HashSet<>();
            v3.add(UserBookInfoDao.class);
            migrationMap.put(3, v3);
        }
    }
}

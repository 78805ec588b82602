/*
 * Builds a greenDAO session over one database that holds a data access object for each of ten
 * entity types. The constructor does three steps per type. It copies the type's DaoConfig out of
 * the map passed in and gives the copy an identity scope of the requested kind. It then builds the
 * DAO on that copy with this session as owner, and registers the DAO under its entity class. clear
 * empties every identity scope without touching stored rows, and the getters return the same DAO
 * instances for the session's lifetime.
 */
package com.dralaro.reader.database.greendao;

import com.dralaro.reader.bookshelf.model.bean.db.BookShelf;
import com.dralaro.reader.fee.model.bean.db.AutoBuyInfo;
import com.dralaro.reader.read.model.bean.db.ReadBookMarkInfo;
import com.dralaro.reader.read.model.bean.db.ReadDrmInfo;
import com.dralaro.reader.splash.model.bean.db.SplashAdInfo;
import com.dralaro.reader.ugc.model.bean.db.LikeInfo;
import com.dralaro.reader.user.model.bean.db.BrowseHistoryInfo;
import com.dralaro.reader.world.database.FrequenctList;
import com.dralaro.reader.world.database.SearchRecord;

import userbook.UserBookInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies of each entity's configuration, and each one carries that
     * entity's identity scope, so clear works through these fields.
     */
    public final DaoConfig bookShelfDaoConfig;
    public final DaoConfig userBookInfoDaoConfig;
    public final DaoConfig autoBuyInfoDaoConfig;
    public final DaoConfig readBookMarkInfoDaoConfig;
    public final DaoConfig readDrmInfoDaoConfig;
    public final DaoConfig splashAdInfoDaoConfig;
    public final DaoConfig likeInfoDaoConfig;
    public final DaoConfig browseHistoryInfoDaoConfig;
    public final DaoConfig frequenctListDaoConfig;
    public final DaoConfig searchRecordDaoConfig;

    /**
     * There is one DAO per entity, each bound to this session and to the matching config above;
     * all are created once, in the constructor.
     */
    public final BookShelfDao bookShelfDao;
    public final UserBookInfoDao userBookInfoDao;
    public final AutoBuyInfoDao autoBuyInfoDao;
    public final ReadBookMarkInfoDao readBookMarkInfoDao;
    public final ReadDrmInfoDao readDrmInfoDao;
    public final SplashAdInfoDao splashAdInfoDao;
    public final LikeInfoDao likeInfoDao;
    public final BrowseHistoryInfoDao browseHistoryInfoDao;
    public final FrequenctListDao frequenctListDao;
    public final SearchRecordDao searchRecordDao;

    /**
     * The map must hold an entry for each of the ten DAO classes used below; a missing one makes
     * get return null and the clone call throw a NullPointerException. The type decides whether
     * loaded entities are cached by key for this session.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning leaves the map's config untouched, so two sessions built from the same map each
        // get their own identity scope instead of sharing cached entities.
        bookShelfDaoConfig = daoConfigMap.get(BookShelfDao.class).clone();
        bookShelfDaoConfig.initIdentityScope(type);

        userBookInfoDaoConfig = daoConfigMap.get(UserBookInfoDao.class).clone();
        userBookInfoDaoConfig.initIdentityScope(type);

        autoBuyInfoDaoConfig = daoConfigMap.get(AutoBuyInfoDao.class).clone();
        autoBuyInfoDaoConfig.initIdentityScope(type);

        readBookMarkInfoDaoConfig = daoConfigMap.get(ReadBookMarkInfoDao.class).clone();
        readBookMarkInfoDaoConfig.initIdentityScope(type);

        readDrmInfoDaoConfig = daoConfigMap.get(ReadDrmInfoDao.class).clone();
        readDrmInfoDaoConfig.initIdentityScope(type);

        splashAdInfoDaoConfig = daoConfigMap.get(SplashAdInfoDao.class).clone();
        splashAdInfoDaoConfig.initIdentityScope(type);

        likeInfoDaoConfig = daoConfigMap.get(LikeInfoDao.class).clone();
        likeInfoDaoConfig.initIdentityScope(type);

        browseHistoryInfoDaoConfig = daoConfigMap.get(BrowseHistoryInfoDao.class).clone();
        browseHistoryInfoDaoConfig.initIdentityScope(type);

        frequenctListDaoConfig = daoConfigMap.get(FrequenctListDao.class).clone();
        frequenctListDaoConfig.initIdentityScope(type);

        searchRecordDaoConfig = daoConfigMap.get(SearchRecordDao.class).clone();
        searchRecordDaoConfig.initIdentityScope(type);

        // The configs must be prepared before this step, since each DAO takes its identity scope
        // from the config it receives; passing this gives each DAO a link back to the session.
        bookShelfDao = new BookShelfDao(bookShelfDaoConfig, this);
        userBookInfoDao = new UserBookInfoDao(userBookInfoDaoConfig, this);
        autoBuyInfoDao = new AutoBuyInfoDao(autoBuyInfoDaoConfig, this);
        readBookMarkInfoDao = new ReadBookMarkInfoDao(readBookMarkInfoDaoConfig, this);
        readDrmInfoDao = new ReadDrmInfoDao(readDrmInfoDaoConfig, this);
        splashAdInfoDao = new SplashAdInfoDao(splashAdInfoDaoConfig, this);
        likeInfoDao = new LikeInfoDao(likeInfoDaoConfig, this);
        browseHistoryInfoDao = new BrowseHistoryInfoDao(browseHistoryInfoDaoConfig, this);
        frequenctListDao = new FrequenctListDao(frequenctListDaoConfig, this);
        searchRecordDao = new SearchRecordDao(searchRecordDaoConfig, this);

        // Registration maps each entity class to its DAO, which is how the base session's generic
        // calls that take an entity find the right DAO; an entity class not listed here has no DAO
        // in this session.
        registerDao(BookShelf.class, bookShelfDao);
        registerDao(UserBookInfo.class, userBookInfoDao);
        registerDao(AutoBuyInfo.class, autoBuyInfoDao);
        registerDao(ReadBookMarkInfo.class, readBookMarkInfoDao);
        registerDao(ReadDrmInfo.class, readDrmInfoDao);
        registerDao(SplashAdInfo.class, splashAdInfoDao);
        registerDao(LikeInfo.class, likeInfoDao);
        registerDao(BrowseHistoryInfo.class, browseHistoryInfoDao);
        registerDao(FrequenctList.class, frequenctListDao);
        registerDao(SearchRecord.class, searchRecordDao);
    }
    
    /**
     * Drops cached entities from all ten identity scopes, so later loads read fresh rows; the rows
     * themselves stay as they are, and objects already handed out are no longer the shared
     * instance for their key.
     */
    public void clear() {
        bookShelfDaoConfig.clearIdentityScope();
        userBookInfoDaoConfig.clearIdentityScope();
        autoBuyInfoDaoConfig.clearIdentityScope();
        readBookMarkInfoDaoConfig.clearIdentityScope();
        readDrmInfoDaoConfig.clearIdentityScope();
        splashAdInfoDaoConfig.clearIdentityScope();
        likeInfoDaoConfig.clearIdentityScope();
        browseHistoryInfoDaoConfig.clearIdentityScope();
        frequenctListDaoConfig.clearIdentityScope();
        searchRecordDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns a final field, so every call yields the same DAO instance.
     */
    public BookShelfDao getBookShelfDao() {
        return bookShelfDao;
    }

    public UserBookInfoDao getUserBookInfoDao() {
        return userBookInfoDao;
    }

    public AutoBuyInfoDao getAutoBuyInfoDao() {
        return autoBuyInfoDao;
    }

    public ReadBookMarkInfoDao getReadBookMarkInfoDao() {
        return readBookMarkInfoDao;
    }

    public ReadDrmInfoDao getReadDrmInfoDao() {
        return readDrmInfoDao;
    }

    public SplashAdInfoDao getSplashAdInfoDao() {
        return splashAdInfoDao;
    }

    public LikeInfoDao getLikeInfoDao() {
        return likeInfoDao;
    }

    public BrowseHistoryInfoDao getBrowseHistoryInfoDao() {
        return browseHistoryInfoDao;
    }

    public FrequenctListDao getFrequenctListDao() {
        return frequenctListDao;
    }

    public SearchRecordDao getSearchRecordDao() {
        return searchRecordDao;
    }

}

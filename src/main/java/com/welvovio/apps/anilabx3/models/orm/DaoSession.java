package com.welvovio.apps.anilabx3.models.orm;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * Session of the app's database: the DAOs of this schema, each with its identity scope (entity cache).
 * Written by hand in the style that greenDAO generates.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig historyInfoDaoConfig;
    private final DaoConfig watchedDaoConfig;

    private final HistoryInfoDao historyInfoDao;
    private final WatchedDao watchedDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        historyInfoDaoConfig = daoConfigMap.get(HistoryInfoDao.class).clone();
        historyInfoDaoConfig.initIdentityScope(type);

        watchedDaoConfig = daoConfigMap.get(WatchedDao.class).clone();
        watchedDaoConfig.initIdentityScope(type);

        historyInfoDao = new HistoryInfoDao(historyInfoDaoConfig, this);
        watchedDao = new WatchedDao(watchedDaoConfig, this);

        registerDao(HistoryInfo.class, historyInfoDao);
        registerDao(Watched.class, watchedDao);
    }

    /** Empties the entity caches, so later queries read the rows again. */
    public void clear() {
        historyInfoDaoConfig.clearIdentityScope();
        watchedDaoConfig.clearIdentityScope();
    }

    public HistoryInfoDao getHistoryInfoDao() {
        return historyInfoDao;
    }

    public WatchedDao getWatchedDao() {
        return watchedDao;
    }
}

/*
 * greenDAO session that holds the CacheInfo and LoginInfo DAOs on one database. The constructor
 * clones each DAO's config from the shared map and gives it its own identity scope of the
 * requested type. It then builds both DAOs on those configs and registers each under its entity
 * class. clear empties both identity scopes.
 */
package com.zaltero.one.dao.base;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig cacheInfoDaoConfig;
    private final DaoConfig loginInfoDaoConfig;

    private final CacheInfoDao cacheInfoDao;
    private final LoginInfoDao loginInfoDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps this session's identity scope off the shared config in the map. A missing
        // map entry throws a NullPointerException here.
        cacheInfoDaoConfig = daoConfigMap.get(CacheInfoDao.class).clone();
        cacheInfoDaoConfig.initIdentityScope(type);

        loginInfoDaoConfig = daoConfigMap.get(LoginInfoDao.class).clone();
        loginInfoDaoConfig.initIdentityScope(type);

        cacheInfoDao = new CacheInfoDao(cacheInfoDaoConfig, this);
        loginInfoDao = new LoginInfoDao(loginInfoDaoConfig, this);

        registerDao(CacheInfo.class, cacheInfoDao);
        registerDao(LoginInfo.class, loginInfoDao);
    }
    
    /**
     * Drops only cached entity instances; database rows are untouched.
     */
    public void clear() {
        cacheInfoDaoConfig.getIdentityScope().clear();
        loginInfoDaoConfig.getIdentityScope().clear();
    }

    public CacheInfoDao getCacheInfoDao() {
        return cacheInfoDao;
    }

    public LoginInfoDao getLoginInfoDao() {
        return loginInfoDao;
    }

}

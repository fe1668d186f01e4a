/*
 * Static access to two local tables, cached data and saved logins, through DAOs built once from
 * the application's baseDb. The DAO master, session and both DAOs are created in static setup on
 * first use of the class, so MainApplication's instance and baseDb must exist by then. Cache rows
 * are found by key and type, optionally with uid, and clearCacheInfo removes those not updated for
 * 14 days. Login rows are saved, found and deleted by primary key or username.
 */
package com.draritia.yb.biz;

import com.zaltero.one.dao.base.CacheInfo;
import com.zaltero.one.dao.base.CacheInfoDao;
import com.zaltero.one.dao.base.DaoMaster;
import com.zaltero.one.dao.base.DaoSession;
import com.zaltero.one.dao.base.LoginInfo;
import com.zaltero.one.dao.base.LoginInfoDao;
import com.draritia.yb.MainApplication;
import com.draritia.yb.util.LogUtil;

import java.util.Calendar;

public class BaseBiz {

    private static final String TAG = "BaseBiz";
    
    /**
     * Only static members are used; no instance is made.
     */
    private BaseBiz(){}
    
    /**
     * These four fields depend on one another in textual order: master, then session, then the
     * DAOs taken from it.
     */
    private static DaoMaster daoMaster = new DaoMaster(MainApplication.getInstance().baseDb);
    private static DaoSession daoSession = daoMaster.newSession();
    private static CacheInfoDao cacheInfoDao = daoSession.getCacheInfoDao();
    private static LoginInfoDao loginInfoDao = daoSession.getLoginInfoDao();
    
    public static void clearCacheInfo()
    {
        //清理2周之前的缓存
        Calendar rightNow = Calendar.getInstance();
        // Example: run on the 20th, the cutoff is the 6th at the same time of day; a negative day
        // count rolls back into the previous month when needed.
        rightNow.add(Calendar.DAY_OF_MONTH,  -14);
        
        LogUtil.d(TAG,"清理缓存 rightNow="+rightNow.getTime());
        
        // Deletes straight in SQL; objects already loaded stay attached to the session.
        cacheInfoDao.queryBuilder().
            where(CacheInfoDao.Properties.UpdateTime.lt(rightNow.getTime())).buildDelete()
            .executeDeleteWithoutDetachingEntities();
    }
    
    /**
     * 保存缓存
     * 
     * @param cacheInfo
     * @return
     */
    public static long saveComponentCacheInfo(CacheInfo cacheInfo)
    {
        // Returns the row id; a row with the same primary key is overwritten rather than
        // duplicated.
        return cacheInfoDao.insertOrReplace(cacheInfo);
    }
    
    /**
     * 删除缓存
     * 
     * @param id 主键ID
     */
    public static void deleteCacheInfo(Long id)
    {
        cacheInfoDao.deleteByKey(id);
    }
    
    /**
     * 根据条件获取缓存数据
     * 
     * @param key
     * @param type
     * @return
     */
    public static CacheInfo getCacheInfo(String key, short type) {

        // Returns null when nothing matches; limit(1) keeps unique() from failing when several
        // rows share key and type.
        CacheInfo cacheInfo = cacheInfoDao.queryBuilder()
                .where(CacheInfoDao.Properties.Key.eq(key),
                        CacheInfoDao.Properties.Type.eq(type))
                .limit(1).unique();
        return cacheInfo;
    }
    
    /**
     * 根据条件获取缓存数据
     * 
     * @param uid
     * @param key
     * @param type
     * @return
     */
    public static CacheInfo getCacheInfo(Long uid,String key, short type) {

        // Like the two-argument form but also filtered by uid, so entries for different users
        // under one key stay apart.
        CacheInfo cacheInfo = cacheInfoDao.queryBuilder()
                .where(CacheInfoDao.Properties.Key.eq(key),CacheInfoDao.Properties.Uid.eq(uid),
                        CacheInfoDao.Properties.Type.eq(type))
                .limit(1).unique();
        return cacheInfo;
    }
    
    /**
     * 保存登录信息
     * 
     * @param info
     * @return
     */
    public static long saveLoginInfo(LoginInfo info)
    {
        // Same replace-by-primary-key behaviour as saveComponentCacheInfo.
        return loginInfoDao.insertOrReplace(info);
    }
    
    /**
     * 根据用户名获取缓存登录信息
     * 
     * @param username
     * @return
     */
    public static LoginInfo getLoginInfo(String username)
    {
        // Null when no login is stored for this username.
        LoginInfo info = loginInfoDao.queryBuilder().where(LoginInfoDao.Properties.Username.eq(username)).limit(1).unique();
        return info;
    }
    
    /**
     * 删除登录信息
     * 
     * @param id 主键ID
     */
    public static void deleteLoginInfo(Long id)
    {
        loginInfoDao.deleteByKey(id);
    }
    
    /**
     * 根据用户名删除登录信息
     * 
     * @param username 用户名
     */
    public static void deleteLoginInfoByUserId(String username)
    {
        // Removes every row with this username, unlike deleteLoginInfo, which removes one row by
        // primary key.
        loginInfoDao.queryBuilder().where(LoginInfoDao.Properties.Username.eq(username)).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}

/*
 * Exercises BaseBiz's static calls for cache and login records in the app's database, in one
 * sequence because later steps depend on what earlier saves left behind. Cache records are looked
 * up by key and type, optionally with an id, cleared by age, and deleted by row id. Login records
 * are found by userid and deleted by row id or by userid.
 */
package com.draritia.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.draritia.yb.biz.BaseBiz;
import com.zaltero.one.dao.base.CacheInfo;
import com.zaltero.one.dao.base.LoginInfo;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Login and cache records in the app's database through BaseBiz. BaseBiz opens its DAOs
 * once per process, so the whole scenario is one test.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

	/**
	 * One day in milliseconds; the 24L keeps the product and the offsets built from it in long
	 * arithmetic.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	@Test
	public void loginAndCacheRecordsAreSavedFoundAndDeleted() {
		long now = System.currentTimeMillis();
		// saveComponentCacheInfo returns the new row id. Ages of 13 and 15 days fall on either
		// side of the age clearCacheInfo removes: below, the 13-day record survives it and the
		// 15-day one does not.
		long fresh = BaseBiz.saveComponentCacheInfo(new CacheInfo(null, 7L, "home", (short) 1, new Date(now - 13 * DAY)));
		BaseBiz.saveComponentCacheInfo(new CacheInfo(null, 8L, "home", (short) 2, new Date(now - 15 * DAY)));
		long other = BaseBiz.saveComponentCacheInfo(new CacheInfo(null, 9L, "hot", (short) 1, new Date(now)));
		assertEquals(fresh, BaseBiz.getCacheInfo("home", (short) 1).getId().longValue());
		assertEquals(fresh, BaseBiz.getCacheInfo(7L, "home", (short) 1).getId().longValue());
		// The record with id 8 has type 2, so asking for it with type 1 finds nothing.
		assertNull(BaseBiz.getCacheInfo(8L, "home", (short) 1));

		BaseBiz.clearCacheInfo();
		assertNull(BaseBiz.getCacheInfo("home", (short) 2));
		assertNotNull(BaseBiz.getCacheInfo("home", (short) 1));
		BaseBiz.deleteCacheInfo(other);
		assertNull(BaseBiz.getCacheInfo("hot", (short) 1));

		long id = BaseBiz.saveLoginInfo(new LoginInfo(null, "13900000001", "甲", "{}", 1, new Date(), new Date(), (short) 0));
		BaseBiz.saveLoginInfo(new LoginInfo(null, "13900000002", "乙", "{}", 1, new Date(), new Date(), (short) 0));
		// A second save for userid 13900000002; deleteLoginInfoByUserId must leave nothing
		// findable under that userid afterwards.
		BaseBiz.saveLoginInfo(new LoginInfo(null, "13900000002", "乙2", "{}", 2, new Date(), new Date(), (short) 1));
		assertEquals("甲", BaseBiz.getLoginInfo("13900000001").getNickname());
		BaseBiz.deleteLoginInfo(id);
		assertNull(BaseBiz.getLoginInfo("13900000001"));
		BaseBiz.deleteLoginInfoByUserId("13900000002");
		assertNull(BaseBiz.getLoginInfo("13900000002"));
	}
}

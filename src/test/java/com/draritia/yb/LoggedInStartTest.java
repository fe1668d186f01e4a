/*
 * Checks start-up for a user whose login is already stored. StoredLoginApplication writes a login
 * record and the last user id before MainApplication.onCreate runs, so the app starts logged in as
 * that user. The test then waits for the start-up profile refresh to replace the stored nickname
 * with the server's. Finally it runs GetProfileTask directly and checks that it overwrites a local
 * change the same way.
 */
package com.draritia.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draritia.yb.biz.BaseBiz;
import com.draritia.yb.task.GetProfileTask;
import com.draritia.yb.util.SharePreferenceUtil;
import com.zaltero.one.dao.base.DaoMaster;
import com.zaltero.one.dao.base.LoginInfo;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A user whose login is stored is logged in again at start, and the profile
 * refresh at start and GetProfileTask bring the server's profile into the stored login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LoggedInStartTest.StoredLoginApplication.class)
public class LoggedInStartTest {

	/** The app as a device that has user 13800000002's login stored from an earlier run. */
	public static class StoredLoginApplication extends MainApplication {
		@Override
		public void onCreate() {
			try {
				// The server is started here too because onCreate, run by super.onCreate below,
				// begins the profile refresh.
				TestSupport.startServer();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// The helper is closed before super.onCreate, so the app opens the same "base-db"
			// database itself and finds this record.
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "base-db", null);
			LoginInfo login = new LoginInfo(null, "13800000002", "旧昵称",
					"{\"userid\":\"13800000002\",\"uid\":2,\"nickname\":\"旧昵称\"}", 1, new Date(), new Date(), (short) 0);
			new DaoMaster(helper.getWritableDatabase()).newSession().getLoginInfoDao().insert(login);
			helper.close();
			// The last user id tells the app which stored login to restore.
			SharePreferenceUtil.getInstance(this).setLast_userid("13800000002");
			super.onCreate();
		}
	}

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void storedLoginIsRestoredAndRefreshedFromServer() throws Exception {
		MainApplication app = MainApplication.getInstance();
		assertTrue(app.isLogin());
		// uid 2 can only come from the stored extendinfo JSON, since the LoginInfo fields hold no
		// uid.
		assertEquals(2, app.getActiveUserInfo().getUid());
		// The stored nickname starts as the old one, so the wait ends only once the server's
		// profile has been written back.
		TestSupport.idleUntil(() -> "阿花".equals(BaseBiz.getLoginInfo("13800000002").getNickname()), 10000);
		assertEquals("阿花", app.getActiveUserInfo().getNickname());

		LoginInfo login = BaseBiz.getLoginInfo("13800000002");
		login.setNickname("又改了");
		BaseBiz.saveLoginInfo(login);
		// run() is called on the test thread, so the record is already updated when the next line
		// reads it, and extendinfo then holds the server's avatar field.
		new GetProfileTask().run();
		assertEquals("阿花", BaseBiz.getLoginInfo("13800000002").getNickname());
		assertTrue(BaseBiz.getLoginInfo("13800000002").getExtendinfo().contains("\"avatar\""));
	}
}

package com.draritia.yb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.draritia.yb.util.DsdHttpClient;
import com.draritia.yb.util.SharePreferenceUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * With no backend listening: the screens report the failure, and device signing stays undone so
 * that the next start tries again. (Stop any server started from the README before this test.)
 */
@RunWith(RobolectricTestRunner.class)
public class ServerUnreachableTest {

	@Test
	public void screensReportFailureAndSigningWaitsForNextStart() throws Exception {
		Robolectric.buildActivity(CategoryListActivity.class).setup();
		TestSupport.idleUntil(() -> "加载失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()), 30000);
		assertNull(DsdHttpClient.getInstance().getProfileSync(new ArrayList<>()));
		MainApplication app = MainApplication.getInstance();
		assertFalse(app.getSharedPreferences(SharePreferenceUtil.PREFERENCE_NAME, 0).getBoolean("hassigned", false));
	}
}

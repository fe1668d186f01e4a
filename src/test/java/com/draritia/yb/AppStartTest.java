/*
 * Robolectric tests of app start-up against a local server that TestSupport starts once for the
 * class. The first test checks the work the application does on start, then follows the launcher
 * to the main tab and waits for goods, banner and notice before saving a screenshot. The second
 * test checks that leaving the splash by back, or through rotation, starts the main screen only
 * once.
 */
package com.draritia.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draritia.yb.util.SharePreferenceUtil;
import com.draritia.yb.view.CustomViewPager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app starts from its launcher against the backend stand-in and reaches the home tab
 * with goods from the server; a screenshot of it is saved as target/screenshots/main_tab.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest {

	/**
	 * Runs once before both tests, so they share one server.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void launcherOpensHomeTabWithGoodsFromServer() throws Exception {
		MainApplication app = MainApplication.getInstance();
		assertEquals("main", MainApplication.channel);
		assertTrue(new File(app.fileHelper.getImagePath()).isDirectory());
		assertTrue(app.baseDb.isOpen());
		SharedPreferences prefs = app.getSharedPreferences(SharePreferenceUtil.PREFERENCE_NAME, 0);
		assertTrue(prefs.getBoolean("hasshortcut", false));
		// hassigned is waited for rather than asserted at once, because it becomes true only some
		// time after start-up.
		TestSupport.idleUntil(() -> prefs.getBoolean("hassigned", false), 10000);

		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// The splash finishes itself after a delay. The intent it started is then read and must
		// name MainTabActivity.
		TestSupport.idleUntil(() -> welcome.isFinishing(), 5000);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

		// The splash's own intent is passed on, so the main screen starts just as it would from
		// the splash.
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		// mWidth is static and set in onCreate, so it must equal the display width for the
		// qualifiers in @Config: 360dp at xhdpi.
		assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels, MainTabActivity.mWidth);
		ListView goods = main.findViewById(R.id.goods_lv);
		CustomViewPager banner = main.findViewById(R.id.pager);
		// The first page must show exactly 20 goods, while the banner only needs at least one
		// page.
		TestSupport.idleUntil(() -> goods.getAdapter().getCount() == 20 && banner.getAdapter().getCount() > 0, 10000);
		TextView notice = main.findViewById(R.id.gg_view);
		TestSupport.idleUntil(() -> notice.getText().length() > 0, 10000);

		View root = main.getWindow().getDecorView();
		// The decor view is drawn into an ARGB bitmap the size of the laid-out window; native
		// graphics mode makes the drawing produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File out = new File("target/screenshots/main_tab.png");
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		// The only check on the PNG is that the file is not empty; its content is not compared.
		assertTrue(out.length() > 0);
	}

	@Test
	public void splashLeftByBackOrRotatedOpensTheMainScreenOnce() throws Exception {
		MainApplication app = MainApplication.getInstance();
		// The first splash is left with back; the second is rotated through recreate, which
		// destroys it and builds it again.
		Robolectric.buildActivity(Welcome.class).setup().get().onBackPressed();
		ActivityController<Welcome> rotated = Robolectric.buildActivity(Welcome.class).setup();
		rotated.recreate();
		TestSupport.idleUntil(() -> rotated.get().isFinishing(), 5000);
		// An extra half-second wait gives any delayed start from either splash time to be recorded
		// before the count below.
		TestSupport.idleUntil(() -> true, 500);
		// Exactly one start is expected: the first recorded intent names MainTabActivity and the
		// queue is then empty, so neither the backed-out splash nor the instance destroyed by
		// rotation starts a second one.
		assertEquals(MainTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

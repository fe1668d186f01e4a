/*
 * Runs the results tab and GoodDetailActivity under Robolectric against the local test server. The
 * first test counts the countdown threads the two screens start and checks that destroying the
 * screens ends them. The second opens the results tab and waits for good 101's countdown to tick.
 * It then opens that period's detail and follows it through the draw: first the revealing text,
 * and finally the revealed state with a lucky number. The waits are long because the draw happens
 * only after the server's delay.
 */
package com.draritia.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The results tab counts revealing periods down, and a revealing period's detail
 * counts down to its draw, then shows the winner. The stand-in draws good 101's first period 60 s
 * after it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class RevealTest {

	/**
	 * Matches a countdown shown as three two-digit groups, such as 00:00:59.
	 */
	private static final String COUNTDOWN = "\\d\\d:\\d\\d:\\d\\d";

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void countdownsEndWithTheirScreens() throws Exception {
		// A snapshot taken first, so only threads started by the two screens below are counted.
		Set<Thread> before = TestSupport.countDownThreads();
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class).setup();
		Intent intent = new Intent().putExtra("goodid", 101L).putExtra("periods", 1);
		ActivityController<GoodDetailActivity> detail = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup();
		Set<Thread> started = TestSupport.countDownThreads();
		started.removeAll(before);
		// One countdown thread is expected for each screen.
		assertEquals(2, started.size());
		main.pause().stop().destroy();
		detail.pause().stop().destroy();
		for (Thread thread : started) {
			// Each thread gets up to 2000 ms to end after its screen is destroyed.
			thread.join(2000);
			assertFalse(thread.isAlive());
		}
		// Delivers the events the threads posted last, so that EventBus's main-thread queue is
		// idle for the next test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void revealingPeriodCountsDownThenShowsItsWinner() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		main.findViewById(R.id.tab_hot).performClick();
		// The tab's views are searched from the root view of its refresh button, where the rows
		// can be found by tag.
		View hot = main.findViewById(R.id.btn_refresh).getRootView();
		TestSupport.idleUntil(() -> hot.findViewWithTag("good_revealing_countdown_101") != null, 10000);
		TextView countdown = hot.findViewWithTag("good_revealing_countdown_101");
		TestSupport.idleUntil(() -> countdown.getText().toString().matches(COUNTDOWN), 5000);
		String first = countdown.getText().toString();
		// A changed text proves the countdown is ticking rather than showing a fixed value.
		TestSupport.idleUntil(() -> !countdown.getText().toString().equals(first), 5000);

		Intent intent = new Intent().putExtra("goodid", 101L).putExtra("periods", 1);
		GoodDetailActivity detail = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup().get();
		TextView state = detail.findViewById(R.id.detail_title_state);
		TextView detailCountdown = detail.findViewById(R.id.result_revealing_countdown);
		TestSupport.idleUntil(() -> "揭晓中".equals(state.getText().toString()), 10000);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.result_revealing_wrapper).getVisibility());
		TestSupport.idleUntil(() -> detailCountdown.getText().toString().matches(COUNTDOWN), 5000);

		View revealingText = detail.findViewById(R.id.result_revealing_text);
		// 65000 covers the 60 s the server waits before drawing, with margin; once the draw time
		// passes, the countdown is hidden in favour of the revealing text.
		TestSupport.idleUntil(() -> revealingText.getVisibility() == View.VISIBLE, 65000);
		assertEquals(View.GONE, detailCountdown.getVisibility());
		// The results tab's row for good 101 must switch to its revealing text as well.
		TestSupport.idleUntil(() -> hot.findViewWithTag("good_revealing_text_101").getVisibility() == View.VISIBLE, 1000);
		TestSupport.idleUntil(() -> "已揭晓".equals(state.getText().toString()), 30000);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_revealed).getVisibility());
		// The lucky number is 10000 followed by exactly three digits, such as 10000123.
		assertTrue(((TextView) detail.findViewById(R.id.tv_revealed_onLuck)).getText().toString().matches("10000\\d{3}"));
	}
}

/*
 * Robolectric tests of GoodDetailActivity against the local server, each opening the screen for a
 * goods id and period passed as intent extras. The helper open waits until the title view becomes
 * visible, after which the tests read fields filled from the detail reply. The tests cover a
 * period in progress, a revealed period, an unknown id, a period with no participants, and the
 * image pager's auto-advance.
 */
package com.draritia.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draritia.yb.vo.ActiveUserInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The goods detail of a period in progress and of a revealed one, against the backend
 * stand-in (the revealing state and its countdown are in RevealTest).
 */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * Returns only once the title view is visible, waiting up to ten seconds; a good whose detail
	 * never loads makes this fail.
	 */
	private static GoodDetailActivity open(long goodid, int periods) throws Exception {
		Intent intent = new Intent().putExtra("goodid", goodid).putExtra("periods", periods);
		GoodDetailActivity detail = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup().get();
		View title = detail.findViewById(R.id.basic_detail_title_view);
		TestSupport.idleUntil(() -> title.getVisibility() == View.VISIBLE, 10000);
		return detail;
	}

	/**
	 * The id must name a TextView for the cast to hold.
	 */
	private static String text(GoodDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	@Test
	public void periodInProgressSellsSharesAndPagesItsParticipants() throws Exception {
		GoodDetailActivity detail = open(109, 1);
		assertEquals("进行中", text(detail, R.id.detail_title_state));
		// The counts come from the server's data for good 109: 500 needed in all, with 270 left.
		assertEquals("总需500", text(detail, R.id.tv_progressbar_total));
		assertEquals("剩余270", text(detail, R.id.tv_progressbar_left));
		// While a period is in progress, the add group is shown and the go group hidden. The
		// participation line shows the not-joined message because no user is logged in.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_group_add).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_group_go).getVisibility());
		assertEquals("您没有参与本期夺宝哦！", text(detail, R.id.tv_mycodeTotal));

		ListView participants = detail.findViewById(R.id.cyinfo_listview);
		// The first page holds 20 participants. The first pull up adds the last 2, for 22 in all;
		// the second pull finds no more and shows the no-more toast.
		TestSupport.idleUntil(() -> participants.getAdapter().getCount() == 20, 10000);
		PullToRefreshBase<?> ptr = detail.findViewById(R.id.pull_refresh_scrollview2);
		TestSupport.pull(ptr, true);
		TestSupport.idleUntil(() -> participants.getAdapter().getCount() == 22, 10000);
		TestSupport.pull(ptr, true);
		TestSupport.idleUntil(() -> "没有更多了~~~".equals(ShadowToast.getTextOfLatestToast()), 10000);

		detail.findViewById(R.id.bt_layout_viewDetail).performClick();
		Intent web = shadowOf(detail).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The intro link carries uid=0 because no user is logged in.
		assertTrue(web.getStringExtra("url").endsWith("itemintro.htm?itemid=109&uid=0"));

		// Adding to the cart keeps the screen open. Buying adds the same good again, bringing its
		// count to 2, and finishes the screen.
		detail.findViewById(R.id.btn_add_to_cart).performClick();
		assertEquals(109, MainApplication.getInstance().qdInfoList.get(0).getProductid());
		assertTrue(!detail.isFinishing());
		detail.findViewById(R.id.btn_go_buy).performClick();
		assertEquals(2, MainApplication.getInstance().qdInfoList.get(0).getCyrs());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void revealedPeriodShowsWinnerMyCodesAndNextPeriod() throws Exception {
		MainApplication app = MainApplication.getInstance();
		// Logs in user 3 so that the screen can list that user's codes and the history link
		// carries uid=3.
		app.setActiveUserInfo(ActiveUserInfo.fromDb(new JSONObject("{\"userid\":\"13800000003\",\"uid\":3}")));
		app.setLoginStatus();
		GoodDetailActivity detail = open(106, 1);
		assertEquals("已揭晓", text(detail, R.id.detail_title_state));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_revealed).getVisibility());
		// The winner's name and lucky code are checked by pattern, not by value: each code is 8
		// digits that start with 10000.
		assertTrue(text(detail, R.id.tv_revealed_onName).matches("获得者：.+"));
		assertTrue(text(detail, R.id.tv_revealed_onLuck).matches("10000\\d{3}"));
		assertTrue(text(detail, R.id.tv_mycodeTotal).matches("您参与了[1-9]\\d*人次："));
		// The user's codes appear as a comma-separated list of codes in that same form.
		assertTrue(text(detail, R.id.tv_mycodeText).matches("10000\\d{3}(,10000\\d{3})*"));
		assertEquals("第2期正在火热进行中...", text(detail, R.id.going_text));

		detail.findViewById(R.id.bt_layout_winRecord).performClick();
		assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("url").endsWith("history.htm?itemid=106&uid=3"));
		// btn_go opens the same good at the next period, here period 2.
		detail.findViewById(R.id.btn_go).performClick();
		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(GoodDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(106, next.getLongExtra("goodid", 0));
		assertEquals(2, next.getIntExtra("periods", 0));
	}

	@Test
	public void unknownGoodReportsLoadFailureAndIgnoresPullsAndTaps() throws Exception {
		// 999 is an id the server does not know, so the failure toast appears once the reply
		// arrives.
		Intent intent = new Intent().putExtra("goodid", 999L).putExtra("periods", 1);
		GoodDetailActivity detail = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup().get();
		TestSupport.idleUntil(() -> "加载失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()), 10000);
		PullToRefreshBase<?> ptr = detail.findViewById(R.id.pull_refresh_scrollview2);
		// A pull must end its refresh without loading anything. None of the buttons may start a
		// screen or add to the cart.
		TestSupport.pull(ptr, true);
		TestSupport.idleUntil(() -> !ptr.isRefreshing(), 5000);
		int[] buttons = {R.id.btn_go_buy, R.id.btn_add_to_cart, R.id.btn_go, R.id.bt_layout_viewDetail,
				R.id.bt_layout_winRecord, R.id.bt_layout_shareDetail};
		for (int id : buttons) {
			detail.findViewById(id).performClick();
		}
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
		assertTrue(MainApplication.getInstance().qdInfoList.isEmpty());
	}

	@Test
	public void pullUpOnAPeriodWithoutParticipantsEnds() throws Exception {
		GoodDetailActivity detail = open(124, 1);
		PullToRefreshBase<?> ptr = detail.findViewById(R.id.pull_refresh_scrollview2);
		// The refresh starts at once and must end on its own even though the period has no
		// participants.
		TestSupport.pull(ptr, true);
		assertTrue(ptr.isRefreshing());
		TestSupport.idleUntil(() -> !ptr.isRefreshing(), 5000);
	}

	@Test
	public void imagesAdvanceEveryFiveSecondsAndComeBackToTheFirst() throws Exception {
		ViewPager pager = open(109, 1).findViewById(R.id.pager);
		// Good 109 has three images. The pager must reach the last one within 20 seconds (two
		// five-second steps) and then wrap back to the first within the next 7 seconds.
		TestSupport.idleUntil(() -> pager.getAdapter().getCount() == 3 && pager.getCurrentItem() == 2, 20000);
		TestSupport.idleUntil(() -> pager.getCurrentItem() == 0, 7000);
	}
}

/*
 * Drives the home tab of MainTabActivity under Robolectric against the local test server. The
 * tests cover the goods list's sort tabs, paging by pull gestures, the row buttons, row taps and
 * the category button, then the banner pager's clicks and its automatic advance. Before each test,
 * openHome builds a fresh activity and waits until one full page of 20 goods is in the adapter.
 * item and inOrder read whatever the adapter holds when they are called, so every asynchronous
 * reload is awaited through TestSupport.idleUntil before anything is asserted.
 */
package com.draritia.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draritia.yb.vo.GoodInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The home tab's goods list (sorts, pull-down, pull-up, add to cart, tap to detail,
 * category button) and its banners, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	private MainTabActivity main;
	private ListView goods;

	@BeforeClass
	public static void startServer() throws Exception {
		// One server serves every test in the class and is up before any activity sends its first
		// page request.
		TestSupport.startServer();
	}

	@Before
	public void openHome() throws Exception {
		// setup() takes the activity through create, start and resume, which starts the first page
		// load.
		main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		goods = main.findViewById(R.id.goods_lv);
		// The tests below assume exactly one page of 20 rows is showing before they act.
		TestSupport.idleUntil(() -> goods.getAdapter().getCount() == 20, 10000);
	}

	/**
	 * The cast is needed because the adapter hands back Object.
	 */
	private GoodInfo item(int i) {
		return (GoodInfo) goods.getAdapter().getItem(i);
	}

	/** Whether the 20 rows shown run from the highest value to the lowest. */
	private boolean inOrder(java.util.function.Function<GoodInfo, Float> value) {
		// Only a neighbour larger than the one before it fails the check, so ties pass: values 5,
		// 5, 3 are in order.
		for (int i = 1; i < goods.getAdapter().getCount(); i++) {
			if (value.apply(item(i - 1)) < value.apply(item(i))) {
				return false;
			}
		}
		// Requiring exactly 20 rows makes the check false while a reload shows a partial or empty
		// list, so idleUntil keeps waiting instead of passing on a short list.
		return goods.getAdapter().getCount() == 20;
	}

	@Test
	public void sortTabsReloadPageOneInTheirOrder() throws Exception {
		main.findViewById(R.id.sort_tab_jd).performClick();
		// The float cast avoids integer division: with cyrs 30 and gtotail 40, int division gives
		// 0 but the float ratio is 0.75.
		TestSupport.idleUntil(() -> inOrder(g -> (float) g.getCyrs() / g.getGtotail()), 10000);
		assertTrue(main.findViewById(R.id.sort_tab_jd).isSelected());
		assertTrue(!main.findViewById(R.id.sort_tab_rq).isSelected());

		main.findViewById(R.id.sort_tab_zx).performClick();
		TestSupport.idleUntil(() -> inOrder(g -> (float) g.getGtotail()), 10000);
		// The earlier order must no longer hold, which shows the list really reloaded for the new
		// tab.
		assertTrue(!inOrder(g -> (float) g.getCyrs() / g.getGtotail()));

		// The new tab's order is not checked by value; the wait ends only when the tab is selected
		// and a different good heads the list.
		long firstByTotal = item(0).getUuid();
		main.findViewById(R.id.sort_tab_new).performClick();
		TestSupport.idleUntil(() -> main.findViewById(R.id.sort_tab_new).isSelected() && item(0).getUuid() != firstByTotal, 10000);
		assertEquals(20, goods.getAdapter().getCount());
	}

	@Test
	public void pullUpAppendsNextPagesAndPullDownStartsAgain() throws Exception {
		PullToRefreshBase<?> ptr = main.findViewById(R.id.pull_refresh_scrollview);
		long first = item(0).getUuid();
		// true pulls up, which appends: 20 becomes 40 with the same first row, so page two was
		// added, not swapped in.
		TestSupport.pull(ptr, true);
		TestSupport.idleUntil(() -> goods.getAdapter().getCount() == 40, 10000);
		assertEquals(first, item(0).getUuid());
		TestSupport.pull(ptr, true);
		// The third page adds only 5 rows, so this listing holds 45 goods and a further pull-up
		// only brings the toast, leaving 45.
		TestSupport.idleUntil(() -> goods.getAdapter().getCount() == 45, 10000);
		TestSupport.pull(ptr, true);
		TestSupport.idleUntil(() -> "没有更多了~~~".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(45, goods.getAdapter().getCount());

		// Pulling down reloads page one and drops the appended rows, back to 20 with the original
		// first good.
		TestSupport.pull(ptr, false);
		TestSupport.idleUntil(() -> goods.getAdapter().getCount() == 20, 10000);
		assertEquals(first, item(0).getUuid());
	}

	@Test
	public void rowAddsToCartAndOpensDetail() throws Exception {
		// Position 1 is used both as the adapter item and as the child index, which agree while
		// the list sits at its top.
		GoodInfo good = item(1);
		View row = goods.getChildAt(1);
		row.findViewById(R.id.goods_add_cart).performClick();
		assertEquals(main.getString(R.string.add_to_cart_success), ShadowToast.getTextOfLatestToast());
		// The cart entry at index 0 carries the good's uuid as productid and its price in cyrs, so
		// the cart has to be empty when this test starts.
		assertEquals(good.getUuid(), MainApplication.getInstance().qdInfoList.get(0).getProductid());
		assertEquals(good.getPrice(), MainApplication.getInstance().qdInfoList.get(0).getCyrs());

		goods.performItemClick(row, 1, 1);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The 0 defaults are returned only if an extra is missing, so the asserts fail unless both
		// extras are put.
		assertEquals(good.getUuid(), detail.getLongExtra("goodid", 0));
		assertEquals(good.getShuji(), detail.getIntExtra("periods", 0));

		main.findViewById(R.id.category_btn).performClick();
		assertEquals(CategoryListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannersOpenGoodsListOrWebPage() throws Exception {
		ViewPager pager = main.findViewById(R.id.pager);
		// Waits for all three banners and for the pager to have built more than one page.
		TestSupport.idleUntil(() -> pager.getAdapter().getCount() == 3 && pager.getChildCount() > 1, 10000);
		// Without smooth scrolling the page changes at once, and bannerAt then only waits for the
		// fragment's view.
		pager.setCurrentItem(0, false);
		TestSupport.idleUntil(() -> bannerAt(pager, 0) != null, 2000);
		bannerAt(pager, 0).performClick();
		Intent list = shadowOf(main).getNextStartedActivity();
		assertEquals(GoodListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("十元专区", list.getStringExtra("title"));
		assertEquals("ten", list.getStringExtra("type"));

		pager.setCurrentItem(1, false);
		TestSupport.idleUntil(() -> bannerAt(pager, 1) != null, 2000);
		bannerAt(pager, 1).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// uid=0 at the end of the url is what the banner link carries while no user is logged in.
		assertTrue(web.getStringExtra("url").endsWith("/page/guide.htm?uid=0"));
	}

	@Test
	public void bannerAdvancesEveryFiveSecondsAndComesBackToTheFirst() throws Exception {
		ViewPager pager = main.findViewById(R.id.pager);
		// Reaching page 2 from page 0 takes two advances, hence the longer wait; the next advance
		// must wrap back to 0 within 7000.
		TestSupport.idleUntil(() -> pager.getAdapter().getCount() == 3 && pager.getCurrentItem() == 2, 20000);
		TestSupport.idleUntil(() -> pager.getCurrentItem() == 0, 7000);
	}

	@Test
	@Config(qualifiers = "w360dp-h2000dp")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rowBarsShowTheSharePrintedAboveThem() {
		int checked = 0;
		for (int i = 0; i < goods.getChildCount(); i++) {
			View bar = goods.getChildAt(i).findViewById(R.id.goods_progress);
			Rect track = new Rect();
			if (((View) bar.getParent()).getGlobalVisibleRect(track)) {
				String rate = ((TextView) goods.getChildAt(i).findViewById(R.id.goods_remain_rate)).getText().toString();
				// Every non-digit is stripped from the printed rate, and the bar's width as a
				// share of its parent's visible width must match within one point: a 150 px bar in
				// a 300 px track gives 50, matching "50%".
				assertEquals(Integer.parseInt(rate.replaceAll("\\D", "")), 100f * bar.getWidth() / track.width(), 1);
				checked++;
			}
		}
		// Guards against passing when no row's track was visible at all.
		assertTrue(checked > 0);
	}

	/** The banner image of the page at this position. */
	private static View bannerAt(ViewPager pager, int position) {
		// instantiateItem returns the page's fragment, and finishUpdate commits the pending
		// transaction; the fragment's view can still be null, so callers retry through idleUntil.
		android.support.v4.app.FragmentStatePagerAdapter adapter = (android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter();
		android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) adapter.instantiateItem(pager, position);
		adapter.finishUpdate(pager);
		return fragment.getView() == null ? null : fragment.getView().findViewById(R.id.banner);
	}
}

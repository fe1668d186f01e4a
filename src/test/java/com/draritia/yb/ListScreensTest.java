/*
 * Runs the goods list opened from a banner's flag and the category screens under Robolectric
 * against the local test server. The flag tests check the goods shown, adding to the cart, opening
 * the detail, reaching the last page, and asking again for a page after a failed request. The
 * category test follows a tap from the category list into CateGoodListActivity using the extras
 * that tap produced. It then opens a category that has no goods. Each screen is built from an
 * Intent carrying the extras its activity reads.
 */
package com.draritia.yb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.draritia.yb.vo.CategoryInfo;
import com.draritia.yb.vo.GoodInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The goods list of a banner's flag, the categories and a category's goods, against
 * the backend stand-in. The screen is tall enough for every row, so a list can be pulled up at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ListScreensTest {

	@BeforeClass
	public static void startServer() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void flagListShowsItsGoodsAddsToCartAndOpensDetail() throws Exception {
		Intent intent = new Intent().putExtra("title", "十元专区").putExtra("type", "ten");
		GoodListActivity activity = Robolectric.buildActivity(GoodListActivity.class, intent).setup().get();
		assertEquals("十元专区", ((TextView) activity.findViewById(R.id.title_txt)).getText().toString());
		PullToRefreshListView ptr = activity.findViewById(R.id.pull_refresh_listview);
		ListView list = ptr.getRefreshableView();
		// The adapter counts two positions besides the goods, and the goods start at position 1,
		// so the goods fill positions 1 through count − 2.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() > 2, 10000);
		int rows = list.getAdapter().getCount() - 2;
		for (int i = 1; i <= rows; i++) {
			// Every good in the "ten" flag list must carry zhuanqu 1.
			assertEquals(1, ((GoodInfo) list.getAdapter().getItem(i)).getZhuanqu());
		}

		GoodInfo first = (GoodInfo) list.getAdapter().getItem(1);
		list.getChildAt(1).findViewById(R.id.goods_add_cart).performClick();
		// The cart entry at index 0 is assumed to be this good, so the cart must be empty when
		// this test starts.
		assertEquals(first.getUuid(), MainApplication.getInstance().qdInfoList.get(0).getProductid());

		list.performItemClick(list.getChildAt(1), 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(first.getUuid(), detail.getLongExtra("goodid", 0));

		// The whole listing fits one page, so the pull-up brings only the toast and the count
		// stays at rows + 2.
		TestSupport.pull(ptr, true);
		TestSupport.idleUntil(() -> "没有更多了~~~".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertEquals(rows + 2, list.getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "w360dp-h4000dp")
	public void flagListAsksAgainForAPageThatFailed() throws Exception {
		Intent intent = new Intent().putExtra("title", "最新上架").putExtra("type", "new");
		GoodListActivity activity = Robolectric.buildActivity(GoodListActivity.class, intent).setup().get();
		PullToRefreshListView ptr = activity.findViewById(R.id.pull_refresh_listview);
		ListView list = ptr.getRefreshableView();
		// One page of 20 goods plus the two extra positions.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 20 + 2, 10000);
		// With the server stopped, the page-two request fails; the longer wait leaves room for the
		// failed request to end.
		TestSupport.stopServer();
		TestSupport.pull(ptr, true);
		TestSupport.idleUntil(() -> "加载失败，请稍后重试！".equals(ShadowToast.getTextOfLatestToast()), 30000);
		TestSupport.startServer();
		// The failed refresh has to finish before the next pull-up.
		TestSupport.idleUntil(() -> !ptr.isRefreshing(), 1000);
		TestSupport.pull(ptr, true);
		// 40 + 2 shows the failed page was not counted as loaded: the next pull asks for page two
		// again rather than page three.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 40 + 2, 10000);
	}

	@Test
	public void categoriesOpenTheirGoodsPagedToTheEnd() throws Exception {
		CategoryListActivity categories = Robolectric.buildActivity(CategoryListActivity.class).setup().get();
		ListView list = categories.findViewById(R.id.listview);
		// Five categories are expected, and the first one is followed.
		TestSupport.idleUntil(() -> list.getAdapter().getCount() == 5, 10000);
		CategoryInfo phones = (CategoryInfo) list.getAdapter().getItem(0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent intent = shadowOf(categories).getNextStartedActivity();
		assertEquals(CateGoodListActivity.class.getName(), intent.getComponent().getClassName());
		// cateid travels as a long extra, read with the same key by the next screen.
		assertEquals(phones.getCateid(), intent.getLongExtra("cateid", 0));

		CateGoodListActivity goods = Robolectric.buildActivity(CateGoodListActivity.class, intent).setup().get();
		assertEquals(phones.getCatename(), ((TextView) goods.findViewById(R.id.title_txt)).getText().toString());
		PullToRefreshListView ptr = goods.findViewById(R.id.pull_refresh_listview);
		// 12 goods, fewer than a page, so the next pull-up finds no more.
		TestSupport.idleUntil(() -> ptr.getRefreshableView().getAdapter().getCount() == 12 + 2, 10000);
		TestSupport.pull(ptr, true);
		TestSupport.idleUntil(() -> "没有更多了~~~".equals(ShadowToast.getTextOfLatestToast()), 10000);

		// Category 5 has no goods on the server, so its first page ends in the no-records toast
		// rather than an empty list without a message.
		Intent giftCards = new Intent().putExtra("cateid", 5L).putExtra("catename", "礼品卡券");
		Robolectric.buildActivity(CateGoodListActivity.class, giftCards).setup();
		TestSupport.idleUntil(() -> "没有记录~~~".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
}

/*
 * Tests the cart handling in MainApplication and the JavaScript bridge of WebViewActivity. The
 * test object registers itself with EventBus, and onEvent records the type of each event the
 * bridge calls post. The bridge test loads a page, adds to the cart and buys through the bridge,
 * then calls each page-opening method by reflection and checks the URL and title of the
 * WebViewActivity it starts.
 */
package com.draritia.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.draritia.yb.event.CommonEvent;
import com.draritia.yb.vo.ActiveUserInfo;
import com.draritia.yb.vo.QdInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The cart's rules, and the web page screen with its JavaScript bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class CartAndBridgeTest {

	/**
	 * Filled by onEvent only while the test is registered; this EventBus finds the handler by its
	 * name, onEvent.
	 */
	private final List<Integer> events = new ArrayList<Integer>();

	public void onEvent(CommonEvent event) {
		events.add(event.getType());
	}

	@Test
	public void cartAddsMergesUpdatesAndReplaces() {
		MainApplication app = MainApplication.getInstance();
		// The third call repeats product 1, so the list keeps two entries. On that entry getCyrs
		// becomes 5, getQishu and getZjcyrs take the third call's 3 and 40, and title and total
		// keep the first call's values.
		assertTrue(app.addToCart(1, "手机", "a.png", 1, 3, 500, 10, 2));
		assertTrue(app.addToCart(2, "耳机", "b.png", 1, 1, 100, 0, 1));
		assertTrue(app.addToCart(1, "别名", "c.png", 5, 2, 900, 40, 3));
		QdInfo phone = app.qdInfoList.get(0);
		assertEquals(2, app.qdInfoList.size());
		assertEquals(5, phone.getCyrs());
		assertEquals(3, phone.getQishu());
		assertEquals(40, phone.getZjcyrs());
		assertEquals("手机", phone.getTitle());
		assertEquals(500, phone.getTotal());

		// updateCart adds to the count (5 + 4 = 9), while replaceCart sets it (4).
		app.updateCart(1, 4);
		assertEquals(9, phone.getCyrs());
		app.replaceCart(1, 4);
		assertEquals(4, phone.getCyrs());
		// Product 3 is not in the cart, so neither call adds an entry or changes another one;
		// product 2 keeps its count of 1.
		app.updateCart(3, 4);
		app.replaceCart(3, 4);
		assertEquals(2, app.qdInfoList.size());
		assertEquals(1, app.qdInfoList.get(1).getCyrs());
	}

	@Test
	public void webPageLoadsWithBridgeWhoseCallsWork() throws Exception {
		// Robolectric's WebView records the loaded URL, and that recorded URL is what is checked
		// below.
		Intent intent = new Intent().putExtra("title", "活动").putExtra("url", "http://127.0.0.1:8095/page/a.htm");
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		assertEquals("活动", ((TextView) web.findViewById(R.id.title_txt)).getText().toString());
		WebView view = web.findViewById(R.id.webview);
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertEquals("http://127.0.0.1:8095/page/a.htm", shadowOf(view).getLastLoadedUrl());
		// The bridge object is fetched back from the shadow under the name "android" that
		// WebViewActivity registers.
		QYJSInterface bridge = (QYJSInterface) shadowOf(view).getJavascriptInterface("android");

		EventBus.getDefault().register(this);
		// Robolectric builds a fresh application for each test, so the cart is empty here and
		// product 7 is its first entry. This add gives it a count of 30, and the buy below brings
		// it to 40.
		bridge.addToCart(7, 2, "手表", 10, 3, "w.png");
		assertEquals(30, MainApplication.getInstance().qdInfoList.get(0).getCyrs());
		assertEquals(web.getString(R.string.add_to_cart_success), ShadowToast.getTextOfLatestToast());
		// The detail screen is opened before the buy, because buy must finish it, as the
		// isFinishing check shows.
		GoodDetailActivity detail = Robolectric.buildActivity(GoodDetailActivity.class).create().get();
		bridge.buy(7, 2, "手表", 10, 1, "w.png");
		assertEquals(40, MainApplication.getInstance().qdInfoList.get(0).getCyrs());
		// The add and the buy record three events between them, in the order 3, 3, 7.
		assertEquals(List.of(3, 3, 7), events);
		assertTrue(detail.isFinishing());
		EventBus.getDefault().unregister(this);

		// Each row pairs a bridge method with the string resource name of the title it must set.
		// Rows with null skip the title check.
		String[][] pages = {
				{"openProduct", "activity_product_detail_title"}, {"openJXProduct", "activity_product_detail_title"},
				{"goProduct", "activity_product_detail_title"}, {"goHistory", "activity_product_history_title"},
				{"goImage", "activity_product_img_title"}, {"goBanner", "activity_hot_title"},
				{"goFaq", "activity_faq_title"}, {"goMyXyhao", "activity_my_xyhao_title"},
				{"shaidan", null}, {"shaidandetail", null}};
		for (String[] page : pages) {
			// Each method is called by reflection with a URL that has no query. With no user
			// logged in, "?uid=0" is appended.
			QYJSInterface.class.getMethod(page[0], String.class).invoke(bridge, "http://h/p");
			Intent opened = shadowOf(web).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
			assertEquals("http://h/p?uid=0", opened.getStringExtra("url"));
			if (page[1] != null) {
				int title = web.getResources().getIdentifier(page[1], "string", web.getPackageName());
				assertEquals(web.getString(title), opened.getStringExtra("title"));
			}
		}
		// After user 5 logs in, a URL that already has a query gets "&uid=5" rather than "?uid=5".
		MainApplication.getInstance().setActiveUserInfo(ActiveUserInfo.fromDb(new JSONObject("{\"uid\":5}")));
		MainApplication.getInstance().setLoginStatus();
		bridge.goHistory("http://h/p?id=3");
		assertEquals("http://h/p?id=3&uid=5", shadowOf(web).getNextStartedActivity().getStringExtra("url"));
		// openUrl passes its title and URL through unchanged, with no uid added.
		bridge.openUrl("说明", "http://h/q");
		Intent opened = shadowOf(web).getNextStartedActivity();
		assertEquals("说明", opened.getStringExtra("title"));
		assertEquals("http://h/q", opened.getStringExtra("url"));

		bridge.showToast("你好");
		assertEquals("你好", ShadowToast.getTextOfLatestToast());
		bridge.goToCart();
		// goToCart's only visible effect here is a toast reading "goToCart".
		assertEquals("goToCart", ShadowToast.getTextOfLatestToast());
	}
}

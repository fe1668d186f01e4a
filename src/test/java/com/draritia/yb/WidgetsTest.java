/*
 * Drives a number picker, a money picker, an avatar popup, a recommendation adapter and a fragment
 * pager adapter through clicks, editor actions, focus and layout, then checks values, backgrounds,
 * listener calls and started intents. JUnit makes a new instance per test, so the field
 * initializer gives each test its own host activity and no widget state carries over. Tests that
 * need layout put their view into that host themselves.
 */
package com.draritia.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.draritia.yb.adapter.DbFragmentPagerAdapter;
import com.draritia.yb.adapter.RecommendAdapter;
import com.draritia.yb.component.AvatarSettingWindow;
import com.draritia.yb.vo.GoodInfo;
import com.draritia.yb.widget.MoneyPicker;
import com.draritia.yb.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The widgets and pieces made for screens this app lacks, each hosted in a plain activity.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	/**
	 * A FragmentActivity, so the pager test can cast it to reach getSupportFragmentManager;
	 * setup() takes it through create, start and resume before any widget is built.
	 */
	private final Activity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

	@Test
	public void numberPickerStepsByPriceWithinTheRoom() {
		NumberPicker picker = new NumberPicker(host);
		List<String> calls = new ArrayList<String>();
		picker.setChangeNumListener(new NumberPicker.IChangeNumListener() {
			public void onMinus(int val) { calls.add("-" + val); }
			public void onPlus(int val) { calls.add("+" + val); }
			public void onActionDone(int val) { calls.add("=" + val); }
		});
		// With price 10, total 100 and cyrc 30, the assertions below pin the range at 10..70: from
		// 60 the first plus reaches 70 and the second changes nothing and calls no listener, so
		// calls holds one "+10"; six minuses take 70 down to 10, each passing the step 10 to
		// onMinus.
		picker.setPrice(10);
		picker.setTotal(100);
		picker.setCyrc(30);
		picker.setInputVal(60);
		View plus = picker.findViewById(R.id.plus);
		View minus = picker.findViewById(R.id.minus);
		plus.performClick();
		plus.performClick();
		assertEquals(70, picker.getInputVal());
		minus.performClick();
		minus.performClick();
		minus.performClick();
		minus.performClick();
		minus.performClick();
		minus.performClick();
		assertEquals(10, picker.getInputVal());

		// 37 settles to 30, a multiple of the price; 95, above the 70 ceiling, and 5, below the
		// price, leave 30 in place and written back into the field, and only one onActionDone
		// call, with 30, is recorded across the three.
		EditText input = picker.findViewById(R.id.input);
		input.setText("37");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(30, picker.getInputVal());
		input.setText("95");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(30, picker.getInputVal());
		input.setText("5");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals(30, picker.getInputVal());
		assertEquals("30", input.getText().toString());
		assertEquals(List.of("+10", "-10", "-10", "-10", "-10", "-10", "-10", "=30"), calls);
	}

	/**
	 * The resource id the background drawable was inflated from, so selected and unselected states
	 * compare as drawable ids.
	 */
	private static int background(View view) {
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void moneyPickerSelectsOnePresetOrTypedAmount() {
		MoneyPicker picker = new MoneyPicker(host);
		// Before any click the value is 20, the first preset's amount.
		assertEquals(20, picker.getMoneyVal());
		int[] ids = {R.id.money0, R.id.money1, R.id.money2, R.id.money3, R.id.money4};
		int[] amounts = {20, 50, 100, 200, 500};
		// Clicking preset i must give its amount and make it the only preset with the selected
		// background.
		for (int i = 0; i < ids.length; i++) {
			picker.findViewById(ids[i]).performClick();
			assertEquals(amounts[i], picker.getMoneyVal());
			for (int j = 0; j < ids.length; j++) {
				assertEquals(i == j ? R.drawable.bg_moneypicker_selected : R.drawable.bg_moneypicker,
						background(picker.findViewById(ids[j])));
			}
		}
		EditText input = picker.findViewById(R.id.input);
		// Focusing the typed field marks it selected and drops the selection from the preset
		// clicked last.
		input.requestFocus();
		assertEquals(R.drawable.bg_moneypicker_selected, background(input));
		assertEquals(R.drawable.bg_moneypicker, background(picker.findViewById(R.id.money4)));
		input.setText("150");
		assertEquals(150, picker.getMoneyVal());
		// Empty text reads as 0.
		input.setText("1");
		input.setText("");
		assertEquals(0, picker.getMoneyVal());
	}

	@Test
	public void avatarWindowDismissesOnEveryChoice() {
		List<String> calls = new ArrayList<String>();
		// The backdrop counts as a choice too; cancel and backdrop add no call, so calls ends as
		// exactly choose then take. A new window is built per button because each click dismisses
		// it.
		int[] buttons = {R.id.btn_chooseimage, R.id.btn_takepicture, R.id.btn_cancle, R.id.bg};
		for (int id : buttons) {
			AvatarSettingWindow window = new AvatarSettingWindow(host);
			window.setAvatarSettingListener(new AvatarSettingWindow.IAvatarSettingListener() {
				public void onChooseImage() { calls.add("choose"); }
				public void onTakePicture() { calls.add("take"); }
			});
			window.showAtLocation(host.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
			window.getContentView().findViewById(id).performClick();
			assertFalse(window.isShowing());
		}
		assertEquals(List.of("choose", "take"), calls);
	}

	@Test
	public void recommendAdapterBindsRowsAndOpensDetail() throws Exception {
		RecyclerView recycler = new RecyclerView(host);
		recycler.setLayoutManager(new LinearLayoutManager(host));
		host.setContentView(recycler);
		RecommendAdapter adapter = new RecommendAdapter(host);
		// uuid 9 and shuji 4 come back as the goodid and periods extras; cyrs 25 of gtotail 100
		// sets the progress bar to a quarter of its full width.
		adapter.addDataList(List.of(new GoodInfo(new JSONObject("{\"uuid\":9,\"shuji\":4,\"tilte\":\"相机\",\"gtotail\":100,\"cyrs\":25}"))));
		recycler.setAdapter(adapter);
		// Measure and layout run by hand at 720x1280 so that the first row exists for
		// getChildAt(0).
		recycler.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		recycler.layout(0, 0, 720, 1280);
		View row = recycler.getChildAt(0);
		assertEquals("相机", ((TextView) row.findViewById(R.id.goods_name)).getText().toString());
		float full = host.getResources().getDimension(R.dimen.square_goods_progress_width);
		// 25 / 100 of the full dimension, truncated to int as a layout width.
		assertEquals((int) (full / 4), row.findViewById(R.id.goods_progress).getLayoutParams().width);
		row.findViewById(R.id.goods_view).performClick();
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(GoodDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(9, detail.getLongExtra("goodid", 0));
		assertEquals(4, detail.getIntExtra("periods", 0));
	}

	@Test
	public void dbPagerAdapterShowsItsPagesWithTitles() {
		ArrayList<Fragment> pages = new ArrayList<Fragment>(List.of(new Fragment(), new Fragment(), new Fragment()));
		DbFragmentPagerAdapter adapter = new DbFragmentPagerAdapter(((FragmentActivity) host).getSupportFragmentManager(), pages);
		android.support.v4.view.ViewPager pager = new android.support.v4.view.ViewPager(host);
		// The fragment manager needs a container id to add the pages into.
		pager.setId(View.generateViewId());
		host.setContentView(pager);
		pager.setAdapter(adapter);
		// Runs the pending fragment transaction so the first page is added before isAdded is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, adapter.getCount());
		assertTrue(pages.get(0).isAdded());
		assertSame(pages.get(2), adapter.getItem(2));
		assertEquals("全部", adapter.getPageTitle(0));
		// Titles come from a list of their own: position 4 has a title though only three pages
		// exist.
		assertEquals("进行中", adapter.getPageTitle(4));
		// POSITION_NONE makes the pager rebuild its pages whenever the adapter reports a data
		// change.
		assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(pages.get(0)));
	}
}

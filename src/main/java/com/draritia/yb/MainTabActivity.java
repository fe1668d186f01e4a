/*
 * Builds the main screen. It stores the screen width in a static field that other code can read.
 * Both tab fragments are added to one container once and are then switched by show and hide rather
 * than replaced, so each keeps its view while hidden. The two tab views act as a pair whose
 * selected flags follow the fragment being shown.
 */
package com.draritia.yb;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.View;

import com.draritia.yb.fragment.HomeFragment;
import com.draritia.yb.fragment.HotFragment;

/**
 * Main screen: the home and results pages as two tabs, and a button to the register page.
 */
public class MainTabActivity extends BaseFragmentActivity {

	/**
	 * Screen width in pixels, set when this screen is created.
	 */
	public static int mWidth;

	private Fragment mHomeFragment;
	private Fragment mHotFragment;
	private View mHomeTab;
	private View mHotTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;

		mHomeFragment = new HomeFragment();
		mHotFragment = new HotFragment();
		// Both fragments go into the same container in one transaction. The hot fragment is hidden
		// at once, so only home is visible at start, which matches mHomeTab.setSelected(true)
		// below.
		getSupportFragmentManager().beginTransaction()
				.add(R.id.tab_content, mHomeFragment)
				.add(R.id.tab_content, mHotFragment)
				.hide(mHotFragment).commit();

		mHomeTab = findViewById(R.id.tab_home);
		mHotTab = findViewById(R.id.tab_hot);
		mHomeTab.setSelected(true);
		mHomeTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(mHomeFragment, mHotFragment);
			}
		});
		mHotTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(mHotFragment, mHomeFragment);
			}
		});
		findViewById(R.id.regedit_open_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setClass(MainTabActivity.this, RegeditActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	/**
	 * Shows one fragment and hides the other in a single transaction, then sets each tab's
	 * selected flag by comparing identity, so exactly one tab is selected after any click. Tapping
	 * the tab already shown commits the same state again and changes nothing.
	 */
	private void showTab(Fragment shown, Fragment hidden) {
		getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
		mHomeTab.setSelected(shown == mHomeFragment);
		mHotTab.setSelected(shown == mHotFragment);
	}
}

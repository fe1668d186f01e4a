/*
 * Runs the home screen: a banner pager, a rotating notice strip and a paged goods list that has
 * four sort tabs and pull-to-refresh. onCreate builds the list adapter and progress dialog,
 * registers on EventBus and shows the dialog. onCreateView wires the widgets once. onResume starts
 * the banner and list requests that have not yet succeeded, and starts one scheduled executor for
 * banner paging and notice polling; onPause stops that executor. Background work reaches the UI
 * through bannerHandler and CommonEvent(8), by way of the shared fields mCurrentBannerItem and
 * mGgInfoList, while pageIndex and mType steer every list request.
 */
package com.draritia.yb.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.draritia.yb.CategoryListActivity;
import com.draritia.yb.GoodDetailActivity;
import com.draritia.yb.MainApplication;
import com.draritia.yb.R;
import com.draritia.yb.adapter.BannerFragmentPagerAdapter;
import com.draritia.yb.event.CommonEvent;
import com.draritia.yb.fragment.banner.BannerFragment;
import com.draritia.yb.util.DsdHttpClient;
import com.draritia.yb.util.LogUtil;
import com.draritia.yb.view.CustomViewPager;
import com.draritia.yb.view.NetworkImageView;
import com.draritia.yb.view.PublicNoticeView;
import com.draritia.yb.vo.BannerInfo;
import com.draritia.yb.vo.GGInfo;
import com.draritia.yb.vo.GoodInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private final String TAG = "HomeFragment";
	/**
	 * Passed to MobclickAgent.onPageStart in onResume and onPageEnd in onPause, so each visible
	 * period is reported as one page view.
	 */
	private final String mPageName = "HomePage";
	/**
	 * Inflated on the first onCreateView and returned again on later calls, so the widget fields
	 * and their listeners survive when the view is recreated.
	 */
	protected View mView;
	protected FragmentActivity mActivity;

	private ImageButton mCategoryBtn;

	private ViewPager mViewPager;
	private CirclePageIndicator mIndicator;

	private PullToRefreshScrollView mPullToRefreshView;
	private ScrollView mScrollView;
	private ListView mListView;

	private PublicNoticeView mGGView;

	private ProgressDialog mProgressDialog;
	protected QuickAdapter<GoodInfo> mAdapter;
	/**
	 * Set once a list response reports success, even with no goods; onResume then skips reloading
	 * page 1. A failed or unsuccessful first load leaves it false, so the next resume retries.
	 */
	protected boolean init = false;
	/**
	 * Last page that returned goods; pull-up asks for pageIndex + 1.
	 */
	private int pageIndex = 1;

	/**
	 * Written by ScrollTask on the executor thread and read by bannerHandler on the main thread.
	 */
	private int mCurrentBannerItem = 0;

	/**
	 * A new executor is made on each resume and shut down on each pause.
	 */
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * Becomes true after the first banner response that has data; until then each onResume calls
	 * loadBanner again.
	 */
	private boolean bannerInit = false;

	private ArrayList<Fragment> mBannerFragmentList;
	private BannerFragmentPagerAdapter mBannerPagerAdapter;
	private TextView mSortRQTV;
	private TextView mSortNewTV;
	private TextView mSortJDTV;
	private TextView mSortZXTV;
	/**
	 * Sent as the "flag" parameter of every list request. The sort tabs set it to "rq", "new",
	 * "jd" or "zxrs"; the default matches the tab selected in onCreateView.
	 */
	private String mType = "rq";
	/**
	 * GGTask replaces this list from a request thread instead of changing it in place, and
	 * onEventMainThread reads it on the main thread.
	 */
	private List<GGInfo> mGgInfoList = new ArrayList<GGInfo>();
	/**
	 * Created during fragment construction, so it posts to the Looper of that thread. The message
	 * carries nothing; it only makes setCurrentItem run there with the index ScrollTask last
	 * wrote.
	 */
	private Handler bannerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mViewPager != null) {
				mViewPager.setCurrentItem(mCurrentBannerItem);
			}
		}
	};

	/**
	 * EventBus delivers this on the main thread. Type 8 is posted by GGTask once mGgInfoList holds
	 * fresh notices; other CommonEvent types, such as 3 from add-to-cart, are ignored here.
	 */
	public void onEventMainThread(CommonEvent event) {
		if (event.getType() == 8) {
			mGGView.setPublicNotices(mGgInfoList);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(TAG, "onCreate mView=" + mView);
		mActivity = getActivity();
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setTitle("");
		mProgressDialog.setMessage(getString(R.string.tip_loading));
		mProgressDialog.setIndeterminate(false);
		// Each list row shows the title, total, remaining count and progress, a label, an image
		// and an add-to-cart button; tapping the image opens the detail screen.
		mAdapter = new QuickAdapter<GoodInfo>(mActivity,
				R.layout.layout_rect_goods_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, final GoodInfo item) {
				helper.setText(R.id.goods_name, item.getTilte());
				helper.setText(R.id.goods_total, "总需" + item.getGtotail());
				helper.setText(R.id.goods_remain, "剩余"
						+ (item.getGtotail() - item.getCyrs()));

				// Integer percentage, truncated; e.g. cyrs 37 of gtotail 120 gives 30.83, shown as
				// 30%. A gtotail of 0 or less keeps 0.
				int rate = 0;
				if (item.getGtotail() > 0)
					rate = (int) (((float) (item.getCyrs()) / (float) (item
							.getGtotail())) * 100);
				helper.setText(R.id.goods_remain_rate, "抢宝进度" + rate + "%");

				ImageView tenImageView = helper.getView(R.id.goods_ten_label);
				// The label is visible only when zhuanqu is 1; any other value hides it and frees
				// its space.
				if (1 == item.getZhuanqu()) {
					tenImageView.setVisibility(View.VISIBLE);
				} else {
					tenImageView.setVisibility(View.GONE);
				}
				NetworkImageView imageView = helper.getView(R.id.goods_img);
				imageView.setImageUrl(item.getImgurl(), 2);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Same extras as onItemClick: the goods uuid as "goodid" and shuji as
						// "periods".
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.putExtra("goodid", item.getUuid());
						intent.putExtra("periods", item.getShuji());
						intent.setClass(mActivity, GoodDetailActivity.class);
						mActivity.startActivity(intent);
						mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
				helper.setOnClickListener(R.id.goods_add_cart, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// addToCart runs before the sold-out check. When cyrs has reached gtotail
						// the error toast shows whatever addToCart returned; otherwise its result
						// chooses between posting CommonEvent(3) with a success toast and an error
						// toast.
						boolean result = MainApplication.getInstance().addToCart(item.getUuid(),
								item.getTilte(), item.getImgurl(), item.getPrice(), item.getPrice(), item.getGtotail(), item.getCyrs(), item.getShuji());
						if (item.getCyrs() >= item.getGtotail()) {
							Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_error), Toast.LENGTH_SHORT).show();
						}else if (result) {
							EventBus.getDefault().post(new CommonEvent(3));
							Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_success), Toast.LENGTH_SHORT).show();
						}else{
							Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_error), Toast.LENGTH_SHORT).show();
						}
					}
				});
				
				ImageView goodsProgressIV = helper.getView(R.id.goods_progress);
				// The bar width is the sold fraction of the full dimension in pixels; e.g. 30 of
				// 120 with a 200px track gives 50px.
				float totalWidth = getResources().getDimension(
						R.dimen.square_goods_progress_width);
				int realWidth = (int) ((float) item.getCyrs()
						/ (float) item.getGtotail() * totalWidth);
				ViewGroup.LayoutParams goodsProgressIVLP = goodsProgressIV
						.getLayoutParams();
				goodsProgressIVLP.width = realWidth;
				goodsProgressIV.setLayoutParams(goodsProgressIVLP);
			}
		};
		// Reused for every banner load: loadBanner clears it and fills it again before handing it
		// to the adapter.
		mBannerFragmentList = new ArrayList<Fragment>();
		// Banner pages are child fragments of this fragment, so they use the child fragment
		// manager.
		mBannerPagerAdapter = new BannerFragmentPagerAdapter(
				getChildFragmentManager());
		// Paired with unregister in onDestroy; onEventMainThread receives events from this
		// registration.
		EventBus.getDefault().register(this);
		// Dismissed by the first loadList callback, whether it succeeds or fails.
		mProgressDialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d(TAG, "onCreateView mView=" + mView);
		if (mView == null) {
			mView = super.onCreateView(inflater, container, savedInstanceState);

			mCategoryBtn = (ImageButton) mView.findViewById(R.id.category_btn);
			mCategoryBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClass(mActivity, CategoryListActivity.class);
					mActivity.startActivity(intent);
					mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			// The layout holds a CustomViewPager; it is kept through the plain ViewPager type.
			mViewPager = (CustomViewPager) mView.findViewById(R.id.pager);
			mIndicator = (CirclePageIndicator) mView
					.findViewById(R.id.indicator);
			mViewPager.setAdapter(mBannerPagerAdapter);
			// The indicator is bound after the adapter is set, so it reads the pager's adapter.
			mIndicator.setViewPager(mViewPager);

			mPullToRefreshView = (PullToRefreshScrollView) mView
					.findViewById(R.id.pull_refresh_scrollview);
			// The inner ScrollView is kept so responses for page 1 can scroll it back to the top.
			mScrollView = mPullToRefreshView.getRefreshableView();
			mListView = (ListView) mView.findViewById(R.id.goods_lv);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
			// OnRefreshListener2 gives separate callbacks for pulling down and pulling up.
			mPullToRefreshView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ScrollView> refreshView) {
							LogUtil.d(TAG, "onPullDownToRefresh");
							// Pull-down restarts at page 1; pull-up requests the page after
							// pageIndex, which moves only when that page brings goods.
							pageIndex = 1;
							loadList(1);
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ScrollView> refreshView) {
							LogUtil.d(TAG, "onPullUpToRefresh");
							loadList(pageIndex + 1);
						}
					});

			mGGView = (PublicNoticeView) mView.findViewById(R.id.gg_view);
			mSortRQTV = (TextView) mView.findViewById(R.id.sort_tab_rq);
			mSortNewTV = (TextView) mView.findViewById(R.id.sort_tab_new);
			mSortJDTV = (TextView) mView.findViewById(R.id.sort_tab_jd);
			mSortZXTV = (TextView) mView.findViewById(R.id.sort_tab_zx);

			mSortRQTV.setSelected(true);
			// Every tab does the same: it stores its flag in mType, selects only itself, shows the
			// dialog and reloads page 1. The adapter is cleared when that response arrives, not on
			// the click.
			mSortRQTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mType = "rq";
					mSortNewTV.setSelected(false);
					mSortJDTV.setSelected(false);
					mSortZXTV.setSelected(false);
					mSortRQTV.setSelected(true);
					mProgressDialog.show();
					pageIndex = 1;
					loadList(pageIndex);
				}
			});
			mSortNewTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mType = "new";
					mSortRQTV.setSelected(false);
					mSortNewTV.setSelected(true);
					mSortJDTV.setSelected(false);
					mSortZXTV.setSelected(false);
					pageIndex = 1;
					mProgressDialog.show();
					loadList(pageIndex);
				}
			});
			mSortJDTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mType = "jd";
					mSortRQTV.setSelected(false);
					mSortNewTV.setSelected(false);
					mSortJDTV.setSelected(true);
					mSortZXTV.setSelected(false);
					mProgressDialog.show();
					pageIndex = 1;
					loadList(pageIndex);
				}
			});
			mSortZXTV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mType = "zxrs";
					mSortRQTV.setSelected(false);
					mSortNewTV.setSelected(false);
					mSortJDTV.setSelected(false);
					mSortZXTV.setSelected(true);
					mProgressDialog.show();
					pageIndex = 1;
					loadList(pageIndex);
				}
			});
		}
		return mView;
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate, so events stop reaching this fragment once it is
		// destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * Does not call super, so nothing is written to outState.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	/**
	 * Builds one BannerFragment per banner entry and hands the list to the pager adapter. A
	 * failure, a null or unsuccessful reply, or a parsing exception shows a toast; empty data
	 * changes nothing and leaves bannerInit false.
	 */
	private void loadBanner() {
		RequestParams params = new RequestParams();

		DsdHttpClient.getInstance().getBannerList(params,
				new JsonHttpResponseHandler() {
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(mActivity, "加载失败，请稍后重试！",
								Toast.LENGTH_SHORT).show();
					};

					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
						Toast.makeText(mActivity, "加载失败，请稍后重试！",
								Toast.LENGTH_SHORT).show();
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jresult) {
						try {
							LogUtil.d(TAG, "jresult=" + jresult);
							if (jresult == null) {
								Toast.makeText(mActivity, "加载失败，请稍后重试！",
										Toast.LENGTH_SHORT).show();
							} else if (jresult.has("success")
									&& jresult.getBoolean("success")) {
								JSONArray dataArray = jresult
										.getJSONArray("data");
								if (dataArray != null && dataArray.length() > 0) {
									if (mBannerFragmentList.size() > 0)
										mBannerFragmentList.clear();
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject bannerJson = dataArray
												.getJSONObject(i);

										BannerInfo bannerInfo = new BannerInfo(
												bannerJson);

										BannerFragment bannerFragment = new BannerFragment();
										Bundle bundle = new Bundle();
										// Concatenating with "" gives a non-null string, so a null
										// field reaches the banner as the text "null".
										bundle.putString("imgurl", ""
												+ bannerInfo.getImgurl());
										bundle.putString("clienturl", ""
												+ bannerInfo.getClienturl());
										bundle.putString("gourl", ""
												+ bannerInfo.getGourl());
										bundle.putString("title", ""
												+ bannerInfo.getTilte());
										bundle.putInt("type",
												bannerInfo.getType());
										bannerFragment.setArguments(bundle);
										mBannerFragmentList.add(bannerFragment);
									}
									// The adapter gets the filled list and is told to refresh, so
									// the pager rebuilds its pages.
									if (mBannerFragmentList.size() > 0) {
										mBannerPagerAdapter
												.setFragments(mBannerFragmentList);
										mBannerPagerAdapter
												.notifyDataSetChanged();
									}
									// The first filled response scrolls to the top once, and only
									// while page 1 is showing.
									if (!bannerInit) {
										bannerInit = true;
										// 首页滚到顶处
										if (pageIndex == 1)
											mScrollView.smoothScrollTo(0, 0);
									}
								}
							} else {
								Toast.makeText(mActivity, "加载失败，请稍后重试！",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(mActivity, "加载失败，请稍后重试！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * pageindex is the requested page and is captured by the callbacks; the field pageIndex moves
	 * to it only when that page brings goods. mType is read now, so a tab switch applies to the
	 * next request.
	 */
	private void loadList(final int pageindex) {
		RequestParams params = new RequestParams();

		params.put("pageindex", String.valueOf(pageindex));
		params.put("pageSize", "20");
		params.put("flag", mType);

		DsdHttpClient.getInstance().getHomeIndexList(params,
				new JsonHttpResponseHandler() {
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(mActivity, "加载失败，请稍后重试！",
								Toast.LENGTH_SHORT).show();
						// Both failure callbacks stop the refresh spinner and close the dialog, so
						// neither is left open after an error.
						mPullToRefreshView.onRefreshComplete();
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					};

					public void onFailure(int statusCode, Header[] headers,
							String responseBody, Throwable error) {
						Toast.makeText(mActivity, "加载失败，请稍后重试！",
								Toast.LENGTH_SHORT).show();
						mPullToRefreshView.onRefreshComplete();
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject jresult) {
						try {
							// The dialog is closed and the refresh completed before parsing, so
							// both end even when the body is unusable.
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							if (pageindex == 1) {
								mScrollView.smoothScrollTo(0, 0);
							}
							mPullToRefreshView.onRefreshComplete();

							LogUtil.d(TAG, "jresult=" + jresult);
							if (jresult == null) {
								Toast.makeText(mActivity, "加载失败，请稍后重试！",
										Toast.LENGTH_SHORT).show();
							} else if (jresult.has("success")
									&& jresult.getBoolean("success")) {
								JSONArray dataArray = jresult
										.getJSONArray("data");
								if (dataArray != null && dataArray.length() > 0) {
									// For page 1 the old rows are cleared only when new goods
									// arrived, so a failed refresh keeps them.
									if (1 == pageindex) {
										if (!mAdapter.isEmpty()) {
											mAdapter.clear();
										}
									}
									for (int i = 0; i < dataArray.length(); i++) {
										JSONObject goodJson = dataArray
												.getJSONObject(i);

										GoodInfo goodInfo = new GoodInfo(
												goodJson);
										// Rows already present, judged by GoodInfo equality, are
										// skipped, so repeats across pages don't show twice.
										if (!mAdapter.contains(goodInfo))
											mAdapter.add(goodInfo);
									}
									mAdapter.notifyDataSetChanged();
									// E.g. pageIndex 2, a pull-up loads 3; if page 3 has goods
									// pageIndex becomes 3, and if it is empty it stays 2 and "no
									// more" is shown.
									pageIndex = pageindex;
								} else {
									// An empty page 1 empties the list; a later one leaves it.
									if (1 == pageindex) {
										mAdapter.clear();
									}
									Toast.makeText(mActivity, "没有更多了~~~",
											Toast.LENGTH_SHORT).show();
								}
								init = true;
							} else {
								Toast.makeText(mActivity, "加载失败，请稍后重试！",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(mActivity, "加载失败，请稍后重试！",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume init=" + init);
		if (!bannerInit)
			loadBanner();
		// The first load also closes the dialog opened in onCreate.
		if (!init) {
			loadList(1);
		}
		// One thread runs both tasks in turn: ScrollTask every 5 seconds, and GGTask after 3
		// seconds, then every 50 seconds.
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5,
				TimeUnit.SECONDS);
		scheduledExecutorService.scheduleAtFixedRate(new GGTask(), 3, 50,
				TimeUnit.SECONDS);

		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops further periodic runs of both tasks until onResume makes a new executor.
		scheduledExecutorService.shutdown();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_home;
	}

	private class ScrollTask implements Runnable {

		/**
		 * Runs on the executor thread. It works only when the pager has more than one page view,
		 * and leaves the page change to bannerHandler on the main thread.
		 */
		public void run() {
			if (mViewPager != null)
				synchronized (mViewPager) {
					if (mViewPager.getChildCount() > 1) {
						// Advances one page and wraps to 0 after the adapter's last page, e.g.
						// with 3 pages the index goes 0, 1, 2, 0.
						mCurrentBannerItem = (mCurrentBannerItem + 1)
								% mViewPager.getAdapter().getCount();
						bannerHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
					}
				}
		}

	}

	private class GGTask implements Runnable {

		/**
		 * Each run sends one notice request. Failures are silent and empty data keeps the previous
		 * notices; a filled reply replaces mGgInfoList and posts CommonEvent(8), which
		 * onEventMainThread turns into a view update on the main thread.
		 */
		public void run() {
			LogUtil.d(TAG, "GGTask");
			RequestParams params = new RequestParams();

			DsdHttpClient.getInstance().getGGList(params,
					new JsonHttpResponseHandler() {
						// This executor thread has no Looper: the callbacks run on the request's
						// own thread, so the task returns at once and the executor stays free for
						// ScrollTask and the next refresh.
						{
							setUsePoolThread(true);
						}

						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
						};

						public void onFailure(int statusCode, Header[] headers,
								String responseBody, Throwable error) {
						};

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject jresult) {
							try {
								LogUtil.d(TAG, "jresult=" + jresult);
								if (jresult != null && jresult.has("success")
										&& jresult.getBoolean("success")) {
									JSONArray dataArray = jresult
											.getJSONArray("data");
									if (dataArray != null
											&& dataArray.length() > 0) {
										List<GGInfo> ggInfoList = new ArrayList<GGInfo>();
										for (int i = 0; i < dataArray.length(); i++) {
											JSONObject goodJson = dataArray
													.getJSONObject(i);

											GGInfo goodInfo = new GGInfo(
													goodJson);
											ggInfoList.add(goodInfo);
										}
										// The new list is fully built before this assignment, so
										// the main thread never reads a half-filled list.
										mGgInfoList = ggInfoList;
										EventBus.getDefault().post(
												new CommonEvent(8));
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.d(TAG, "onItemClick position=" + position);
		// Rows with a goods item open the detail screen with the same extras and animation as the
		// row image.
		if (position >= 0) {
			GoodInfo mCurSelectItem = mAdapter.getItem(position);
			if (mCurSelectItem != null) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.putExtra("goodid", mCurSelectItem.getUuid());
				intent.putExtra("periods", mCurSelectItem.getShuji());
				intent.setClass(mActivity, GoodDetailActivity.class);
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}
}

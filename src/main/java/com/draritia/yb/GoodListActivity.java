/*
 * Shows a pull-to-refresh list of goods of one type, loaded page by page from the server into a
 * QuickAdapter. onCreate reads the title and type extras, builds the adapter that binds each
 * GoodInfo to a row, sets the pull listeners and loads page 1. loadList sends the type as "flag"
 * and merges the returned goods into the adapter. Tapping a row or its image opens
 * GoodDetailActivity with the good's uuid and period, and the cart button adds the good through
 * MainApplication. The activity registers with ActivityStackControlUtil in onCreate and removes
 * itself in onDestroy.
 */
package com.draritia.yb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.draritia.yb.event.CommonEvent;
import com.draritia.yb.util.ActivityStackControlUtil;
import com.draritia.yb.util.DsdHttpClient;
import com.draritia.yb.util.LogUtil;
import com.draritia.yb.view.NetworkImageView;
import com.draritia.yb.vo.GoodInfo;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GoodListActivity extends Activity implements AdapterView.OnItemClickListener {

	private static final String TAG = "GoodListActivity";

	private GoodListActivity mActivity;

	private String mTitle = "";
	/**
	 * Sent as the "flag" request parameter. It stays empty when the intent has no extras.
	 */
	private String mType = "";
	private TextView mTitleTV;

	private ImageButton mBackMainBtn;

	private ListView mListView;

	protected QuickAdapter<GoodInfo> mAdapter;

	private PullToRefreshListView mPullToRefreshListView;

	private ProgressBar progressBar;


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_good_list);

		mActivity = this;
		mBackMainBtn = (ImageButton) this.findViewById(R.id.backmain_btn);
		progressBar = (ProgressBar) this.findViewById(R.id.title_progress);
		mTitleTV = (TextView) this.findViewById(R.id.title_txt);

		mBackMainBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				mActivity.finish();
				mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			mTitle = b.getString("title");
			mType = b.getString("type");
			//设置标题
			mTitleTV.setText(mTitle);
		}

		mAdapter = new QuickAdapter<GoodInfo>(mActivity, R.layout.layout_rect_goods_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, final GoodInfo item) {
				helper.setText(R.id.goods_name, item.getTilte());
				helper.setText(R.id.goods_total, "总需" + item.getGtotail());
				// Remaining is total minus participants, e.g. total 100 and cyrs 37 give "剩余63".
				helper.setText(R.id.goods_remain, "剩余" + (item.getGtotail() - item.getCyrs()));

				// The guard keeps a zero total at 0%. The cast truncates, so 37 of 100 shows 37%,
				// and 199 of 200 shows 99% rather than 100%.
				int rate = 0;
				if (item.getGtotail() > 0) {
					rate = (int) (((float) item.getCyrs()) / item.getGtotail() * 100);
				}
				helper.setText(R.id.goods_remain_rate, "抢宝进度" + rate + "%");

				ImageView tenImageView = helper.getView(R.id.goods_ten_label);
				// Only a zhuanqu of 1 shows the label. Both branches set the visibility because
				// recycled rows keep the state of the good they showed before.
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
						Intent i = new Intent(Intent.ACTION_VIEW);

						i.putExtra("goodid", item.getUuid());
						i.putExtra("periods", item.getShuji());

						i.setClass(mActivity, GoodDetailActivity.class);
						mActivity.startActivity(i);
						mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});

				helper.setOnClickListener(R.id.goods_add_cart, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The price is passed for both price parameters.
						boolean result = MainApplication.getInstance().addToCart(item.getUuid(), item.getTilte(), item.getImgurl(), item.getPrice(), item.getPrice(), item.getGtotail(), item.getCyrs(), item.getShuji());

						// A good whose participants have reached the total always gets the error
						// toast. Otherwise the result of addToCart picks the toast.
						if (item.getCyrs() >= item.getGtotail()) {
							Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_error), Toast.LENGTH_SHORT).show();
						} else {
							if (result) {
								// On a successful add, CommonEvent(3) is posted on the default
								// EventBus for its subscribers.
								EventBus.getDefault().post(new CommonEvent(3));
								Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_success), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_error), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

				//设置进度
				ImageView goodsProgressIV = helper.getView(R.id.goods_progress);
				float totalWidth = getResources().getDimension(R.dimen.square_goods_progress_width);
				// The bar width is the fill ratio times the full dimension, e.g. 37 of 100 with a
				// 200px dimension gives 74px.
				int realWidth = (int) (((float) item.getCyrs()) / item.getGtotail() * totalWidth);
				ViewGroup.LayoutParams goodsProgressIVLP = goodsProgressIV.getLayoutParams();
				goodsProgressIVLP.width = realWidth;
				goodsProgressIV.setLayoutParams(goodsProgressIVLP);
			}
		};

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		// Item clicks are set on both the inner ListView and the wrapper, and both go to
		// onItemClick.
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);

		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtil.d(TAG, "onPullDownToRefresh");
				// Resets the counter so that a pull-up after this refresh continues from page 2.
				pageIndex = 1;
				loadList(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				LogUtil.d(TAG, "onPullUpToRefresh");
				// Asks for the page after the last one loaded; the counter moves only when that
				// page brings goods, so a failed or empty page is asked for again.
				loadList(pageIndex + 1);
			}

		});

		ActivityStackControlUtil.add(this);

		// The first page is requested as soon as the views and listeners are ready.
		loadList(1);
	}

	/**
	 * Holds the last page number that returned goods. Only a successful non-empty response in
	 * loadList moves it.
	 */
	private int pageIndex = 1;

	private void loadList(final int pageindex) {
		RequestParams params = new RequestParams();
		params.put("pageindex", String.valueOf(pageindex));
		// Pages hold 20 goods.
		params.put("pageSize", "20");
		params.put("flag", mType);

		DsdHttpClient.getInstance().getHomeIndexList(params, new JsonHttpResponseHandler() {

			// This overload handles a failure with a JSON error body. It ends the refresh so the
			// pull spinner does not keep running.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				mPullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				mPullToRefreshListView.onRefreshComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jresult) {
				try {
					// The refresh ends first, so the early returns and the exception path below
					// also stop the spinner.
					mPullToRefreshListView.onRefreshComplete();
					LogUtil.d(TAG, "jresult=" + jresult);
					if (jresult == null) {
						Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
						return;
					}
					if (jresult.has("success") && jresult.getBoolean("success")) {
						JSONArray dataArray = jresult.getJSONArray("data");
						// An empty page 1 empties the list; a later empty page leaves it and only
						// shows the "no more" toast.
						if (dataArray != null && dataArray.length() > 0) {
							// Page 1 replaces the list instead of adding to it.
							if (1 == pageindex) {
								if (!mAdapter.isEmpty()) {
									mAdapter.clear();
								}
							}
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject good = dataArray.getJSONObject(i);
								GoodInfo gi = new GoodInfo(good);
								// Goods already in the adapter are skipped, by GoodInfo equality,
								// so an overlap between pages does not repeat rows.
								if (!mAdapter.contains(gi)) {
									mAdapter.add(gi);
								}
							}
							mAdapter.notifyDataSetChanged();
							// The page is recorded only after its goods are added, which lets the
							// next pull-up ask for the page after it.
							pageIndex = pageindex;
						} else {
							if (1 == pageindex) {
								mAdapter.clear();
							}
							Toast.makeText(mActivity, "没有更多了~~~", Toast.LENGTH_SHORT).show();
						}
					} else {
						// A response with "success" missing or false leaves the list unchanged.
						Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
		// The slide-right transition matches the one used by the title back button.
		this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}


	@Override
	protected void onDestroy() {
		// Removed from the activity stack before the superclass tears the activity down.
		ActivityStackControlUtil.remove(this);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		LogUtil.d(TAG, "onItemClick position=" + position);

		// Position 0 is skipped and the rest are shifted by one, matching a header row ahead of
		// the adapter's items. A tap at position 3 opens adapter item 2.
		if (position > 0) {
			GoodInfo mCurSelectItem = mAdapter.getItem(position - 1);
			if (mCurSelectItem != null) {
				Intent i = new Intent(Intent.ACTION_VIEW);

				i.putExtra("goodid", mCurSelectItem.getUuid());
				i.putExtra("periods", mCurSelectItem.getShuji());

				i.setClass(mActivity, GoodDetailActivity.class);
				mActivity.startActivity(i);
				mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	}

}

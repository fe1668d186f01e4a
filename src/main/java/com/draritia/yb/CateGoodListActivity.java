/*
 * Shows one category's goods in a pull-to-refresh list, fetched from the server 20 per page.
 * onCreate reads the category id and title from the launching intent, builds the row adapter and
 * the pull listeners, then loads page 1. loadList's response handler replaces rows for page 1,
 * appends rows for later pages, and moves pageIndex forward only when rows arrive. Tapping a row
 * or a good's image opens GoodDetailActivity, and the cart button adds the good to the
 * application-wide cart. The activity is added to ActivityStackControlUtil in onCreate and removed
 * in onDestroy.
 */
package com.draritia.yb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

public class CateGoodListActivity extends Activity implements OnItemClickListener {

	private static final String TAG = "CateGoodListActivity";
	
	/**
	 * Points to this activity so that anonymous listeners and HTTP callbacks can use it as their
	 * context.
	 */
	private CateGoodListActivity mActivity;
	private ImageButton mBackMainBtn;
	private TextView mTitleTV;
	private String mTitle = "";
	/**
	 * Stays 0 when the intent has no extras, and is sent as "cateid" with every page request.
	 */
	private long mCateid = 0;
	protected QuickAdapter<GoodInfo> mAdapter;
	/**
     * 需要刷新的View
     */
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * 实际上内部使用的是一个ListView
     */
    private ListView mListView;
    /**
     * Last page loaded with goods. Pull down resets it to 1, and pull up asks for the page after it.
     */
    private int pageIndex = 1;
    
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        setContentView(R.layout.activity_cate_good_list);

		mActivity = this;
		mBackMainBtn = (ImageButton) findViewById(R.id.backmain_btn);
		mTitleTV = (TextView) findViewById(R.id.title_txt);
		mBackMainBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		}); 
		
		// With no extras, the title stays empty and the category id stays 0.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mTitle = extras.getString("catename");
			mCateid = extras.getLong("cateid");
			mTitleTV.setText(mTitle);
		}
		
		mAdapter = new QuickAdapter<GoodInfo>(mActivity, R.layout.layout_rect_goods_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, final GoodInfo item) {
				helper.setText(R.id.goods_name, item.getTilte());
				helper.setText(R.id.goods_total, "总需" + item.getGtotail());
				// Remaining count is total minus participants; a total of 100 with 37 participants
				// shows "剩余63".
				helper.setText(R.id.goods_remain, "剩余" + (item.getGtotail()-item.getCyrs()));
				int rate = 0;
				// The guard leaves rate at 0 when the total is 0. Otherwise the int cast truncates
				// the result, so 37 of 100 gives 37 and 999 of 1000 gives 99, not 100.
				if (item.getGtotail() > 0) {
					rate = (int) (((float)item.getCyrs() / (float)item.getGtotail()) * 100);
				}
				helper.setText(R.id.goods_remain_rate, "抢宝进度" + rate + "%");
				ImageView tenImageView = helper.getView(R.id.goods_ten_label);
				// The label is shown only when getZhuanqu returns exactly 1; any other value hides
				// it.
				if (1 == item.getZhuanqu()) {
					tenImageView.setVisibility(View.VISIBLE);
				} else {
					tenImageView.setVisibility(View.GONE);
				}
				NetworkImageView imageView = helper.getView(R.id.goods_img);
				imageView.setImageUrl(item.getImgurl(), 2);
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the detail screen with the same "goodid" and "periods" extras that
						// onItemClick sends.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.putExtra("goodid", item.getUuid());
						intent.putExtra("periods", item.getShuji());
						intent.setClass(mActivity, GoodDetailActivity.class);
						mActivity.startActivity(intent);
						mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					
				});
				helper.setOnClickListener(R.id.goods_add_cart, new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The good is passed to addToCart before the sold-out check. When
						// participants reach the total, the error toast shows whatever addToCart
						// returned.
						boolean result = MainApplication.getInstance().addToCart(item.getUuid(), item.getTilte(), item.getImgurl(), item.getPrice(), item.getPrice(), item.getGtotail(), item.getCyrs(), item.getShuji());
						if (item.getCyrs() >= item.getGtotail()) {
							Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_error), Toast.LENGTH_SHORT).show();
						} else {
							if(result) {
								// CommonEvent(3) goes to the default EventBus only after addToCart
								// reports success.
								EventBus.getDefault().post(new CommonEvent(3));
								Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_success), Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_error), Toast.LENGTH_SHORT).show();
							}
						}
					}
					
				});
				
				ImageView goodsProgressIV = helper.getView(R.id.goods_progress);
				float totalWidth = mActivity.getResources().getDimension(R.dimen.square_goods_progress_width);
				// Bar width is the participant share of the full dimension; 37 of 100 participants
				// on a 200px bar gives 74px.
				int realWidth = (int) ( ( (float)item.getCyrs() / (float)item.getGtotail() ) * totalWidth );
				ViewGroup.LayoutParams goodsProgressIVLP = goodsProgressIV.getLayoutParams();
				goodsProgressIVLP.width = realWidth;
				goodsProgressIV.setLayoutParams(goodsProgressIVLP);
			}
		};
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
		// Adapter and click handling go on the inner ListView that the pull-to-refresh wrapper
		// holds.
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnItemClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            /**
             * 下拉刷新
             *
             * @param refreshView refreshView
             */
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	LogUtil.d(TAG, "onPullDownToRefresh");
            	// pageIndex is set to 1 here so that a pull-up after a failed refresh asks for
            	// page 2, not the old page plus one.
            	pageIndex = 1;
                loadList(1);
            }

            /**
             * 上拉加载更多
             *
             * @param refreshView refreshView
             */
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	LogUtil.d(TAG, "onPullUpToRefresh");
            	// Asks for the page after the last one that loaded. With pageIndex 2 this requests
            	// page 3, and an empty or failed reply leaves pageIndex at 2, so the next pull-up
            	// asks for page 3 again.
            	loadList(pageIndex + 1);
            }
        });
		
		ActivityStackControlUtil.add(this);
		loadList(1);
	}
	
	/**
	 * Sends the page number, a fixed page size of 20 and the current category id. The reply
	 * arrives asynchronously in the handler below.
	 */
	private void loadList(final int pageindex) {
		RequestParams params = new RequestParams();
		params.put("pageindex", String.valueOf(pageindex));
		params.put("pagesize", "20");
		params.put("cateid", String.valueOf(mCateid));
		DsdHttpClient.getInstance().getCategoryGoodList(params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				// Every failure path stops the refresh indicator too; without it the list would
				// stay in its refreshing state.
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
					// Stopping the indicator first means it stops even when parsing below throws.
					mPullToRefreshListView.onRefreshComplete();
					LogUtil.d(TAG, "jresult=" + jresult);
					if (jresult == null) {
						Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					} else if (jresult.has("success") && jresult.getBoolean("success")) {
						JSONArray dataArray = jresult.getJSONArray("data");
						if (dataArray != null && dataArray.length() > 0) {
							// Only page 1 replaces the rows; later pages append.
							if (1 == pageindex && !mAdapter.isEmpty()) {
								mAdapter.clear();
							}
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject goodJson = dataArray.getJSONObject(i);
								GoodInfo goodInfo = new GoodInfo(goodJson);
								// Skips goods the adapter already holds, as judged by its
								// contains, so overlap between pages adds no duplicate row.
								if (!mAdapter.contains(goodInfo))
									mAdapter.add(goodInfo);
							}
							mAdapter.notifyDataSetChanged();
							// The page counter advances only after a page that brought rows.
							pageIndex = pageindex;
						} else {
							// An empty result beyond page 1 means the end of the list; on page 1
							// it means the category has no goods, and the old rows go.
							if( pageindex > 1 ){
								Toast.makeText(mActivity, "没有更多了~~~", Toast.LENGTH_SHORT).show();
							} else {
								mAdapter.clear();
								Toast.makeText(mActivity, "没有记录~~~", Toast.LENGTH_SHORT).show();
							}
						}
					} else {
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
		// super.onBackPressed already finishes the activity. The explicit finish is then followed
		// by the right-slide exit animation.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
    protected void onDestroy() {
        // Balances the add in onCreate so the stack utility drops this finished activity.
        ActivityStackControlUtil.remove(this);
        super.onDestroy();
    }
	
	@Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
    	LogUtil.d(TAG, "onItemClick position="+position);
        // Position 0 is not treated as a good, so list position n maps to adapter item n-1;
        // position 1 opens the first good.
        if (position > 0) {
        	GoodInfo mCurSelectItem = mAdapter.getItem(position-1);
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

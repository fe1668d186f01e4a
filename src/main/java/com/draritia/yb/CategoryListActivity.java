/*
 * Lists goods categories fetched in one request and opens a category's goods on tap. onCreate
 * wires the back button and an adapter showing each category's name and icon, then calls loadList.
 * loadList's reply replaces the rows whenever it brings data. onItemClick launches
 * CateGoodListActivity with the "cateid" and "catename" extras that activity reads in its
 * onCreate. The activity is added to ActivityStackControlUtil on creation and removed on destroy.
 */
package com.draritia.yb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.draritia.yb.util.ActivityStackControlUtil;
import com.draritia.yb.util.DsdHttpClient;
import com.draritia.yb.util.LogUtil;
import com.draritia.yb.view.NetworkImageView;
import com.draritia.yb.vo.CategoryInfo;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListActivity extends Activity implements OnItemClickListener {

	private static final String TAG = "CategoryListActivity";
	
	/**
	 * Points to this activity for use as the context inside the listener and HTTP callbacks.
	 */
	private CategoryListActivity mActivity;
	private ImageButton mBackMainBtn;
	protected QuickAdapter<CategoryInfo> mAdapter;
	private ListView mListView;
	private ProgressBar progressBar;
    
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        setContentView(R.layout.activity_category_list);

		mActivity = this;
		mBackMainBtn = (ImageButton) findViewById(R.id.backmain_btn);
		progressBar = (ProgressBar) findViewById(R.id.title_progress);
		mBackMainBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mActivity.finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		mAdapter = new QuickAdapter<CategoryInfo>(mActivity, R.layout.layout_category_item) {
			@Override
			protected void convert(BaseAdapterHelper helper, final CategoryInfo item) {
				helper.setText(R.id.txt, item.getCatename());
				NetworkImageView imageView = helper.getView(R.id.img);
				imageView.setImageUrl(item.getIconurl(), 2);
			}
		};
		mListView = (ListView) findViewById(R.id.listview);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		
		ActivityStackControlUtil.add(this);
		loadList();
	}
	
	private void loadList() {
		// The category request carries no parameters: there is no paging or filtering.
		RequestParams params = new RequestParams();
		DsdHttpClient.getInstance().getCategoryList(params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jresult) {
				try {
					LogUtil.d(TAG, "jresult=" + jresult);
					if (jresult == null) {
						Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					} else if (jresult.has("success") && jresult.getBoolean("success")) {
						JSONArray dataArray = jresult.getJSONArray("data");
						if (dataArray != null && dataArray.length() > 0) {
							// A non-empty reply replaces all current rows, so a repeated load does
							// not stack old and new categories.
							if (!mAdapter.isEmpty()) {
								mAdapter.clear();
							}
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject cateJson = dataArray.getJSONObject(i);
								CategoryInfo cateInfo = new CategoryInfo(cateJson);
								// Entries the adapter already contains, per its contains check,
								// are added only once.
								if (!mAdapter.contains(cateInfo))
									mAdapter.add(cateInfo);
							}
							mAdapter.notifyDataSetChanged();
						} else {
							// An empty data array keeps the current rows and only shows a toast.
							Toast.makeText(mActivity, "没有更多了~~~", Toast.LENGTH_SHORT).show();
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
		// super.onBackPressed already finishes. The finish call after it is followed by the
		// right-slide exit animation.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
    protected void onDestroy() {
        // Removes the entry added in onCreate.
        ActivityStackControlUtil.remove(this);
        super.onDestroy();
    }
	
	@Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
    	LogUtil.d(TAG, "onItemClick position="+position);
        // This plain ListView has no header row, so the click position indexes the adapter
        // directly. CateGoodListActivity instead subtracts one.
        if (position >= 0) {
        	CategoryInfo mCurSelectItem = mAdapter.getItem(position);
        	if (mCurSelectItem != null) {
	        	Intent intent = new Intent(Intent.ACTION_VIEW);
	    		// The extra keys must match what CateGoodListActivity reads: cateid as a long and
	    		// catename as a string.
	    		intent.putExtra("cateid", mCurSelectItem.getCateid());
	    		intent.putExtra("catename", mCurSelectItem.getCatename());
	    		intent.setClass(mActivity, CateGoodListActivity.class);
	    		mActivity.startActivity(intent);
	    		mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        	}
        }
    }
}

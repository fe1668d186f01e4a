/*
 * Shows a pull-to-refresh list of reveal results fetched page by page over HTTP, twenty rows per
 * page. The adapter draws each row by its status: revealed with a winner, reveal failed, or a
 * running countdown. A background CountDownTask scans the adapter every 10 ms under the adapter's
 * lock and posts CountDownEvent objects on the EventBus. onEventMainThread finds the matching row
 * views by the tags convert set and updates their text and visibility. Passed countdowns also
 * queue a delayed MSG_REFRESH, and the handler reloads page one at most once per 30 seconds.
 * onCreate registers on the bus, builds the adapter and starts the thread; onDestroy stops the
 * thread, drops queued refreshes and unregisters.
 */
package com.draritia.yb.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.draritia.yb.GoodDetailActivity;
import com.draritia.yb.R;
import com.draritia.yb.event.CountDownEvent;
import com.draritia.yb.util.DsdHttpClient;
import com.draritia.yb.util.LogUtil;
import com.draritia.yb.util.ParamUtil;
import com.draritia.yb.view.NetworkImageView;
import com.draritia.yb.vo.JxGoodInfo;

import de.greenrobot.event.EventBus;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 揭晓结果列表
 */
public class HotFragment extends BaseFragment {
	private final String TAG = "HotFragment";
	private final String mPageName = "HotPage";
	protected FragmentActivity mActivity;
	/**
	 * Root view cached across onCreateView calls, so the list, adapter binding and listeners are
	 * set up only once.
	 */
	protected View mView;
	/**
	 * Set true by the first successful response; until then every onResume reloads page one.
	 */
	protected boolean init = false;

	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private View mEmptyView;
	private ProgressDialog mProgressDialog;
	protected QuickAdapter<JxGoodInfo> mAdapter;
	private Button mRefreshBtn;
	/**
	 * Last page that brought rows; pull-up asks for the one after it, and a successful page-one
	 * load sets it back to 1.
	 */
	private int pageIndex = 1;

	/**
	 * Starts at 0, so the first MSG_REFRESH always passes the 30-second check.
	 */
	private long lastrefreshTimeMillis = 0;

	private CountDownTask mCountDownTask;

	private static final int MSG_REFRESH = 103;
	/**
	 * Bound to the looper of the thread that creates the fragment, which lets CountDownTask queue
	 * refreshes from its background thread to be handled there.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFRESH:
				// 距上次刷新超过30秒才重新加载
				if (System.currentTimeMillis() - lastrefreshTimeMillis > 30000L) {
					// CountDownTask queues a message for each expired row on every pass, so this
					// time gap is what limits reloads; the timestamp is taken when the request is
					// sent, not when it returns.
					loadList(1);
					lastrefreshTimeMillis = System.currentTimeMillis();
				}
				break;

			default:
				break;
			}
		}
	};

	
	/**
	 * 接收倒计时线程发出的事件，更新对应条目的倒计时/揭晓中视图
	 * @param event
	 */
	 public void onEventMainThread(CountDownEvent event) {
	        //在主线程执行:
		 if(1 == event.getType())
		 {
			 // Type 1 means the reveal time has been reached. Tags are set in convert only on
			 // status 2 rows, and findViewWithTag returns null for rows not currently laid out,
			 // hence the null checks.
			 TextView resultRevealingTV = (TextView) mView.findViewWithTag("good_revealing_text_" + event.getItemid());
			 TextView countdownTV = (TextView) mView.findViewWithTag("good_revealing_countdown_" + event.getItemid());
			 
			 if (null != resultRevealingTV && resultRevealingTV.getVisibility() != View.VISIBLE) {
				 resultRevealingTV.setVisibility(View.VISIBLE);
			 }
			 
			 if (null != countdownTV && countdownTV.getVisibility() != View.GONE) {
				 countdownTV.setVisibility(View.GONE);
			 }
		 }else if(2 == event.getType()) {
			 // Type 2 carries the formatted remaining time; the countdown view shows it and the
			 // revealing text is hidden.
			 TextView resultRevealingTV = (TextView) mView.findViewWithTag("good_revealing_text_" + event.getItemid());
			 TextView countdownTV = (TextView) mView.findViewWithTag("good_revealing_countdown_" + event.getItemid());
			 
			 if (null != resultRevealingTV && resultRevealingTV.getVisibility() != View.GONE) {
				 resultRevealingTV.setVisibility(View.GONE);
			 }
			 
			 if (null != countdownTV) {
				 countdownTV.setText(event.getTimestr());
				 if (countdownTV.getVisibility() != View.VISIBLE) {
					 countdownTV.setVisibility(View.VISIBLE);
				 }
			 }
		 }
	 }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = getActivity();
		EventBus.getDefault().register(this);
		// Rows are recycled, so the status 1 and 2 branches set the visibility of all three
		// wrappers to keep no state from a previous item.
		mAdapter = new QuickAdapter<JxGoodInfo>(mActivity, R.layout.layout_result_item2) {
			@Override
			protected void convert(BaseAdapterHelper helper, final JxGoodInfo item) {
				helper.setText(R.id.goods_name, item.getGtitle());

				View resultRevealedWrapper = helper.getView(R.id.result_revealed_wrapper);
				View resultRevealingWrapper = helper.getView(R.id.result_revealing_wrapper);
				View revealErrorWrapper = helper.getView(R.id.revealError);

				// Status 1 is a finished reveal: a positive partakeid means a winner exists,
				// otherwise the failure wrapper is shown.
				if (1 == item.getStauts()) {
					if(item.getPartakeid() > 0){//揭晓成功
						resultRevealedWrapper.setVisibility(View.VISIBLE);
						resultRevealingWrapper.setVisibility(View.GONE);
						revealErrorWrapper.setVisibility(View.GONE);
						
						TextView resultNicknameTv = helper.getView(R.id.result_revealed_name);
						String resultNickname = "获得者：";
						if(!TextUtils.isEmpty(item.getNickname())){
							resultNickname = "获得者：" + item.getNickname();
							SpannableStringBuilder resultNicknameBuilder = new SpannableStringBuilder(resultNickname);
							ForegroundColorSpan resultNicknameSpan = new ForegroundColorSpan(getResources().getColor(R.color.link));
							// The span starts just past the four-character label, so only the
							// nickname takes the link colour; a six-character nickname gives a
							// span over the last six characters.
							resultNicknameBuilder.setSpan(resultNicknameSpan, resultNickname.indexOf("获得者：")+4, resultNickname.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
							resultNicknameTv.setText(resultNicknameBuilder);
						}else{
							resultNicknameTv.setText(resultNickname);
						}
						
						helper.setText(R.id.result_revealed_num, "参与人次："+ item.getCynumber());
						
						TextView resultXyhaoTv = helper.getView(R.id.result_revealed_code);
						String resultXyhao = "幸运号码：";
						if(!TextUtils.isEmpty(item.getXyhao())){
							resultXyhao = "幸运号码："+ item.getXyhao();
							SpannableStringBuilder resultXyhaoBuilder = new SpannableStringBuilder(resultXyhao);
							ForegroundColorSpan resultXyhaoSpan = new ForegroundColorSpan(getResources().getColor(R.color.xyh));
							// Same as the nickname span but with a five-character label, so only
							// the lucky number itself is coloured.
							resultXyhaoBuilder.setSpan(resultXyhaoSpan, resultXyhao.indexOf("幸运号码：")+5, resultXyhao.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);					
							resultXyhaoTv.setText(resultXyhaoBuilder);
						}else{
							resultXyhaoTv.setText(resultXyhao);
						}
						
						// The reveal time is formatted with the full pattern, then the current
						// date rendered as yyyy- is removed from it, so reveals in the current
						// year drop their year.
						helper.setText(R.id.result_revealed_time,"揭晓时间："+ ParamUtil.checkParam(new Date(item.getJxtime()),"","yyyy-MM-dd HH:mm:ss").replace(ParamUtil.checkParam(new Date(),"","yyyy-"),"") );					
					}else{//揭晓失败
						resultRevealingWrapper.setVisibility(View.GONE);
						resultRevealedWrapper.setVisibility(View.GONE);
						revealErrorWrapper.setVisibility(View.VISIBLE);
						
						// isCheckecy picks which of the two failure messages is shown.
						if(item.isCheckecy()){
							helper.setText(R.id.reasionTextId, "由于福彩中心通讯故障，暂时无法获取老时时彩开奖结果"+"正在等待老时时彩开奖结果");
						}else{
							helper.setText(R.id.reasionTextId, "很抱歉,本期开奖失败");
						}
					}
				} else if (2 == item.getStauts()) {
					// Status 2 is a pending reveal; both text views get tags keyed by item id so
					// onEventMainThread can find them later.
					resultRevealingWrapper.setVisibility(View.VISIBLE);
					resultRevealedWrapper.setVisibility(View.GONE);
					revealErrorWrapper.setVisibility(View.GONE);
					TextView countDownTV = helper.getView(R.id.result_revealing_countdown);
					final TextView revealingTextTV = helper.getView(R.id.result_revealing_text);
					
					revealingTextTV.setTag("good_revealing_text_"+item.getItemid());
					countDownTV.setTag("good_revealing_countdown_"+item.getItemid());

					// The countdown is drawn here from the current time, so a row shows a correct
					// value before the first event for it arrives.
					long currentTime = System.currentTimeMillis();
					long jxTime = item.getJxtime();
					if (currentTime >= jxTime) {
						countDownTV.setVisibility(View.GONE);
						revealingTextTV.setVisibility(View.VISIBLE);
					} else {
						countDownTV.setVisibility(View.VISIBLE);
						revealingTextTV.setVisibility(View.GONE);
						long timeReveal = jxTime - currentTime;

						// Fields are minutes, seconds and hundredths, each padded to two digits;
						// for 65432 ms left: minute 1 becomes 01, second 5432/1000 = 5 becomes 05,
						// hundredths 432/10 = 43, giving 01:05:43.
						String minute = timeReveal / 60000 + "";
						String second = (timeReveal % 60000) / 1000 + "";
						String millis = (timeReveal % 1000) / 10 + "";
						StringBuilder countDownSB = new StringBuilder();
						if (minute.length() == 1) {
							countDownSB.append("0" + minute);
						} else {
							countDownSB.append(minute);
						}
						countDownSB.append(":");
						if (second.length() == 1) {
							countDownSB.append("0" + second);
						} else {
							countDownSB.append(second);
						}
						countDownSB.append(":");
						if (millis.length() == 1) {
							countDownSB.append("0" + millis);
						} else {
							countDownSB.append(millis);
						}

						countDownTV.setText(countDownSB.toString());
					}
				}

				NetworkImageView imageView = helper.getView(R.id.goods_img);
				imageView.setImageUrl(item.getImgurl(), 2);
				
				// 点击图片或条目进入商品详情页面
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						// The image and the whole row open GoodDetailActivity the same way,
						// passing the item id and period under the keys goodid and periods.
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.putExtra("goodid",item.getItemid());
						intent.putExtra("periods",item.getPeriods());
						intent.setClass(mActivity , GoodDetailActivity.class);
						mActivity.startActivity(intent);
						mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
				helper.setOnClickListener(R.id.main_ly, new View.OnClickListener() {
					@Override
					public void onClick(View view)
					{
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.putExtra("goodid",item.getItemid());
						intent.putExtra("periods",item.getPeriods());
						intent.setClass(mActivity , GoodDetailActivity.class);
						mActivity.startActivity(intent);
						mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}
		};

		// Shown on creation and dismissed by whichever response handler of a load runs first.
		mProgressDialog = new ProgressDialog(mActivity);
		mProgressDialog.setTitle("");
		mProgressDialog.setMessage(getString(R.string.tip_loading));
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.show();
		
		// One countdown thread is started per onCreate and interrupted in onDestroy. It scans the
		// adapter every 10 ms and posts an event for each row with status 2.
		mCountDownTask = new CountDownTask();
		mCountDownTask.start();
	}

	@Override
	public void onDestroy() {
		// Interrupting wakes the thread from its sleep so it returns; queued MSG_REFRESH messages
		// are removed so no reload starts after destroy.
		mCountDownTask.interrupt();
		handler.removeMessages(MSG_REFRESH);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mView == null) {
			mView = super.onCreateView(inflater, container, savedInstanceState);
			mPullToRefreshListView = (PullToRefreshListView) mView.findViewById(R.id.goods_lv);
			mEmptyView = mView.findViewById(R.id.empty_view);
			mRefreshBtn = (Button) mView.findViewById(R.id.btn_refresh);
			mRefreshBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			// Pull-down always reloads page one, which replaces the list on success.
			mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					LogUtil.d(TAG, "onPullDownToRefresh");
					loadList(1);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					LogUtil.d(TAG, "onPullUpToRefresh");
					// Asks for the page after the last one loaded; pageIndex moves only when that
					// page brings rows, so a failed or empty page is asked for again.
					loadList(pageIndex + 1);
				}
			});
			mListView = mPullToRefreshListView.getRefreshableView();
			mListView.setAdapter(mAdapter);
		}
		return mView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.d(TAG, "onResume init=" + init);
		// Reloads page one on every resume until a successful response has set init.
		if (!init) {
			loadList(1);
		}
		MobclickAgent.onPageStart(mPageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
	}

	@Override
	public int getLayout() {
		return R.layout.fragment_hot;
	}

	/**
	 * Requests one page of twenty results; the handlers keep the pageindex they were called with,
	 * and every failure path shows the same toast and leaves pageIndex unchanged.
	 */
	private void loadList(final int pageindex) {
		RequestParams params = new RequestParams();
		params.put("pageindex", String.valueOf(pageindex));
		params.put("pageSize", "20");
		DsdHttpClient.getInstance().getJxResultList(params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				mPullToRefreshListView.onRefreshComplete();
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				mPullToRefreshListView.onRefreshComplete();
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jresult) {
				try {
					if (mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					// The dialog and pull indicator are cleared before parsing so they close even
					// if parsing throws.
					mPullToRefreshListView.onRefreshComplete();
					LogUtil.d(TAG, "jresult=" + jresult);
					if (jresult == null) {
						Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					} else if (!jresult.has("success") || !jresult.getBoolean("success")) {
						Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					} else {
						JSONArray dataArray = jresult.getJSONArray("data");
						// init is set even when the page comes back empty, so onResume stops
						// reloading once the server has answered with success.
						init = true;
						if (dataArray != null && dataArray.length() > 0) {
							// Page 1 replaces the list and other pages append to it, under the lock
							// that CountDownTask scans the adapter with.
							synchronized (mAdapter) {
								if (1 == pageindex) {
									if (!mAdapter.isEmpty()) {
										mAdapter.clear();
									}
								}
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject goodJson = dataArray.getJSONObject(i);
									JxGoodInfo goodInfo = new JxGoodInfo(goodJson);
									// Rows the adapter already holds, as judged by contains on
									// JxGoodInfo, are skipped, so overlapping pages do not add
									// duplicates.
									if (!mAdapter.contains(goodInfo)) {
										mAdapter.add(goodInfo);
									}
								}
							}
							// Called after the lock is released, so the list redraws from the
							// final contents.
							mAdapter.notifyDataSetChanged();
							// Only a page that brought rows moves pageIndex, so an empty page is
							// not skipped past on the next pull-up.
							pageIndex = pageindex;
						} else {
							Toast.makeText(mActivity, "没有更多了~~~", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (Exception e) {
					// JSON errors from getBoolean, getJSONArray or the JxGoodInfo constructor land
					// here; rows added before the error stay in the adapter.
					e.printStackTrace();
					Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	/**
	 * Background thread that drives every countdown; it reads only the adapter and the clock and
	 * talks to the UI solely through EventBus posts and handler messages.
	 */
	class CountDownTask extends Thread{
		public CountDownTask() {
			super();
		}

		@Override
		public void run()
		{
			LogUtil.d(TAG, "CountDownTask run()");
			while(!isInterrupted()){
				// The adapter is read from this background thread while the main thread may clear
				// or add to it, so both hold its lock.
				synchronized (mAdapter) {
					// Every item with status 2 gets one event per pass: type 1 once its reveal
					// time has passed, type 2 with the remaining time otherwise.
					if (!mAdapter.isEmpty()) {
						for (int i = 0; i < mAdapter.getCount(); i++) {
							JxGoodInfo jxGoodInfo = mAdapter.getItem(i);
							if (null != jxGoodInfo && 2 == jxGoodInfo.getStauts()) {
			                    long currentTime = System.currentTimeMillis();
			                    long jxTime = jxGoodInfo.getJxtime();
			                    if (currentTime >= jxTime) {
			                        // After posting the switch to the revealing text, a reload is
			                        // requested 20 seconds later, and the handler's 30-second
			                        // check decides whether it runs.
			                        CountDownEvent countDownEvent = new CountDownEvent(1);
			                        countDownEvent.setItemid(jxGoodInfo.getItemid());
			                        EventBus.getDefault().post(countDownEvent);
			                        handler.sendEmptyMessageDelayed(MSG_REFRESH, 20000);
			                    } else {
			                        // Same minutes, seconds and hundredths formatting as convert,
			                        // so the text drawn in the row and the text sent here match.
			                        long timeReveal = jxTime - currentTime;

			                        String minute = timeReveal / 60000 + "";
			                        String second = (timeReveal % 60000 ) / 1000 + "";
			                        String millis = (timeReveal % 1000 ) / 10 + "";
			                        StringBuilder countDownSB = new StringBuilder();
			                        if (minute.length() == 1) {
			                            countDownSB.append("0" + minute);
			                        } else {
			                            countDownSB.append(minute);
			                        }
			                        countDownSB.append(":");
			                        if (second.length() == 1) {
			                            countDownSB.append("0" + second);
			                        } else {
			                            countDownSB.append(second);
			                        }
			                        countDownSB.append(":");
			                        if (millis.length() == 1) {
			                            countDownSB.append("0" + millis);
			                        } else {
			                            countDownSB.append(millis);
			                        }

			                        CountDownEvent countDownEvent = new CountDownEvent(2);
			                        countDownEvent.setItemid(jxGoodInfo.getItemid());
			                        countDownEvent.setTimestr(countDownSB.toString());
			                        EventBus.getDefault().post(countDownEvent);
			                    }
			                }

						}
					}
				}
				try
				{
					// The 10 ms pause sets the update rate, which matches the hundredths shown in
					// the last field.
					sleep(10);
				} catch (InterruptedException e)
				{
					// Interrupted by onDestroy: the countdown ends with the fragment.
					return;
				}
			}
		}
	}
	
}

/*
 * Shows the detail page for one goods period, chosen by the goodid and periods extras, and keeps
 * it current. loadDetail fetches the detail over HTTP and stores it in goodDetailInfo. Its success
 * handler then starts loadCyList for the paged participant list, rebuilds the image carousel, and
 * shows the status panel that matches the status value (3, 2 or 1). Two background workers share
 * that state with the main thread only through handlers: a scheduled executor advances the
 * carousel every five seconds, and CountDownTask writes the countdown text and asks for a reload
 * once the reveal time passes. Pull-down reloads the detail from the first list page, and pull-up
 * fetches the next list page.
 */
package com.draritia.yb;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.viewpagerindicator.CirclePageIndicator;
import com.draritia.yb.adapter.BannerFragmentPagerAdapter;
import com.draritia.yb.event.CommonEvent;
import com.draritia.yb.fragment.banner.DetailImgFragment;
import com.draritia.yb.util.ActivityStackControlUtil;
import com.draritia.yb.util.DsdHttpClient;
import com.draritia.yb.util.LogUtil;
import com.draritia.yb.view.CustomViewPager;
import com.draritia.yb.view.NetworkImageView;
import com.draritia.yb.vo.GoodDetailInfo;
import com.draritia.yb.vo.UserCyInfo;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most view fields are bound once in onCreate. goodDetailInfo starts as null, so every click
 * handler and the pull-up listener returns early until the first detail load succeeds.
 */
public class GoodDetailActivity extends FragmentActivity {
    private static final String TAG = "GoodDetailActivity";
    /**
     * The goods id sent as "id" to the detail request. It stays 0 when the intent has no "goodid"
     * extra, and loadDetail copies it onto each parsed GoodDetailInfo.
     */
    private long goodid=0;
    /**
     * The period sent with the detail request. It defaults to 1 when the extra is absent.
     */
    private int periods=1;
    
    private ImageButton mBackMainBtn;
    private ProgressDialog mProgressDialog;
    
    private PullToRefreshScrollView mPullToRefreshView ;
    private ScrollView mScrollView;
    private ListView mListView;
    
    /**
     * Holds this activity so anonymous listeners and HTTP callbacks can use it as a Context
     * without writing the qualified GoodDetailActivity.this.
     */
    private GoodDetailActivity mActivity;
    
    private ArrayList<Fragment> mImgFragmentList;
    private BannerFragmentPagerAdapter mImgPagerAdapter;
    private CirclePageIndicator mImgPageIndicator;
    private CustomViewPager mImgViewPager;
    
    //标题、期号和标识
    private View basicTitleView;
    private TextView titleTv;
    private TextView titleStateTv;
    private TextView qihaoTv;
    private ImageView tenLabelIv;
    
    //即将揭晓
    private View countDownLayout;
    private TextView cdQihaoTv;//期号
    private TextView cdTitleTv;//倒计时
    private TextView willRevealTimeTv;//揭晓时间
    private Button willRevealCalaDetBtn;
    private View btnLayoutView;
    private View btnGroupAddView;
    private View btnGroupGoView;
    private Button btnGoBuy;
    private Button btnAddToCart;
    private Button btnGo;
    private TextView goingTextTv;
    private TextView jointimeBeginTv;
    
    
    //进行中
    private TextView publisherrTv;
    private View progressBarView;
    private ImageView progressIv;
    private TextView progressTotalTv;
    private TextView progressLeftTv;
    
    //揭晓中
    private View revealingLayout;
    private TextView revealingTextTv;
    private TextView revealingCountDownTv;
    private ImageView revealingImgIv;
    
    //揭晓失败时加载该view
    private View revealErrorView;
    private TextView reasionTextTv;
    
    //已揭晓
    private View revealedView;
    private NetworkImageView revealedAvatarIv;
    private TextView revealedNameTv;
    private TextView revealedLocalTv;
    private TextView revealedIdTv;
    private TextView openQihaoTv;
    private TextView revealedCostTv;
    private TextView revealedTimeTv;
    private TextView revealedLuckTv;
    private Button    revealCalaDetBtn;
    
    //我的夺宝号
    private View myCodesView;
    private TextView mycodeTotalTv;
    private TextView mycodeTextTv;
    
    //用户参与信息ListView
    private TextView emptyTv;
    /**
     * Backs mListView with UserCyInfo rows. loadCyList clears it when a non-empty first page
     * arrives and appends on later pages.
     */
    protected QuickAdapter<UserCyInfo> mCyInfoAdapter;
    
    //循环滚动图片的当前位置
    private int mCurrentImgItem = 0;
    
    /**
     * Holds the last successfully parsed detail. The main thread replaces it in loadDetail, and
     * CountDownTask reads it and can change its status from another thread.
     */
    private GoodDetailInfo goodDetailInfo=null;
    /**
     * The next participant page to request, starting at 1. loadCyList increments it only after a
     * non-empty page, and pull-down resets it to 1.
     */
    private int pageindex=1;
    
    
    private View viewDetailBtn;
    private View winRecordBtn;
    private View shareDetailBtn;
    
    /**
     * A single-thread scheduler that runs ScrollTask. onDestroy shuts it down.
     */
    private ScheduledExecutorService scheduledExecutorService; 
    private CountDownTask mCountDownTask;
    /**
     * What codes mHandler handles: a silent detail reload, a countdown text update, and the switch
     * from countdown to reveal text. CountDownTask posts all three.
     */
    private static final int MSG_REFRESH=110;
    private static final int MSG_COUNTDOWN=111;
    private static final int MSG_CHANGE_SHOW=112;
    /**
     * Created on the main thread, so every message it handles touches views there even when a
     * background thread sent it. MSG_COUNTDOWN expects msg.obj to hold the already formatted
     * countdown string.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH:
                    loadDetail(false);
                    break;
                case MSG_COUNTDOWN:
                    revealingCountDownTv.setText(""+msg.obj);
                    break;
                case MSG_CHANGE_SHOW:
                    revealingTextTv.setVisibility(View.VISIBLE);
                    revealingCountDownTv.setVisibility(View.GONE);
                    break;
            }
        }
    };
    

    /**
     * Every message, whatever its content, moves the pager to mCurrentImgItem. ScrollTask updates
     * that index before it sends, so the page change always runs on the main thread.
     */
    private Handler imgHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(mImgViewPager != null) {
                mImgViewPager.setCurrentItem(mCurrentImgItem);
            }
        }
    };
    
    
    /**
     * The name follows the EventBus 2 convention for delivery on the main thread, so finish() is
     * called there. Event types other than 7 are ignored.
     */
    public void onEventMainThread(CommonEvent event) {
        if(event.getType() == 7) {//收到该类型事件时关闭页面
            finish();
            return;
        }
    }

    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_detail);
        
        mActivity = this;
        
        // Registration has to come before any event can reach this page, and onDestroy undoes it.
        // Without the unregister, the bus would keep a reference to the finished activity.
        EventBus.getDefault().register(this);
        
        // Shown only for the first load (loadDetail(true)). The detail and list callbacks dismiss
        // it on success and on failure.
        mProgressDialog=new ProgressDialog(mActivity);
        mProgressDialog.setTitle("");
        mProgressDialog.setMessage(getString(R.string.tip_loading));
        mProgressDialog.setIndeterminate(false);
        
        mBackMainBtn = (ImageButton)findViewById(R.id.backmain_btn);
        mBackMainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        // The pager starts with no fragments. loadDetail fills mImgFragmentList and hands it to
        // the adapter once the detail's image list is known. The indicator has to be bound after
        // setAdapter, so it reads the pager's adapter.
        mImgFragmentList = new ArrayList<Fragment>();
        mImgPagerAdapter = new BannerFragmentPagerAdapter(getSupportFragmentManager());
        mImgViewPager = (CustomViewPager) findViewById(R.id.pager);
        mImgPageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mImgViewPager.setAdapter(mImgPagerAdapter);
        mImgPageIndicator.setViewPager(mImgViewPager);
        
        basicTitleView=findViewById(R.id.basic_detail_title_view);
        titleStateTv=(TextView)findViewById(R.id.detail_title_state);
        titleTv=(TextView)findViewById(R.id.detail_title);
        qihaoTv=(TextView)findViewById(R.id.detail_qihao);
        tenLabelIv=(ImageView)findViewById(R.id.goods_ten_label);
        //即将揭晓
        countDownLayout=findViewById(R.id.layout_countdown);
        cdQihaoTv=(TextView)findViewById(R.id.detail_countdown_qihao);
        cdTitleTv=(TextView)findViewById(R.id.detail_cdTitle);
        
        willRevealTimeTv=(TextView)findViewById(R.id.tv_willReveal_time);
        willRevealCalaDetBtn=(Button)findViewById(R.id.bt_willReveal_calaDet);
        publisherrTv=(TextView)findViewById(R.id.layout_publisherr);
        //进行中
        progressBarView=findViewById(R.id.layout_progressBar);
        progressIv=(ImageView)findViewById(R.id.iv_progressbar_progress);
        progressTotalTv=(TextView)findViewById(R.id.tv_progressbar_total);
        progressLeftTv=(TextView)findViewById(R.id.tv_progressbar_left);
        //揭晓中
        revealingLayout=findViewById(R.id.result_revealing_wrapper);
        revealingTextTv=(TextView)findViewById(R.id.result_revealing_text);
        revealingCountDownTv=(TextView)findViewById(R.id.result_revealing_countdown);
        revealingImgIv=(ImageView)findViewById(R.id.result_reveling_img);
        //已揭晓
        revealedView=findViewById(R.id.layout_revealed);
        revealedAvatarIv=(NetworkImageView)findViewById(R.id.iv_revealed_avatar);
        revealedNameTv=(TextView)findViewById(R.id.tv_revealed_onName);
        revealedLocalTv=(TextView)findViewById(R.id.tv_revealed_onLocal);
        revealedIdTv=(TextView)findViewById(R.id.tv_revealed_onId);
        openQihaoTv=(TextView)findViewById(R.id.detail_open_qihao);
        revealedCostTv=(TextView)findViewById(R.id.tv_revealed_onCost);
        revealedTimeTv=(TextView)findViewById(R.id.tv_revealed_onTime);
        revealedLuckTv=(TextView)findViewById(R.id.tv_revealed_onLuck);
        revealCalaDetBtn=(Button)findViewById(R.id.bt_revealed_calaDet);
        
          //我的夺宝号
        myCodesView=findViewById(R.id.layout_myCodes);
        mycodeTotalTv=(TextView)findViewById(R.id.tv_mycodeTotal);
        mycodeTextTv=(TextView)findViewById(R.id.tv_mycodeText);
        
        viewDetailBtn=findViewById(R.id.bt_layout_viewDetail);
        winRecordBtn=findViewById(R.id.bt_layout_winRecord);
        shareDetailBtn=findViewById(R.id.bt_layout_shareDetail);
        
        emptyTv=(TextView)findViewById(R.id.tv_empty);
        revealErrorView=findViewById(R.id.revealError);
        reasionTextTv=(TextView)findViewById(R.id.reasionTextId);
        jointimeBeginTv=(TextView)findViewById(R.id.tv_jointime_begin);
        
        btnLayoutView=findViewById(R.id.btn_layout);
        btnGroupAddView=findViewById(R.id.btn_group_add);
        btnGroupGoView=findViewById(R.id.btn_group_go);
        btnGoBuy=(Button)findViewById(R.id.btn_go_buy);
        btnAddToCart=(Button)findViewById(R.id.btn_add_to_cart);
        btnGo=(Button)findViewById(R.id.btn_go);
        
        goingTextTv=(TextView)findViewById(R.id.going_text);
        
        
        // Opens the calculation-detail page in WebViewActivity. It passes the title and a fixed
        // URL as "title" and "url" extras and slides left.
        revealCalaDetBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("title", "计算详情");
                intent.putExtra("url", "http://web.example:8335/jsxq.htm");
                intent.setClass(mActivity, WebViewActivity.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        
        // Buy-now: tries to add the current period to the cart. On success it posts events 3 and 4
        // and closes this page.
        btnGoBuy.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                if(goodDetailInfo==null) return;
                // The price getter fills two arguments. addToCart runs before the quota check
                // below, so its boolean decides the toast only when getCyrs() is below getZxq().
                boolean result = MainApplication.getInstance().addToCart(goodDetailInfo.getUuid(),goodDetailInfo.getProdname(),goodDetailInfo.getGmianimgurl(), goodDetailInfo.getPrice(), goodDetailInfo.getPrice(), goodDetailInfo.getZxq(), goodDetailInfo.getCyrs(), goodDetailInfo.getPeriods());
                // When getCyrs() has reached getZxq() (for example 120 and 120), the error toast
                // shows whatever addToCart returned.
                if(goodDetailInfo.getCyrs() >= goodDetailInfo.getZxq())
                    Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_error), Toast.LENGTH_SHORT).show();
                else if(result) {
                    EventBus.getDefault().post(new CommonEvent(3));
                    EventBus.getDefault().post(new CommonEvent(4));
                    Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_success), Toast.LENGTH_SHORT).show();
                    // Unlike the add-to-cart button, a successful buy-now also finishes this
                    // activity.
                    finish();
                } else {                
                    Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // Same cart call and same quota check as buy-now, but it posts only event 3 and keeps the
        // page open.
        btnAddToCart.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                if(goodDetailInfo==null) return;
                boolean result = MainApplication.getInstance().addToCart(goodDetailInfo.getUuid(),goodDetailInfo.getProdname(),goodDetailInfo.getGmianimgurl(), goodDetailInfo.getPrice(), goodDetailInfo.getPrice(), goodDetailInfo.getZxq(), goodDetailInfo.getCyrs(), goodDetailInfo.getPeriods());
                if(goodDetailInfo.getCyrs() >= goodDetailInfo.getZxq())
                    Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_error), Toast.LENGTH_SHORT).show();
                else if(result) {
                    EventBus.getDefault().post(new CommonEvent(3));
                    Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_success), Toast.LENGTH_SHORT).show();
                } else {                
                    Toast.makeText(mActivity, mActivity.getString(R.string.add_to_cart_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // Shown when this period is no longer open. It opens a fresh GoodDetailActivity for the
        // same goods at getSubperiods(), with the same "goodid" and "periods" extras that onCreate
        // reads.
        btnGo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                if(goodDetailInfo==null) return;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("goodid", goodDetailInfo.getUuid());
                intent.putExtra("periods", goodDetailInfo.getSubperiods());
                intent.setClass(mActivity, GoodDetailActivity.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        
        
        // Opens the picture-and-text intro in WebViewActivity. The item id is formatted with %d
        // into the query, along with the uid.
        viewDetailBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                if(goodDetailInfo==null) return;
                // The uid stays 0 for guests, so the page URL always has both query values filled.
                // The two buttons below use the same pattern.
                long uid=0;
                if(MainApplication.getInstance().isLogin()){
                    uid = MainApplication.getInstance().getActiveUserInfo().getUid();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("title", "图文详情");
                intent.putExtra("url", String.format("http://web.example:8335/itemintro.htm?itemid=%d&uid=%d", goodDetailInfo.getUuid(),uid));
                intent.setClass(mActivity, WebViewActivity.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        
        // Opens past reveal results for this item with the item id and uid, the same way as the
        // intro button.
        winRecordBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                if(goodDetailInfo==null) return;
                long uid=0;
                if(MainApplication.getInstance().isLogin()){
                    uid = MainApplication.getInstance().getActiveUserInfo().getUid();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("title", "往期揭晓");
                intent.putExtra("url", String.format("http://web.example:8335/history.htm?itemid=%d&uid=%d", goodDetailInfo.getUuid(),uid));
                intent.setClass(mActivity, WebViewActivity.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        
        // Opens shared reviews for this item with the item id and uid, the same way as the intro
        // button.
        shareDetailBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                if(goodDetailInfo==null) return;
                long uid=0;
                if(MainApplication.getInstance().isLogin()){
                    uid = MainApplication.getInstance().getActiveUserInfo().getUid();
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.putExtra("title", "晒单分享");            
                intent.putExtra("url", String.format("http://web.example:8335/share.htm?itemid=%d&uid=%d", goodDetailInfo.getUuid(),uid));
                intent.setClass(mActivity, WebViewActivity.class);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        
        // The list sits inside the pull-to-refresh scroll view, so both pull directions are
        // handled by that view's listener, not by the ListView.
        mPullToRefreshView=(PullToRefreshScrollView)findViewById(R.id.pull_refresh_scrollview2);
        mScrollView= mPullToRefreshView.getRefreshableView();
        mListView=(ListView)findViewById(R.id.cyinfo_listview);

        // Each row shows the nickname with the IP in parentheses and the participation count with
        // its time. When the avatar string is empty, the row uses the local handportrait drawable
        // and loads no URL.
        mCyInfoAdapter=new QuickAdapter<UserCyInfo>(mActivity, R.layout.layout_detailjoin_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, UserCyInfo item) {
                helper.setText(R.id.tv_name,item.getNickname()+"("+item.getIp()+")")
                .setText(R.id.tv_joininfo, "参与了"+item.getCynumber() + "人次 " + item.getCreatetime());
                NetworkImageView imageView=helper.getView(R.id.iv_avatar);
                if(TextUtils.isEmpty(item.getAvatar())){
                    imageView.setImageResource(R.drawable.handportrait);
                }else{
                    imageView.setImageUrl(item.getAvatar(),1);
                }
            }
        };
        
        mListView.setAdapter(mCyInfoAdapter);
        
        // OnRefreshListener2 is used so pull-down and pull-up can be told apart: down restarts
        // from page 1, and up continues from pageindex.
        mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh( PullToRefreshBase<ScrollView> refreshView) {
                // Resetting before loadDetail matters. loadDetail's success calls loadCyList, and
                // page 1 is the case that clears the old rows.
                pageindex=1;
                loadDetail(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up asks for the page after the last non-empty one; before a detail has
                // loaded there is no period to ask for.
                if(goodDetailInfo==null){
                    mPullToRefreshView.onRefreshComplete();
                    return;
                }
                loadCyList();
            }
        });
        
        // Adds this page to the shared activity stack, and onDestroy removes it, so the stack
        // never keeps a destroyed instance.
        ActivityStackControlUtil.add(this);
        
        // The extras must be read before loadDetail, because the request is built from goodid and
        // periods. With no extras, the defaults 0 and 1 are sent.
        Bundle extras = this.getIntent().getExtras();
        if(extras != null) {
            goodid = extras.getLong("goodid", 0);
            periods = extras.getInt("periods", 1);
        }
        
        // The first load shows the progress dialog. Later reloads from pull-down or MSG_REFRESH
        // pass false.
        loadDetail(true);
        
        // 自动轮播线程相关操作Start  
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();  
        // 当Activity显示出来后，每五秒钟切换一次图片显示  
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5, 5, TimeUnit.SECONDS);  
        // Started once per onCreate and interrupted in onDestroy.
        mCountDownTask = new CountDownTask();
        mCountDownTask.start();
        
    }

    /**
     * Runs on the scheduled executor's thread, not the main thread, so it only moves the index and
     * lets imgHandler change the page. It advances only when the pager has more than one child
     * view. It wraps with modulo over the adapter's pages, so with 3 pages index 2 becomes 0.
     */
    private class ScrollTask implements Runnable {  
        public void run() {  
            if(mImgViewPager != null){
                // Locks on the pager while reading its child count and the adapter's count, so the
                // index is computed from one consistent view of the pager.
                synchronized (mImgViewPager) {  
                    if(mImgViewPager.getChildCount() > 1) {
                        mCurrentImgItem = (mCurrentImgItem+1)%mImgViewPager.getAdapter().getCount();
                        imgHandler.obtainMessage().sendToTarget();        
                    }
                }  
            }             
        }  
    }  

    /**
     * After the default back handling, applies the same right-slide exit transition as the back
     * button in the title bar.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    protected void onDestroy() {
        // Stops the carousel timer, the countdown and the reloads it queued. The unregister
        // matches the register in onCreate, and the remove matches the add.
        scheduledExecutorService.shutdown();
        mCountDownTask.interrupt();
        mHandler.removeCallbacksAndMessages(null);
        ActivityStackControlUtil.remove(this); 
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    
    /**
     * Requests the detail for goodid and periods together with the current user id, or 0 for
     * guests. On success it fills goodDetailInfo, starts loadCyList and updates every panel.
     * Failures and a null body show a toast and stop the refresh animation. An empty data array
     * changes nothing.
     */
    private void loadDetail(boolean hasprogress){
        if(hasprogress){
            mProgressDialog.show();
        }
        
        long uid = 0;
        if(MainApplication.getInstance().isLogin()) {
            uid = MainApplication.getInstance().getActiveUserInfo().getUid(); 
        }
        RequestParams params = new RequestParams();
        // All three parameters are sent as strings. The uid lets the server fill in this user's
        // own participation fields (getUsercynum, getGroupxyhao).
        params.put("id", String.valueOf(goodid));  
        params.put("periods", String.valueOf(periods)); 
        params.put("uid", String.valueOf(uid));  
        
        // The callbacks run on the main thread, as the async HTTP library posts them by default,
        // so they touch views directly.
        DsdHttpClient.getInstance().getGoodDetail(params, new JsonHttpResponseHandler() {
        
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // Both failure overloads do the same work. One is for a JSON error body and one
                // for a non-JSON error body, so either kind of failure ends the spinner and the
                // pull animation.
                Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                if(mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                mPullToRefreshView.onRefreshComplete();
            }
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                if(mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
                mPullToRefreshView.onRefreshComplete();
            }
        
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jresult) {
                // The dialog and the pull animation are closed first, so they end on every path
                // below, including the return and exception paths.
                try{
                    if(mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                    mPullToRefreshView.onRefreshComplete();
                    if (jresult == null) {
                        Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (jresult.has("success") && jresult.getBoolean("success")) {
                        JSONArray dataArray = jresult.getJSONArray("data");
                        // Only the first element of "data" is used. An empty array keeps the old
                        // goodDetailInfo and views with no toast.
                        if (dataArray.length()>0){
                            JSONObject goodJson=dataArray.getJSONObject(0);
                            goodDetailInfo=new GoodDetailInfo(goodJson);
                            // The id sent in the request replaces whatever id the JSON gave. Later
                            // list requests and URLs therefore always use goodid.
                            goodDetailInfo.setUuid(goodid);
                          //加载参与信息
                            loadCyList();
                            
                         // 轮播图片
                            if(goodDetailInfo.getImgList().size()>0) {
                                // The old fragments are dropped, so a reload shows only the new
                                // image list. An empty image list keeps the previous carousel.
                                if(mImgFragmentList.size() > 0) {
                                    mImgFragmentList.clear();
                                }
                                for(int i=0; i<goodDetailInfo.getImgList().size(); i++) {
                                    DetailImgFragment imgFragment = new DetailImgFragment();
                                    Bundle bundle = new Bundle();
                                    // Each fragment gets its image as an "imgurl" argument. The
                                    // concatenation with an empty string turns a list element into
                                    // a String, so a null element becomes the text "null".
                                    bundle.putString("imgurl", ""+(goodDetailInfo.getImgList().get(i)));
                                    imgFragment.setArguments(bundle);
                                    mImgFragmentList.add(imgFragment);
                                }                            
                                if(mImgFragmentList.size() > 0) {
                                    mImgPagerAdapter.setFragments(mImgFragmentList);
                                    mImgPagerAdapter.notifyDataSetChanged();
                                }
                            }
                            
                            titleTv.setText(goodDetailInfo.getProdname());
                            qihaoTv.setText("期号："+goodDetailInfo.getPeriods()); 

                            basicTitleView.setVisibility(View.VISIBLE);
                            myCodesView.setVisibility(View.VISIBLE);
                            
                            jointimeBeginTv.setText("（自"+goodDetailInfo.getCreatetime()+"开始）");
                            // Status 3 shows the buy buttons and the progress bar. Status 2 shows
                            // the reveal-in-progress panel, and status 1 shows the result or the
                            // failure panel. Any other value leaves the panels as they were.
                            if(3==goodDetailInfo.getStatus()){
                                btnGroupGoView.setVisibility(View.GONE);
                                btnGroupAddView.setVisibility(View.VISIBLE);
                                titleStateTv.setBackgroundResource(R.drawable.bg_detailstate_normal);
                                titleStateTv.setText("进行中");
                                revealErrorView.setVisibility(View.GONE);
                                progressBarView.setVisibility(View.VISIBLE);
                                revealingLayout.setVisibility(View.GONE);
                                revealedView.setVisibility(View.GONE);
                                // Only a value of 1 sets the label visible. This branch never
                                // hides it again.
                                if(1==goodDetailInfo.getZhuanqu()){
                                    tenLabelIv.setVisibility(View.VISIBLE);
                                }
                                progressTotalTv.setText("总需"+String.valueOf(goodDetailInfo.getZxq()));
                                progressLeftTv.setText("剩余"+String.valueOf(goodDetailInfo.getZxq()-goodDetailInfo.getCyrs()));
                                ViewGroup.LayoutParams goodsProgressIVLP=progressIv.getLayoutParams();
                                // Derives the bar width from the share of getCyrs() over getZxq(),
                                // computed in float. For example, with MainTabActivity.mWidth 1080
                                // the track is 1060, and 30 of 120 gives 0.25 × 1060 = 265 px.
                                int totalWidth = MainTabActivity.mWidth-20;
                                int realWidth = (int)((((float)goodDetailInfo.getCyrs())/goodDetailInfo.getZxq())*totalWidth);
                                LogUtil.d(TAG, "totalWidth="+totalWidth+" realWidth="+realWidth);
                                goodsProgressIVLP.width=realWidth;
                                progressIv.setLayoutParams(goodsProgressIVLP);
                            }else if(2==goodDetailInfo.getStatus()){
                                btnGroupGoView.setVisibility(View.VISIBLE);
                                btnGroupAddView.setVisibility(View.GONE);
                                String goingTxtStr = "第"+goodDetailInfo.getSubperiods()+"期正在火热进行中...";
                                SpannableStringBuilder goingTxtBuilder = new SpannableStringBuilder(goingTxtStr);
                                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                                // Colours the period number red. The text begins with a single
                                // prefix character, so the span runs from index 1 to where the
                                // fixed suffix starts. For subperiods 12 that is [1, 3), covering
                                // "12".
                                goingTxtBuilder.setSpan(redSpan, 1, goingTxtStr.indexOf("期正在火热进行中"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                goingTextTv.setText(goingTxtBuilder);
                                titleStateTv.setBackgroundResource(R.drawable.bg_detailstate_countdown);
                                titleStateTv.setText("揭晓中");  
                                progressBarView.setVisibility(View.GONE);
                                revealingLayout.setVisibility(View.VISIBLE);
                                revealedView.setVisibility(View.GONE);
                                revealErrorView.setVisibility(View.GONE);
                            }else if(1==goodDetailInfo.getStatus()){
                                btnGroupGoView.setVisibility(View.VISIBLE);
                                btnGroupAddView.setVisibility(View.GONE);
                                String goingTxtStr = "第"+goodDetailInfo.getSubperiods()+"期正在火热进行中...";
                                SpannableStringBuilder goingTxtBuilder = new SpannableStringBuilder(goingTxtStr);
                                ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                                goingTxtBuilder.setSpan(redSpan, 1, goingTxtStr.indexOf("期正在火热进行中"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                goingTextTv.setText(goingTxtBuilder);
                                
                                titleStateTv.setBackgroundResource(R.drawable.bg_detailstate_done);
                                titleStateTv.setText("已揭晓");
                              //获取中将信息
                                if(goodDetailInfo.getPartakeid()>0){
                                    revealErrorView.setVisibility(View.GONE);
                                    progressBarView.setVisibility(View.GONE);
                                    revealingLayout.setVisibility(View.GONE);
                                    revealedView.setVisibility(View.VISIBLE);
                                    
                                    revealedIdTv.setText("用户ID："+goodDetailInfo.getMemberid()+"(唯一不变标识)");
                                    openQihaoTv.setText("期号："+goodDetailInfo.getPeriods());
                                    revealedCostTv.setText("本期参与:"+goodDetailInfo.getCynumber()+"人次 ");
                                    revealedNameTv.setText("获得者："+goodDetailInfo.getNickname());
                                    revealedTimeTv.setText("揭晓时间:"+goodDetailInfo.getJxtime());
                                    revealedLocalTv.setText(""+goodDetailInfo.getIp());
                                    revealedLuckTv.setText(goodDetailInfo.getXyhao());
                                    revealedAvatarIv.setImageUrl(goodDetailInfo.getAvatar(),1);
                                    
                                }else{
                                    revealErrorView.setVisibility(View.VISIBLE);
                                    progressBarView.setVisibility(View.GONE);
                                    revealingLayout.setVisibility(View.GONE);
                                    revealedView.setVisibility(View.GONE);
                                    
                                    if(goodDetailInfo.isCheckecy()){
                                        reasionTextTv.setText("由于福彩中心通讯故障，暂时无法获取老时时彩开奖结果正在等待老时时彩开奖结果");
                                    }else{
                                        reasionTextTv.setText("很抱歉,本期开奖失败");
                                    }
                                }
                            }
                            //更新我的夺宝号
                            if(goodDetailInfo.isIscyflas()){
                                String groupxyhao=goodDetailInfo.getGroupxyhao();
                                if(!TextUtils.isEmpty(groupxyhao)){
                                    String mycodeTotalstr = "您参与了"+goodDetailInfo.getUsercynum()+"人次：";
                                    SpannableStringBuilder txtBuilder = new SpannableStringBuilder(mycodeTotalstr);
                                    ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
                                    // Colours only the count. The prefix is four characters long,
                                    // so the span starts at 4 and ends where the fixed suffix
                                    // begins. For a count of 5 that is [4, 5).
                                    txtBuilder.setSpan(redSpan, 4, mycodeTotalstr.indexOf("人次"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    mycodeTotalTv.setText(txtBuilder);
                                    // Strips square brackets from the code list, so "[a,b]"
                                    // displays as "a,b".
                                    mycodeTextTv.setText(groupxyhao.replace("[", "").replace("]", ""));
                                    mycodeTextTv.setVisibility(View.VISIBLE);
                                }else{
                                    mycodeTotalTv.setText("您没有参与本期夺宝哦！"); 
                                    mycodeTextTv.setVisibility(View.GONE);
                                }
                            }else{
                                mycodeTotalTv.setText("您没有参与本期夺宝哦！");
                                mycodeTextTv.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                     Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
 
    /**
     * Fetches one page of 20 participant records for the current detail's id and period at
     * pageindex. On a non-empty page it merges the rows into mCyInfoAdapter and advances
     * pageindex. It needs goodDetailInfo to be non-null, and both callers make sure of that first.
     */
    private void loadCyList(){
        RequestParams params = new RequestParams();
        params.put("pageindex", String.valueOf(pageindex)); 
        params.put("pagesize", "20");
        params.put("id",String.valueOf(goodDetailInfo.getUuid()));
        params.put("periods",String.valueOf(goodDetailInfo.getPeriods()));
        DsdHttpClient.getInstance().getCyInfoList(params, new JsonHttpResponseHandler() {
            
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // A first-page failure stays silent here, since it follows a detail load that has
                // its own feedback. Only failures while paging show a toast.
                if(pageindex>1){
                    Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
                mPullToRefreshView.onRefreshComplete();
                if(mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
            }

            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if(pageindex>1){
                    Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
                mPullToRefreshView.onRefreshComplete();
                if(mProgressDialog.isShowing()){
                    mProgressDialog.dismiss();
                }
            }

            
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jresult) {
                try {
                    if(mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                    mPullToRefreshView.onRefreshComplete();
                    LogUtil.d(TAG, "jresult=" + jresult);
                    if (jresult == null) {
                        Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (jresult.has("success") && jresult.getBoolean("success")) {
                        JSONArray dataArray = jresult.getJSONArray("data");
                        if(dataArray!=null && dataArray.length()>0){
                            // The old rows are cleared only once a non-empty first page has
                            // arrived. A failed or empty first page therefore keeps the rows
                            // already shown.
                            if(1==pageindex && !mCyInfoAdapter.isEmpty()){
                                mCyInfoAdapter.clear();
                            }
                            LogUtil.d(TAG, "dataArray.length()=" + dataArray.length());  
                            for(int i=0;i<dataArray.length();i++){
                                JSONObject cyInfoJson=dataArray.getJSONObject(i);
                                UserCyInfo cyInfo = new UserCyInfo(cyInfoJson);
                                // Skips a record the adapter already holds, as judged by contains.
                                // Overlap between pages does not show a row twice.
                                if(!mCyInfoAdapter.contains(cyInfo)){
                                    mCyInfoAdapter.add(cyInfo);
                                }
                            }
                            mCyInfoAdapter.notifyDataSetChanged();
                            // Advances only after a page had rows. After an empty page the next
                            // pull-up asks for the same page again.
                            pageindex++;
                        }else{
                            // An empty first page shows nothing. An empty later page tells the
                            // user the list has ended.
                            if(pageindex>1){
                                Toast.makeText(mActivity, "没有更多了~~~", Toast.LENGTH_SHORT).show();
                            } 
                        }
                    } else {
                        Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mActivity, "加载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    /**
     * Runs on its own thread and polls goodDetailInfo every 20 ms for as long as the loop runs. It
     * acts only while the status is 2, and it reaches the views only through mHandler. An
     * interrupt ends it.
     */
    class CountDownTask extends Thread{

        @Override
        public void run() {
            // Loops until onDestroy interrupts it. The check at the top catches an interrupt that
            // lands while the loop body runs, and the catch around sleep catches one that lands
            // during the pause.
            while(!isInterrupted()){
                //countdown
                if(goodDetailInfo!=null && 2==goodDetailInfo.getStatus()){
                    long currentTime=System.currentTimeMillis();
                    long jxTime=goodDetailInfo.getKjtime();
                    // getKjtime() is compared with System.currentTimeMillis(), so both must be
                    // epoch milliseconds on the same clock.
                    if(currentTime>=jxTime){
                        mHandler.sendEmptyMessage(MSG_CHANGE_SHOW);
                        // Setting status 1 stops this branch from running again on the next tick.
                        // The reload 20 seconds later replaces goodDetailInfo with the server's
                        // current state.
                        goodDetailInfo.setStatus((short)1);
                        mHandler.sendEmptyMessageDelayed(MSG_REFRESH,20000);
                    }else{
                        // Splits the remaining milliseconds into minutes, seconds and hundredths.
                        // For 125430 ms that gives 2, 5 and 43, which the padding below renders as
                        // 02:05:43.
                        long timeReveal=jxTime-currentTime;
                        String minute= ""+(timeReveal/(1000*60));
                        String second= ""+(timeReveal%(1000*60))/1000;
                        // Dividing the sub-second part by 10 gives hundredths from 0 to 99, so the
                        // last field is at most two digits.
                        String millis= ""+(timeReveal%1000)/10;
                        StringBuilder countDownSB=new StringBuilder();
                        // Each field is zero-padded to two digits. Minutes above 99 are appended
                        // with all their digits.
                        if(minute.length()==1){
                            countDownSB.append("0"+minute);
                        }else{
                            countDownSB.append(minute);
                        }
                        countDownSB.append(":");
                        if(second.length()==1){
                            countDownSB.append("0"+second);
                        }else{
                            countDownSB.append(second);
                        }
                        countDownSB.append(":");
                        if(millis.length()==1){
                            countDownSB.append("0"+millis);
                        }else{
                            countDownSB.append(millis);
                        }
                        // The formatted text goes to the main thread in msg.obj, because this
                        // thread cannot touch revealingCountDownTv.
                        Message message = Message.obtain();
                        message.what = MSG_COUNTDOWN;
                        message.obj = countDownSB.toString();
                        mHandler.sendMessage(message);
                    }
                }
                //休眠
                try {
                    // A 20 ms tick refreshes the hundredths field about every two units. Returning
                    // on InterruptedException ends the thread, because sleep clears the interrupt
                    // flag that the loop test reads.
                    sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
            
        }
        
    }
    
}

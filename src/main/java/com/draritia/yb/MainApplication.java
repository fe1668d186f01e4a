/*
 * Sets up process-wide state when the app starts: device and SIM identifiers, the build channel
 * from manifest metadata, the image loader, a writable database, app folders, and the signed-in
 * user restored from stored login records. onCreate runs these steps in a fixed order, because
 * signDevice sends the identifiers and channel read earlier and initActiveUser decides mIsLogin
 * before the profile refresh runs. A scheduled pool runs a profile task, and onTerminate stops it
 * and closes the database. The instance also keeps an in-memory cart list that addToCart,
 * updateCart and replaceCart edit.
 */
package com.draritia.yb;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zaltero.one.dao.base.DaoMaster;
import com.zaltero.one.dao.base.LoginInfo;
import com.tencent.tauth.Tencent;
import com.draritia.yb.biz.BaseBiz;
import com.draritia.yb.recv.ConnectionChangeReceiver;
import com.draritia.yb.task.GetProfileTask;
import com.draritia.yb.util.DsdHttpClient;
import com.draritia.yb.util.FileHelper;
import com.draritia.yb.util.LogUtil;
import com.draritia.yb.util.MD5;
import com.draritia.yb.util.SharePreferenceUtil;
import com.draritia.yb.vo.ActiveUserInfo;
import com.draritia.yb.vo.QdInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序入口Application-该类为全局对象
 * 
 */
public class MainApplication extends Application {
	private static final String TAG = "MainApplication";
	
	/**
	 * Set in onCreate to a "cache" subfolder of the app cache directory, so it is null until the
	 * Application has been created.
	 */
	public static String CACHE_PATH;

	/**
	 * Assigned first thing in onCreate, so getInstance returns null before that point.
	 */
	private static MainApplication instance = null;

	public DaoMaster.OpenHelper baseDbHelper = null;
	
	public SQLiteDatabase baseDb;
	
	/**
	 * Three worker threads; onCreate schedules the repeating profile task on this pool.
	 */
	public ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(3);

	/**
	 * Keeps the value "main" unless onCreate reads a CHANNEL entry from the manifest metadata;
	 * signDevice sends it to the server.
	 */
	public static String channel = "main";
	
	public static boolean isNetWorkAvailable = false;

	public static final String UNREAD_KEY_CART_TAB_COUNT = "tab_cart_unread_count";
	public static final String UNREAD_KEY_MORE_TAB_COUNT = "tab_more_unread_count";

	public Tencent mTencent;

	public static MainApplication getInstance() {
		return instance;
	}

	public static Location _currentBestLocation = null;
	
	public String mobile;
	public String imei;
	public String imsi;
	public String sv;
	public String sn;
	public String netop;
	public String netopname;
	public String nettype;
	public String phonetype;
	public String simstate;
	
	public String brand="";
	public String model="";
	public String sdkint="";
	public String versionrelease="";
	public String manufacturer="";
	public String cpuabi="";
	
	/**
	 * Cart held in memory only; addToCart merges into an existing entry with the same productid
	 * instead of adding a second one.
	 */
	public ArrayList<QdInfo> qdInfoList = new ArrayList<QdInfo>();

	private SharePreferenceUtil mSharePreferenceUtil;
	
	public FileHelper fileHelper;
	
	private ActiveUserInfo mActiveUserInfo;
	
	/**
	 * Private, so it changes only through initActiveUser, setLoginStatus and clearLoginStatus.
	 */
	private boolean mIsLogin =  false;

	/**
	 * Kept so onTerminate can cancel the repeating profile task.
	 */
	public ScheduledFuture<?> futureSecheduleGetProfile = null;
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The telephony values read below are stored in fields that signDevice later sends as
		// request parameters.
		TelephonyManager tm = (TelephonyManager)instance.getSystemService(TELEPHONY_SERVICE);
		mSharePreferenceUtil = SharePreferenceUtil.getInstance(this);
		imei = tm.getDeviceId();
		imsi = tm.getSubscriberId();
		mobile = tm.getLine1Number();
		sv= tm.getDeviceSoftwareVersion();
		netop=tm.getNetworkOperator();
		netopname = tm.getNetworkOperatorName();
		// Numeric codes are turned into strings by concatenating them with an empty string.
		nettype=""+tm.getNetworkType();
		phonetype=""+tm.getPhoneType();
		sn=tm.getSimSerialNumber();
		simstate=""+tm.getSimState();
		
		brand=""+android.os.Build.BRAND;
		model=""+android.os.Build.MODEL;
		sdkint=""+android.os.Build.VERSION.SDK_INT;
		versionrelease=""+android.os.Build.VERSION.RELEASE;
		manufacturer=""+android.os.Build.MANUFACTURER;
		cpuabi=""+android.os.Build.CPU_ABI;
		
		CACHE_PATH = instance.getCacheDir() + File.separator + "cache";
		
		try
		{
			// If the package lookup fails, the exception is printed and channel keeps its default
			// value.
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData; 
			channel = bundle.getString("CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}  
		
		initImageLoader(this);
		initDb();
		
		try {
			fileHelper = new FileHelper(this);
			fileHelper.creatDirByAbsolute(fileHelper.getAppRootPath());
			fileHelper.creatDirByAbsolute(fileHelper.getAppPath());
			fileHelper.creatDirByAbsolute(fileHelper.getImagePath());
		}
		catch(Exception e) {
			
		}
		// Must follow the reads above, because the request it builds is filled from the identifier
		// fields and channel.
		signDevice();
		initActiveUser();
		
		try {
			initAppVersion();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The first run comes after 60 seconds and later runs every 150 seconds, measured from
		// each run's scheduled start.
		futureSecheduleGetProfile = scheduledExecutorService.scheduleAtFixedRate(new GetProfileTask(), 60, 150, TimeUnit.SECONDS);
		
		ConnectionChangeReceiver.initNetworkStatus(this);
		
		 mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		 
		 try
		 {
			// initActiveUser has just set mIsLogin from the stored login, so a web refresh is
			// attempted only for a restored user.
			if(mIsLogin)
			{
				getProfileFromWeb();
			}
		 }
		 catch(Exception e)
		 {
			 e.printStackTrace();
		 }
		 
		 // createShortcut sets this preference flag, so the shortcut request goes out on one
		 // launch and is skipped afterwards while the preference is kept.
		 if(!mSharePreferenceUtil.isHasshortcut())
		 {
			 createShortcut();
		 }
	}

	/**
	 * Requests the profile and, on a response with code 0, writes the new nickname and serialized
	 * user into the stored LoginInfo and makes it the active user; failures are ignored, so the
	 * user restored by initActiveUser stays in place.
	 */
	private void getProfileFromWeb()
	{
		RequestParams params = new RequestParams();
	
		DsdHttpClient.getInstance().getProfile(params, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject jresult) {
				try {
					if (jresult != null && jresult.getInt("code") == 0) {
						ActiveUserInfo activeUserInfo = ActiveUserInfo.fromLogin(jresult);
						LoginInfo loginInfo = BaseBiz.getLoginInfo(activeUserInfo.getUserid());
						// The update is saved only when a local record with a positive id already
						// exists; otherwise the response is dropped and the active user is left
						// unchanged.
						if(loginInfo != null && loginInfo.getId() > 0 ) {
							loginInfo.setNickname(activeUserInfo.getNickname());
							loginInfo.setExtendinfo(activeUserInfo.toJsonString());
							BaseBiz.saveLoginInfo(loginInfo);
							MainApplication.getInstance().setActiveUserInfo(activeUserInfo);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Stores the current versionCode and compares it with the stored old version; for example 12
	 * against 11 differ, so the guide flag is set to true, while equal values leave the flag as it
	 * is.
	 */
	private void initAppVersion() throws PackageManager.NameNotFoundException {
		int currentVersion = this.getPackageManager().getPackageInfo(MainApplication.this.getPackageName(), 0).versionCode;

		mSharePreferenceUtil.setCurVersion(currentVersion);

		if(currentVersion != mSharePreferenceUtil.getOldVersion()) {
			mSharePreferenceUtil.setHasguide(true);

		}
	}
	
	/**
	 * Restores the user along the chain last user id, LoginInfo, extendinfo JSON, ActiveUserInfo;
	 * any missing link or a JSON parse error leaves mIsLogin false, and a parsed user with an
	 * empty userid also counts as logged out.
	 */
	private void initActiveUser() {
		String curUserId = mSharePreferenceUtil.getLast_userid();

		if (!TextUtils.isEmpty(curUserId)) {
			LoginInfo loginInfo = BaseBiz.getLoginInfo(curUserId);
			if (loginInfo != null && loginInfo.getId()>0) {
				String extendInfo = loginInfo.getExtendinfo();
				if (!TextUtils.isEmpty(extendInfo)) {
					try {
						JSONObject extendInfoJson = new JSONObject(extendInfo);
						mActiveUserInfo = ActiveUserInfo.fromDb(extendInfoJson);
						if (mActiveUserInfo == null || TextUtils.isEmpty(mActiveUserInfo.getUserid())) {
							mIsLogin = false;
						} else {
							mIsLogin = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mIsLogin = false;
					}
				} else {
					mIsLogin = false;
				}
			} else {
				mIsLogin = false;
			}
		} else {
			mIsLogin = false;
		}
	}
	
	public ActiveUserInfo getActiveUserInfo() {
		return mActiveUserInfo;
	}
	
	public void setActiveUserInfo(ActiveUserInfo activeUserInfo) {
		mActiveUserInfo = activeUserInfo;
	}
	
	public boolean isLogin() {
		return mIsLogin;
	}
	
	/**
	 * Sets only the flag; the user object is set separately through setActiveUserInfo.
	 */
	public void setLoginStatus() {
		mIsLogin = true;
	}
	
	public void clearLoginStatus() {
		mIsLogin = false;
	}

	/**
	 * Opens or creates "base-db" through the generated DevOpenHelper; on an SQLite error the
	 * message is logged and baseDb stays null.
	 */
	private void initDb() {
		try {
			baseDbHelper = new DaoMaster.DevOpenHelper(this, "base-db", null);
			baseDb = baseDbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			LogUtil.e(TAG, e.getMessage());
		}
	}

	/**
	 * 初始化图片加载器
	 * 
	 */
	public static void initImageLoader(Context context) {

		// Default options for every load: images are cached in memory and on disk and decoded as
		// RGB_565, which takes 2 bytes per pixel instead of 4 for ARGB_8888, with fixed drawables
		// shown while loading, for an empty URI and on failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.base_loading_small_icon)
				.showImageForEmptyUri(R.drawable.img_empty)
				.showImageOnFail(R.drawable.img_empty)
				.build();

		// Keeps one decoded size per image in memory and names disk cache files by an MD5 hash;
		// ImageLoader must be initialized like this before any display call, which is why onCreate
		// calls it first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.defaultDisplayImageOptions(options)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.build();

		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		// The database is closed before its helper, then the pool is shut down and the repeating
		// task is cancelled with interruption of a run in progress.
		baseDb.close();
		baseDbHelper.close();
		scheduledExecutorService.shutdown();
		if(futureSecheduleGetProfile != null) {
			futureSecheduleGetProfile.cancel(true);
		}
		super.onTerminate();
	}

	/**
	 * 删除信息提示
	 *
	 * @param context
	 */
	public void clearNotifiImMsg(Context context) {
		NotificationManager nfm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification whose id is the app_name string resource id.
		nfm.cancel(R.string.app_name);
	}
	
	/**
	 * For an existing productid, qishu and zjcyrs are overwritten and cyrs is added to the old
	 * count, for example 3 plus 2 gives 5; otherwise a new entry is appended with all given
	 * values; both branches return true.
	 */
	public boolean addToCart(long productid,String title,String imgurl,int price,int cyrs,int total,int zjcyrs,int qishu)
	{
		boolean cunzai=false;
		boolean result=false;
		
		for(int i=0;i<qdInfoList.size();i++)
		{
			QdInfo qdInfo=qdInfoList.get(i);
			if(productid==qdInfo.getProductid())
			{
				cunzai=true;
				qdInfo.setQishu(qishu);
				qdInfo.setCyrs(qdInfo.getCyrs()+cyrs);
				qdInfo.setZjcyrs(zjcyrs);
				result=true;
				break;
			}
		}
		
		if(!cunzai)
		{
			QdInfo qdInfo=new QdInfo();
			qdInfo.setCyrs(cyrs);
			qdInfo.setImgurl(imgurl);
			qdInfo.setPrice(price);
			qdInfo.setProductid(productid);
			qdInfo.setQishu(qishu);
			qdInfo.setTitle(title);
			qdInfo.setTotal(total);
			qdInfo.setZjcyrs(zjcyrs);
			qdInfoList.add(qdInfo);
			result=true;
		}
		
		return result;
	}
	
	/**
	 * Adds cyrs to the matching entry's count, so a negative value lowers it; with no match the
	 * list is left unchanged.
	 */
	public void updateCart(long productid,int cyrs)
	{
		for(int i=0;i<qdInfoList.size();i++)
		{
			QdInfo qdInfo=qdInfoList.get(i);
			if(productid==qdInfo.getProductid())
			{
				qdInfo.setCyrs(qdInfo.getCyrs()+cyrs);
				break;
			}
		}
	}
	
	/**
	 * Sets the matching entry's count to cyrs outright instead of adding to it.
	 */
	public void replaceCart(long productid,int cyrs)
	{
		for(int i=0;i<qdInfoList.size();i++)
		{
			QdInfo qdInfo=qdInfoList.get(i);
			if(productid==qdInfo.getProductid())
			{
				qdInfo.setCyrs(cyrs);
				break;
			}
		}
	}

	/**
	 * Sends the launcher shortcut broadcast with duplicate set to false, then records the
	 * preference flag without waiting for any answer from the launcher.
	 */
	private void createShortcut() {
		Intent shortcutIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
		intent.putExtra("duplicate", false);
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

		Parcelable icon = Intent.ShortcutIconResource.fromContext(this, R.drawable.ic_launcher);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		sendBroadcast(intent);
		mSharePreferenceUtil.setHasshortcut(true);
	}
	/**
	 * Registers the device with the server; the signed flag is set only in the success callback on
	 * code 0, so a failed attempt is repeated on the next launch.
	 */
	private void signDevice()
	{
		try {
			final SharePreferenceUtil util = SharePreferenceUtil.getInstance(this);
			if (!util.isHassigned()) {
				RequestParams params = new RequestParams();

				long timestamp = System.currentTimeMillis();
				params.put("timestamp", String.valueOf(timestamp));
				params.put("version", "v1");
				params.put("channel", channel);
				params.put("imei", MainApplication.getInstance().imei);

				try {
					// The signature hashes the key, imei and timestamp joined by "|", using the
					// same timestamp sent in the request; if hashing throws, the request goes out
					// without a sign parameter.
					String sign = MD5.md5(String.format("%s|%s|%d|%s", "YOUR_SIGN_KEY", MainApplication.getInstance().imei, timestamp, "YOUR_SIGN_KEY"));
					params.put("sign", sign);
				} catch (Exception e) {
					e.printStackTrace();
				}
				params.put("imsi", imsi);
				params.put("mobile", mobile);
				params.put("sv", sv);
				params.put("sn", sn);

				params.put("brand", brand);
				params.put("model", model);
				params.put("sdkint", sdkint);
				params.put("versionrelease", versionrelease);
				params.put("manufacturer", manufacturer);
				params.put("cpuabi", cpuabi);
				params.put("channel", channel);

				DsdHttpClient.getInstance().signDevice(params, new JsonHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						
					}
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject jresult) {
						try {
							if (jresult != null && jresult.getInt("code") == 0) {
								util.setHassigned(true);
							}
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		} catch (Exception e) {
			// Any exception while building or sending the request is logged and signing is skipped
			// until the next launch.
			LogUtil.e(TAG, "error!");
		}
	}
}

/*
 * A lazily created singleton holding two clients: an async one for the callback-style calls and a
 * sync one for the blocking profile call. Each public call names its endpoint and passes the
 * parameters to post, which logs them and posts asynchronously. The profile calls first add the
 * active user's ids. Replies go to the caller's handler, and this class does not parse them.
 */
package com.draritia.yb.util;

import com.draritia.yb.MainApplication;
import com.draritia.yb.R;
import com.draritia.yb.vo.ActiveUserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

/**
 * The app's calls to its backend. Each call posts its parameters to the server named by the
 * string resource server_url, at api/ followed by the call's name.
 */
public class DsdHttpClient {

	private static final String TAG = "DsdHttpClient";

	/**
	 * Created on the first getInstance call; the method is synchronized so that concurrent first
	 * calls share one instance.
	 */
	private static DsdHttpClient instance;

	private AsyncHttpClient client = new AsyncHttpClient();

	private SyncHttpClient syncClient = new SyncHttpClient();

	public static synchronized DsdHttpClient getInstance() {
		if (instance == null) {
			instance = new DsdHttpClient();
		}
		return instance;
	}

	/**
	 * No separator is added between the parts, so server_url must end with a slash. For
	 * getBannerList the result is server_url followed by "api/getBannerList".
	 */
	private static String getUrl(String method) {
		return MainApplication.getInstance().getString(R.string.server_url) + "api/" + method;
	}

	private void post(String method, RequestParams params, AsyncHttpResponseHandler handler) {
		// Written only in debug builds, through LogUtil.d.
		LogUtil.d(TAG, method + " " + params);
		client.post(getUrl(method), params, handler);
	}

	/**
	 * The profile calls name the logged-in user themselves, since their callers pass no user.
	 */
	private static void putActiveUser(RequestParams params) {
		// When no user is logged in, no ids are added and the request carries only the caller's
		// parameters. When a user is logged in, the ids are put into the caller's own params
		// object.
		ActiveUserInfo user = MainApplication.getInstance().getActiveUserInfo();
		if (user != null) {
			// uid is sent as decimal text; for example, 5 becomes "5".
			params.put("uid", String.valueOf(user.getUid()));
			params.put("userid", user.getUserid());
		}
	}

	public void signDevice(RequestParams params, AsyncHttpResponseHandler handler) {
		post("signDevice", params, handler);
	}

	public void getProfile(RequestParams params, AsyncHttpResponseHandler handler) {
		putActiveUser(params);
		post("getProfile", params, handler);
	}

	/**
	 * Blocks until the server answers; returns its reply text, or null when the call fails.
	 */
	public String getProfileSync(ArrayList<HashMap<String, String>> paramsList) {
		RequestParams params = new RequestParams();
		// The maps are merged in list order. The active user's uid and userid are put after all of
		// them.
		for (HashMap<String, String> map : paramsList) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				params.put(entry.getKey(), entry.getValue());
			}
		}
		putActiveUser(params);
		// A one-element array lets the anonymous handler store the reply, because a captured local
		// must be effectively final. SyncHttpClient runs the handler before post returns, so
		// result[0] is already set when it is read. On failure it stays null.
		final String[] result = new String[1];
		syncClient.post(getUrl("getProfile"), params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				result[0] = responseString;
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Only the status code is logged; the caller gets null.
				LogUtil.e(TAG, "getProfileSync " + statusCode);
			}
		});
		return result[0];
	}

	public void regedit(RequestParams params, AsyncHttpResponseHandler handler) {
		post("regedit", params, handler);
	}

	public void validateMobile(RequestParams params, AsyncHttpResponseHandler handler) {
		post("validateMobile", params, handler);
	}

	public void getCategoryList(RequestParams params, AsyncHttpResponseHandler handler) {
		post("getCategoryList", params, handler);
	}

	public void getHomeIndexList(RequestParams params, AsyncHttpResponseHandler handler) {
		post("getHomeIndexList", params, handler);
	}

	public void getCategoryGoodList(RequestParams params, AsyncHttpResponseHandler handler) {
		post("getCategoryGoodList", params, handler);
	}

	public void getBannerList(RequestParams params, AsyncHttpResponseHandler handler) {
		post("getBannerList", params, handler);
	}

	public void getGGList(RequestParams params, AsyncHttpResponseHandler handler) {
		post("getGGList", params, handler);
	}

	public void getJxResultList(RequestParams params, AsyncHttpResponseHandler handler) {
		post("getJxResultList", params, handler);
	}

	public void getGoodDetail(RequestParams params, AsyncHttpResponseHandler handler) {
		post("getGoodDetail", params, handler);
	}

	public void getCyInfoList(RequestParams params, AsyncHttpResponseHandler handler) {
		post("getCyInfoList", params, handler);
	}
}

/*
 * Mirrors connectivity into a stored network-available flag. initNetworkStatus must run first: it
 * stores the preference helper in a static field and records the current active network's type and
 * flag. Until then onReceive ignores broadcasts, because the helper is still null. On each
 * connectivity broadcast, a connected active network starts DaemonService and sets the flag to
 * true; any other state sets it to false. networkType is only written by initNetworkStatus.
 */
package com.draritia.yb.recv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.draritia.yb.service.DaemonService;
import com.draritia.yb.util.LogUtil;
import com.draritia.yb.util.SharePreferenceUtil;

/***
 * 网络状态改变监听器
 *
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
	
	private static final String TAG = "ConnectionChangeReceiver";
	
	/** 网络状态 */
	private static int networkType = -1;

	/**
	 * Static, so it is shared by every receiver instance; only initNetworkStatus assigns it.
	 */
	private static SharePreferenceUtil mSharePreferenceUtil;
	/**
	 * 初始化网络状态
	 */
	public static void initNetworkStatus(Context context) {
		mSharePreferenceUtil = SharePreferenceUtil.getInstance(context); 
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// Reset first, so the type and the stored flag are set only when the active network is
		// connected.
		networkType = -1;
		mSharePreferenceUtil.setNetworkAvailable(false);

		if (networkInfo != null) {
			LogUtil.d(TAG, "Init: ACTIVE NetworkInfo: " + networkInfo.toString());
			if(networkInfo.isConnected()) {
				networkType = networkInfo.getType();
				mSharePreferenceUtil.setNetworkAvailable(true);
			}
		}
		
		LogUtil.d(TAG, "initNetworkStatus -> " + networkType);
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.d(TAG, "onReceive " + intent.getAction());
		try {
			// Other actions, and broadcasts that arrive before initNetworkStatus has run, change
			// nothing.
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION) && mSharePreferenceUtil != null) {
				
				ConnectivityManager connMgr = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);

				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
				
				// With no active network at all, the stored availability flag is cleared.
				if (networkInfo != null) {
					
					boolean isConnected = networkInfo != null
							&& networkInfo.isConnected();

					// Every connected broadcast calls startService again; for a service that is
					// already running this delivers another start command rather than creating a
					// second instance.
					if (isConnected) {
						Intent it = new Intent(context, DaemonService.class);
						context.startService(it);
						mSharePreferenceUtil.setNetworkAvailable(true);
					} else {
						mSharePreferenceUtil.setNetworkAvailable(false);
					}

				} else {
					mSharePreferenceUtil.setNetworkAvailable(false);
				}
			}
		} catch (Exception e) {
			// Any exception is printed and the broadcast is otherwise dropped, leaving the stored
			// flag as it was.
			e.printStackTrace();
		}

	}

}

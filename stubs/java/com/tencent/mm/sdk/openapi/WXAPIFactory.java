package com.tencent.mm.sdk.openapi;

import android.content.Context;

/**
 * Stand-in for the WeChat SDK's WXAPIFactory (the real SDK can't be had here). Its IWXAPI notes
 * the app id it was registered with; nothing reaches WeChat.
 */
public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				registeredAppId = appId;
				return true;
			}
		};
	}

	/** The app id last registered, so that a caller can see the registration. */
	public static String registeredAppId;
}

package com.tencent.tauth;

import android.content.Context;

/**
 * Stand-in for the QQ SDK's Tencent (the real SDK can't be had here): an instance that holds its
 * app id and signs nobody in.
 */
public class Tencent {

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}
}

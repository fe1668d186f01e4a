package com.draritia.yb.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; debug lines are written only in debug builds.
 */
public class LogUtil {

	public static void d(String tag, String msg) {
		if (com.draritia.yb.BuildConfig.DEBUG) {
			Log.d(tag, "" + msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, "" + msg);
	}
}

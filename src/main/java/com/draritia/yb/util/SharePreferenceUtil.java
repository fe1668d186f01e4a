/*
 * Each getInstance call wraps the same private preferences file. Getters read one key with a
 * default: false for the flags, 0 for the old version and an empty string for the last user id.
 * Setters write one key each and commit synchronously, so the value is on disk when the call
 * returns.
 */
package com.draritia.yb.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in one SharedPreferences file.
 */
public class SharePreferenceUtil {

	public static final String PREFERENCE_NAME = "yb_settings";

	private SharedPreferences mSharedPreferences;

	private SharePreferenceUtil(Context context) {
		// Using the application context keeps the wrapper from holding on to an activity.
		mSharedPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Android keeps one SharedPreferences object per file, so every wrapper reads and writes the
	 * same settings.
	 */
	public static SharePreferenceUtil getInstance(Context context) {
		return new SharePreferenceUtil(context);
	}

	public boolean isHasshortcut() {
		return mSharedPreferences.getBoolean("hasshortcut", false);
	}

	public void setHasshortcut(boolean hasshortcut) {
		// commit writes to disk before returning, unlike apply.
		mSharedPreferences.edit().putBoolean("hasshortcut", hasshortcut).commit();
	}

	public boolean isHassigned() {
		return mSharedPreferences.getBoolean("hassigned", false);
	}

	public void setHassigned(boolean hassigned) {
		mSharedPreferences.edit().putBoolean("hassigned", hassigned).commit();
	}

	/**
	 * Reads "oldversion". setCurVersion writes a different key, "curversion", so calling it does
	 * not change what this returns.
	 */
	public int getOldVersion() {
		return mSharedPreferences.getInt("oldversion", 0);
	}

	public void setCurVersion(int curVersion) {
		mSharedPreferences.edit().putInt("curversion", curVersion).commit();
	}

	public void setHasguide(boolean hasguide) {
		mSharedPreferences.edit().putBoolean("hasguide", hasguide).commit();
	}

	public String getLast_userid() {
		// Returns an empty string when no user id has been saved.
		return mSharedPreferences.getString("last_userid", "");
	}

	public void setLast_userid(String userid) {
		mSharedPreferences.edit().putString("last_userid", userid).commit();
	}

	public void setLast_username(String username) {
		mSharedPreferences.edit().putString("last_username", username).commit();
	}

	public void setLast_avatar(String avatar) {
		mSharedPreferences.edit().putString("last_avatar", avatar).commit();
	}

	public void setNetworkAvailable(boolean available) {
		mSharedPreferences.edit().putBoolean("network_available", available).commit();
	}
}

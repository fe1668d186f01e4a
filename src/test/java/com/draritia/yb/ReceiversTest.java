/*
 * Sends system broadcasts to the application under Robolectric and checks what the registered
 * receivers do. For connectivity, the receiver writes the network_available preference and starts
 * DaemonService only when a network is connected. Each broadcast is followed by idling the main
 * looper so the receiver has run before the asserts. A separate test checks the app-refresh
 * broadcast's registration and clearNotifiImMsg's removal of a single notification.
 */
package com.draritia.yb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.draritia.yb.recv.ConnectionChangeReceiver;
import com.draritia.yb.service.DaemonService;
import com.draritia.yb.util.SharePreferenceUtil;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The manifest's receivers, the daemon service and the notification
 * clean-up.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	@Test
	public void connectivityChangesKeepFlagAndRestartDaemon() {
		MainApplication app = MainApplication.getInstance();
		// Mode 0 is private mode; this is the same preference file SharePreferenceUtil writes.
		SharedPreferences prefs = app.getSharedPreferences(SharePreferenceUtil.PREFERENCE_NAME, 0);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The default passed is true, so reading false proves the receiver wrote the flag.
		assertFalse(prefs.getBoolean("network_available", true));
		// A disconnected network starts no service.
		assertEquals(null, shadowOf(app).getNextStartedService());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs.getBoolean("network_available", false));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DaemonService.class.getName(), started.getComponent().getClassName());
		DaemonService service = Robolectric.buildService(DaemonService.class, started).create().get();
		// START_STICKY asks the system to start the service again if it is killed.
		assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 1));

		// No active network at all also counts as unavailable.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(prefs.getBoolean("network_available", true));

		// The flag is set to true, and initNetworkStatus must overwrite it from the still-absent
		// network.
		SharePreferenceUtil.getInstance(app).setNetworkAvailable(true);
		ConnectionChangeReceiver.initNetworkStatus(app);
		assertFalse(prefs.getBoolean("network_available", true));
	}

	@Test
	public void wechatRegistrationAndNotificationCleanUp() {
		MainApplication app = MainApplication.getInstance();
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		// registeredAppId is read from the test's WXAPIFactory, which records the id the receiver
		// registered.
		assertEquals("WECHAT_APP_ID", WXAPIFactory.registeredAppId);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the notification posted with id R.string.app_name is removed, so the one with id 1
		// remains and the count is 1.
		nm.notify(R.string.app_name, new Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher).build());
		nm.notify(1, new Notification.Builder(app).setSmallIcon(R.drawable.ic_launcher).build());
		app.clearNotifiImMsg(app);
		assertEquals(1, shadowOf(nm).size());
		assertEquals(null, shadowOf(nm).getNotification(R.string.app_name));
	}
}

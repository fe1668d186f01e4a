package com.draritia.yb.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service started on every reconnect; it asks to be restarted if the system stops it.
 */
public class DaemonService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

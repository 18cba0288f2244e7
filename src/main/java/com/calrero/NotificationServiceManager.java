package com.calrero;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.gms.ads.AdView;

/**
 * Keeps the ongoing notification posted while it runs and cancels it when it stops.
 */
public class NotificationServiceManager extends Service {

	/**
	 * The banner shared between the service and CallsLogActivity.
	 */
	public static AdView sAdViewReserved;

	/**
	 * Returns true while this service is among the phone's running services.
	 */
	public static boolean isMyServiceRunning(Context aContext) {
		ActivityManager manager = (ActivityManager) aContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (NotificationServiceManager.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Utiles.runNotificationApi11(this);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Utiles.cancelNotification(Definitions.notificationId);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

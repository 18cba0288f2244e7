/*
 * On any broadcast it receives, it stops NotificationServiceManager if BaseClass.isRunningFree
 * returns true for the context; otherwise it only logs the result of that check.
 */
package com.calrero;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StopFreeServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.i("DevTag", "onReceive=" + BaseClass.isRunningFree(context));
		if (BaseClass.isRunningFree(context)) {
			Intent service = new Intent(context, NotificationServiceManager.class);
			context.stopService(service);
		}

	}
}

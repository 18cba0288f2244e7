/*
 * On any broadcast it receives, re-applies BaseClass's decision to start or stop the notification
 * service.
 */
package com.calrero;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootNotificationStart extends BroadcastReceiver {

	@Override
	public void onReceive(Context aContext, Intent aIntent) {
		BaseClass.runOrStopService(aContext);
	}

}

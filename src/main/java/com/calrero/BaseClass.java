package com.calrero;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Base activity: each onCreate updates the launch counters in "app-ga" and sends analytics events.
 */
public class BaseClass extends Activity {

	private boolean isOnFirstStart = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		runOrStopService(this);

		// Counting how many times the app was started, and sending an
		// analytics event for statistics reasons:
		long current = AnalyticsUtils
				.gaLoadDetails(this, "OnStartTutorialCount");
		// Gives 1 on the first launch, because an unsaved counter loads as 0.
		current++;
		AnalyticsUtils.gaSaveDetails(this, "OnStartTutorialCount", current);
		AnalyticsUtils.sendEvent(this, "Tutorial", "onStart", "startCount",
				current);

		// On the very first start, send "First Start" analytic:
		if (current == 1)
			isOnFirstStart = true;

		// Saving the version name here must come before checkingIfVersionNameChanged, so a fresh
		// install is not reported as an upgrade.
		if (isOnFirstStart) {
			AnalyticsUtils.sendEvent(this, Definitions.APP, "onFirstStart",
					"<versionName-"
							+ Utiles.getCurrentAppVersionName(this) + ">",
					Utiles.getAppVersionCode(this));

			// updating version to be the new default (from now on):
			Utiles.saveAppVersionName(this,
					Utiles.getCurrentAppVersionName(this));

		}
		// onAppEnter = onStart:
		startAppCount();

		// If user switch between app versions (upgrade/downgrade), send
		// "onUpgrade" analytic:
		checkingIfVersionNameChanged();
	}

	
	
	public static void runOrStopService(Context aContext) {
		Log.i("Dev", "runOrStopService()");
		boolean installed = isPackageInstalled(aContext,
				"com.sampledev.calrero.purchase");
		boolean isRunningFree = isRunningFree(aContext);
		// If this is the free package and the purchase package is installed, the free service is
		// stopped. Otherwise the service is started if it is not already running.
		if (installed && isRunningFree) {
			aContext.stopService(new Intent(aContext,
					NotificationServiceManager.class));
		} else if (!NotificationServiceManager.isMyServiceRunning(aContext)) {
			aContext.startService(new Intent(aContext,
					NotificationServiceManager.class));
			// In a non-free package, this also asks the free build to stop its service.
			if (!isRunningFree) {
				Log.i("Dev", "Sending stop broadcast...");
				Intent stopFree = new Intent(
						"com.calrero.action.STOP_FREE_SERVICE");
				aContext.sendBroadcast(stopFree);
			}
		}
	}

	/**
	 * Check if running the free version of app
	 */
	public static boolean isRunningFree(Context aContext) {
		// The free build is recognised only by this exact package name.
		return aContext.getPackageName().equals("com.sampledev.calrero");
	}

	/**
	 * Check if the given package is installed
	 */
	private static boolean isPackageInstalled(Context aContext,
			String targetPackage) {
		PackageManager pm = aContext.getPackageManager();
		boolean installed = false;
		try {
			// Throws NameNotFoundException when the package is absent.
			pm.getPackageInfo(targetPackage,
					PackageManager.GET_META_DATA);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;

	}

	private void startAppCount() {
		long current;
		current = AnalyticsUtils.gaLoadDetails(this, "onStartAppCount");
		current++;
		AnalyticsUtils.gaSaveDetails(this, "onStartAppCount", current);

		AnalyticsUtils.sendEvent(this, Definitions.APP, "onStart", "<versionName-"
				+ Utiles.getCurrentAppVersionName(this) + ">", current);

	}

	private void checkingIfVersionNameChanged() {

		// Checking in there was some change in Version name:

		String oldVersionName = Utiles.loadAppVersionName(this);
		long current;
		String currVersionName = Utiles.getCurrentAppVersionName(this);
		// The stored name must not be null here, or equals throws.
		if (!oldVersionName.equals(currVersionName)) {
			// new version or downgrade
			current = AnalyticsUtils.gaLoadDetails(this, "OnUpgradeCount");
			current++;
			AnalyticsUtils.gaSaveDetails(this, "OnUpgradeCount", current);

			// The name is loaded again before it is saved, so the label still carries the old
			// version.
			AnalyticsUtils.sendEvent(this, Definitions.APP, "onUpgrade",
					"<oldVersionName-" + Utiles.loadAppVersionName(this) + ">"
							+ "_<newVersionName-"
							+ Utiles.getCurrentAppVersionName(this) + ">",
					current);

			// updating new version to be so:
			Utiles.saveAppVersionName(this,
					Utiles.getCurrentAppVersionName(this));

		}

	}

}

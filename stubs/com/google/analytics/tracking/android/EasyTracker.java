/*
 * Stand-in for the Google Analytics v2 SDK's EasyTracker (that SDK is served by no registry reachable
 * here). It reads the app's analytics settings from its resources and hands out one Tracker that
 * records each hit to the Android log.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

public class EasyTracker {

	private static final EasyTracker sInstance = new EasyTracker();
	private static Tracker sTracker;

	public static EasyTracker getInstance() {
		return sInstance;
	}

	public static Tracker getTracker() {
		return sTracker;
	}

	/**
	 * Reads string ga_trackingId and bool ga_reportUncaughtExceptions of the app the first time a
	 * context is given; with the bool true, uncaught exceptions are reported.
	 */
	public void setContext(Context aContext) {
		if (sTracker != null) {
			return;
		}
		Resources res = aContext.getResources();
		String pkg = aContext.getPackageName();
		int idRes = res.getIdentifier("ga_trackingId", "string", pkg);
		sTracker = new Tracker(idRes != 0 ? res.getString(idRes) : null);
		int reportRes = res.getIdentifier("ga_reportUncaughtExceptions", "bool", pkg);
		if (reportRes != 0 && res.getBoolean(reportRes)) {
			Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(sTracker,
					Thread.getDefaultUncaughtExceptionHandler()));
		}
	}

	public void activityStart(Activity aActivity) {
		sTracker.send("appview", "cd=" + aActivity.getClass().getName());
	}

	public void activityStop(Activity aActivity) {
		sTracker.send("activityStop", "cd=" + aActivity.getClass().getName());
	}
}

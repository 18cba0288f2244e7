/*
 * Wraps one lazily created Google Analytics tracker behind static helpers for events, timings and
 * activity start/stop, and also stores persistent long counters. Every send path calls getTracker
 * first. On first use, getTracker binds EasyTracker to the given context, caches the tracker in a
 * static field, and installs exception parsers that report full stack traces. Counters live in the
 * private "app-ga" preferences file.
 */
package com.calrero;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.ExceptionParser;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.Tracker;

public class AnalyticsUtils {

	private static String TAG = "AnalyticsUtils";
	/**
	 * Left true, so every call also writes its arguments to the debug log.
	 */
	private static boolean DBG = true;

	/**
	 * Set once by getTracker and reused for the rest of the process.
	 */
	private static Tracker sTracker;

	public static void sendEvent(Context aContext, String aCategory,
			String aEvent, String aLabel, long aValue) {
		if (DBG)
			Log.d(TAG, "[AnalyticsUtils:sendEvent] category=" + aCategory + ", action="
					+ aEvent + ", label=" + aLabel + ", value=" + aValue);
		getTracker(aContext).sendEvent(aCategory, aEvent, aLabel, aValue);
	}

	public void sendTiming(Context context, String category,
			long intervalInMilliseconds, String name, String label) {
		if (DBG)
			Log.d(TAG, "[AnalyticsUtils:sendTiming] category=" + category
					+ ", intervalInMilliseconds=" + intervalInMilliseconds
					+ " ,name=" + name + ", label=" + label);
		getTracker(context).sendTiming(category, intervalInMilliseconds, name,
				label);
	}

	public static void sendActivityStart(Activity activity) {
		// Called only for its side effect, so EasyTracker has a context before activityStart runs.
		getTracker(activity);
		if (DBG)
			Log.d(TAG, "[AnalyticsUtils:sendActivityStart] activity="
					+ activity);
		EasyTracker.getInstance().activityStart(activity);
	}

	public static void sendActivityStop(Activity activity) {
		getTracker(activity);
		if (DBG)
			Log.d(TAG, "[AnalyticsUtils:sendActivityStop] activity=" + activity);
		EasyTracker.getInstance().activityStop(activity);
	}

	/*
	 * Save the key details that should be saved in shared preferences between
	 * app launches.
	 */
	public static void gaSaveDetails(Context aContext, String aKey, long aValue) {
		// commit() writes synchronously, so a value saved here is visible to a gaLoadDetails call
		// made right after it.
		SharedPreferences.Editor pref = aContext.getSharedPreferences("app-ga",
				Context.MODE_PRIVATE).edit();
		pref.putLong(aKey, aValue);
		pref.commit();
	}

	public static long gaLoadDetails(Context aContext, String aKey) {
		// A missing key reads as 0, so a load, +1, save sequence starts counting at 1.
		return aContext.getSharedPreferences("app-ga",
				Context.MODE_PRIVATE).getLong(aKey, 0);
	}

	private static Tracker getTracker(Context context) {
		// Once the tracker is cached, the context passed by later calls is ignored.
		if (sTracker != null)
			return sTracker;
		else {
			if (DBG)
				Log.d(TAG, "AnalyticsUtils initalizing...");
			EasyTracker.getInstance().setContext(context);
			sTracker = EasyTracker.getTracker();
			
			// Sends the whole stack trace as the exception description.
			sTracker.setExceptionParser(new ExceptionParser() {
				
				@Override
				public String getDescription(String threadName, Throwable exception) {
					return Log.getStackTraceString(exception);
				}
			});
			
			Thread.UncaughtExceptionHandler uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
			// Only an existing ExceptionReporter handler gets the same stack-trace parser; any
			// other handler is left untouched.
			if (uncaughtExceptionHandler instanceof ExceptionReporter) {
				ExceptionReporter exceptionReporter = (ExceptionReporter) uncaughtExceptionHandler;
				exceptionReporter.setExceptionParser(new ExceptionParser() {
					@Override
					public String getDescription(String threadName, Throwable exception) {
						return Log.getStackTraceString(exception);
					}
				});
			}
			
			
			String id = sTracker.getTrackingId();
			if (DBG)
				Log.i(TAG,"Google Tracker id is: " + id);
			return sTracker;
		}
	}

}

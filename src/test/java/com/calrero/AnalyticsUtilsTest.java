/*
 * Checks that analytics hits reach the log under tag GAV2, read back through TrackerHits. One test
 * sets up the tutorial and feeds the installed handler a crash. The other opens and stops the call
 * list with empty providers, then sends a timing hit.
 */
package com.calrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.google.analytics.tracking.android.ExceptionReporter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUtilsTest {

	@Test
	public void uncaughtExceptionIsReportedWithFullStackTrace() {
		// The setup must come first, since the next assertion expects the default handler to be an
		// ExceptionReporter by then.
		Robolectric.buildActivity(TutorialActivity.class).setup();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		assertTrue(handler instanceof ExceptionReporter);

		IllegalStateException crash = new IllegalStateException("crash", new ArithmeticException("cause"));
		handler.uncaughtException(Thread.currentThread(), crash);

		// The description must be the whole stack trace string, cause included, for this exact
		// text to match once.
		assertEquals(1, TrackerHits.count("t=exception exf=1 exd=" + Log.getStackTraceString(crash)));
	}

	@Test
	public void activityTimingAndEventHitsReachTheTracker() {
		// Empty call log and SMS providers leave the list with no contacts, which yields the
		// noContactsFound event checked below.
		PhoneRows.callLog();
		PhoneRows.sms();
		Robolectric.buildActivity(CallsLogActivity.class).setup().stop();
		new AnalyticsUtils().sendTiming(RuntimeEnvironment.getApplication(), "List", 42, "open", "first");

		assertEquals(1, TrackerHits.count("t=appview cd=com.calrero.CallsLogActivity"));
		assertEquals(1, TrackerHits.count("t=activityStop cd=com.calrero.CallsLogActivity"));
		assertEquals(1, TrackerHits.count("t=timing utc=List utt=42 utv=open utl=first"));
		assertEquals(1, TrackerHits.count("t=event ec=CallLogList ea=noContactsFound el=list did not opend ev=0"));
	}
}

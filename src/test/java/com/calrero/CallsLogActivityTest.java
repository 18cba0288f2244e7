/*
 * Drives CallsLogActivity against PhoneRows providers for the call log, SMS store and contacts.
 * The time zone is shifted so the current moment is local noon, which fixes times of day and the
 * yesterday label. open() builds the activity and waits for its per-row lookup threads. rows()
 * flattens each laid-out row to name|number|type|date. The tests cover the merged list, the call
 * and SMS buttons, the empty-log dialog, the closing gestures, and the banner with its analytics
 * counters.
 */
package com.calrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telrino.calrero.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CallsLogActivityTest {

	private static final long HOUR = 3600000L;

	private final Application app = RuntimeEnvironment.getApplication();
	private final TimeZone zone = TimeZone.getDefault();
	private long now;
	private PhoneRows calls;
	private PhoneRows sms;
	private PhoneRows contacts;

	@Before
	public void setUp() {
		// The reserved banner is static and outlives a test, so it is cleared to keep one test's
		// ad out of the next.
		NotificationServiceManager.sAdViewReserved = null;
		// A SIM country of us goes with the (202) 555-0101 number form the assertions expect.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
		// Registers a 100 ms clip for the key-press sound, since Robolectric's media player needs
		// media info for any data source it is given.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ app.getPackageName() + "/" + R.raw.key_press_sound_effect),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		// Noon of the local day, whatever the hour of the run.
		now = System.currentTimeMillis();
		// The offset is noon minus the UTC time of day: at 15:00 UTC, now % day is 15 h, giving -3
		// h, so local time reads 12:00. The offset stays between -12 h and +12 h, that is within
		// ±43,200,000 ms, so the int cast holds.
		TimeZone.setDefault(new SimpleTimeZone((int) (12 * HOUR - now % (24 * HOUR)), "noon"));
		calls = PhoneRows.callLog();
		sms = PhoneRows.sms();
		contacts = PhoneRows.contacts();
	}

	@After
	public void tearDown() {
		// Puts back the zone captured when the instance was built, so the noon zone does not leak
		// into later tests.
		TimeZone.setDefault(zone);
	}

	private ActivityController<CallsLogActivity> open() throws InterruptedException {
		ActivityController<CallsLogActivity> controller = Robolectric.buildActivity(CallsLogActivity.class).setup();
		// Runs the work that setup queued on the main looper before the lookup threads are waited
		// on.
		shadowOf(Looper.getMainLooper()).idle();
		// The rows' contact lookups run on threads of their own and post back.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof CallsLogActivity.GetPhoneTypeThread) {
				thread.join();
			}
		}
		// A second idle applies what the joined threads posted.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	private static List<String> rows(CallsLogActivity activity) {
		ListView list = activity.findViewById(R.id.callsLogList);
		List<String> rows = new ArrayList<String>();
		// Only children the ListView has laid out are read, so rows beyond the visible area do not
		// appear here.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			rows.add(text(row, R.id.lblName) + "|" + text(row, R.id.lblNumber) + "|"
					+ text(row, R.id.lblNumberType) + "|" + text(row, R.id.lblDate));
		}
		return rows;
	}

	/** Presses a button of the first row and returns what it started. */
	private Intent pressFirstRow(CallsLogActivity activity, int button) {
		((ListView) activity.findViewById(R.id.callsLogList)).getChildAt(0).findViewById(button).performClick();
		// Null when the click started no activity.
		return shadowOf(app).getNextStartedActivity();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listMergesCallsAndSmsByNumberNewestFirst() throws Exception {
		// The number forms differ: plain digits, +1 with dashes, dots and parentheses. Each number
		// is expected once, in the (202) 555-0101 form, dated by its newest call or SMS. For
		// example, 0102 has a call 2 h back and an SMS 10 min back, so its row reads 11:50 and
		// comes first. The -2 row is expected not to show at all.
		calls.row("-2", null, now)
				.row("2025550101", "Ann Lee", now - HOUR)
				.row("2025550102", "", now - 2 * HOUR)
				.row("+1 202-555-0101", "Ann Lee", now - 72 * HOUR);
		sms.row("+12025550103", String.valueOf(now - 13 * HOUR))
				.row("(202) 555-0104", String.valueOf(now - 72 * HOUR))
				.row("202.555.0102", String.valueOf(now - 10 * 60000L));
		// PhoneRows matches the first column against the looked-up number, so contact rows carry
		// the formatted form. Types 2 and 1 are expected as (Mobile) and (Home).
		contacts.row("(202) 555-0102", "Bob Ray", "2")
				.row("(202) 555-0103", "Cy Fox", "1");
		CallsLogActivity activity = open().get();

		// Ann Lee's name comes from the call log's cached name. 13 h before noon is the previous
		// evening, hence yesterday. 72 h back gets a month-day date.
		assertEquals(List.of("Bob Ray|(202) 555-0102|(Mobile)|11:50",
				"Ann Lee|(202) 555-0101||11:00",
				"Cy Fox|(202) 555-0103|(Home)|" + app.getString(R.string.lbl_yesterday),
				"Unknown|(202) 555-0104||" + android.text.format.DateFormat.format("MMM dd", now - 72 * HOUR)),
				rows(activity));
		// Every cursor the activity was answered with must have been closed.
		assertTrue(calls.allClosed() && sms.allClosed() && contacts.allClosed());
	}

	@Test
	public void listShowsAtMostMaxContactsRows() throws Exception {
		// Call i is i minutes back and SMS i half a minute earlier, so calls and SMS alternate.
		// Row 0 is Caller 0 and row 1 is SMS 0's number, and the adapter must stop at maxContacts.
		for (int i = 0; i < Definitions.maxContacts + 5; i++) {
			calls.row(String.valueOf(2025550100L + i), "Caller " + i, now - i * 60000L);
			sms.row(String.valueOf(2025560100L + i), String.valueOf(now - i * 60000L - 30000L));
		}
		CallsLogActivity activity = open().get();

		ListView list = activity.findViewById(R.id.callsLogList);
		assertEquals(Definitions.maxContacts, list.getAdapter().getCount());
		assertEquals("Caller 0", text(list.getChildAt(0), R.id.lblName));
		assertEquals("(202) 556-0100", text(list.getChildAt(1), R.id.lblNumber));
	}

	@Test
	public void callButtonDialsTheNumberAndClosesTheList() throws Exception {
		calls.row("2025550101", "Ann Lee", now - HOUR);
		CallsLogActivity activity = open().get();
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Records each media player created from here on, so the key sound's lifecycle can be
		// checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		Intent call = pressFirstRow(activity, R.id.btnCall);
		// 200 ms outlasts the 100 ms clip registered in setUp.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The one key-sound player is released once it has played.
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:(202) 555-0101", call.getDataString());
		assertTrue(activity.isFinishing());
		// The shadow reports the length of the last vibration.
		assertEquals(12, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		assertEquals(1, AnalyticsUtils.gaLoadDetails(activity, "CallClickedCount"));
		// The surrounding spaces make the match cover whole fields of the logged hit.
		assertEquals(1, TrackerHits.count(" ea=onItemClickAction el=CALL "));
	}

	@Test
	public void smsButtonComposesToTheNumberAndClosesTheList() throws Exception {
		sms.row("2025550103", String.valueOf(now - HOUR));
		CallsLogActivity activity = open().get();

		Intent compose = pressFirstRow(activity, R.id.btnSms);
		assertEquals(Intent.ACTION_VIEW, compose.getAction());
		assertEquals("vnd.android-dir/mms-sms", compose.getType());
		assertEquals("(202) 555-0103", compose.getStringExtra("address"));
		assertTrue(activity.isFinishing());
		assertEquals(1, AnalyticsUtils.gaLoadDetails(activity, "SmsClickedCount"));
	}

	@Test
	public void emptyLogShowsErrorDialogAndOkFinishes() throws Exception {
		CallsLogActivity activity = open().get();

		// With every provider empty, the latest dialog must be the ErrorDialog.
		ErrorDialog dialog = (ErrorDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btnOk).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(activity.isFinishing());
		assertEquals(1, TrackerHits.count(" ea=noContactsFound "));
	}

	@Test
	public void backOrTouchOutsideRowsClosesWithSlide() throws Exception {
		calls.row("2025550101", "Ann Lee", now - HOUR);
		ActivityController<CallsLogActivity> back = open();
		back.get().onBackPressed();
		assertTrue(back.get().isFinishing());
		// slide_down_out is expected as the enter animation of the pending transition.
		assertEquals(R.anim.slide_down_out, shadowOf(back.get()).getPendingTransitionEnterAnimationResourceId());
		back.destroy();
		assertEquals(1, TrackerHits.count(" ea=onClose "));

		CallsLogActivity touched = open().get();
		long t = SystemClock.uptimeMillis();
		View screen = touched.getWindow().getDecorView();
		// A touch 5 px above the bottom edge lies below the single row and must finish the list.
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, screen.getHeight() - 5, 0));
		assertTrue(touched.isFinishing());
	}

	@Test
	public void loadedAdIsReservedAndShownAtNextOpening() throws Exception {
		calls.row("2025550101", "Ann Lee", now - HOUR);
		// The first opening loads a banner and leaves it in
		// NotificationServiceManager.sAdViewReserved once destroyed.
		open().destroy();
		View ad = NotificationServiceManager.sAdViewReserved;
		assertEquals(1, AnalyticsUtils.gaLoadDetails(app, "AdRequestCountSuccess"));

		CallsLogActivity next = open().get();

		// The next opening must reuse that same view as a child of its bannerLayout.
		assertSame(next.findViewById(R.id.bannerLayout), ad.getParent());
		((ViewGroup) ad).getChildAt(0).performClick();
		assertEquals(1, AnalyticsUtils.gaLoadDetails(app, "onBannerClickedCount"));
	}

	@Test
	public void adWithoutNetworkCountsFailure() throws Exception {
		calls.row("2025550101", "Ann Lee", now - HOUR);
		// With no active network the ad request fails, nothing is reserved and the failure counter
		// reaches 1.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CallsLogActivity activity = open().get();

		assertNull(NotificationServiceManager.sAdViewReserved);
		assertEquals(1, AnalyticsUtils.gaLoadDetails(activity, "AdRequestCountFailure"));
	}
}

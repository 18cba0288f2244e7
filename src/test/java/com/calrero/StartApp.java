/*
 * Runs the app the way a phone would and prints and saves what it shows. It resolves the launcher
 * activity, starts it, prints the visible texts of its window and dialog, and takes a screenshot.
 * It then fills the phone providers, runs the service the launch started and fires the
 * notification's content intent. Finally it renders the call list that the intent opens. Output
 * goes to standard out and to PNG files under target, and nothing is asserted.
 */
package com.calrero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrino.calrero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric as a phone would: `mvn test -Dtest=StartApp`. Not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		// Whatever activity the manifest marks as launcher is started; with none, resolveActivity
		// returns null and the next line fails.
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(app, launcher.activityInfo.name);
		Activity tutorial = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
		// 300 ms lets the delayed tutorial dialog appear, which the dialog print below needs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		System.out.println("== " + launcher.activityInfo.name);
		print(tutorial.getWindow().getDecorView());
		print(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// The whole screen, the dialog included.
		save(ShadowInstrumentation.getInstrumentation().getUiAutomation().takeScreenshot(),
				"target/start-tutorial.png");

		// The phone: a SIM, two calls and one SMS from a third number.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("us");
		long now = System.currentTimeMillis();
		// Ann Lee called a minute back and an unnamed number three hours back; the contact row
		// names that number Bob Ray, matched on its formatted form.
		PhoneRows.callLog().row("2025550101", "Ann Lee", now - 60000L)
				.row("2025550102", null, now - 3 * 3600000L);
		// An SMS 30 hours back, from a number with no contact row.
		PhoneRows.sms().row("+12025550103", String.valueOf(now - 30 * 3600000L));
		PhoneRows.contacts().row("(202) 555-0102", "Bob Ray", "2");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
				+ app.getPackageName() + "/" + R.raw.key_press_sound_effect),
				new ShadowMediaPlayer.MediaInfo(100, 0));

		// The phone runs the service that the launch started, then the status bar sends its intent.
		Intent service = shadowOf(app).getNextStartedService();
		// The service is built from the intent the launch started, so it runs as that launch
		// asked.
		Robolectric.buildService(NotificationServiceManager.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Sending the pending intent records the activity it starts, which the next line reads
		// back.
		shadowOf(nm).getNotification(Definitions.notificationId).contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		Activity list = Robolectric.buildActivity(CallsLogActivity.class, opened).setup().get();
		// Fifty rounds of a 20 ms sleep and an idle give the lookup threads about a second to post
		// their results, since nothing joins them here.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("== " + opened.getComponent().getClassName());
		print(list.getWindow().getDecorView());
		// The list's own window: the tutorial dialog of the stopped launch would cover it.
		View decor = list.getWindow().getDecorView();
		// A bitmap sized to the decor captures just the list window.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		save(bitmap, "target/start-calls-log.png");
	}

	private static void print(View view) {
		// A view that is not visible is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views with empty text are not printed, but their children are still visited.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void save(Bitmap bitmap, String path) throws Exception {
		// PNG is lossless, so the quality of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot: " + path);
	}
}

/*
 * Covers what launching does and what the notification service does. Launching TutorialActivity
 * counts starts and version changes. BaseClass.runOrStopService starts the service, skips it when
 * already running, and in the free build stops it once the purchase package is installed. Further
 * tests check the ongoing notification, the boot broadcast and the stop action. The free build is
 * the application wrapped so that only its package name differs, and the helpers read what the
 * shadow application recorded.
 */
package com.calrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.telrino.calrero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndServiceTest {

	/**
	 * Action that a launch broadcasts and that, as the last test shows, stops the service only
	 * under the free package name.
	 */
	private static final String STOP_FREE = "com.calrero.action.STOP_FREE_SERVICE";

	private final Application app = RuntimeEnvironment.getApplication();

	/** The free build: the same app under the free package name. */
	private final Context free = new ContextWrapper(app) {
		@Override
		public String getPackageName() {
			return "com.sampledev.calrero";
		}
	};

	private boolean serviceStarted() {
		// getNextStartedService removes the intent it returns, so each call sees only services
		// started since the previous one.
		Intent started = shadowOf(app).getNextStartedService();
		return started != null && NotificationServiceManager.class.getName().equals(started.getComponent().getClassName());
	}

	private boolean stopFreeBroadcast() {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (STOP_FREE.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void launchesAreCountedAndFirstStoresVersionName() {
		Robolectric.buildActivity(TutorialActivity.class).setup();
		assertEquals(1, AnalyticsUtils.gaLoadDetails(app, "onStartAppCount"));
		// The first launch stores the running version name.
		assertEquals("1.0", Utiles.loadAppVersionName(app));

		Robolectric.buildActivity(TutorialActivity.class).setup();
		assertEquals(2, AnalyticsUtils.gaLoadDetails(app, "onStartAppCount"));
		assertEquals(1, TrackerHits.count("ea=onFirstStart el=<versionName-1.0>"));
		assertEquals(0, AnalyticsUtils.gaLoadDetails(app, "OnUpgradeCount"));
	}

	@Test
	public void changedVersionNameCountsOneUpgrade() {
		// A tutorial count of 4 and a stored 0.9 seed a prior launch, so no first-start hit is
		// expected.
		AnalyticsUtils.gaSaveDetails(app, "OnStartTutorialCount", 4);
		Utiles.saveAppVersionName(app, "0.9");

		Robolectric.buildActivity(TutorialActivity.class).setup();
		// Two launches count one upgrade: the first stores 1.0, so the second sees no change.
		Robolectric.buildActivity(TutorialActivity.class).setup();

		assertEquals(1, AnalyticsUtils.gaLoadDetails(app, "OnUpgradeCount"));
		assertEquals(1, TrackerHits.count("ea=onUpgrade el=<oldVersionName-0.9>_<newVersionName-1.0>"));
		assertEquals("1.0", Utiles.loadAppVersionName(app));
		assertEquals(0, TrackerHits.count("ea=onFirstStart"));
	}

	@Test
	public void launchStartsServiceAndAsksFreeBuildToStop() {
		Robolectric.buildActivity(TutorialActivity.class).setup();

		assertTrue(serviceStarted());
		assertTrue(stopFreeBroadcast());
	}

	@Test
	public void runningServiceIsNotStartedAgain() {
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, NotificationServiceManager.class);
		// Lists the service as running, which isMyServiceRunning finds by class name.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(List.of(running));

		BaseClass.runOrStopService(app);

		assertTrue(NotificationServiceManager.isMyServiceRunning(app));
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void freeBuildStopsOnceThePurchaseIsInstalled() {
		// Under the free package with no purchase installed, the service starts and no stop
		// broadcast goes out.
		BaseClass.runOrStopService(free);
		assertTrue(serviceStarted());
		assertFalse(stopFreeBroadcast());

		PackageInfo purchase = new PackageInfo();
		purchase.packageName = "com.sampledev.calrero.purchase";
		// Once the purchase package is installed, the same call stops the service instead of
		// starting it.
		shadowOf(app.getPackageManager()).installPackage(purchase);
		BaseClass.runOrStopService(free);

		assertEquals(NotificationServiceManager.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void serviceKeepsOngoingNotificationThatOpensTheList() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ServiceController<NotificationServiceManager> service = Robolectric
				.buildService(NotificationServiceManager.class).create().startCommand(0, 1);

		Notification notification = shadowOf(manager).getNotification(Definitions.notificationId);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(R.layout.esay_dial_notification_api_11, notification.contentView.getLayoutId());
		assertEquals(CallsLogActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

		// onDestroy cancels the notification by the same id.
		service.destroy();
		assertNull(shadowOf(manager).getNotification(Definitions.notificationId));
	}

	@Test
	public void bootStartsTheService() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling delivers the broadcast to the registered receivers.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(serviceStarted());
	}

	@Test
	public void stopFreeServiceStopsOnlyTheFreeBuild() {
		Intent stop = new Intent(STOP_FREE);
		app.sendBroadcast(stop);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStoppedService());

		// The receiver is called directly with the free context, because broadcast delivery passes
		// the app itself as context.
		shadowOf(app).getReceiversForIntent(stop).get(0).onReceive(free, stop);
		assertEquals(NotificationServiceManager.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}

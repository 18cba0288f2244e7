package com.calrero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.telrino.calrero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

	/**
	 * Each page view carries its layout id as its view id, so page_1 is found by R.layout.page_1,
	 * and its parent is the pager.
	 */
	private static ViewPager pager(TutorialActivity activity) {
		return (ViewPager) activity.getWindow().getDecorView().findViewById(android.R.id.content)
				.findViewById(R.layout.page_1).getParent();
	}

	/** The display's part: frames drawn for a second, which runs the pager's scrolling. */
	private static void frames(TutorialActivity activity) {
		View screen = activity.getWindow().getDecorView();
		// Sized to the decor, so the window must already be laid out when this is called.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			screen.draw(new Canvas(bitmap));
		}
	}

	private static void press(ViewPager pager, int page, int button) {
		pager.findViewById(page).findViewById(button).performClick();
	}

	private static boolean labelShown(ViewPager pager, int page) {
		return pager.findViewById(page).findViewById(R.id.lblTutorial).getVisibility() == View.VISIBLE;
	}

	@Test
	public void launchShowsFirstPageThenUncancellableDialog() {
		TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		ViewPager pager = pager(activity);

		assertEquals(0, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());
		// No dialog before the main looper runs; it appears only after idling, within 300 ms.
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TutorialDialog && dialog.isShowing());
		assertFalse(shadowOf(dialog).isCancelable());
		assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
	}

	@Test
	public void dialogButtonShowsLabelAndArrowsPageThroughToFinish() {
		ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class).setup();
		TutorialActivity activity = controller.get();
		ViewPager pager = pager(activity);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(labelShown(pager, R.layout.page_1));

		// The dialog's button dismisses it and shows page 1's label once the frames have run.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSeeTutorial).performClick();
		frames(activity);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(labelShown(pager, R.layout.page_1));

		press(pager, R.layout.page_1, R.id.btnArrowRight);
		frames(activity);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(labelShown(pager, R.layout.page_2));
		// Only the current page shows its label.
		assertFalse(labelShown(pager, R.layout.page_1));

		// Right to page 2, left back to 1, right to 2 again: with the first move these make four,
		// matching the four paging hits checked at the end.
		press(pager, R.layout.page_2, R.id.btnArrowRight);
		frames(activity);
		press(pager, R.layout.page_3, R.id.btnArrowLeft);
		frames(activity);
		assertEquals(1, pager.getCurrentItem());
		press(pager, R.layout.page_2, R.id.btnArrowRight);
		frames(activity);
		assertEquals(2, pager.getCurrentItem());
		assertTrue(labelShown(pager, R.layout.page_3));
		Button gotIt = pager.findViewById(R.layout.page_3).findViewById(R.id.btnArrowRight);
		assertEquals(activity.getString(R.string.btn_i_got_it), gotIt.getText().toString());
		// On the last page the right arrow is relabelled and underlined.
		assertTrue((gotIt.getPaintFlags() & Paint.UNDERLINE_TEXT_FLAG) != 0);

		gotIt.performClick();
		assertTrue(activity.isFinishing());
		List<String> paging = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV2")) {
			if (item.msg.contains("ea=PagingTutorialScreen")) {
				// Keeps only each hit's label, dropping everything up to " el=" and from " ev="
				// on: "... el=Paging from <0> to <1> ev=..." becomes "Paging from <0> to <1>".
				paging.add(item.msg.replaceAll(".* el=| ev=.*", ""));
			}
		}
		assertEquals(List.of("Paging from <0> to <1>", "Paging from <1> to <2>",
				"Paging from <2> to <1>", "Paging from <1> to <2>"), paging);
		controller.destroy();
	}
}

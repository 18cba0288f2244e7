package com.calrero;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.telrino.calrero.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

	@Test
	public void explore() {
		TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("before idle dialog=" + ShadowDialog.getLatestDialog());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("dialog showing=" + d.isShowing() + " cancelable=" + shadowOf(d).isCancelable() + " outside=" + shadowOf(d).isCancelableOnTouchOutside());
		dump(pager);
		d.findViewById(R.id.btnSeeTutorial).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("after click showing=" + d.isShowing());
		dump(pager);
		frames(activity);
		dump(pager);
		View page = pager.findViewById(R.layout.page_1);
		page.findViewById(R.id.btnArrowRight).performClick();
		frames(activity);
		System.out.println("item=" + pager.getCurrentItem());
		dump(pager);
		pager.findViewById(R.layout.page_2).findViewById(R.id.btnArrowRight).performClick();
		frames(activity);
		System.out.println("item=" + pager.getCurrentItem());
		dump(pager);
		pager.findViewById(R.layout.page_3).findViewById(R.id.btnArrowLeft).performClick();
		frames(activity);
		System.out.println("item=" + pager.getCurrentItem());
		pager.findViewById(R.layout.page_2).findViewById(R.id.btnArrowRight).performClick();
		frames(activity);
		pager.findViewById(R.layout.page_3).findViewById(R.id.btnArrowRight).performClick();
		System.out.println("finishing=" + activity.isFinishing());
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("GAV2")) System.out.println(i.msg);
		System.out.println("handler=" + Thread.getDefaultUncaughtExceptionHandler());
	}

	void frames(android.app.Activity a) {
		View decor = a.getWindow().getDecorView();
		android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 60; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); decor.draw(new android.graphics.Canvas(b)); }
	}
	void dump(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View v = pager.getChildAt(i);
			System.out.println("  child " + Integer.toHexString(v.getId()) + " lbl=" + v.findViewById(R.id.lblTutorial).getVisibility());
		}
	}
}

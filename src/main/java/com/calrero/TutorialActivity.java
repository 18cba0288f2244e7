package com.calrero;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.telrino.calrero.R;

/**
 * Tutorial activity provide a tutorial dialog and tutorial pages about how to use the application.
 * 
 */
public class TutorialActivity extends BaseClass implements ViewPager.OnPageChangeListener {
	
	/**
	 * Set true only by the dialog's button and reset in onDestroy. While false,
	 * createAnimForLblTutorial neither animates nor shows the label of the matching page.
	 */
	public static boolean sDoAnimForTutorialLbl;                            // if true will do animation for the tutorial label
	private ViewPager iViewPager;                                           // the view pager
	private TutorialPagerAdapter iPagerAdapter;                             // the pager adapter
	/**
	 * -1 is never a page position, so the first onPageScrolled call always takes the first branch.
	 */
	private int iPageIndex = -1;                                            // last selected item
	/**
	 * Cleared right after the one delayed run is scheduled in onPageScrolled.
	 */
	private boolean firstAnimForPage1 = true;                               // the first page is animated once after a delay
	private TutorialDialog iTutorialDialog;                                 // the tutorial dialog, dismissed with the activity
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		iPagerAdapter = new TutorialPagerAdapter();				/** create pager adapter */
		
		// The dialog cannot be cancelled by back or by an outside touch, so its button is the only
		// way to dismiss it.
		final TutorialDialog tutorialDialog = new TutorialDialog(this, iPagerAdapter);
		tutorialDialog.setCanceledOnTouchOutside(false);
		tutorialDialog.setCancelable(false);
		iTutorialDialog = tutorialDialog;
		
		Handler handler = new Handler();
		// Shown 300 ms later, after the pager below has been made the content view.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// An activity closed within the delay shows no dialog, which would outlive it.
				if (!isDestroyed()) {
					tutorialDialog.show();			/** show the tutorial dialog */
				}
			}
		}, 300);
		
		iViewPager = new ViewPager(this);		/** create view pager */
		setContentView(iViewPager);
		iViewPager.setAdapter(iPagerAdapter);	/** set pager adapter on the view pager */
		
		iViewPager.setOnPageChangeListener(this);
		// The r7 pager reports no scroll at its first layout, so the first page is reported here.
		onPageScrolled(iViewPager.getCurrentItem(), 0, 0);
	}
	
	@Override
	protected void onDestroy() {
		// The static flag outlives this activity. Resetting it makes a later instance wait for the
		// dialog button again.
		sDoAnimForTutorialLbl = false;
		iTutorialDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * This method will be invoked when the current page is scrolled
	 * 
	 * @param aStartPositionIndex
	 *            Position index of the first page currently displayed
	 * @param aEndPositionOffset
	 *            Value between 0 and 1
	 * @param aEndPositionOffsetPixels
	 *            Value in pixels indicating the offset from position
	 */
	@Override
	public void onPageScrolled(int aStartPositionIndex, float aEndPositionOffset, int aEndPositionOffsetPixels) {
		// A new position animates at once. The first repeated call for the same position schedules
		// one more run 300 ms later. That happens only once per activity.
		if (iPageIndex != aStartPositionIndex) {
			createAnimForLblTutorial(aStartPositionIndex);
			iPageIndex = aStartPositionIndex;
			
			
		} else if (firstAnimForPage1) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					createAnimForLblTutorial(aStartPositionIndex);
				}
			}, 300);
			firstAnimForPage1 = false;
		}


	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	/**
	 * This method will be invoked when a new page becomes selected
	 * 
	 * @param aSelectedPositionIndex
	 *            Position index of the new selected page
	 */
	@Override
	public void onPageSelected(int aSelectedPositionIndex) {
		// The previous index is the value saved by the last call, possibly from an earlier
		// session. It is read before sending and overwritten after, so each event reports one
		// step.
		long previousPageIndex = AnalyticsUtils.gaLoadDetails(this,
				"TutorialPageIndex");
		Utiles.sendEvent(this,
				"Tutorial",
				"PagingTutorialScreen",
				"Paging from <" + previousPageIndex + "> to <" + aSelectedPositionIndex
						+ ">", 0);
		AnalyticsUtils.gaSaveDetails(this,
				"TutorialPageIndex", aSelectedPositionIndex);
	}
	
	/**
	 * Finds the pager child whose id equals the layout id for the position, since instantiateItem
	 * sets id = layout id. A position outside 0..2 leaves pageLayoutId 0, so no child matches and
	 * every visible label is hidden.
	 */
	void createAnimForLblTutorial(int aStartPositionIndex) {
		Animation anim;
		TextView lblTutorial;
		
		int pageLayoutId = 0;
		switch (aStartPositionIndex) {
			case 0:
				pageLayoutId = R.layout.page_1;
				break;
				
			case 1:
				pageLayoutId = R.layout.page_2;
				break;
				
			case 2:
				pageLayoutId = R.layout.page_3;
				break;
		}
		
		// Takes the same lock that destroyItem holds while removing children.
		synchronized (this) {
			int count = iViewPager.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = iViewPager.getChildAt(i);
				// Every page layout must contain lblTutorial. The other pages' labels are hidden
				// so only this page shows one.
				if (view != null && view.getId() == pageLayoutId) {				
					lblTutorial = (TextView) view.findViewById(R.id.lblTutorial);
					if (sDoAnimForTutorialLbl) {
						anim = AnimationUtils.loadAnimation(this, R.anim.anim_for_tutorial_lbl);
						lblTutorial.startAnimation(anim);
						lblTutorial.setVisibility(View.VISIBLE);
					}
					
					Button btnArrowRight = (Button) view.findViewById(R.id.btnArrowRight);
					Button btnArrowLeft = (Button) view.findViewById(R.id.btnArrowLeft);
							
					// Only the last page's right button finishes the activity, and only there is
					// its text underlined.
					if (pageLayoutId == R.layout.page_3) {
						btnArrowRight.setPaintFlags(btnArrowRight.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
					}
					
					final int localPageLayoutId = pageLayoutId;
							
					// Listeners are set again on each call and replace the earlier ones.
					btnArrowRight.setOnClickListener(new View.OnClickListener() {
				
						@Override
						public void onClick(View v) {
							if (localPageLayoutId == R.layout.page_1) {
								iViewPager.setCurrentItem(1);
				
							} else if (localPageLayoutId == R.layout.page_2) {
								iViewPager.setCurrentItem(2);
								
							} else {
								finish();
								Utiles.sendEvent(TutorialActivity.this,
										"Tutorial",
										"onClick_IGotIt", null, 0);
							}
						}
					});

					btnArrowLeft.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (localPageLayoutId == R.layout.page_2) {
								iViewPager.setCurrentItem(0);
							} else {// = | localPageLayoutId ==
									// R.layout.page_3
								iViewPager.setCurrentItem(1);
							}
						}
					});

				} else {	
					lblTutorial = (TextView) view.findViewById(R.id.lblTutorial);
					lblTutorial.setVisibility(View.INVISIBLE);
				}
				
			}
		}
	}

	/**
	 * Pager adapter
	 * 
	 */
	public class TutorialPagerAdapter extends PagerAdapter {
		/**
		 * The position indexes this array. The switch in createAnimForLblTutorial must list the
		 * same order.
		 */
		int[] ids = { R.layout.page_1, R.layout.page_2, R.layout.page_3 };

		@Override
		public int getCount() {
			return ids.length;
		}

		/**
		 * Nor does the r7 pager report one on a data-set change, which the tutorial dialog's button
		 * makes; the current page is reported here.
		 */
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			onPageScrolled(iViewPager.getCurrentItem(), 0, 0);
		}
		
		@Override
		public boolean isViewFromObject(View aView, Object aObj) {
			// instantiateItem returns the page view itself as the key object.
			return aView == aObj;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			LayoutInflater inflater = (LayoutInflater) collection.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			int resId = ids[position];

			// Inflated without a parent and added by hand. The id is set to the layout id so
			// createAnimForLblTutorial can find the page.
			View view = inflater.inflate(resId, null);
			view.setId(resId);
			
			collection.addView(view);
			return view;
		}

		
		/**
		 * Removes the page under the activity lock shared with createAnimForLblTutorial.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Remove a particular page in ViewPager
			synchronized (TutorialActivity.this) {
				container.removeView((View) object);
			}
		}

	}

}

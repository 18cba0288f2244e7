/*
 * Shows the device's recent calls as a list with a call button and an SMS button on each row,
 * capped at Definitions.maxContacts rows. When there are no entries, it shows an ErrorDialog
 * instead, and dismissing that dialog finishes the activity. It shares one banner AdView with
 * NotificationServiceManager through the static sAdViewReserved: an existing shared banner is
 * moved into this screen's banner container, and a new ad requested here becomes the shared one
 * once it loads. Rows that lack a name or number type get them from a background thread, which
 * writes them back only if the row still shows the same position. Most steps also update stored
 * counters and send events through AnalyticsUtils.
 */
package com.calrero;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrino.calrero.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Date;

public class CallsLogActivity extends BaseClass {
	private static final String TAG = CallsLogActivity.class.getSimpleName();
	private ListView callsLogList;

	/**
	 * Loaded once in onCreate. The adapter and GetPhoneTypeThread write the names and types they
	 * find back into these entries, so later binds of the same row reuse them.
	 */
	private ArrayList<CallDetails> iCallDetailsArray;

	private LinearLayout bannerContainer;

	/**
	 * iOldAdView is the shared banner that a newly loaded ad replaced while this screen was open.
	 * iNextAdView is the ad this screen requested, and onDestroy destroys it unless it has become
	 * the shared one.
	 */
	private AdView iOldAdView;
	private AdView iNextAdView;

	private ListAdapter iListAdapter;

	/**
	 * These timing fields are static, so they keep the values set by earlier instances of this
	 * activity until a new request overwrites them.
	 */
	private static long iAdViewStart;
	private static long iAdViewEnds;

	private static long iAdRequestStart;

	/**
	 * Static, and only setLayout assigns it (to true), so the WithAd or NoAd label can carry over
	 * from an earlier instance.
	 */
	private static boolean iAdVisible = false;

	final private String CALL_LOG_LIST = "CallLogList";
	final private String AD_MOB = "AdMob";

	private static long iListEndTime;
	private static long iListStartTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// openTime covers only loading the call list, because startTime is taken after
		// super.onCreate.
		long startTime = System.currentTimeMillis();

		iCallDetailsArray = Utiles.callsLogDetails(this);

		if (iCallDetailsArray.size() == 0) {

			// no contacts, show an error dialog
			AnalyticsUtils.sendEvent(this, CALL_LOG_LIST, "noContactsFound",
					"list did not opend", 0);

			final ErrorDialog dialog = new ErrorDialog(this);
			dialog.setCanceledOnTouchOutside(false);

			dialog.show();
			// onDestroy reports iListEndTime minus this value, so in the empty case the open time
			// is counted from when the dialog appears.
			iListStartTime = System.currentTimeMillis();

			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					finish();
				}
			});

		} else {
			long openTime = System.currentTimeMillis() - startTime;

			AnalyticsUtils.sendEvent(this, CALL_LOG_LIST, "openingTiming",
					"listSize=" + iCallDetailsArray.size(), openTime);

			performAnim();

			// setLayout and setListViewHeight look up views, so both must run after setContentView
			// and in this order, because setListViewHeight uses the bannerContainer and
			// callsLogList that setLayout assigns.
			setContentView(R.layout.activity_calls_log);
			setLayout();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

			setListViewHeight();

			// set list showing starting time
			iListStartTime = System.currentTimeMillis();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		AnalyticsUtils.sendActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AnalyticsUtils.sendActivityStop(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The pause and resume of this activity are passed to the shared banner, if one exists, so
		// the banner follows this screen's lifecycle.
		if (NotificationServiceManager.sAdViewReserved != null) {
			NotificationServiceManager.sAdViewReserved.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (NotificationServiceManager.sAdViewReserved != null) {
			NotificationServiceManager.sAdViewReserved.pause();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// A replaced banner belongs only to this screen and is destroyed. Otherwise the shared
		// banner is only detached, so NotificationServiceManager can still attach and use it.
		if (iOldAdView != null) {
			removeViewFromItsParent(iOldAdView);
			iOldAdView.destroy();
		} else if (NotificationServiceManager.sAdViewReserved != null) {
			removeViewFromItsParent(NotificationServiceManager.sAdViewReserved);
		}
		// A next ad that is still loading, or failed, is not shared and goes with this activity.
		if (iNextAdView != null && iNextAdView != NotificationServiceManager.sAdViewReserved) {
			iNextAdView.destroy();
		}

		iListEndTime = System.currentTimeMillis();

		AnalyticsUtils.sendEvent(this, CALL_LOG_LIST, "onClose",
				iAdVisible ? "WithAd" :"NoAd", iListEndTime- iListStartTime);
	}
	
	@Override
	public void onBackPressed() {
		this.finish();
		performAnim();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		this.finish();
		performAnim();

		return true;
	}

	private void setLayout() {
		bannerContainer = (LinearLayout) findViewById(R.id.bannerLayout);

		// Read before createAndRequestNextAd increments it, so the FirstAd or NextAd label below
		// uses the count from before this screen's request.
		long adViewCount = AnalyticsUtils.gaLoadDetails(this, "AdViewCount");

		if (NotificationServiceManager.sAdViewReserved != null) {
			// The if holds true if the notification service displayed an
			// ad-sense banner in the task bare earlier

			// the notification service class and this activity should use
			// the same ad-sense
			removeViewFromItsParent(NotificationServiceManager.sAdViewReserved);
			bannerContainer.addView(NotificationServiceManager.sAdViewReserved);

			iAdVisible = true;
		}

		boolean enableAds = getResources().getBoolean(R.bool.enable_ads);

		Log.i(TAG, "enableAds=" + enableAds);

		if (enableAds) {
			createAndRequestNextAd();
		}

		// The time is measured from iAdViewStart, which createAndRequestNextAd has just set when
		// ads are enabled. When ads are disabled, the value comes from an earlier request, or is
		// zero.
		long attachAdViewTime = System.currentTimeMillis();

		AnalyticsUtils.sendEvent(this, AD_MOB, "onAttachAdView",
				adViewCount == 1 ? "FirstAd" : "NextAd", attachAdViewTime
						- iAdViewStart);

		// list
		callsLogList = (ListView) findViewById(R.id.callsLogList);

		iListAdapter = new ListAdapter();

		callsLogList.setAdapter(iListAdapter);

		// get the times that the list was displayed
		long listViewCount = AnalyticsUtils.gaLoadDetails(this, "OpenList");
		// Persistent open counter: for example, a stored value of 4 is saved as 5 and sent as the
		// event value.
		listViewCount += 1;
		AnalyticsUtils.gaSaveDetails(this, "OpenList", listViewCount);

		AnalyticsUtils.sendEvent(this, CALL_LOG_LIST, "onOpen",
				iAdVisible ? "WithAd" :"NoAd"	, listViewCount);

		// log the number of shown contact
		AnalyticsUtils.sendEvent(this, CALL_LOG_LIST, "onCreateLogListCount",
				iAdVisible ? "WithAd" :"NoAd", iCallDetailsArray.size());
	}

	private void setListViewHeight() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// to prevent some error
		FrameLayout fakeRoot = new FrameLayout(CallsLogActivity.this);
		// we need root element to set layout parameter for item view
		View root1 = layoutInflater.inflate(R.layout.item_call_details,
				fakeRoot);

		// measure without constraints
		root1.measure(0, 0);

		final int itemHeight = root1.getMeasuredHeight();

		// Set list view hight dynamically
		final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) callsLogList
				.getLayoutParams();

		// The posted runnable runs after the container has been laid out, so getHeight returns a
		// real size rather than zero.
		bannerContainer.post(new Runnable() {
			@Override
			public void run() {
				// The list is capped at five rows only when the banner container is taller than
				// that. For example, with 100 px rows, a container of 800 px sets the list to 500
				// px, while a container of 400 px leaves the height from the XML.
				if (bannerContainer.getHeight() > itemHeight * 5) {
					params.height = itemHeight * 5;
				}
				callsLogList.setLayoutParams(params);
				callsLogList.requestLayout();
			}
		});
	}

	private void performAnim() {
		// Called right after finish in onBackPressed and onTouchEvent, it sets the exit
		// transition, and called before setContentView in onCreate, it sets the entry transition.
		overridePendingTransition(R.anim.slide_down_out, R.anim.slide_down_in);
	}
	
	private void createAndRequestNextAd() {
				
		// Create the adView.
		iNextAdView = new AdView(this);
		// The new AdView is not attached to any layout here. Once it loads, onSuccessToReceiveAd
		// makes it the shared banner in place of the previous one.
		iNextAdView.setAdUnitId(Definitions.APP_AD_ID);
		iNextAdView.setAdSize(AdSize.SMART_BANNER);
		
		// Both start times are read back later: iAdViewStart in setLayout and
		// onSuccessToReceiveAd, and iAdRequestStart for the loading-time event in
		// onSuccessToReceiveAd.
		iAdViewStart = System.currentTimeMillis();
		
		iAdRequestStart = System.currentTimeMillis();
		
		// Request an ad
		AdRequest adRequest = new AdRequest.Builder().build();
		iNextAdView.loadAd(adRequest);
		
		iNextAdView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				Log.i("AdViewListener", "onAdFailedToLoad(" + errorCode + ")");
				
				onFailedToReceiveAd();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
				Log.i("AdViewListener", "onAdOpened()");

				onAdOpend();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.i("AdViewListener", "onAdLoaded()");

				onSuccessToReceiveAd();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				Log.i("AdViewListener", "onAdClosed()");
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
				Log.i("AdViewListener", "onAdLeftApplication()");
			}
		});

		// Each call adds one to both AdViewCount and AdRequestCount. The label is FirstAd only
		// when the new count is 1.
		long adViewCount = AnalyticsUtils.gaLoadDetails(this, "AdViewCount");
		adViewCount += 1;
		AnalyticsUtils.gaSaveDetails(this, "AdViewCount", adViewCount);

		AnalyticsUtils.sendEvent(this, AD_MOB, "onCreateAdView",
				adViewCount == 1 ? "FirstAd" : "NextAd", adViewCount);

		long adRequestCount = AnalyticsUtils.gaLoadDetails(this,
				"AdRequestCount");
		adRequestCount += 1;
		AnalyticsUtils.gaSaveDetails(this, "AdRequestCount", adRequestCount);

		AnalyticsUtils.sendEvent(this, AD_MOB, "onRequestBanner",
				adRequestCount == 1 ? "FirstAd" : "NextAd", adRequestCount);
	}
	
	
	/**
	 * A failed ad is never shared, so onDestroy destroys it along with this screen.
	 */
	public void onFailedToReceiveAd() {
		long adRequestCountFailure = AnalyticsUtils.gaLoadDetails(this, "AdRequestCountFailure");
		adRequestCountFailure += 1;
		AnalyticsUtils.gaSaveDetails(this, "AdRequestCountFailure",
				adRequestCountFailure);

		AnalyticsUtils.sendEvent(this, AD_MOB, "onRequestBannerResults",
				"Failure", adRequestCountFailure);
	}

	/**
	 * Opening the ad is counted as a banner click and labelled with the current network method
	 * from Utiles.
	 */
	public void onAdOpend() {	
		long onBannerClickedCount = AnalyticsUtils.gaLoadDetails(this, "onBannerClickedCount");
		onBannerClickedCount += 1;
		AnalyticsUtils.gaSaveDetails(this, "onBannerClickedCount",
				onBannerClickedCount);

		AnalyticsUtils.sendEvent(this, AD_MOB, "onBannerClicked",
				Utiles.getNetworkMethod(this), onBannerClickedCount);
	}

	/**
	 * Keeps the previously shared ad in iOldAdView so onDestroy can detach and destroy it. A
	 * refresh of the ad that is already shared keeps the earlier old one.
	 */
	public void onSuccessToReceiveAd() {
		if (iNextAdView != null && iNextAdView != NotificationServiceManager.sAdViewReserved) {
			iOldAdView = NotificationServiceManager.sAdViewReserved;

			// put next Ad to be show from now on
			NotificationServiceManager.sAdViewReserved = iNextAdView;
		}

		// The onDestroyAdView event actually carries the load duration of this ad, measured from
		// createAndRequestNextAd to this callback.
		iAdViewEnds = System.currentTimeMillis();

		long adViewCount = AnalyticsUtils.gaLoadDetails(this, "AdViewCount");

		AnalyticsUtils.sendEvent(this, AD_MOB, "onDestroyAdView",
				adViewCount == 1 ? "FirstAd" : "NextAd", iAdViewEnds
						- iAdViewStart);

		long adRequestCountSuccess = AnalyticsUtils.gaLoadDetails(this,
				"AdRequestCountSuccess");
		adRequestCountSuccess += 1;
		AnalyticsUtils.gaSaveDetails(this, "AdRequestCountSuccess",
				adRequestCountSuccess);

		AnalyticsUtils.sendEvent(this, AD_MOB, "onRequestBannerResults",
				"Success", adRequestCountSuccess);
		long adRequestEndTime = System.currentTimeMillis();
		AnalyticsUtils.sendEvent(this, AD_MOB, "onRequestBannerLoadingTiming",
				Utiles.getNetworkMethod(this), adRequestEndTime
						- iAdRequestStart);
	}
	
	/**
	 * Does nothing when the view is null or unattached. The cast assumes the parent is a
	 * ViewGroup.
	 */
	private void removeViewFromItsParent(View aView) {
		if (aView != null) {
			ViewGroup parent = (ViewGroup) aView.getParent();
			if (parent != null) {
				parent.removeView(aView);
			}
		}
	}

	class ListAdapter extends BaseAdapter {
		LayoutInflater iInflater;

		public ListAdapter() {
			iInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// For example, 45 entries with maxContacts at 30 give 30 rows, and 12 entries give 12
			// rows.
			return iCallDetailsArray.size() > Definitions.maxContacts ? Definitions.maxContacts
					: iCallDetailsArray.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId both return the position itself. getView reads the entry
			// straight from iCallDetailsArray.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			long currentTime = System.currentTimeMillis();

			View root = view;

			// Recycled rows are reused as they are, so every label and listener below is set again
			// on each bind to match the new position.
			if (root == null) {
				root = iInflater.inflate(R.layout.item_call_details, null);
			}

			final CallDetails callDetails = iCallDetailsArray.get(position);

			Button btnCall = (Button) root.findViewById(R.id.btnCall);
			btnCall.setSoundEffectsEnabled(false);

			TextView lblName = (TextView) root.findViewById(R.id.lblName);

			TextView lblNumber = (TextView) root.findViewById(R.id.lblNumber);

			TextView lblDate = (TextView) root.findViewById(R.id.lblDate);

			TextView lblNumberType = (TextView) root
					.findViewById(R.id.lblNumberType);

			Button btnSms = (Button) root.findViewById(R.id.btnSms);
			btnSms.setSoundEffectsEnabled(false);

			// The tag records which position this row currently shows. GetPhoneTypeThread compares
			// against it before updating the labels.
			lblName.setTag(position);

			if (callDetails.name != null) {
				lblName.setText(callDetails.name);
			}

			// The lookup runs when the type is still unknown, or when an entry that did not come
			// from the call log has no name. Once the thread fills in both fields, later binds of
			// the entry take the else branch.
			if (callDetails.callType == null
					|| (!callDetails.isEntryFromCallLog && callDetails.name == null)) {
				GetPhoneTypeThread getPhoneTypeThread = new GetPhoneTypeThread(
						callDetails, lblName, lblNumberType, position);
				getPhoneTypeThread.start();
			} else {
				lblName.setText(callDetails.name);
				lblNumberType.setText(callDetails.callType);
			}

			lblNumber.setText(callDetails.number);

			// Formatted without a year. This form is used only for calls that are at least a day
			// old.
			String dateReceived = DateFormat.format("MMM dd",
					new Date(callDetails.date)).toString();

			String dateCurrentTime = DateFormat.format("MMM dd yyyy",
					new Date(currentTime)).toString();

			String hourReceived = DateFormat.format("kk:mm",
					new Date(callDetails.date)).toString();

			// Same day of the same year shows the time. Under 24 h old shows "yesterday". Anything
			// older shows the date. For example, a call at 23:00 viewed at 08:00 next day is 9 h old
			// and reads "yesterday".
			if (DateFormat.format("MMM dd yyyy", new Date(callDetails.date)).toString()
					.equals(dateCurrentTime)) {
				lblDate.setText(hourReceived);
			} else if ((callDetails.date + DateUtils.DAY_IN_MILLIS) > currentTime) {
				lblDate.setText(getString(R.string.lbl_yesterday));
			} else {
				lblDate.setText(dateReceived);
			}

			// Call call button on click
			btnCall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utiles.soundAndVibrate(CallsLogActivity.this,Utiles.getCurrentRingerVolume(CallsLogActivity.this));

					long callClickedCount = AnalyticsUtils
							.gaLoadDetails(CallsLogActivity.this, "CallClickedCount");
					callClickedCount += 1;
					AnalyticsUtils.gaSaveDetails(CallsLogActivity.this,
							"CallClickedCount", callClickedCount);

					AnalyticsUtils.sendEvent(CallsLogActivity.this,
							CALL_LOG_LIST, "onItemClickAction", "CALL",
							callClickedCount);

					AnalyticsUtils.sendEvent(CallsLogActivity.this,
							CALL_LOG_LIST, "onItemClickIndex", "index", position);

					// call the pressed
					Utiles.makeCall(CallsLogActivity.this, callDetails.number);
					// Starting a call or SMS closes the list.
					CallsLogActivity.this.finish();
				}
			});

			// SMS button policy
			btnSms.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Utiles.soundAndVibrate(CallsLogActivity.this,Utiles.getCurrentRingerVolume(CallsLogActivity.this));

					long smsClickedCount = AnalyticsUtils.gaLoadDetails(
							CallsLogActivity.this, "SmsClickedCount");
					smsClickedCount += 1;
					AnalyticsUtils.gaSaveDetails(CallsLogActivity.this,
							"SmsClickedCount", smsClickedCount);

					AnalyticsUtils.sendEvent(CallsLogActivity.this,
							CALL_LOG_LIST, "onItemClickAction", "SMS",
							smsClickedCount);

					AnalyticsUtils.sendEvent(CallsLogActivity.this,
							CALL_LOG_LIST, "onItemClickIndex", "index", position);

					Utiles.sendMessage(CallsLogActivity.this,callDetails.number);
					CallsLogActivity.this.finish();
				}
			});

			return root;
		}

	}

	/**
	 * Looks up a missing number type and name off the UI thread, then updates the row's labels on
	 * the UI thread. It writes its results into the shared CallDetails object, so the data
	 * persists even if the row has since been recycled.
	 */
	class GetPhoneTypeThread extends Thread {
		private CallDetails iCallDetails;
		private int iPosition;

		private TextView lblName;
		private TextView lblTypeName;

		public GetPhoneTypeThread(CallDetails aCallDetails, TextView lblName,
				TextView lblTypeName, int aPosition) {

			this.iCallDetails = aCallDetails;

			this.lblName = lblName;
			this.lblTypeName = lblTypeName;

			this.iPosition = aPosition;

		}

		@Override
		public void run() {
			if (this.iCallDetails.callType == null) {
				String type = getNumberType();
				// A non-empty type is wrapped in parentheses: for example, Mobile becomes
				// (Mobile). A null or empty type becomes an empty string, which keeps callType
				// non-null so later binds skip the lookup.
				this.iCallDetails.callType = (type != null && type.length() != 0) ? "("
						+ type + ")"
						: "";
			}

			if (this.iCallDetails.name == null
					|| this.iCallDetails.name.equals("")) {
				String name = getNameViaNumber();
				// A missing or empty name is replaced with the platform's unknownName string, so
				// the name is never left empty.
				this.iCallDetails.name = (name != null) ? name : "";
				if (this.iCallDetails.name.equals("")){
					this.iCallDetails.name = getString(android.R.string.unknownName);
				}
			}

			// Views may only be changed on the UI thread, so the label update is posted there.
			runOnUiThread(new Runnable() {
				public void run() {
					// only update the row if it still shows this position
					int viewPosition = (Integer) lblName.getTag();
					// For example, if this thread was started for position 3 but the row now shows
					// position 15, the tag reads 15, the labels are left alone, and the results
					// still remain in the entry.
					if (viewPosition == iPosition) {
						lblName.setText(iCallDetails.name);
						Log.i("Contect", "contact name : " + iCallDetails.name
								+ " in the index: " + "****");
						lblTypeName.setText(iCallDetails.callType);
					}
				}
			});
		}

		private String getNameViaNumber() {
			return Utiles.getNameViaNumber(CallsLogActivity.this,iCallDetails.number);
		}

		public String getNumberType() {
			// The number's phone type is resolved first and then turned into a display label.
			return Utiles.getPhoneTypeLabel(CallsLogActivity.this,
					 Utiles.getPhoneTypeViaNumber(CallsLogActivity.this,
							iCallDetails.number));
		}
	}
}

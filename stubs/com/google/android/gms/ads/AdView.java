/*
 * Stand-in for the ads SDK's AdView (ad services are not rebuilt here). loadAd answers later on the
 * main thread: with a connected network it shows a plain placeholder banner and reports it loaded,
 * without one it reports a network error. A tap on the banner reports the ad opened.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	private String mAdUnitId;
	private AdSize mAdSize;
	private AdListener mAdListener;
	private boolean mDestroyed;

	public AdView(Context aContext) {
		super(aContext);
	}

	public void setAdUnitId(String aAdUnitId) {
		mAdUnitId = aAdUnitId;
	}

	public void setAdSize(AdSize aAdSize) {
		mAdSize = aAdSize;
	}

	public void setAdListener(AdListener aAdListener) {
		mAdListener = aAdListener;
	}

	public void loadAd(AdRequest aAdRequest) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mDestroyed) {
					return;
				}
				ConnectivityManager cm = (ConnectivityManager) getContext()
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo network = cm.getActiveNetworkInfo();
				if (network == null || !network.isConnected()) {
					if (mAdListener != null) {
						mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
					}
					return;
				}
				showPlaceholder();
				if (mAdListener != null) {
					mAdListener.onAdLoaded();
				}
			}
		});
	}

	private void showPlaceholder() {
		removeAllViews();
		TextView banner = new TextView(getContext());
		banner.setText("Ad");
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.rgb(0xFF, 0xD5, 0x4F));
		banner.setGravity(Gravity.CENTER);
		float density = getResources().getDisplayMetrics().density;
		addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (mAdSize.getHeightDp() * density)));
		banner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View aView) {
				if (mAdListener != null) {
					mAdListener.onAdOpened();
				}
			}
		});
	}

	/** The placeholder has nothing to refresh, so pausing and resuming change nothing. */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		mDestroyed = true;
		mAdListener = null;
		removeAllViews();
	}
}

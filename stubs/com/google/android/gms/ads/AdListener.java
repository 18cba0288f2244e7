/*
 * Stand-in for the ads SDK's AdListener: what an AdView tells of its ad. Each method does nothing
 * unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int aErrorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}

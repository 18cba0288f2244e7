/*
 * Stand-in for the ads SDK's AdRequest: what AdView.loadAd is given.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	/** The code AdListener.onAdFailedToLoad gets when no network is connected. */
	public static final int ERROR_CODE_NETWORK_ERROR = 2;

	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

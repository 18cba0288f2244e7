/*
 * Stand-in for the ads SDK's AdSize: the banner size an AdView asks for.
 */
package com.google.android.gms.ads;

public final class AdSize {

	/** Full width, 50 dp high. */
	public static final AdSize SMART_BANNER = new AdSize(50);

	private final int mHeightDp;

	private AdSize(int aHeightDp) {
		mHeightDp = aHeightDp;
	}

	int getHeightDp() {
		return mHeightDp;
	}
}

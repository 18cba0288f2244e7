/*
 * App-wide constants: limits such as the call list's maximum rows, a notification id, and the ad
 * unit id used for banner requests.
 */
package com.calrero;

public class Definitions {
	
	public static final String APP = "App";
	
	public static final boolean DBG = true;

	public static int maxContacts = 30;

	public static int maxContactsToCheck = 300;
	
	public static int maxSmsToCheck = 100;

	public static int notificationId = 1234;
	
	public static final String APP_AD_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
}

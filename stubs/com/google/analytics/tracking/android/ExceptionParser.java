/*
 * Stand-in for the Google Analytics v2 SDK's ExceptionParser: turns an exception into the
 * description that an exception hit carries.
 */
package com.google.analytics.tracking.android;

public interface ExceptionParser {
	String getDescription(String aThreadName, Throwable aThrowable);
}

/*
 * Stand-in for the Google Analytics v2 SDK's Tracker: each hit is recorded to the Android log
 * (tag "GAV2"), with the tracking id, instead of being sent to an analytics server.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	static final String TAG = "GAV2";

	private final String mTrackingId;
	private ExceptionParser mExceptionParser;

	Tracker(String aTrackingId) {
		mTrackingId = aTrackingId;
	}

	public String getTrackingId() {
		return mTrackingId;
	}

	public void setExceptionParser(ExceptionParser aParser) {
		mExceptionParser = aParser;
	}

	public void sendEvent(String aCategory, String aAction, String aLabel, Long aValue) {
		send("event", "ec=" + aCategory + " ea=" + aAction + " el=" + aLabel + " ev=" + aValue);
	}

	public void sendTiming(String aCategory, long aInterval, String aName, String aLabel) {
		send("timing", "utc=" + aCategory + " utt=" + aInterval + " utv=" + aName + " utl=" + aLabel);
	}

	/**
	 * The description of an exception: the given parser's, else this tracker's, else the
	 * exception's class and message.
	 */
	String describe(ExceptionParser aParser, Thread aThread, Throwable aThrowable) {
		ExceptionParser parser = aParser != null ? aParser : mExceptionParser;
		return parser != null ? parser.getDescription(aThread.getName(), aThrowable)
				: aThrowable.toString();
	}

	void send(String aHitType, String aFields) {
		Log.i(TAG, "tid=" + mTrackingId + " t=" + aHitType + " " + aFields);
	}
}

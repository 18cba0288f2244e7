/*
 * Stand-in for the Google Analytics v2 SDK's ExceptionReporter: an uncaught-exception handler that
 * records a fatal exception hit and hands the exception on to the handler it wraps.
 */
package com.google.analytics.tracking.android;

public class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private final Tracker mTracker;
	private final Thread.UncaughtExceptionHandler mOriginalHandler;
	private ExceptionParser mExceptionParser;

	public ExceptionReporter(Tracker aTracker, Thread.UncaughtExceptionHandler aOriginalHandler) {
		mTracker = aTracker;
		mOriginalHandler = aOriginalHandler;
	}

	public void setExceptionParser(ExceptionParser aParser) {
		mExceptionParser = aParser;
	}

	@Override
	public void uncaughtException(Thread aThread, Throwable aThrowable) {
		mTracker.send("exception", "exf=1 exd="
				+ mTracker.describe(mExceptionParser, aThread, aThrowable));
		if (mOriginalHandler != null) {
			mOriginalHandler.uncaughtException(aThread, aThrowable);
		}
	}
}

package com.calrero;

import org.robolectric.shadows.ShadowLog;

/** Reads the hits that the analytics stand-in records to the log. */
final class TrackerHits {

	private TrackerHits() {
	}

	static int count(String text) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV2")) {
			count += item.msg.contains(text) ? 1 : 0;
		}
		return count;
	}
}

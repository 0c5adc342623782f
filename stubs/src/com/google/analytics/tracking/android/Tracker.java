/*
 * Stand-in for Google Analytics v2's Tracker (an analytics service, not rebuilt): records the
 * views sent, in order, instead of sending them.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.List;

public class Tracker {

	private final List<String> mSentViews = new ArrayList<String>();

	public synchronized void sendView(String appScreen) {
		mSentViews.add(appScreen);
	}

	public synchronized List<String> getSentViews() {
		return new ArrayList<String>(mSentViews);
	}
}

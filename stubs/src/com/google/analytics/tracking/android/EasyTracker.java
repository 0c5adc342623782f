/*
 * Stand-in for Google Analytics v2's EasyTracker (an analytics service, not rebuilt): records
 * each activity start and stop, as "start Name" and "stop Name", instead of sending them.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();

	private final List<String> mEvents = new ArrayList<String>();

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void activityStart(Activity activity) {
		mEvents.add("start " + activity.getClass().getSimpleName());
	}

	public synchronized void activityStop(Activity activity) {
		mEvents.add("stop " + activity.getClass().getSimpleName());
	}

	public synchronized List<String> getEvents() {
		return new ArrayList<String>(mEvents);
	}
}

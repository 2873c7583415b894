package com.elvalio.itelmobiledialer.util;

public final class ActivityTracker {

	public static void activityResumed() {
		// GAP: start
	}

	public static void onActivityResumed() {
		activityResumed();
	}

	public static void activityLeft() {
		// GAP: start
	}
}

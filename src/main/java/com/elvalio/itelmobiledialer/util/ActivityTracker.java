/*
 * Keeps one process-wide flag that screens set when they resume and clear when they leave.
 */
package com.elvalio.itelmobiledialer.util;

/**
 * Whether one of the app's screens is in front.
 */
public final class ActivityTracker {
	/**
	 * Volatile, so a service thread sees the latest value a screen wrote.
	 */
	public static volatile boolean activityVisible;

	public static void activityResumed() {
		activityVisible = true;
	}

	/**
	 * Same effect as activityResumed.
	 */
	public static void onActivityResumed() {
		activityResumed();
	}

	public static void activityLeft() {
		activityVisible = false;
	}
}

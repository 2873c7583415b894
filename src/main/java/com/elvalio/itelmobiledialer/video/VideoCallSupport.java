package com.elvalio.itelmobiledialer.video;

import android.content.SharedPreferences;

/**
 * Whether this device can make video calls, and the video settings.
 */
public final class VideoCallSupport {
	public static boolean enabled = false;

	public static boolean isSupported() {
		return false; // GAP: video
	}

	public static void loadSettings(SharedPreferences preferences) {
		// GAP: video
	}
}

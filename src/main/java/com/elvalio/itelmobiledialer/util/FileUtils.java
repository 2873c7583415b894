/*
 * Groups small helpers for joining text, checking the active network, normalizing numbers and
 * formatting screen widths and call durations.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public final class FileUtils {

	public static String join(String separator, String[] parts) {
		return TextUtils.join(separator, parts);
	}

	private static NetworkInfo connectedNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// A network that is present but not yet connected counts as none, so all three checks
		// below report false.
		return info != null && info.isConnected() ? info : null;
	}

	public static boolean isNetworkAvailable(Context context) {
		return connectedNetwork(context) != null;
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = connectedNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobileDataConnected(Context context) {
		NetworkInfo info = connectedNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Digits only, with no "00" in front. A number in national form (one leading 0) takes the
	 * country code from the user's own number.
	 */
	public static String normalizeNumber(String number, String username) {
		// With username "3312345678" and number "0612", the digits "0612" have length 4. Ten minus
		// four plus one keeps the first 7 user digits, "3312345", and appending "612" gives
		// "3312345612".
		String digits = number.replaceAll("[^0-9]", "");
		// "00" is the international prefix, so "0049..." becomes "49...".
		if (digits.startsWith("00")) {
			return digits.substring(2);
		}
		// If the user's number is shorter than the dialled digits, there is nothing to borrow, and
		// the digits are returned as they are.
		if (digits.startsWith("0") && username.length() >= digits.length()) {
			return username.substring(0, username.length() - digits.length() + 1) + digits.substring(1);
		}
		return digits;
	}

	/** A chat bubble is at most three quarters of the screen's width. */
	public static int getMaxBubbleWidth(Context context) {
		// Integer arithmetic rounds down: a screen 1080 pixels wide gives 810.
		return context.getResources().getDisplayMetrics().widthPixels * 3 / 4;
	}

	/**
	 * duration in milliseconds, as the app measures its calls.
	 */
	public static String formatDuration(long duration) {
		// Any remainder under a second is dropped, so 125999 ms shows as "2:05".
		return formatCallThroughDuration(duration / 1000);
	}

	/**
	 * duration in seconds, as the phone's call log keeps it: m:ss, or h:mm:ss from an hour on.
	 */
	public static String formatCallThroughDuration(long duration) {
		// 3725 s gives hours 1, minutes 3725 / 60 % 60 = 2 and seconds 5, so "1:02:05". 125 s
		// gives "2:05", where minutes may pass 59 only below an hour.
		long hours = duration / 3600;
		return hours > 0 ? String.format("%d:%02d:%02d", hours, duration / 60 % 60, duration % 60)
				: String.format("%d:%02d", duration / 60, duration % 60);
	}
}

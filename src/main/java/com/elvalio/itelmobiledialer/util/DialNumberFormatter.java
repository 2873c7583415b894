/*
 * Builds the dial string for a call-through call from the preferences "username" and "access".
 */
package com.elvalio.itelmobiledialer.util;

import android.content.SharedPreferences;

/**
 * What the phone's dialer dials for a call-through call: the operator's access number, a pause,
 * then the number in international form; without an access number, the number alone.
 */
public final class DialNumberFormatter {

	public static String format(String number, SharedPreferences preferences) {
		// The user's own number supplies the country code for numbers in national form (see
		// FileUtils.normalizeNumber).
		String digits = FileUtils.normalizeNumber(number, preferences.getString("username", ""));
		String access = preferences.getString("access", "");
		return access.length() == 0 ? digits : access + "," + digits;
	}
}

package com.elvalio.itelmobiledialer.util;

import android.content.SharedPreferences;

public final class DialNumberFormatter {

	public static String format(String number, SharedPreferences preferences) {
		return number; // GAP: calls
	}
}

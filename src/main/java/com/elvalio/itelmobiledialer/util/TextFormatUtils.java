package com.elvalio.itelmobiledialer.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class TextFormatUtils {
	public static final List<Emoticon> emoticons = new ArrayList<Emoticon>(); // GAP: ims

	public static CharSequence format(Context context, String text) {
		return text; // GAP: ims
	}

	public static CharSequence formatMessage(Context context, String text) {
		return text; // GAP: ims
	}
}

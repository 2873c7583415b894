/*
 * Turns message text into displayable text: emoticon symbols become inline images, set as spans
 * over the original string, and file messages are reduced to the file's name.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.elvalio.mobiledialer.future_technologies.future.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public final class TextFormatUtils {
	public static final List<Emoticon> emoticons = Arrays.asList(new Emoticon(":)", R.drawable.emo_smile),
			new Emoticon(":(", R.drawable.emo_sad), new Emoticon(";)", R.drawable.emo_wink),
			new Emoticon(":D", R.drawable.emo_laugh), new Emoticon(":P", R.drawable.emo_tongue),
			new Emoticon(":O", R.drawable.emo_surprised));

	/**
	 * The text with each emoticon symbol shown as its image.
	 */
	public static CharSequence format(Context context, String text) {
		SpannableString formatted = new SpannableString(text);
		for (Emoticon e : emoticons) {
			// Finds every non-overlapping occurrence by resuming after each match, so ':):)' gets
			// spans at 0 and 2; each emoticon's symbol is searched for separately.
			for (int i = text.indexOf(e.symbol); i >= 0; i = text.indexOf(e.symbol, i + e.symbol.length())) {
				formatted.setSpan(new ImageSpan(context, e.image), i, i + e.symbol.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return formatted;
	}

	/**
	 * As format, but a "[file]:path" message shows the file's name.
	 */
	public static CharSequence formatMessage(Context context, String text) {
		// The 7 characters of '[file]:' are cut off, so '[file]:/sdcard/a.jpg' shows 'a.jpg', and
		// file messages get no emoticon images.
		return text.startsWith("[file]:") ? new File(text.substring(7)).getName() : format(context, text);
	}
}

package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class ContactPicker {
	private static ContactPicker instance;

	public static synchronized ContactPicker getInstance() {
		if (instance == null) {
			instance = new ContactPicker();
		}
		return instance;
	}

	/**
	 * The picked contact's name, then each of its numbers.
	 */
	public List getContactData(Context context, Uri contactUri) {
		return new ArrayList(); // GAP: chat
	}
}

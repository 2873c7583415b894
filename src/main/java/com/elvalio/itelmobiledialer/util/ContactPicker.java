/*
 * Reads a picked contact's name and phone numbers from the contacts provider, using ContactUtils
 * for the numbers.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public final class ContactPicker {
	private static ContactPicker instance;

	/**
	 * Created lazily on first use; synchronized so concurrent first calls share one instance.
	 */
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
		List data = new ArrayList();
		Cursor cursor = context.getContentResolver().query(contactUri,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		// Column 0 is _ID and column 1 is DISPLAY_NAME, as set in the projection. A URI matching
		// no contact yields an empty list.
		if (cursor.moveToFirst()) {
			data.add(cursor.getString(1));
			// The _ID is passed on as text to select the contact's phone rows.
			data.addAll(ContactUtils.getPhoneNumbers(context, cursor.getString(0)));
		}
		cursor.close();
		return data;
	}
}

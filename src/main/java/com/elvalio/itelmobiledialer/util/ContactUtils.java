package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;

import java.io.InputStream;

import java.util.ArrayList;

public final class ContactUtils {

	/**
	 * The column of the contact whose phone number matches number, or null without one.
	 */
	private static String lookup(Context context, String number, String column) {
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { column }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public static String getContactName(Context context, String number) {
		return lookup(context, number, PhoneLookup.DISPLAY_NAME);
	}

	public static String getDisplayName(Context context, String number) {
		return getContactName(context, number);
	}

	public static Bitmap getContactPhoto(Context context, String number) {
		String id = lookup(context, number, PhoneLookup._ID);
		if (id == null) {
			return null;
		}
		InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(id)));
		return in == null ? null : BitmapFactory.decodeStream(in);
	}

	public static Uri getContactPhotoUri(Context context, String number) {
		String uri = lookup(context, number, PhoneLookup.PHOTO_URI);
		return uri == null ? null : Uri.parse(uri);
	}

	public static ArrayList getPhoneNumbers(Context context, String contactId) {
		return new ArrayList(); // GAP: contacts
	}

	/**
	 * The user's own photo.
	 */
	public static Uri getPhotoUri(Context context) {
		return null; // GAP: contacts
	}

	public static Uri getPhotoUri(Context context, long contactId) {
		return null; // GAP: contacts
	}

	public static Bitmap getPhotoBitmap(Context context, long contactId) {
		return null; // GAP: contacts
	}

	public static Bitmap getPhotoBitmapCompat(Context context, long contactId) {
		return null; // GAP: contacts
	}

	public static boolean isFavourite(Context context, String contactId) {
		return false; // GAP: contacts
	}

	public static void addFavourite(Context context, String contactId, int starred, String label) {
		// GAP: contacts
	}

	public static void removeFavourite(Context context, String contactId) {
		// GAP: contacts
	}
}

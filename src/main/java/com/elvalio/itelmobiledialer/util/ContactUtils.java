/*
 * Looks up contacts for the app's screens: names, photos and numbers by phone number or contact
 * id, and the starred flag. Number lookups go through PhoneLookup's filter URI. Id lookups select
 * by _ID on the Contacts table. Every cursor is closed before returning.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class ContactUtils {

	/**
	 * The column of the contact whose phone number matches number, or null without one; an empty
	 * number has none.
	 */
	private static String lookup(Context context, String number, String column) {
		if (number.isEmpty()) {
			return null;
		}
		// The number is URI-encoded so characters such as '+' or '#' survive inside the path.
		Cursor cursor = context.getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { column }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first match is used when several contacts share a number.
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
		// The _ID found by phone lookup is the contact id that the Contacts URI expects, so it can
		// be parsed as a long here.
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

	/**
	 * Returns each number as stored, without normalizing it; a contact with no phone rows gives an
	 * empty list.
	 */
	public static ArrayList getPhoneNumbers(Context context, String contactId) {
		ArrayList numbers = new ArrayList();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER },
				Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
		while (cursor.moveToNext()) {
			numbers.add(cursor.getString(0));
		}
		cursor.close();
		return numbers;
	}

	/**
	 * The user's own photo.
	 */
	public static Uri getPhotoUri(Context context) {
		return photoUri(context, ContactsContract.Profile.CONTENT_URI);
	}

	public static Uri getPhotoUri(Context context, long contactId) {
		return photoUri(context, ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId));
	}

	private static Uri photoUri(Context context, Uri contactUri) {
		Cursor cursor = context.getContentResolver().query(contactUri, new String[] { Contacts.PHOTO_URI }, null, null, null);
		// PHOTO_URI is null for a contact without a photo, which this method returns as null.
		String uri = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		return uri == null ? null : Uri.parse(uri);
	}

	/**
	 * The contact's full-size photo where there is one, else its thumbnail; null without a photo.
	 */
	public static Bitmap getPhotoBitmap(Context context, long contactId) {
		// The true argument asks for the full-size photo first; otherwise the provider falls back
		// to the thumbnail.
		return decode(Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), true));
	}

	/**
	 * The contact's thumbnail photo; null without a photo.
	 */
	public static Bitmap getPhotoBitmapCompat(Context context, long contactId) {
		return decode(Contacts.openContactPhotoInputStream(context.getContentResolver(),
				ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)));
	}

	private static Bitmap decode(InputStream in) {
		Bitmap bitmap = BitmapFactory.decodeStream(in);
		// The stream is closed after decoding; a close failure is ignored because the bitmap is
		// already read.
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
		}
		return bitmap;
	}

	public static boolean isFavourite(Context context, String contactId) {
		Cursor cursor = context.getContentResolver().query(Contacts.CONTENT_URI, new String[] { Contacts.STARRED },
				Contacts._ID + " = ?", new String[] { contactId }, null);
		// The starred column holds 1 for a favourite. An unknown id has no row and counts as not
		// starred.
		boolean starred = cursor.moveToFirst() && cursor.getInt(0) == 1;
		cursor.close();
		return starred;
	}

	/**
	 * Sets the contact's starred flag; the label is not stored.
	 */
	public static void addFavourite(Context context, String contactId, int starred, String label) {
		ContentValues values = new ContentValues();
		// Passing 0 clears the star, which is how removeFavourite works.
		values.put(Contacts.STARRED, starred);
		context.getContentResolver().update(Contacts.CONTENT_URI, values, Contacts._ID + " = ?", new String[] { contactId });
	}

	public static void removeFavourite(Context context, String contactId) {
		addFavourite(context, contactId, 0, "");
	}
}

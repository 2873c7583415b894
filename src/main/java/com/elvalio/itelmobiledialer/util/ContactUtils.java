package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

public final class ContactUtils {

	public static String getContactName(Context context, String number) {
		return null; // GAP: calllog
	}

	public static String getDisplayName(Context context, String number) {
		return null; // GAP: calllog
	}

	public static Bitmap getContactPhoto(Context context, String number) {
		return null; // GAP: calllog
	}

	public static Uri getContactPhotoUri(Context context, String number) {
		return null; // GAP: calllog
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

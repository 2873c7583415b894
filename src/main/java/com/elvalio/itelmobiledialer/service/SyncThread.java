/*
 * Queries only the NUMBER column of every phone data row, normalizes each number against the
 * username and passes it to addContact; numbers shared by several contacts are passed on each
 * time. InitTask calls run directly, so the sync runs on the caller's thread.
 */
package com.elvalio.itelmobiledialer.service;

import android.database.Cursor;
import android.provider.ContactsContract;

import com.elvalio.itelmobiledialer.util.FileUtils;

/**
 * Adds each phone number of the phone's contacts, normalized, to the app's contacts.
 */
final class SyncThread extends Thread {
	final DialerService service;

	SyncThread(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		Cursor cursor = this.service.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
		// No contacts provider on the phone gives no cursor.
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			this.service.addContact(FileUtils.normalizeNumber(cursor.getString(0),
					this.service.getUsername()));
		}
		cursor.close();
	}
}

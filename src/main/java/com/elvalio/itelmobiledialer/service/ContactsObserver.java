/*
 * Ignores selfChange, so every contacts change, the app's own included, calls startSync; with a
 * null handler, onChange runs on whatever thread delivers it.
 */
package com.elvalio.itelmobiledialer.service;

import android.database.ContentObserver;

/**
 * Starts a contact sync whenever the phone's contacts change.
 */
final class ContactsObserver extends ContentObserver {
	final DialerService service;

	ContactsObserver(DialerService service) {
		super(null);
		this.service = service;
	}

	@Override
	public final void onChange(boolean selfChange) {
		DialerService.startSync(this.service);
	}
}

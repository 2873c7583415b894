package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

final class PresenceLoader extends AsyncTaskLoader {
	final ContactsFragment fragment;

	PresenceLoader(ContactsFragment fragment, Context context) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public final Cursor loadInBackground() {
		return null; // GAP: contacts
	}
}

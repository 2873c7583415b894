/*
 * Click handler that launches the system's insert-contact screen through the fragment; no result
 * comes back to this code.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the phone's new-contact screen.
 */
final class AddContactClickListener implements View.OnClickListener {
	final ContactsFragment fragment;

	AddContactClickListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		// ACTION_INSERT on Contacts.CONTENT_URI asks for a blank new contact.
		fragment.startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI));
	}
}

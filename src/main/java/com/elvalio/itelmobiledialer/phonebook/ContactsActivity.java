package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * The contacts tab: hosts ContactsFragment.
 */
public final class ContactsActivity extends FragmentActivity implements DetailsCallback, TabRequestListener {

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GAP: contacts
	}
}

/*
 * Implements DetailsCallback by routing a picked contact either to the side details fragment or to
 * a new ShowDetailsActivity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * The contacts tab: hosts ContactsFragment, and ShowDetailsFragment beside it where the layout
 * has room for it; otherwise a picked contact opens ShowDetailsActivity.
 */
public final class ContactsActivity extends FragmentActivity implements DetailsCallback, TabRequestListener {

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_main);
		// Only on first creation; after recreation the fragment manager restores both fragments,
		// and adding them again would duplicate them.
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.contacts_fragment, new ContactsFragment());
			// Only layouts that include this container get the side pane.
			if (findViewById(R.id.showdetails_fragment) != null) {
				transaction.add(R.id.showdetails_fragment, new ShowDetailsFragment());
			}
			transaction.commit();
		}
	}

	@Override
	public final void onContactSelected(Bundle contact) {
		ShowDetailsFragment details = (ShowDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
		// With no side pane, the contact bundle travels as the new activity's extras.
		if (details == null) {
			startActivity(new Intent(this, ShowDetailsActivity.class).putExtras(contact));
		} else {
			details.updateContact(contact);
		}
	}
}

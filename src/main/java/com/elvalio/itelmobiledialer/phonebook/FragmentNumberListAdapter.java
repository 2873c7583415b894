/*
 * Adds no behaviour of its own: it hands null as the activity to ContactNumberListAdapter, so taps
 * broadcast the number just as they do there.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;

import java.util.ArrayList;

/**
 * ShowDetailsFragment's list of the contact's numbers, the same as ShowDetailsActivity's.
 */
final class FragmentNumberListAdapter extends ContactNumberListAdapter {

	FragmentNumberListAdapter(ShowDetailsFragment fragment, Context context, ArrayList phoneNumbers) {
		super(null, context, phoneNumbers);
	}
}

/*
 * Text watcher that acts only in onTextChanged; the other two callbacks are empty.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Reloads the contacts whenever the search text changes; the loader reads the filter from the box.
 */
final class SearchTextWatcher implements TextWatcher {
	final ContactsFragment fragment;

	SearchTextWatcher(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// Restarting loader 0 with the fragment as callbacks drops any running load, so each
		// keystroke starts a fresh query.
		fragment.getLoaderManager().restartLoader(0, null, fragment);
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}
}

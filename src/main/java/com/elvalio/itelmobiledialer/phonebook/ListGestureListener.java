/*
 * Gesture listener that holds the fragment but overrides nothing, so every default applies.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;

final class ListGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ContactsFragment fragment;

	ListGestureListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}
}

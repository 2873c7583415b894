/*
 * Copies the list's visibility onto the side index before each draw, whatever changed it.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.ViewTreeObserver;

/**
 * Keeps the side index shown or hidden with the list before each draw.
 */
final class MainWindowPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final ContactsFragment fragment;

	MainWindowPreDrawListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreDraw() {
		fragment.sideIndex.setVisibility(fragment.listView.getVisibility());
		// Returning true lets this frame draw; false would cancel it.
		return true;
	}
}

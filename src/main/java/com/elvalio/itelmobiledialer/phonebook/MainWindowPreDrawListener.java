package com.elvalio.itelmobiledialer.phonebook;

import android.view.ViewTreeObserver;

final class MainWindowPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	final ContactsFragment fragment;

	MainWindowPreDrawListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onPreDraw() {
		return true; // GAP: contacts
	}
}

/*
 * Runnable that writes the captured text into the fragment's scrollText view when run, on whatever
 * thread runs it.
 */
package com.elvalio.itelmobiledialer.phonebook;

/**
 * Shows the side index's current letter.
 */
final class ScrollTextRunnable implements Runnable {
	final ContactsFragment fragment;
	final String text;

	ScrollTextRunnable(ContactsFragment fragment, String text) {
		this.fragment = fragment;
		this.text = text;
	}

	@Override
	public final void run() {
		fragment.scrollText.setText(text);
	}
}

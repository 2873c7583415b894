/*
 * Touch listener that feeds every event on the side index to the fragment's gestureDetector.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands touches on the side index to the fragment's gesture detector.
 */
final class SideIndexTouchListener implements View.OnTouchListener {
	final ContactsFragment fragment;

	SideIndexTouchListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		// The detector's answer is returned, so the view consumes the gesture only when the
		// detector does.
		return fragment.gestureDetector.onTouchEvent(event);
	}
}

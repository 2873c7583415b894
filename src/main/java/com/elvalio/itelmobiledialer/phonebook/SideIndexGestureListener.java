/*
 * Gesture listener that copies each touch point into ContactsFragment's static touchX and touchY,
 * then calls scrollToIndex to act on them.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Jumps the list to the side index's entry under the finger, on touch and while dragging.
 */
final class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
	final ContactsFragment fragment;

	SideIndexGestureListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onDown(MotionEvent e) {
		// These are static fields, so every ContactsFragment instance shares this last touch
		// point.
		ContactsFragment.touchX = e.getX();
		ContactsFragment.touchY = e.getY();
		fragment.scrollToIndex();
		// Returning true on down makes the touch listener claim the gesture, so later moves reach
		// onScroll.
		return true;
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		ContactsFragment.touchX = e2.getX();
		ContactsFragment.touchY = e2.getY();
		fragment.scrollToIndex();
		return true;
	}
}

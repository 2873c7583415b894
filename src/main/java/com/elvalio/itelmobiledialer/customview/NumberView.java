/*
 * An EditText for the dialled number that tells the system it is no text editor, so the soft
 * keyboard does not open for it.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The dialled number: typed by the keypad or a hardware keyboard, never the soft keyboard.
 */
public class NumberView extends EditText {

	public NumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onCheckIsTextEditor() {
		// Returning false keeps the input method from showing, while keys passed in by the keypad
		// and hardware still edit the text.
		return false;
	}
}

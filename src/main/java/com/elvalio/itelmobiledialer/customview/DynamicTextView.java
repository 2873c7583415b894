/*
 * A TextView subclass that can be inflated from XML and adds no behaviour of its own.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DynamicTextView extends TextView {

	public DynamicTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class NumberView extends EditText {

	public NumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

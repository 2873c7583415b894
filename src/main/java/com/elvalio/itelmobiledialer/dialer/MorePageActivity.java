package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.os.Bundle;

/**
 * The more tab: a grid of items, each opening its screen.
 */
public class MorePageActivity extends Activity {
	int itemSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GAP: start
	}
}

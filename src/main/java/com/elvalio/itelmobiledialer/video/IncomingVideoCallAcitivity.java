package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.os.Bundle;

/**
 * An incoming video call: accept or reject.
 */
public class IncomingVideoCallAcitivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GAP: video
	}
}

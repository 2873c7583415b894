package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;
import android.os.Bundle;

public class NewSMSActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GAP: invite
	}
}

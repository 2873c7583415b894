/*
 * Runs sign-up with the PIN delivered by SMS and shows an SMS hint on the status line.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.Bundle;

import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * Sign-up whose PIN comes by SMS, for operators that list sign-up numbers.
 */
public class SignupActivityWithSMS extends SignupActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// delivery must be set before super.onCreate, which is where the button and receivers are
		// wired up.
		this.delivery = "sms";
		super.onCreate(savedInstanceState);
		// statusView is only found inside super.onCreate, so the hint has to be set after that
		// call.
		this.statusView.setText(R.string.signup_sms_hint);
	}
}

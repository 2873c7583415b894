package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

public class SignupActivity extends Activity {
	SharedPreferences preferences;
	boolean signupInProgress;
	boolean signupSuccessful;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GAP: service
	}

	void onSignupCompleted() {
		// GAP: service
	}

	static void access$2300(SignupActivity activity) {
		// GAP: service
	}

	static void access$2400(SignupActivity activity) {
		// GAP: service
	}

	static void access$2600(SignupActivity activity) {
		// GAP: service
	}
}

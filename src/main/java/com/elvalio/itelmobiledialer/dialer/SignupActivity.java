/*
 * Handles sign-up. A tap sends the trimmed phone number and the delivery mode to the dialer GUI as
 * a local "signup" broadcast, and signupInProgress blocks repeat taps. One SignupSmsReceiver is
 * registered both for incoming SMS and for the local signup intent. It calls back into the static
 * helpers and onSignupCompleted, which clears the flag and removes TEMP_PIN from preferences.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * Sign-up: the user's phone number goes to the service, the switch answers with a PIN (in its
 * reply or by SMS) and registering with the PIN makes it the password. SignupSmsReceiver takes
 * both the SMS and the service's progress.
 */
public class SignupActivity extends Activity implements View.OnClickListener {
	SharedPreferences preferences;
	/**
	 * Set on a tap and cleared only in onSignupCompleted. While it is true, further taps are
	 * ignored.
	 */
	boolean signupInProgress;
	boolean signupSuccessful;
	/**
	 * Sent as the second element of the signup array. It defaults to "reply", and
	 * SignupActivityWithSMS sets it to "sms".
	 */
	String delivery = "reply";
	EditText numberView;
	TextView statusView;
	private SignupSmsReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signup);
		this.preferences = getSharedPreferences("MobileDialer", MODE_PRIVATE);
		this.numberView = (EditText) findViewById(R.id.signup_number);
		this.statusView = (TextView) findViewById(R.id.signup_status);
		findViewById(R.id.signup_button).setOnClickListener(this);
		this.receiver = new SignupSmsReceiver(this);
		// The same receiver object is registered twice: with the context for SMS_RECEIVED and with
		// LocalBroadcastManager for the signup intent. Both registrations are removed in
		// onDestroy.
		registerReceiver(this.receiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(this.receiver,
				new IntentFilter("com.elvalio.itelmobiledialer.signupintent"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(this.receiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(this.receiver);
		super.onDestroy();
	}

	/** Sends the number once; a failure clears signupInProgress for another try. */
	public void onClick(View view) {
		String number = this.numberView.getText().toString().trim();
		// An empty number or a request already in progress sends nothing.
		if (this.signupInProgress || number.length() == 0) {
			return;
		}
		this.signupInProgress = true;
		this.statusView.setText(R.string.signup_requesting);
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		// The extra is a two-element array: index 0 is the number and index 1 is the delivery
		// mode, for example {"5551234", "reply"}.
		intent.putExtra("signup", new String[] {number, this.delivery});
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/** The PIN is the password now; its temporary copy goes. */
	void onSignupCompleted() {
		this.signupInProgress = false;
		// TEMP_PIN is removed from the "MobileDialer" preferences, and commit writes the change
		// synchronously.
		this.preferences.edit().remove("TEMP_PIN").commit();
	}

	/** The PIN has arrived and the service registers with it. */
	static void showRegistering(SignupActivity activity) {
		activity.statusView.setText(R.string.signup_registering);
	}

	static void markSignupDone(SignupActivity activity) {
		// This sets the static flag on DialerService. The activity parameter is not read.
		DialerService.signupDone = true;
	}

	/** The switch has sent the PIN by SMS. */
	static void showSmsSent(SignupActivity activity) {
		activity.statusView.setText(R.string.signup_sms_sent);
	}
}

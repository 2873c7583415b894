/*
 * Stores the number under "phone" with a synchronous commit before asking the switch for a PIN;
 * delivery is passed through unchanged, "sms" asking for the PIN by SMS.
 */
package com.elvalio.itelmobiledialer.service;

/**
 * Sends the sign-up screen's phone number to the switch, off the UI thread.
 */
final class SignupTask implements Runnable {
	final DialerService service;
	final String number;
	final String delivery;

	SignupTask(DialerService service, String number, String delivery) {
		this.service = service;
		this.number = number;
		this.delivery = delivery;
	}

	public final void run() {
		this.service.preferences.edit().putString("phone", this.number).commit();
		this.service.sipProvider.requestPin(this.number, this.delivery);
	}
}

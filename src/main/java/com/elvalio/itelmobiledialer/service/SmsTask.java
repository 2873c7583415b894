/*
 * Checks registration first, then that the SMS server address has a nonzero port, and shows a
 * toast for the first check that fails. Otherwise it sends one SMS per number, each with the same
 * text, and each reply comes back on its own through the provider.
 */
package com.elvalio.itelmobiledialer.service;

import android.widget.Toast;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * Sends the text to each number through the SMS server, off the UI thread; as openSms, it only
 * tells the user when the dialer is not registered or no SMS server is set (port 0).
 */
final class SmsTask implements Runnable {
	final DialerService service;
	final String[] to;
	final String text;

	SmsTask(DialerService service, String[] to, String text) {
		this.service = service;
		this.to = to;
		this.text = text;
	}

	public final void run() {
		if (!SIPProvider.registered) {
			Toast.makeText(this.service, R.string.dialer_not_registered, Toast.LENGTH_LONG).show();
		} else if (this.service.sipProvider.smsServerAddress.getPort() == 0) {
			Toast.makeText(this.service, R.string.sms_missing_prompt, Toast.LENGTH_LONG).show();
		} else {
			// An empty array sends nothing and shows no toast.
			for (String number : this.to) {
				this.service.sipProvider.sendSms(number, this.text);
			}
		}
	}
}

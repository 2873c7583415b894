/*
 * Shows a long toast saying whether the send succeeded; Toast needs a thread with a looper, such
 * as the service handler's.
 */
package com.elvalio.itelmobiledialer.service;

import android.widget.Toast;

import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * Tells the user whether the SMS server took an SMS.
 */
final class SmsSentTask implements Runnable {
	final DialerService service;
	final boolean sent;

	SmsSentTask(DialerService service, boolean sent) {
		this.service = service;
		this.sent = sent;
	}

	public final void run() {
		Toast.makeText(this.service, this.sent ? R.string.sms_sent : R.string.sms_not_sent,
				Toast.LENGTH_LONG).show();
	}
}

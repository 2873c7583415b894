/*
 * Keeps the service and a prepared intent so the launch can be posted to a handler and run later;
 * run only starts that activity from the service's context.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Intent;

/**
 * Starts the phone's own dialer with the call-through intent.
 */
final class DelayedCallTask implements Runnable {
	final DialerService service;
	final Intent intent;

	DelayedCallTask(DialerService service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	public final void run() {
		this.service.startActivity(this.intent);
	}
}

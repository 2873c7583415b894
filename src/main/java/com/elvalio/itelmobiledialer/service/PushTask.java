/*
 * Does nothing when already registered; otherwise calls connectOrRegister, even if a registration
 * is already in flight, since registered stays false until its reply.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * A push says the switch holds something for the user: registering lets it reach the app.
 */
final class PushTask implements Runnable {
	final DialerService service;

	PushTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		if (!SIPProvider.registered) {
			this.service.connectOrRegister();
		}
	}
}

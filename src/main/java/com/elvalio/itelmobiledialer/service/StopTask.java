/*
 * Order matters: stopRegistration sends the unregister only while registered is still true, so
 * both flags are cleared after it, without waiting for the reply, and stopSelf comes last.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * On shutdown: unregisters and stops the service.
 */
final class StopTask implements Runnable {
	final DialerService service;

	StopTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		this.service.sipProvider.stopRegistration();
		SIPProvider.registered = false;
		SIPProvider.registering = false;
		this.service.stopSelf();
	}
}

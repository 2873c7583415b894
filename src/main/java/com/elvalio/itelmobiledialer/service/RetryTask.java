/*
 * Acts only if registering is still set when the timer fires, so no final reply has come: it
 * clears both flags, shows the user as unregistered and starts over through connectOrRegister.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Tries again when the switch has not answered the last attempt.
 */
final class RetryTask implements Runnable {
	final DialerService service;

	RetryTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		if (SIPProvider.registering) {
			SIPProvider.registering = false;
			SIPProvider.registered = false;
			this.service.updateRegistrationImage(false);
			this.service.connectOrRegister();
		}
	}
}

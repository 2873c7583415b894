/*
 * Runnable that calls DialerService.pauseRegistration on the handler thread that runs it.
 */
package com.elvalio.itelmobiledialer.service;

/**
 * Posted when the alarm set by schedulePauseRegistration restarts the service.
 */
final class StopRegistrationTask implements Runnable {
	final DialerService service;

	StopRegistrationTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		DialerService.pauseRegistration(this.service);
	}
}

package com.elvalio.itelmobiledialer.service;

final class RegistrationTask implements Runnable {
	final DialerService service;

	RegistrationTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		// GAP: service
	}
}

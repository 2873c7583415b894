package com.elvalio.itelmobiledialer.service;

final class StartupTask {
	final DialerService service;

	StartupTask(DialerService service) {
		this.service = service;
	}

	final void initialize() {
		// GAP: service
	}
}

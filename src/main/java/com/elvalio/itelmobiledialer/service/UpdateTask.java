package com.elvalio.itelmobiledialer.service;

final class UpdateTask implements Runnable {
	final DialerService service;

	UpdateTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		// GAP: service
	}
}

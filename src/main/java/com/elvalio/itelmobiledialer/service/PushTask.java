package com.elvalio.itelmobiledialer.service;

final class PushTask implements Runnable {
	final DialerService service;

	PushTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		// GAP: service
	}
}

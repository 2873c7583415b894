package com.elvalio.itelmobiledialer.service;

final class StopTask implements Runnable {
	final DialerService service;

	StopTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		// GAP: service
	}
}

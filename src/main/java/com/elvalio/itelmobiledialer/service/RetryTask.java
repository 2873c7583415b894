package com.elvalio.itelmobiledialer.service;

final class RetryTask implements Runnable {
	final DialerService service;

	RetryTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		// GAP: service
	}
}

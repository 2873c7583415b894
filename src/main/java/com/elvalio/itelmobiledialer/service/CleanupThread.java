package com.elvalio.itelmobiledialer.service;

final class CleanupThread extends Thread {
	final DialerService service;

	CleanupThread(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// GAP: service
	}
}

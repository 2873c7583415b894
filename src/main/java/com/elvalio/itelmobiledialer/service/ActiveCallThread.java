package com.elvalio.itelmobiledialer.service;

final class ActiveCallThread extends Thread {
	final DialerService service;

	ActiveCallThread(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// GAP: calls
	}
}

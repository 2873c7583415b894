package com.elvalio.itelmobiledialer.service;

final class SyncThread extends Thread {
	final DialerService service;

	SyncThread(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// GAP: service
	}
}

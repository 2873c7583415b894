package com.elvalio.itelmobiledialer.service;

final class MediaInitTask implements Runnable {
	final DialerService service;

	MediaInitTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		// GAP: calls
	}
}

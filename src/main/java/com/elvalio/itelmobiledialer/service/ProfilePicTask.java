package com.elvalio.itelmobiledialer.service;

final class ProfilePicTask implements Runnable {
	final DialerService service;

	ProfilePicTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		// GAP: ims
	}
}

/*
 * Thread whose run calls answer on the service's sipProvider; start() it so that answer runs off
 * the caller's thread.
 */
package com.elvalio.itelmobiledialer.service;

/**
 * Answers the incoming call that is ringing, off the main thread.
 */
final class ActiveCallThread extends Thread {
	final DialerService service;

	ActiveCallThread(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		this.service.sipProvider.answer();
	}
}

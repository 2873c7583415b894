/*
 * Shared runnable that calls connectOrRegister, posted by the connectivity receiver.
 */
package com.elvalio.itelmobiledialer.service;

final class ReconnectTask implements Runnable {
	final DialerService service;

	ReconnectTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		this.service.connectOrRegister();
	}
}

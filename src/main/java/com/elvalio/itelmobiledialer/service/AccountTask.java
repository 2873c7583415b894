/*
 * Runnable that calls the service's addAccount on whatever thread runs it.
 */
package com.elvalio.itelmobiledialer.service;

final class AccountTask implements Runnable {
	final DialerService service;

	AccountTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		this.service.addAccount();
	}
}

/*
 * Runnable that refreshes the balance through DialerService.refreshBalance; it is queued after
 * each top-up.
 */
package com.elvalio.itelmobiledialer.service;

final class RefreshTask implements Runnable {
	final DialerService service;

	RefreshTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		DialerService.refreshBalance(this.service);
	}
}

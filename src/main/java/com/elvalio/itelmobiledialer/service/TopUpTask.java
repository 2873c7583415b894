package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.topup.TopUpManager;

/**
 * Tops the account up by the amount, off the UI thread.
 */
final class TopUpTask implements Runnable {
	final DialerService service;
	final String amount;

	TopUpTask(DialerService service, String amount) {
		this.service = service;
		this.amount = amount;
	}

	public final void run() {
		TopUpManager.amount = this.amount;
		this.service.startTopUp();
	}
}

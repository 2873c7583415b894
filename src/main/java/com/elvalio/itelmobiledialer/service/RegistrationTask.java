/*
 * Marks the service running, re-arms the retry timer, then registers when stunProcessed is set or
 * provisions first when it is not.
 */
package com.elvalio.itelmobiledialer.service;

/**
 * Provisions the operator code once per service, else registers straight away. Without a final
 * answer within delayMs, RetryTask tries again.
 */
final class RegistrationTask implements Runnable {
	final DialerService service;

	RegistrationTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		DialerService.serviceRunning = true;
		// Removing first keeps at most one retry pending: each run restarts the delayMs countdown
		// instead of queueing another retry.
		this.service.serviceHandler.removeCallbacks(this.service.retryTask);
		this.service.serviceHandler.postDelayed(this.service.retryTask, this.service.delayMs);
		if (this.service.stunProcessed) {
			this.service.sipProvider.register();
		} else {
			this.service.sipProvider.provision();
		}
	}
}

/*
 * Cancels the pause alarm, closes the provider's link only if this service still owns it, and then
 * quits the handler's looper, which drops any tasks still queued on it.
 */
package com.elvalio.itelmobiledialer.service;

/**
 * After the service is destroyed: no pause alarm is left to restart it, the switch's socket is
 * closed and the handler thread ends.
 */
final class CleanupThread extends Thread {
	final DialerService service;

	CleanupThread(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		this.service.alarmManager.cancel(this.service.pauseIntent);
		this.service.sipProvider.close(this.service);
		this.service.serviceHandler.getLooper().quit();
	}
}

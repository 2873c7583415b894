package com.elvalio.itelmobiledialer.service;

/**
 * After the service is destroyed: no pause alarm is left to restart it, and the switch's socket
 * is closed.
 */
final class CleanupThread extends Thread {
	final DialerService service;

	CleanupThread(DialerService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		this.service.alarmManager.cancel(this.service.pauseIntent);
		this.service.sipProvider.close();
	}
}

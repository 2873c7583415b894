/*
 * Thread that waits for ActivityTracker to report a visible activity, then calls the number
 * through the service's sipProvider.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.util.ActivityTracker;

/**
 * Places the outgoing call, off the main thread. The call screen opens meanwhile; the call starts
 * once it is in front (or after three seconds), so that the screen sees every status.
 */
final class CallThread extends Thread {
	final DialerService service;
	final String number;

	CallThread(DialerService service, String number) {
		this.service = service;
		this.number = number;
	}

	@Override
	public final void run() {
		ActivityTracker.activityLeft();
		// At most 100 polls of 30 ms, three seconds in all; the call is placed even if no screen
		// appears.
		for (int i = 0; i < 100 && !ActivityTracker.activityVisible; i++) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				// Interrupted while waiting, the thread ends without calling.
				return;
			}
		}
		this.service.sipProvider.call(this.number);
	}
}

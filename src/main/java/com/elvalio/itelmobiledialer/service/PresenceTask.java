/*
 * Publishes the given status when posted to the service handler; publish adds the followed
 * contacts and the note itself.
 */
package com.elvalio.itelmobiledialer.service;

final class PresenceTask implements Runnable {
	final DialerService service;
	final String presence;

	PresenceTask(DialerService service, String presence) {
		this.service = service;
		this.presence = presence;
	}

	public final void run() {
		this.service.sipProvider.publish(this.presence);
	}
}

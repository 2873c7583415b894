/*
 * Sends the app's version to the switch; a 200 reply leads to postVersionUpdate with its Url.
 */
package com.elvalio.itelmobiledialer.service;

/**
 * Asks the switch whether a newer version of the app is out.
 */
final class UpdateTask implements Runnable {
	final DialerService service;

	UpdateTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		this.service.sipProvider.checkVersion(DialerService.appVersion);
	}
}

/*
 * Clears serviceRunning, loads ServiceConfig from the service, and then binds the singleton
 * SIPProvider, whose start resets its flags and call state and opens a socket when none is open;
 * config and sipProvider are read by later tasks.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ServiceConfig;

/**
 * The first part of onCreate: loads the shipped settings and ties the SIP provider to the new
 * service, which is not yet running.
 */
final class StartupTask {
	final DialerService service;

	StartupTask(DialerService service) {
		this.service = service;
	}

	final void initialize() {
		DialerService.serviceRunning = false;
		DialerService.config = new ServiceConfig(this.service);
		this.service.sipProvider = SIPProvider.getInstance();
		this.service.sipProvider.start(this.service);
	}
}

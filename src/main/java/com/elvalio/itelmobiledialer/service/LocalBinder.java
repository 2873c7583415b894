/*
 * Carries the service so a client in the same process can call it directly through getService.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.Binder;

/**
 * Hands a bound client the running service.
 */
final class LocalBinder extends Binder {
	final DialerService service;

	LocalBinder(DialerService service) {
		this.service = service;
	}

	DialerService getService() {
		return this.service;
	}
}

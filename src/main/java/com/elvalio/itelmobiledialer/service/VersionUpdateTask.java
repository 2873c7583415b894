package com.elvalio.itelmobiledialer.service;

final class VersionUpdateTask implements Runnable {
	final DialerService service;
	final String url;

	VersionUpdateTask(DialerService service, String url) {
		this.service = service;
		this.url = url;
	}

	public final void run() {
		// GAP: service
	}
}

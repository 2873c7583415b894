package com.elvalio.itelmobiledialer.media;

import com.elvalio.itelmobiledialer.service.DialerService;

public final class MediaHandler {
	final DialerService service;

	public MediaHandler(DialerService service) {
		this.service = service;
	}

	public void setEnabled(boolean enabled) {
		// GAP: calls
	}

	public void stop() {
		// GAP: calls
	}
}

/*
 * Runnable wrapping MediaHandler.init so media setup can be posted to a handler thread.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.media.MediaHandler;

final class MediaInitTask implements Runnable {
	final DialerService service;

	MediaInitTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		MediaHandler.init();
	}
}

/*
 * Downloads the user's own picture, named by the username under the provider's picture base URL,
 * into the cache file getCacheFile gives for a null identity; whether the download worked is
 * ignored.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.ims.ProfilePictureHelper;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Fetches the user's own picture, which the switch reports changed.
 */
final class ProfilePicTask implements Runnable {
	final DialerService service;

	ProfilePicTask(DialerService service) {
		this.service = service;
	}

	public final void run() {
		ProfilePictureHelper.download(SIPProvider.getInstance().profilePictureBaseUrl + this.service.getUsername(),
				ProfilePictureHelper.getCacheFile(this.service, null));
	}
}

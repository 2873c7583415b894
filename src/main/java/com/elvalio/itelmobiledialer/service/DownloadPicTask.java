/*
 * Downloads a contact's picture from the provider's picture base URL followed by the identity,
 * into that identity's cache file. Only when the download succeeds is the identity added to the
 * people list's reload set, so that screen loads the picture again; a failed download leaves the
 * old cached picture in place.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.ims.IMSPeopleSelectionActivity;
import com.elvalio.itelmobiledialer.ims.ProfilePictureHelper;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Fetches a contact's changed picture; the people list loads it again.
 */
final class DownloadPicTask implements Runnable {
	final DialerService service;
	final String identity;
	final String profilePicHash;

	DownloadPicTask(DialerService service, String identity, String profilePicHash) {
		this.service = service;
		this.identity = identity;
		this.profilePicHash = profilePicHash;
	}

	public final void run() {
		if (ProfilePictureHelper.download(SIPProvider.getInstance().profilePictureBaseUrl + this.identity,
				ProfilePictureHelper.getCacheFile(this.service, this.identity))) {
			IMSPeopleSelectionActivity.reloadImageNumbers.add(this.identity);
		}
	}
}

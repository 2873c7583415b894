package com.elvalio.itelmobiledialer.service;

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
		// GAP: ims
	}
}

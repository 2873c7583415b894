package com.elvalio.itelmobiledialer.service;

final class MessageTask implements Runnable {
	final DialerService service;
	final String xml;

	MessageTask(DialerService service, String xml) {
		this.service = service;
		this.xml = xml;
	}

	public final void run() {
		// GAP: chat
	}
}

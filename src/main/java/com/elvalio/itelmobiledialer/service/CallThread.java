package com.elvalio.itelmobiledialer.service;

final class CallThread extends Thread {
	final DialerService service;
	final String number;

	CallThread(DialerService service, String number) {
		this.service = service;
		this.number = number;
	}

	@Override
	public final void run() {
		// GAP: calls
	}
}

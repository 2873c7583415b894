package com.elvalio.itelmobiledialer.service;

import android.telephony.PhoneStateListener;

final class PhoneStateMonitor extends PhoneStateListener {
	final DialerService service;

	PhoneStateMonitor(DialerService service, byte marker) {
		this.service = service;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		// GAP: calls
	}
}

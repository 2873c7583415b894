/*
 * Acts only while the VoIP call is in state 3, connected: any phone state but idle disables media
 * and shows "hold", and idle enables media again and sends "null" to the display.
 */
package com.elvalio.itelmobiledialer.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * A phone call holds the connected VoIP call, which resumes when the phone is idle again.
 */
final class PhoneStateMonitor extends PhoneStateListener {
	final DialerService service;

	PhoneStateMonitor(DialerService service) {
		this.service = service;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		if (this.service.sipProvider.getCallState() == 3) {
			boolean idle = state == TelephonyManager.CALL_STATE_IDLE;
			this.service.setMediaEnabled(idle);
			this.service.showDisplayStatus(idle ? "null" : "hold");
		}
	}
}

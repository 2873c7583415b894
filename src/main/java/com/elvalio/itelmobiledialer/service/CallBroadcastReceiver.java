/*
 * Receiver that ignores the intent's contents and clears the service's dial-pad number for every
 * broadcast it receives.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A call-through call goes to the phone's dialer: the dial pad's number is cleared.
 */
final class CallBroadcastReceiver extends BroadcastReceiver {
	final DialerService service;

	CallBroadcastReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		this.service.clearNumber();
	}
}

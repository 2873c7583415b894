/*
 * A call that finds directDial already true clears callThroughActive; the flag is then set true
 * again, so only a call placed after directDial has been cleared elsewhere keeps call-through
 * active.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The phone's dialer places a call: the app's own call-through call, or one that the user dialled
 * on the phone, which the call log must not take for call-through.
 */
final class OutgoingCallReceiver extends BroadcastReceiver {
	final DialerService service;

	OutgoingCallReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (DialerService.directDial) {
			DialerService.callThroughActive = false;
		}
		DialerService.directDial = true;
	}
}

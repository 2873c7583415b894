package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CallBroadcastReceiver extends BroadcastReceiver {
	final DialerService service;

	CallBroadcastReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// GAP: calls
	}
}

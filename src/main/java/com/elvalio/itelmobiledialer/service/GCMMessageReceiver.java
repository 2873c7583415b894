/*
 * Forwards each push to DialerService through startService, copying all its extras and adding a
 * "got_push" marker. startedByPush records whether the push had to start the service, and
 * handlePush can later clear it but never set it.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the switch's push and starts the service with it, so that it registers.
 */
public final class GCMMessageReceiver extends BroadcastReceiver {
	static volatile boolean startedByPush = false;

	/** Only a push for a call keeps startedByPush, so the service stops when that call ends. */
	static void handlePush(Intent intent) {
		// The flag stays true only if it already was and the push's type is "call"; any other push
		// clears it for good.
		startedByPush = startedByPush && "call".equals(intent.getStringExtra("type"));
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Read before startService, so it tells whether the service was running when the push
		// came.
		startedByPush = !DialerService.serviceRunning;
		Intent serviceIntent = new Intent(context, DialerService.class);
		serviceIntent.putExtras(intent);
		serviceIntent.putExtra("got_push", "");
		context.startService(serviceIntent);
	}
}

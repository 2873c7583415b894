/*
 * On each connectivity broadcast it checks that a network is reachable and, if so, queues the one
 * shared reconnect task on the service handler, so connectOrRegister runs on the handler thread
 * instead of the receiver's.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.util.FileUtils;

/**
 * Reconnects whenever a network is available again.
 */
final class ConnectivityReceiver extends BroadcastReceiver {
	final DialerService service;

	ConnectivityReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (FileUtils.isNetworkAvailable(this.service)) {
			this.service.serviceHandler.post(this.service.reconnectTask);
		}
	}
}

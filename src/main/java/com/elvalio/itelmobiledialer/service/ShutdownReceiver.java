/*
 * On its broadcast it queues the shared stopTask on the service handler, so unregistering and
 * stopSelf run after the tasks already queued.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ShutdownReceiver extends BroadcastReceiver {
	final DialerService service;

	ShutdownReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		this.service.serviceHandler.post(this.service.stopTask);
	}
}

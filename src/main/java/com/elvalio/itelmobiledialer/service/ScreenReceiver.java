/*
 * Every action but SCREEN_OFF counts as the screen turning on. Cancelling first checks that
 * alarmManager is set.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turning the screen off schedules the pause of registration; turning it on cancels it.
 */
final class ScreenReceiver extends BroadcastReceiver {
	final DialerService service;

	ScreenReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if ("android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
			this.service.schedulePauseRegistration();
		} else if (this.service.alarmManager != null) {
			this.service.alarmManager.cancel(this.service.pauseIntent);
		}
	}
}

package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the screens' commands: the key of the extra names the command, its value carries the
 * number or the data.
 */
final class DialerGuiReceiver extends BroadcastReceiver {
	final DialerService service;

	DialerGuiReceiver(DialerService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.hasExtra("startcall")) {
			DialerService.placeCall(this.service, intent.getStringExtra("startcall"), 0);
		} else if (intent.hasExtra("startsms")) {
			DialerService.openSms(this.service, intent.getStringExtra("startsms"));
		} else if (intent.hasExtra("startims")) {
			DialerService.openChat(this.service, intent.getStringExtra("startims"));
		} else if (intent.hasExtra("register")) {
			this.service.connectOrRegister();
		} else if (intent.hasExtra("signup")) {
			String[] signup = intent.getStringArrayExtra("signup");
			this.service.serviceHandler.post(new SignupTask(this.service, signup[0], signup[1]));
		} else if (intent.hasExtra("topup")) {
			this.service.serviceHandler.post(new TopUpTask(this.service, intent.getStringExtra("topup")));
			this.service.serviceHandler.post(this.service.refreshTask);
		} else if (intent.hasExtra("from_call") || intent.hasExtra("send_dtmf")) {
			// GAP: calls
		} else if (intent.hasExtra("sendsms")) {
			this.service.serviceHandler.post(new SmsTask(this.service, intent.getStringArrayExtra("to1"),
					intent.getStringExtra("compose")));
		} else if (intent.hasExtra("changestatus")) {
			this.service.postPresence(this.service.preferences.getString("presence_status", "available"));
		} else {
			this.service.serviceHandler.post(new ChatCommandTask(this.service, intent));
		}
	}
}

/*
 * Dispatches the screens' broadcasts to the service: the first matching extra key wins, in the
 * order tested, and an intent with none of them goes to ChatCommandTask. Work that talks to the
 * switch is posted to the service handler so the receiver returns at once. Calls, SMS and chat
 * screens open through DialerService's static helpers, and callCommand sets the call's audio
 * routing directly.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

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
			// The last argument is the call type: 0 here for audio, 1 for startvideocall below.
			DialerService.placeCall(this.service, intent.getStringExtra("startcall"), 0);
		} else if (intent.hasExtra("startsms")) {
			DialerService.openSms(this.service, intent.getStringExtra("startsms"));
		} else if (intent.hasExtra("startims")) {
			DialerService.openChat(this.service, intent.getStringExtra("startims"));
		} else if (intent.hasExtra("register")) {
			this.service.connectOrRegister();
		} else if (intent.hasExtra("signup")) {
			// The array must hold at least two strings, the phone number and then the delivery; a
			// shorter one throws here.
			String[] signup = intent.getStringArrayExtra("signup");
			this.service.serviceHandler.post(new SignupTask(this.service, signup[0], signup[1]));
		} else if (intent.hasExtra("topup")) {
			// The balance refresh is queued after the top-up, and the single handler thread runs
			// them in that order.
			this.service.serviceHandler.post(new TopUpTask(this.service, intent.getStringExtra("topup")));
			this.service.serviceHandler.post(this.service.refreshTask);
		} else if (intent.hasExtra("startvideocall")) {
			DialerService.placeCall(this.service, intent.getStringExtra("startvideocall"), 1);
		} else if (intent.hasExtra("from_call")) {
			callCommand(intent.getStringExtra("from_call"));
		} else if (intent.hasExtra("send_dtmf")) {
			// The digit is final so the anonymous task can capture it; the DTMF goes out from the
			// handler thread.
			final String digit = intent.getStringExtra("send_dtmf");
			this.service.serviceHandler.post(new Runnable() {
				public void run() {
					DialerGuiReceiver.this.service.sipProvider.sendDtmf(digit);
				}
			});
		} else if (intent.hasExtra("sendsms")) {
			this.service.serviceHandler.post(new SmsTask(this.service, intent.getStringArrayExtra("to1"),
					intent.getStringExtra("compose")));
		} else if (intent.hasExtra("changestatus")) {
			// The status comes from the stored preference, "available" by default, not from the
			// intent.
			this.service.postPresence(this.service.preferences.getString("presence_status", "available"));
		} else {
			// Anything unmatched is taken as a chat command, and ChatCommandTask reads the intent
			// itself.
			this.service.serviceHandler.post(new ChatCommandTask(this.service, intent));
		}
	}

	/** The call screen's buttons: answer, hang up, and where the call's audio goes. */
	private void callCommand(String command) {
		AudioManager audio = (AudioManager) this.service.getSystemService(Context.AUDIO_SERVICE);
		// For the toggles the prefix decides on or off: "start_mute" mutes, any other prefix with
		// "_mute" unmutes.
		boolean start = command.startsWith("start_");
		if (command.equals("accept")) {
			// Answering runs on a thread of its own rather than on the handler.
			new ActiveCallThread(this.service).start();
		} else if (command.equals("reject")) {
			this.service.serviceHandler.post(new Runnable() {
				public void run() {
					DialerGuiReceiver.this.service.sipProvider.hangUp();
				}
			});
		} else if (command.endsWith("_mute")) {
			audio.setMicrophoneMute(start);
		} else if (command.endsWith("_speaker")) {
			audio.setSpeakerphoneOn(start);
		} else if (command.endsWith("_bluetooth")) {
			// The SCO flag and the SCO link are switched together, both by the same prefix.
			audio.setBluetoothScoOn(start);
			if (start) {
				audio.startBluetoothSco();
			} else {
				audio.stopBluetoothSco();
			}
		} else if (command.endsWith("_sound")) {
			// Sound is the inverse of the others: "start_sound" unmutes the voice-call stream,
			// "stop_sound" mutes it.
			audio.setStreamMute(AudioManager.STREAM_VOICE_CALL, !start);
		}
	}
}

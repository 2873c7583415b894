/*
 * Base class of the video call screens. It registers a local broadcast receiver for the service's
 * events in onCreate and removes it in onDestroy. It also shows the number from the launching
 * intent whenever a layout is set and sends commands to the service as local broadcasts.
 * Subclasses extend onCallEvent, and call_finish still closes the screen.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * A screen of a video call: it shows the other party's number, sends the user's commands to the
 * service and closes when the call ends.
 */
public class VideoCallScreen extends Activity {
	final BroadcastReceiver callReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onCallEvent(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver,
				new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
	}

	/** Every screen of the call shows the number. */
	@Override
	public void setContentView(int layout) {
		// Every layout passed here must contain numtview, because the number is written into it
		// right after inflation.
		super.setContentView(layout);
		((TextView) findViewById(R.id.numtview)).setText(getIntent().getStringExtra("number"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
		super.onDestroy();
	}

	/**
	 * Any broadcast that carries call_finish closes the screen, whatever its value.
	 */
	void onCallEvent(Intent intent) {
		if (intent.hasExtra("call_finish")) {
			finish();
		}
	}

	/** Rejects a ringing call, cancels an unanswered one or ends a connected one. */
	public void onEndCall(View view) {
		sendResponse("from_call", "reject");
	}

	/**
	 * The command becomes the extra's key and the data its value, with one command per broadcast,
	 * for example from_call=reject.
	 */
	final void sendResponse(String command, String data) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(command, data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}

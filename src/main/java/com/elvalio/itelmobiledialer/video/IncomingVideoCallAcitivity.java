/*
 * Shows an incoming video call; on accept it tells the service, hands this screen's extras to the
 * in-call screen and closes, while rejecting uses the inherited end-call handler.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * An incoming video call: accept or reject.
 */
public class IncomingVideoCallAcitivity extends VideoCallScreen {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_incoming);
	}

	public void onAccept(View view) {
		sendResponse("from_call", "accept");
		startActivity(new Intent(this, VideoCallFrameActivity.class).putExtras(getIntent()));
		finish();
	}
}

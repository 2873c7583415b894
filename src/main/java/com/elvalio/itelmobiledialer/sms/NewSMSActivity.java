/*
 * Composes one SMS and hands it to the app's service through an in-process broadcast instead of
 * sending it itself.
 */
package com.elvalio.itelmobiledialer.sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * Composes an SMS to the number in the "to1" extra, which the user may change; the service sends
 * it through the operator's SMS server.
 */
public class NewSMSActivity extends Activity implements View.OnClickListener {
	EditText toView;
	EditText textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.sms);
		setContentView(R.layout.new_sms);
		toView = (EditText) findViewById(R.id.sms_to);
		textView = (EditText) findViewById(R.id.sms_text);
		// If the intent has no "to1" extra, the field starts empty.
		toView.setText(getIntent().getStringExtra("to1"));
		findViewById(R.id.sms_send).setOnClickListener(this);
	}

	/**
	 * An empty recipient does nothing and keeps the screen open. Otherwise the broadcast carries
	 * the "sendsms" marker, the recipient as a one-element array under "to1" and the text under
	 * "compose", and the screen closes.
	 */
	public void onClick(View view) {
		String to = toView.getText().toString();
		if (to.length() != 0) {
			Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
			intent.putExtra("sendsms", "");
			intent.putExtra("to1", new String[] { to });
			intent.putExtra("compose", textView.getText().toString());
			// LocalBroadcastManager delivers only to receivers registered inside this app's
			// process.
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			finish();
		}
	}
}

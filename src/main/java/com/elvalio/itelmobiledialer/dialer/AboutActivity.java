/*
 * Fills the service-info screen with the current info text and registration image when it opens,
 * then listens on the dial-pad broadcast filter for changes. Each change is handed to a runnable
 * on the UI thread. The receiver registered in onCreate is removed in onDestroy.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * Shows the service's info text and the registration state, and follows their updates.
 */
public class AboutActivity extends Activity {
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the info text and the registration change are handled here; any other extra on
			// this filter is ignored.
			if (intent.hasExtra(ITelMobileDialerGUI.MESSAGE + "update_info")) {
				runOnUiThread(new AboutInfoRunnable(AboutActivity.this,
						intent.getStringExtra(ITelMobileDialerGUI.MESSAGE + "update_info")));
			} else if (intent.hasExtra(ITelMobileDialerGUI.MESSAGE + "update_registration_image")) {
				// The image is read fresh from statusImage at the moment of the broadcast.
				runOnUiThread(new AboutStatusRunnable(AboutActivity.this, ITelMobileDialerGUI.statusImage()));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.about);
		setContentView(R.layout.service_info);
		// The current values are shown at once, because broadcasts only bring later changes.
		runOnUiThread(new AboutInfoRunnable(this, ITelMobileDialerGUI.info));
		runOnUiThread(new AboutStatusRunnable(this, ITelMobileDialerGUI.statusImage()));
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
	}

	@Override
	protected void onDestroy() {
		// Unregistered here so broadcasts stop reaching a destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}
}

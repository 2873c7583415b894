/*
 * Shows the current rate, duration and registration image. It seeds them from
 * ITelMobileDialerGUI's static state and then applies each local broadcast on the dialpad filter.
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
 * Shows the service's rate and duration and the registration state, and follows their updates.
 */
public class RateActivity extends Activity {
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// rate_duration is checked first, so an intent carrying both keys only updates the
			// rate.
			if (intent.hasExtra("rate_duration")) {
				runOnUiThread(new RateInfoRunnable(RateActivity.this,
						intent.getStringExtra("rate_duration")));
			} else if (intent.hasExtra(ITelMobileDialerGUI.MESSAGE + "update_registration_image")) {
				runOnUiThread(new RateStatusRunnable(RateActivity.this, ITelMobileDialerGUI.statusImage()));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.rates);
		setContentView(R.layout.service_info);
		// These calls run on the UI thread already, so runOnUiThread executes the runnables at
		// once. The screen is therefore filled before any broadcast can arrive.
		runOnUiThread(new RateInfoRunnable(this, ITelMobileDialerGUI.rate));
		runOnUiThread(new RateStatusRunnable(this, ITelMobileDialerGUI.statusImage()));
		// LocalBroadcastManager delivers on the main thread. The receiver is registered here and
		// removed in onDestroy, so it lives exactly as long as the activity.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onDestroy();
	}
}

/*
 * Asks the dialer GUI, through a local broadcast, to start registration.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * The PIN is stored as TEMP_PIN: the service registers with it.
 */
final class PinReceivedRunnable implements Runnable
{
	final SignupActivity activity;

	PinReceivedRunnable(SignupActivity activity)
	{
		this.activity = activity;
	}

	public final void run()
	{
		// The "register" extra carries an empty value, so only the presence of the key acts as the
		// signal.
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("register", "");
		LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);
	}
}

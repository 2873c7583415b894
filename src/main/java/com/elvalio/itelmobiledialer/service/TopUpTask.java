/*
 * Passes the amount through the static TopUpManager.amount, runs startTopUp, then reads
 * TopUpManager.answer at once; only the exact string "REFUSED" shows a toast.
 */
package com.elvalio.itelmobiledialer.service;

import android.widget.Toast;

import com.elvalio.itelmobiledialer.topup.TopUpManager;
import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * Tops the account up by the amount, off the UI thread, and tells the user a refusal.
 */
final class TopUpTask implements Runnable {
	final DialerService service;
	final String amount;

	TopUpTask(DialerService service, String amount) {
		this.service = service;
		this.amount = amount;
	}

	public final void run() {
		TopUpManager.amount = this.amount;
		this.service.startTopUp();
		if ("REFUSED".equals(TopUpManager.answer)) {
			Toast.makeText(this.service, R.string.top_up_refused, Toast.LENGTH_LONG).show();
		}
	}
}

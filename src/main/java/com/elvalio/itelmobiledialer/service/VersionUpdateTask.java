/*
 * Formats the url into the new-version string and shows it as a long toast; it must run on a
 * thread with a looper.
 */
package com.elvalio.itelmobiledialer.service;

import android.widget.Toast;

import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * Tells the user where the newer version is.
 */
final class VersionUpdateTask implements Runnable {
	final DialerService service;
	final String url;

	VersionUpdateTask(DialerService service, String url) {
		this.service = service;
		this.url = url;
	}

	public final void run() {
		Toast.makeText(this.service, this.service.getString(R.string.new_version_available, this.url),
				Toast.LENGTH_LONG).show();
	}
}

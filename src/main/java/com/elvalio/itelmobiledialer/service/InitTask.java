/*
 * Calls SyncThread's run directly on the AsyncTask's background thread, starting no new thread, so
 * the task ends only when the sync is done.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.AsyncTask;

/**
 * The first contact sync, off the main thread; later ones follow the contacts' changes.
 */
final class InitTask extends AsyncTask<Void, Void, Void> {
	final DialerService service;

	InitTask(DialerService service) {
		this.service = service;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		new SyncThread(this.service).run();
		return null;
	}
}

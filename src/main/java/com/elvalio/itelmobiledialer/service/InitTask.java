package com.elvalio.itelmobiledialer.service;

import android.os.AsyncTask;

final class InitTask extends AsyncTask<Void, Void, Void> {
	final DialerService service;

	InitTask(DialerService service, byte marker) {
		this.service = service;
	}

	@Override
	protected final Void doInBackground(Void... params) {
		// GAP: service
		return null;
	}
}

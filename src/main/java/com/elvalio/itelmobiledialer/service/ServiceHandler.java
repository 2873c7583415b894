/*
 * Plain Handler bound to the given looper, so posted tasks run one at a time on that looper's
 * thread.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the service's tasks on its background thread.
 */
final class ServiceHandler extends Handler {
	ServiceHandler(Looper looper) {
		super(looper);
	}
}

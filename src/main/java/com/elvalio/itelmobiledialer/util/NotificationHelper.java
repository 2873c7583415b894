package com.elvalio.itelmobiledialer.util;

import android.app.Service;
import android.content.Context;

public final class NotificationHelper {
	private static NotificationHelper instance;
	final Context context;

	private NotificationHelper(Context context) {
		this.context = context;
	}

	public static synchronized NotificationHelper getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationHelper(context.getApplicationContext());
		}
		return instance;
	}

	public void attach(Service service) {
		// GAP: chat
	}

	public void showMessageNotification(String remoteUser, String tickerText) {
		// GAP: chat
	}
}

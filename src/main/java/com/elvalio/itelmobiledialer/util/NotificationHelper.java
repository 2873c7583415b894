/*
 * Posts incoming-message notifications, one per sender, that open that sender's chat. A single
 * shared instance holds the context used to post, which attach can switch to the running service.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.ims.SendMessageActivity;
import com.elvalio.mobiledialer.future_technologies.future.R;

public final class NotificationHelper {
	private static NotificationHelper instance;
	Context context;

	private NotificationHelper(Context context) {
		this.context = context;
	}

	public static synchronized NotificationHelper getInstance(Context context) {
		if (instance == null) {
			// The singleton keeps the application context so that it does not hold on to a screen.
			instance = new NotificationHelper(context.getApplicationContext());
		}
		return instance;
	}

	/** Notifications are posted by the running service. */
	public void attach(Service service) {
		this.context = service;
	}

	/**
	 * One notification a sender, replaced by the sender's next message; tapping it opens the chat.
	 */
	public void showMessageNotification(String remoteUser, String tickerText) {
		String name = ContactUtils.getDisplayName(context, remoteUser);
		CharSequence text = TextFormatUtils.formatMessage(context, tickerText);
		// The sender's hash is both the notification id and the PendingIntent request code. A new
		// message from the same sender replaces its notification, and FLAG_UPDATE_CURRENT
		// refreshes that sender's intent instead of reusing another sender's.
		int id = remoteUser.hashCode();
		Intent intent = new Intent(context, SendMessageActivity.class).putExtra("number", remoteUser)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ims_incoming)
				.setTicker(text).setContentTitle(name == null ? remoteUser : name).setContentText(text)
				.setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true).getNotification();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}
}

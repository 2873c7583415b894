/*
 * One reusable notifier: setPendingMessage overwrites its three fields and run shows whatever they
 * hold when it runs, so a message set before an earlier one is shown replaces it.
 */
package com.elvalio.itelmobiledialer.service;

/**
 * Shows the notification for the latest incoming message that setPendingMessage stored.
 */
final class MessageNotifier implements Runnable {
	final DialerService service;
	String number;
	String content;
	String groupId;

	MessageNotifier(DialerService service) {
		this.service = service;
	}

	static void setPendingMessage(MessageNotifier notifier, String number, String content,
			String groupId) {
		notifier.number = number;
		notifier.content = content;
		notifier.groupId = groupId;
	}

	public final void run() {
		this.service.showNotification(this.number, this.content, this.groupId);
	}
}

/*
 * run() acts on the first command extra it finds, in the fixed order of its if-chain. The three
 * send commands build a Message, store it and hand a MessageRecord to the sender; the group
 * commands go to sipProvider's updateGroup or subscribeGroup.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Intent;

import com.elvalio.itelmobiledialer.database.MessageRecord;
import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Carries out a chat screen's command on the service's thread: a message or file is stored and
 * sent, a group's change goes to the switch.
 */
final class ChatCommandTask implements Runnable {
	final DialerService service;
	final Intent intent;

	ChatCommandTask(DialerService service, Intent intent) {
		this.service = service;
		this.intent = intent;
	}

	/**
	 * Each command's extra is a string array of its arguments, except leavegroup and groupmembers,
	 * which are read as plain strings.
	 */
	private String[] args(String command) {
		return this.intent.getStringArrayExtra(command);
	}

	private void send(String user, String groupId, String content) {
		Message message = new Message(user, groupId, content);
		// Stored before sending, under the same Call-ID that the record carries.
		this.service.storeOutgoingMessage(message, content);
		MessageRecord record = new MessageRecord();
		record.number = user;
		record.groupId = groupId;
		record.content = content;
		record.callId = message.getCallID();
		this.service.sipProvider.messageSender.send(record);
	}

	public final void run() {
		SIPProvider sip = this.service.sipProvider;
		// An intent with several command extras runs only the first in this order.
		if (this.intent.hasExtra("outgoingmessage")) {
			send(args("outgoingmessage")[0], "", args("outgoingmessage")[1]);
		} else if (this.intent.hasExtra("outgoinggroupmessage")) {
			// A group message takes the user's own name as its user and the group id from args[0].
			send(this.service.getUsername(), args("outgoinggroupmessage")[0], args("outgoinggroupmessage")[1]);
		} else if (this.intent.hasExtra("outgoingfile")) {
			// The file reference goes as ordinary text behind a "[file]:" prefix.
			send(args("outgoingfile")[0], "", "[file]:" + args("outgoingfile")[1]);
		} else if (this.intent.hasExtra("creategroup")) {
			sip.updateGroup("create", "", args("creategroup")[0], args("creategroup")[1]);
		} else if (this.intent.hasExtra("addgroupmember")) {
			sip.updateGroup("add", args("addgroupmember")[0], args("addgroupmember")[1], "");
		} else if (this.intent.hasExtra("removegroupmember")) {
			sip.updateGroup("remove", args("removegroupmember")[0], args("removegroupmember")[1], "");
		} else if (this.intent.hasExtra("changegroupname")) {
			sip.updateGroup("rename", args("changegroupname")[0], "", args("changegroupname")[1]);
		} else if (this.intent.hasExtra("leavegroup")) {
			sip.updateGroup("leave", this.intent.getStringExtra("leavegroup"), "", "");
		} else if (this.intent.hasExtra("groupmembers")) {
			sip.subscribeGroup(this.intent.getStringExtra("groupmembers"));
		}
	}
}

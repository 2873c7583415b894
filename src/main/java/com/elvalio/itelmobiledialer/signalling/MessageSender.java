package com.elvalio.itelmobiledialer.signalling;

import com.elvalio.itelmobiledialer.database.MessageRecord;

public final class MessageSender {
	public void send(MessageRecord record) {
		// GAP: chat
	}
}

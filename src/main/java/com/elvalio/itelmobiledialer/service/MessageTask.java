/*
 * Parses a relayed MESSAGE again from its UTF-8 text and stores it through onNewMessage. With an
 * empty File-Url the body itself is the message. Otherwise the body after its first seven
 * characters is a path whose file name is reused for a copy in the external Download folder; the
 * message is stored first, then its status is set to 1000, and after the download to 200 or 404.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.Environment;

import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.signalling.MessageSender;
import com.elvalio.itelmobiledialer.signalling.SipMessage;

import java.io.File;
import java.nio.charset.Charset;

/**
 * Takes a MESSAGE that the switch relayed, as its text. A file's message is kept as
 * "[file]:path" of the local copy, which is fetched after the message is stored, its transfer
 * state following.
 */
final class MessageTask implements Runnable {
	final DialerService service;
	final String xml;

	MessageTask(DialerService service, String xml) {
		this.service = service;
		this.xml = xml;
	}

	public final void run() {
		byte[] data = this.xml.getBytes(Charset.forName("UTF-8"));
		SipMessage request = SipMessage.parse(data, data.length);
		String url = request.get("File-Url");
		if (url.length() == 0) {
			this.service.onNewMessage(request.get("Call-ID"), new Message(request, request.body));
			return;
		}
		File folder = new File(Environment.getExternalStorageDirectory(), "Download");
		folder.mkdirs();
		// Only the name of the sender's path is kept, so the copy always lands directly in the
		// Download folder.
		File file = new File(folder, new File(request.body.substring(7)).getName());
		Message message = new Message(request, "[file]:" + file.getPath());
		this.service.onNewMessage(message.getCallID(), message);
		this.service.updateMessageStatus(message.getCallID(), 1000, message.getGroupId());
		this.service.updateMessageStatus(message.getCallID(),
				MessageSender.download(url, file) ? 200 : 404, message.getGroupId());
	}
}

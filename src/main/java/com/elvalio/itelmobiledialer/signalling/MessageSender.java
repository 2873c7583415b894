/*
 * Addresses a MESSAGE to the group when groupId is set, else to the number, reusing the record's
 * Call-ID and Group-Id. For a file message the file is written as the body of an HTTP request to
 * fileUrl plus the encoded file name, and the response, read as UTF-8, becomes the File-Url
 * header. Any IO failure marks the message 404 and sends nothing. download and the helpers copy
 * streams in 8192-byte chunks and close both streams themselves.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.net.Uri;

import com.elvalio.itelmobiledialer.database.MessageRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a stored message to the switch, under the message's own Call-ID so that its delivery
 * report finds it. A "[file]:path" message first uploads the file to the switch's file server and
 * sends where it can be fetched.
 */
public final class MessageSender {
	final SIPProvider provider;

	MessageSender(SIPProvider provider) {
		this.provider = provider;
	}

	public void send(MessageRecord record) {
		boolean group = record.groupId.length() != 0;
		// Both headers are set even for a one-to-one message, whose Group-Id is then empty.
		SipMessage message = provider.request("MESSAGE", group ? record.groupId : record.number)
				.set("Call-ID", record.callId).set("Group-Id", record.groupId);
		message.body = record.content;
		if (record.content.startsWith("[file]:")) {
			File file = new File(record.content.substring(7));
			try {
				// Uri.encode escapes the file name, so spaces or slashes in it cannot break the
				// URL.
				HttpURLConnection http = (HttpURLConnection) new URL(provider.fileUrl + Uri.encode(file.getName())).openConnection();
				// With output enabled, HttpURLConnection sends a POST, carrying the file's bytes.
				http.setDoOutput(true);
				copy(new FileInputStream(file), http.getOutputStream());
				message.set("File-Url", new String(readAll(http.getInputStream()), "UTF-8"));
			} catch (IOException e) {
				provider.service.updateMessageStatus(record.callId, 404, record.groupId);
				return;
			}
		}
		provider.send(message, provider.switchAddress);
	}

	/** Fetches the file at url into file; false when that fails. */
	public static boolean download(String url, File file) {
		try {
			copy(new URL(url).openStream(), new FileOutputStream(file));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
			out.close();
		}
	}
}

/*
 * Builds, encodes and decodes the text messages that the signalling code exchanges with the
 * switch. request() starts an outgoing request and reply() answers a received one by copying its
 * Call-ID and CSeq. encode() and parse() are inverses over UTF-8 bytes. Headers keep the order in
 * which they were set.
 */
package com.elvalio.itelmobiledialer.signalling;

import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One signalling message between the app and the switch, as plain text: a first line that is
 * "METHOD target" for a request or "STATUS code reason" for a reply, "Key: value" header lines, a
 * blank line and the body. A reply carries the Call-ID and the CSeq ("number METHOD") of its
 * request.
 */
public final class SipMessage {
	/**
	 * One fixed charset for both encode and parse, so bytes written by one side decode the same
	 * way on the other.
	 */
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/** Null for a reply. */
	public String method;
	/**
	 * Only requests use target; a reply keeps "" here.
	 */
	public String target = "";
	/**
	 * Only replies use status; for a request it stays 0.
	 */
	public int status;
	public String reason = "";
	/**
	 * A LinkedHashMap makes encode write headers in the order they were first set. Setting an
	 * existing name again replaces its value in place, so a message never holds two headers of one
	 * name.
	 */
	public final Map<String, String> headers = new LinkedHashMap<String, String>();
	public String body = "";

	public static SipMessage request(String method, String target) {
		SipMessage request = new SipMessage();
		request.method = method;
		request.target = target;
		return request;
	}

	/**
	 * The reply inherits this request's Call-ID and CSeq so the peer can match it to its request.
	 * A header missing here is copied as "" through get.
	 */
	public SipMessage reply(int status, String reason) {
		SipMessage reply = new SipMessage();
		reply.status = status;
		reply.reason = reason;
		return reply.set("Call-ID", get("Call-ID")).set("CSeq", get("CSeq"));
	}

	public boolean isRequest() {
		return method != null;
	}

	/** The method of the request, or of the request that this reply answers. */
	public String cseqMethod() {
		// For "CSeq: 2 INVITE" the text after the first space gives "INVITE". Without a space,
		// indexOf gives -1, so the whole value comes back; an absent CSeq gives "".
		String cseq = get("CSeq");
		return cseq.substring(cseq.indexOf(' ') + 1);
	}

	/** The header's value, "" when it is absent. */
	public String get(String name) {
		String value = headers.get(name);
		return value == null ? "" : value;
	}

	/**
	 * String.valueOf lets callers pass numbers such as a CSeq count directly. A null value is
	 * stored as the text "null".
	 */
	public SipMessage set(String name, Object value) {
		headers.put(name, String.valueOf(value));
		return this;
	}

	public byte[] encode() {
		// isRequest picks the first line, so a message with a method is always written as a
		// request even if status was set.
		StringBuilder text = new StringBuilder(isRequest() ? method + " " + target
				: "STATUS " + status + " " + reason).append("\r\n");
		for (Map.Entry<String, String> header : headers.entrySet()) {
			text.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
		}
		// No length header is written, so the body is everything after the blank line up to the
		// end of the data.
		return text.append("\r\n").append(body).toString().getBytes(UTF_8);
	}

	/**
	 * Only the first length bytes of data are read, so a reused receive buffer works. The text
	 * must contain a blank line ("\r\n\r\n"), and every header line must contain a colon.
	 */
	public static SipMessage parse(byte[] data, int length) {
		String text = new String(data, 0, length, UTF_8);
		// Only the first blank line ends the headers, so the body itself may contain blank lines.
		int end = text.indexOf("\r\n\r\n");
		String[] lines = text.substring(0, end).split("\r\n");
		SipMessage message = new SipMessage();
		message.body = text.substring(end + 4);
		// A limit of 3 keeps spaces inside the reason. "STATUS 486 Busy Here" gives status 486 and
		// reason "Busy Here".
		String[] first = lines[0].split(" ", 3);
		if (first[0].equals("STATUS")) {
			message.status = Integer.parseInt(first[1]);
			message.reason = first.length > 2 ? first[2] : "";
		} else {
			message.method = first[0];
			// The target is the rest of the first line after the method, trimmed, so it may
			// contain spaces.
			message.target = lines[0].substring(first[0].length()).trim();
		}
		for (int i = 1; i < lines.length; i++) {
			// The split is at the first colon, so "Contact: a:b" gives the key "Contact" and the
			// value "a:b".
			int colon = lines[i].indexOf(':');
			message.headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1).trim());
		}
		return message;
	}
}

/*
 * Value of one message, built either for sending, with a fresh random Call-ID, or from a relayed
 * SipMessage's headers; both constructors stamp the local time now.
 */
package com.elvalio.itelmobiledialer.newMessaging;

import com.elvalio.itelmobiledialer.signalling.SipMessage;

import java.util.UUID;

/**
 * An instant message as it came from the switch.
 */
public final class Message {
	/**
	 * Empty-string defaults keep fields a constructor leaves unset, such as fromUser on an
	 * outgoing message, from being null.
	 */
	String user = "";
	String fromUser = "";
	String callID = "";
	String groupId = "";
	String groupName = "";
	String groupMembers = "";
	String msgContent = "";
	long timeStamp = 0;

	/**
	 * A message that the user sends now to user, or to the group when groupId is not empty.
	 */
	public Message(String user, String groupId, String content) {
		this.user = user;
		this.groupId = groupId;
		this.msgContent = content;
		// ChatCommandTask copies this Call-ID into the MessageRecord it hands to the sender.
		this.callID = UUID.randomUUID().toString();
		this.timeStamp = System.currentTimeMillis();
	}

	/**
	 * A message that the switch relayed, received now; content is what is kept of it.
	 */
	public Message(SipMessage request, String content) {
		this.user = request.target;
		this.fromUser = request.get("From");
		this.callID = request.get("Call-ID");
		this.groupId = request.get("Group-Id");
		this.groupName = request.get("Group-Name");
		this.groupMembers = request.get("Members");
		this.msgContent = content;
		// Time of receipt on this device, not a time carried in the request.
		this.timeStamp = System.currentTimeMillis();
	}

	public String getUser() {
		return this.user;
	}

	public String getFromUser() {
		return this.fromUser;
	}

	public String getCallID() {
		return this.callID;
	}

	public String getGroupId() {
		return this.groupId;
	}

	public String getGroupName() {
		return this.groupName;
	}

	public String getGroupMembers() {
		return this.groupMembers;
	}

	public String getMsgContent() {
		return this.msgContent;
	}

	public long getTimeStamp() {
		return this.timeStamp;
	}
}

package com.elvalio.itelmobiledialer.newMessaging;

/**
 * An instant message as it came from the switch.
 */
public final class Message {
	String user = "";
	String fromUser = "";
	String callID = "";
	String groupId = "";
	String groupName = "";
	String groupMembers = "";
	String msgContent = "";
	long timeStamp = 0;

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

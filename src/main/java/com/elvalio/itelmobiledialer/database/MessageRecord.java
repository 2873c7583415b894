/*
 * Plain holder of one message row; read and status fill readstatus and deliverystatus.
 */
package com.elvalio.itelmobiledialer.database;

/**
 * One stored chat message. direction 0 is sent, 1 received; groupId is empty outside a group.
 */
public final class MessageRecord {
	public String content;
	public String number;
	public long time;
	public int direction;
	public int read;
	public int status;
	public String callId;
	public String groupId;
}

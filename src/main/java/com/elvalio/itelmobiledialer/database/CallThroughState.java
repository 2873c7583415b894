/*
 * Plain holder of a call-through call's number, time and type.
 */
package com.elvalio.itelmobiledialer.database;

/**
 * The call-through call last handed to the phone's dialer, for the call log to record.
 */
public final class CallThroughState {
	public String number;
	public long time;
	public int type;
}

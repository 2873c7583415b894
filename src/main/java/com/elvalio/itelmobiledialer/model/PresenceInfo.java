/*
 * Plain mutable record of a number's presence state, note and id.
 */
package com.elvalio.itelmobiledialer.model;

public final class PresenceInfo {
	public int id;
	public String number;
	public int presenceState;
	public String presenceNote;
}

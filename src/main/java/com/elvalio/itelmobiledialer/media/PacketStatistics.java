/*
 * MediaHandler's receive loop increments both counters; readers poll them through the getters and
 * zero each separately with its reset method.
 */
package com.elvalio.itelmobiledialer.media;

/**
 * Counts the call's received and missing RTP packets since the call screen last read them.
 */
public final class PacketStatistics {
	static volatile int receivedCount = 0;
	static volatile int missingCount = 0;

	public static int getReceivedCount() {
		return receivedCount;
	}

	public static int getMissingCount() {
		return missingCount;
	}

	public static void resetReceivedCount() {
		receivedCount = 0;
	}

	public static void resetMissingCount() {
		missingCount = 0;
	}
}

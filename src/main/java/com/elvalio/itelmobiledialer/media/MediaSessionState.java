/*
 * MediaHandler's receive loop compares arriving sequence numbers against this counter and advances
 * it.
 */
package com.elvalio.itelmobiledialer.media;

/**
 * The sequence number of the call's next RTP packet expected; the call screen clears it for each
 * call.
 */
public final class MediaSessionState {
	public static volatile int count = 0;
}

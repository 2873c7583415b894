/*
 * MediaHandler's audio send loop stamps and increments this shared counter.
 */
package com.elvalio.itelmobiledialer.media;

/**
 * The sequence number of the call's next RTP packet sent; the call screen clears it for each call.
 */
public final class MediaCallState {
	public static volatile int count = 0;
}

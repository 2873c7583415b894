package com.elvalio.itelmobiledialer.media;

public final class MediaSessionState {
	public static volatile int count = 0;
}

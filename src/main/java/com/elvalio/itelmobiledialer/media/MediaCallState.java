package com.elvalio.itelmobiledialer.media;

public final class MediaCallState {
	public static volatile int count = 0;
}

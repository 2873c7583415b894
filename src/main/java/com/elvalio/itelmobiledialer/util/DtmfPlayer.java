/*
 * Plays short DTMF key tones on the DTMF audio stream through one ToneGenerator.
 */
package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * Plays the keypad's DTMF tones: 0 to 9 for the digits, 10 for '*', 11 for '#'.
 */
public final class DtmfPlayer {
	/**
	 * 80 is on ToneGenerator's volume scale of 0 to 100.
	 */
	private final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);

	public void playTone(int tone) {
		// The keypad codes match ToneGenerator's TONE_DTMF_0 to TONE_DTMF_9, TONE_DTMF_S (10) and
		// TONE_DTMF_P (11). Each tone lasts 150 ms.
		toneGenerator.startTone(tone, 150);
	}
}

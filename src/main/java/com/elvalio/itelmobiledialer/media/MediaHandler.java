/*
 * Owns one UDP socket, an AudioRecord and an AudioTrack, created on the first setEnabled(true) and
 * released by stop(). Two threads share the socket: the send loop reads microphone frames and
 * sends them, the receive loop plays what arrives. sendVideo writes to the same socket and address
 * on the caller's thread.
 */
package com.elvalio.itelmobiledialer.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Random;

/**
 * The call's audio: the microphone's 20 ms frames (8 kHz, 16-bit mono PCM) go to the switch's
 * media address as RTP over UDP, and the RTP that comes back is played. It runs from
 * setEnabled(true) to stop(); while disabled nothing is sent or played.
 */
public final class MediaHandler {
	static final int RATE = 8000;
	/**
	 * 320 bytes is 160 16-bit samples, 20 ms at 8000 Hz.
	 */
	static final int FRAME = 320;
	static final int HEADER = 12;
	/** The most of a video frame that one packet carries. */
	static final int VIDEO_PAYLOAD = 1200;
	/**
	 * Never below FRAME; init() raises them to the device minimum and must run before setEnabled
	 * for that to apply.
	 */
	static volatile int recordBufferSize = FRAME;
	static volatile int playBufferSize = FRAME;
	final DialerService service;
	private volatile boolean enabled;
	private DatagramSocket socket;
	private AudioRecord record;
	private AudioTrack track;
	private int videoSequence;

	public MediaHandler(DialerService service) {
		this.service = service;
	}

	/** Sizes the audio buffers as the device asks. */
	public static void init() {
		// getMinBufferSize returns a negative error code on failure, which Math.max turns into
		// FRAME.
		recordBufferSize = Math.max(FRAME, AudioRecord.getMinBufferSize(RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		playBufferSize = Math.max(FRAME, AudioTrack.getMinBufferSize(RATE,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT));
	}

	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Only the first enable builds the socket, audio objects and threads; later calls just
		// toggle the flag.
		if (!enabled || socket != null) {
			return;
		}
		try {
			socket = new DatagramSocket();
		} catch (IOException e) {
			Log.e("MediaHandler", "socket", e);
			return;
		}
		record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
		track = new AudioTrack(AudioManager.STREAM_VOICE_CALL, RATE, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, playBufferSize, AudioTrack.MODE_STREAM);
		record.startRecording();
		track.play();
		// The threads get these local copies, so stop() nulling the field does not reach them.
		final DatagramSocket socket = this.socket;
		final AudioRecord record = this.record;
		final AudioTrack track = this.track;
		new Thread("rtp send") {
			public void run() {
				send(socket, record);
			}
		}.start();
		new Thread("rtp receive") {
			public void run() {
				receive(socket, track);
			}
		}.start();
	}

	public synchronized void stop() {
		enabled = false;
		if (socket != null) {
			// Closing the socket ends both threads: receive throws, and send sees isClosed or a
			// failed send.
			socket.close();
			record.stop();
			record.release();
			track.stop();
			track.release();
			socket = null;
		}
	}

	/** One frame every 20 ms; the RTP header: version 2, payload type 96, sequence, timestamp, SSRC. */
	private void send(DatagramSocket socket, AudioRecord record) {
		byte[] packet = new byte[HEADER + FRAME];
		// A fresh random SSRC each time the send thread starts.
		int ssrc = new Random().nextInt();
		long due = System.currentTimeMillis();
		while (!socket.isClosed()) {
			int length = record.read(packet, HEADER, FRAME);
			if (enabled && length > 0) {
				// putShort keeps the low 16 bits, so the int counter wraps to RTP's 16-bit
				// sequence on its own.
				int sequence = MediaCallState.count++;
				packet[0] = (byte) 0x80;
				packet[1] = 96;
				putShort(packet, 2, sequence);
				// The timestamp advances 160 per frame and is split across two shorts: sequence
				// 500 gives 80000, written as 1 then 14464.
				putShort(packet, 4, sequence * 160 >> 16);
				putShort(packet, 6, sequence * 160);
				putShort(packet, 8, ssrc >> 16);
				putShort(packet, 10, ssrc);
				try {
					socket.send(new DatagramPacket(packet, HEADER + length,
							SIPProvider.getInstance().mediaAddress));
				} catch (IOException e) {
					return;
				}
			}
			// Deadline-based pacing: when a read runs late the sleep is 0, so the loop catches up
			// instead of drifting.
			due += 20;
			try {
				Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * An encoded video frame goes in RTP packets of payload type 97 beside the audio, with the
	 * marker on its last packet; the timestamp counts 90 kHz.
	 */
	public synchronized void sendVideo(byte[] frame) {
		// Nanoseconds divided by 11111 gives about 90000 ticks per second.
		int timestamp = (int) (System.nanoTime() / 11111);
		for (int at = 0; enabled && socket != null && at < frame.length; at += VIDEO_PAYLOAD) {
			int length = Math.min(VIDEO_PAYLOAD, frame.length - at);
			byte[] packet = new byte[HEADER + length];
			packet[0] = (byte) 0x80;
			// A 3000-byte frame goes as 1200, 1200 and 600 bytes, and only the last carries the
			// marker bit.
			packet[1] = (byte) (at + length == frame.length ? 0x80 | 97 : 97);
			putShort(packet, 2, videoSequence++);
			putShort(packet, 4, timestamp >> 16);
			putShort(packet, 6, timestamp);
			System.arraycopy(frame, at, packet, HEADER, length);
			try {
				socket.send(new DatagramPacket(packet, packet.length, SIPProvider.getInstance().mediaAddress));
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void putShort(byte[] packet, int at, int value) {
		packet[at] = (byte) (value >> 8);
		packet[at + 1] = (byte) value;
	}

	/** Counts the audio that arrives, and the sequence numbers skipped as missing, and plays it. */
	private void receive(DatagramSocket socket, AudioTrack track) {
		byte[] buffer = new byte[2048];
		while (true) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				socket.receive(packet);
			} catch (IOException e) {
				return;
			}
			// Drops anything whose second byte is not exactly 96, so marked packets and type 97
			// video are skipped.
			if (buffer[1] != 96) {
				continue;
			}
			int sequence = (buffer[2] & 0xff) << 8 | buffer[3] & 0xff;
			// Distance ahead of the expected number mod 65536: expecting 10, an arriving 13 gives
			// 3 missing and then expects 14; an arriving 12 while 14 is expected gives 65534,
			// treated as late and not counted missing.
			int gap = (sequence - MediaSessionState.count) & 0xffff;
			if (gap < 0x8000) {
				PacketStatistics.missingCount += gap;
				MediaSessionState.count = sequence + 1;
			}
			PacketStatistics.receivedCount++;
			// Counted even while disabled; only playback stops.
			if (enabled) {
				track.write(buffer, HEADER, packet.getLength() - HEADER);
			}
		}
	}
}

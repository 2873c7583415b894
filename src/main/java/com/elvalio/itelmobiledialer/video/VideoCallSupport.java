/*
 * Checks whether video calls are possible and holds the preview size. Codecs are tried in array
 * order against the device's encoders, and the size comes from preferences.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import java.util.Arrays;

/**
 * Whether this device can make video calls: it has a camera and an encoder for one of the codecs.
 * The video settings are the preview's size.
 */
public final class VideoCallSupport {
	public static boolean enabled = false;
	/** The codecs by their number, the first that the device can encode being used. */
	static final String[] MIME_TYPES = {MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_VP8};
	static int width = 320;
	static int height = 240;

	public static boolean isSupported() {
		// The SDK level is checked first because the codec list constructor used below needs
		// Lollipop, and && stops before reaching it.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Camera.getNumberOfCameras() > 0 && getCodec() >= 0;
	}

	/** The number of the first codec that the device can encode, or -1. */
	public static int getCodec() {
		// Array order sets the preference, so AVC wins over VP8 when the device can encode both.
		for (int i = 0; i < MIME_TYPES.length; i++) {
			if (encoderName(MIME_TYPES[i]) != null) {
				return i;
			}
		}
		return -1;
	}

	static String encoderName(String type) {
		// Returns the first encoder in list order that accepts the MIME type.
		for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
			if (info.isEncoder() && Arrays.asList(info.getSupportedTypes()).contains(type)) {
				return info.getName();
			}
		}
		return null;
	}

	public static void loadSettings(SharedPreferences preferences) {
		// Unset keys keep 320 by 240.
		width = preferences.getInt("video_width", 320);
		height = preferences.getInt("video_height", 240);
	}
}

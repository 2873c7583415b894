package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.media.MediaCodec;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.customview.CameraManager;

/**
 * A video call in progress: the camera's frames go through the encoder to the peer.
 */
public class VideoCallFrameActivity extends Activity {
	static SurfaceView encodingSurfaceView;
	static int cameraId;
	CameraManager cameraManager;
	int previewWidth;
	int previewHeight;
	MediaCodec encoder;
	ImageView dtmfPadIcon;
	View dtmfPadButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GAP: video
	}

	final MediaCodec createEncoder() {
		return null; // GAP: video
	}

	static void handleEncoderError(VideoCallFrameActivity activity, String message) {
		// GAP: video
	}
}

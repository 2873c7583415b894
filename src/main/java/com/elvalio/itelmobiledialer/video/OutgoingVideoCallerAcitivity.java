/*
 * Shows the camera preview while an outgoing video call waits for an answer, then either opens the
 * in-call screen or closes. Surface events go to a separate callback, and the camera comes from
 * CameraManager and is held in a field. stopPreviewAndReleaseCamera must run before the in-call
 * screen takes the camera over. Call events arrive through the broadcast receiver inherited from
 * VideoCallScreen.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * An outgoing video call before the peer answers, showing the camera's preview.
 */
public class OutgoingVideoCallerAcitivity extends VideoCallScreen {
	static int cameraId;
	SurfaceHolder surfaceHolder;
	Camera camera;
	boolean previewStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_outgoing);
		((SurfaceView) findViewById(R.id.preview_surface)).getHolder().addCallback(new OutgoingSurfaceCallback(this));
	}

	/** The call is placed once this screen is in front. */
	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onActivityResumed();
	}

	/** The peer's answer to the call: when accepted the call's screen follows this one. */
	@Override
	void onCallEvent(Intent intent) {
		if (!intent.hasExtra("video_accept")) {
			super.onCallEvent(intent);
			return;
		}
		// Only the answer "200" opens the call screen; any other value under video_accept just
		// closes this screen. codec_type carries the codec's number as text.
		if (intent.getStringExtra("video_accept").equals("200")) {
			stopPreviewAndReleaseCamera();
			startActivity(new Intent(this, VideoCallFrameActivity.class).putExtras(getIntent())
					.putExtra("codec_type", "" + SIPProvider.getVideoCodec()));
		}
		finish();
	}

	static boolean isCameraAvailable(int facing) {
		return CameraManager.isCameraAvailable(facing);
	}

	final boolean openCamera(int id) {
		camera = CameraManager.open(id);
		return camera != null;
	}

	/**
	 * Stops the preview before releasing the camera, and clears the field so that a second call
	 * does nothing.
	 */
	final void stopPreviewAndReleaseCamera() {
		if (camera != null) {
			if (previewStarted) {
				camera.stopPreview();
				previewStarted = false;
			}
			camera.release();
			camera = null;
		}
	}
}

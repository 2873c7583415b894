package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.SurfaceHolder;

/**
 * An outgoing video call before the peer answers, showing the camera's preview.
 */
public class OutgoingVideoCallerAcitivity extends Activity {
	static int cameraId;
	SurfaceHolder surfaceHolder;
	Camera camera;
	boolean previewStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// GAP: video
	}

	static boolean isCameraAvailable(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return true;
			}
		}
		return false;
	}

	final boolean openCamera(int id) {
		try {
			camera = Camera.open(id);
		} catch (RuntimeException e) {
			camera = null;
		}
		return camera != null;
	}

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

	final void sendResponse(String command, String data) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(command, data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}

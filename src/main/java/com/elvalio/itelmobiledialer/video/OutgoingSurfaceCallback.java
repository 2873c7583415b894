/*
 * Shows the local camera preview on the outgoing video call screen while its surface exists. When
 * the surface appears, it stores the holder on the activity, picks the front camera if one is
 * available, opens it and starts the preview, then marks the preview as started. When the surface
 * goes away, the activity stops the preview and frees the camera.
 */
package com.elvalio.itelmobiledialer.video;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.elvalio.mobiledialer.future_technologies.future.R;

final class OutgoingSurfaceCallback implements SurfaceHolder.Callback {

	final OutgoingVideoCallerAcitivity activity;
	
	OutgoingSurfaceCallback(OutgoingVideoCallerAcitivity activity) {
		this.activity = activity;
	}

	/**
	 * Size or format changes need no handling here, so the running preview is left as is.
	 */
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {

	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		Log.d("VideoCallerAcitivity", "initialCameraPreview surface created");

		// For preview
		activity.surfaceHolder = holder;

		if (OutgoingVideoCallerAcitivity.isCameraAvailable(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
			OutgoingVideoCallerAcitivity.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
		} else {
			OutgoingVideoCallerAcitivity.cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
		}

		// If the camera cannot be opened or its preview started, the peer is told the call is
		// rejected and the screen closes without a preview.
		if (!activity.openCamera(OutgoingVideoCallerAcitivity.cameraId)) {
			Log.e("cameraLog", "Could not open Camera!!");
			Toast.makeText(activity, R.string.failed_camera_open, Toast.LENGTH_SHORT).show();
			activity.sendResponse("from_call", "reject");
			activity.finish();
		} else {
			try {
				activity.camera.setPreviewDisplay(holder);
				activity.camera.startPreview();
				// The flag is set only after startPreview returns without throwing.
				activity.previewStarted = true;
			} catch (Exception e) {
				Log.e("cameraLog",
						"error while setting null in setPreviewDisplay of camera");
				e.printStackTrace();
				Toast.makeText(activity, R.string.failed_camera_open, Toast.LENGTH_SHORT).show();
				activity.sendResponse("from_call", "reject");
				activity.finish();
			}
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Teardown is handed entirely to the activity.
		activity.stopPreviewAndReleaseCamera();
	}

}

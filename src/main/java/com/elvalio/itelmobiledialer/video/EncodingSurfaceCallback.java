/*
 * Runs the video call screen's camera and encoder from the lifecycle of its encoding preview
 * surface. When the surface appears, it reuses or builds a camera manager and prefers the front
 * camera. It then opens that camera at the activity's preview size, creates an encoder and starts
 * the preview into the surface. Any failure closes the activity. When the surface goes away, it
 * stops the preview and stops and releases the encoder.
 */
package com.elvalio.itelmobiledialer.video;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.mobiledialer.future_technologies.future.R;

final class EncodingSurfaceCallback implements SurfaceHolder.Callback {

	final VideoCallFrameActivity activity;

	EncodingSurfaceCallback(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d("VideoCallFrameActivity", "encodingCallback surfaceChanged");
		// Keeps the local preview drawn above other surfaces each time the surface changes.
		VideoCallFrameActivity.encodingSurfaceView.setZOrderOnTop(true);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		Log.i("encodingCallback", "surfaceCreated");
		// The camera is set up again only when no manager exists or the manager reports it is not
		// ready. Otherwise the open camera is kept and only a new encoder is attached.
		if (activity.cameraManager == null || !CameraManager.isReady()) {
			activity.cameraManager = new CameraManager(activity.getApplicationContext());
			if (CameraManager.isCameraAvailable(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
				VideoCallFrameActivity.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
			} else {
				VideoCallFrameActivity.cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
				// With no front camera there is nothing to switch to, so the switch button is
				// hidden.
				ImageView cameraSwitchButton = (ImageView)activity.findViewById(R.id.cameraSwitchButton);
				cameraSwitchButton.setVisibility(View.GONE);
			}
			if (!activity.cameraManager.openCamera(VideoCallFrameActivity.cameraId)) {
				Log.e("Camera", "Failed to open camera");
				
				activity.finish();
				return;
			}
			if (!activity.cameraManager.setPreviewSize(activity.previewWidth, activity.previewHeight)) {
				Log.e("Camera", "Failed to access camera");
				
				activity.finish();
				return;
			}
		}

		activity.encoder = activity.createEncoder();
		if (activity.encoder == null) {
			Log.e("VideoCallFrameActivity", "Encoder is null! Exiting...");
			Toast.makeText(activity.getApplicationContext(), R.string.could_not_load_encoder, Toast.LENGTH_LONG).show();
			activity.finish();
			return;
		}

		Log.d("VideoCallFrameActivity", "encodingCallback surfaceCreated");
		try {
			activity.cameraManager.setEncoder(activity.encoder);
			activity.cameraManager.setPreviewDisplay(holder);
			activity.cameraManager.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			activity.finish();
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		Log.w("VideoCallFrameActivity", "encodingCallback surfaceDestroyed");
		try {
			if (activity.cameraManager != null) {
				activity.cameraManager.stopPreview();
			}
			if (activity.encoder != null) {
				activity.encoder.stop();
				activity.encoder.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failure while stopping goes to the activity's encoder error handler with an empty
			// message rather than closing the screen here.
			VideoCallFrameActivity.handleEncoderError(activity, "");
		}
	}

}

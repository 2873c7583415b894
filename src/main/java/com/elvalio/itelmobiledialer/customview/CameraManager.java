package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The video call's camera. It stays open between screens, so a later screen reuses it while
 * isReady.
 */
public final class CameraManager {
	private static Camera camera;
	final Context context;

	public CameraManager(Context context) {
		this.context = context;
	}

	public static boolean isReady() {
		return camera != null;
	}

	public static boolean isCameraAvailable(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return true;
			}
		}
		return false;
	}

	public boolean openCamera(int cameraId) {
		try {
			camera = Camera.open(cameraId);
		} catch (RuntimeException e) {
			camera = null;
		}
		return camera != null;
	}

	public boolean setPreviewSize(int width, int height) {
		try {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(width, height);
			camera.setParameters(parameters);
			return true;
		} catch (RuntimeException e) {
			return false;
		}
	}

	public void setEncoder(MediaCodec encoder) {
		// GAP: video
	}

	public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
		camera.setPreviewDisplay(holder);
	}

	public void startPreview() {
		camera.startPreview();
	}

	public void stopPreview() {
		camera.stopPreview();
	}
}

/*
 * Wraps a single Camera kept in a static field, so isReady and release act on the camera last
 * opened by any instance. Callers open the camera, then set the preview size and display and start
 * the preview. setEncoder needs an open camera. From then on each preview frame is queued into the
 * MediaCodec encoder, and every ready output buffer is copied out to DialerService.sendVideoFrame.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.service.DialerService;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The video call's camera. It stays open between screens, so a later screen reuses it while
 * isReady. Its preview frames go through the encoder, and the encoded frames to the call.
 */
public final class CameraManager implements Camera.PreviewCallback {
	private static Camera camera;
	final Context context;
	private MediaCodec encoder;
	private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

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

	/** The camera, or null when it cannot be opened. */
	public static Camera open(int cameraId) {
		try {
			return Camera.open(cameraId);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public boolean openCamera(int cameraId) {
		camera = open(cameraId);
		return camera != null;
	}

	/**
	 * Returns false when the camera rejects the size, and the camera keeps its earlier parameters.
	 */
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
		this.encoder = encoder;
		camera.setPreviewCallback(this);
	}

	public void onPreviewFrame(byte[] data, Camera camera) {
		// Waits up to 10000 microseconds for an input buffer; when none is free, this frame is not
		// encoded.
		int in = encoder.dequeueInputBuffer(10000);
		if (in >= 0) {
			encoder.getInputBuffer(in).put(data);
			// The timestamp is in microseconds, taken from System.nanoTime divided by 1000.
			encoder.queueInputBuffer(in, 0, data.length, System.nanoTime() / 1000, 0);
		}
		// A changed output format comes before the first frame.
		int out;
		while ((out = encoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
			if (out < 0) {
				// Negative results other than try-again carry no data, so the loop skips them and
				// asks again.
				continue;
			}
			byte[] frame = new byte[info.size];
			ByteBuffer buffer = encoder.getOutputBuffer(out);
			// Only info.size bytes starting at info.offset are copied out.
			buffer.position(info.offset);
			buffer.get(frame);
			// The buffer goes back to the codec before sending; frame is a separate array.
			encoder.releaseOutputBuffer(out, false);
			DialerService.sendVideoFrame(frame);
		}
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

	public void release() {
		camera.setPreviewCallback(null);
		camera.release();
		camera = null;
	}
}

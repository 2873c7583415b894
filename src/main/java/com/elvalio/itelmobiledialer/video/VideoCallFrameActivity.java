/*
 * Runs a video call in progress. The encoding surface's callback sets up the camera and the
 * encoder, the DTMF drawer sends digits, and leaving the screen rejects the call. The preview size
 * comes from VideoCallSupport and is used by both the camera and the encoder, so both work on
 * frames of one size. Switching cameras reuses the same CameraManager and encoder, and
 * handleEncoderError closes the screen, which ends the call through onDestroy.
 */
package com.elvalio.itelmobiledialer.video;

import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.itelmobiledialer.customview.DtmfPadListener;
import com.elvalio.itelmobiledialer.customview.MultiDirectionSlidingDrawer;
import com.elvalio.itelmobiledialer.util.DtmfPlayer;
import com.elvalio.mobiledialer.future_technologies.future.R;

import java.io.IOException;

/**
 * A video call in progress: the camera's frames go through the encoder to the peer. Closing it
 * ends the call.
 */
public class VideoCallFrameActivity extends VideoCallScreen {
	static SurfaceView encodingSurfaceView;
	/**
	 * Static, so the camera last chosen carries over to the next call's screen.
	 */
	static int cameraId;
	CameraManager cameraManager;
	int previewWidth;
	int previewHeight;
	MediaCodec encoder;
	ImageView dtmfPadIcon;
	View dtmfPadButton;
	DtmfPlayer dtmfPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_call_frame);
		previewWidth = VideoCallSupport.width;
		previewHeight = VideoCallSupport.height;
		encodingSurfaceView = (SurfaceView) findViewById(R.id.encoding_surface);
		encodingSurfaceView.getHolder().addCallback(new EncodingSurfaceCallback(this));
		dtmfPadIcon = (ImageView) findViewById(R.id.dtmf_pad_icon);
		dtmfPadButton = findViewById(R.id.handle);
		MultiDirectionSlidingDrawer dtmfPad = (MultiDirectionSlidingDrawer) findViewById(R.id.dtmf_pad);
		dtmfPad.setOnDrawerOpenListener(new MultiDirectionSlidingDrawer.OnDrawerOpenListener() {
			public void onDrawerOpened() {
				dtmfPadIcon.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
				dtmfPadButton.setBackgroundResource(0);
			}
		});
		final DtmfPadListener padListener = new CallFrameDtmfPadListener(this);
		dtmfPad.setOnDrawerCloseListener(new MultiDirectionSlidingDrawer.OnDrawerCloseListener() {
			public void onDrawerClosed() {
				padListener.onDtmfPadClosed();
			}
		});
		dtmfPlayer = new DtmfPlayer();
	}

	@Override
	protected void onDestroy() {
		// Only a real finish ends the call; a destroy caused by a configuration change leaves it
		// running.
		if (isFinishing()) {
			sendResponse("from_call", "reject");
		}
		if (cameraManager != null && CameraManager.isReady()) {
			cameraManager.release();
		}
		super.onDestroy();
	}

	/** A key of the DTMF pad: the digit goes to the peer. */
	public void onClick(View key) {
		String digit = ((Button) key).getText().toString();
		sendResponse("send_dtmf", digit);
		((TextView) findViewById(R.id.enternumber)).append(digit);
		// The tone index is the digit's position in the string: '5' gives 5, '*' gives 10, '#'
		// gives 11, and any other label gives -1.
		dtmfPlayer.playTone("0123456789*#".indexOf(digit));
	}

	/** The other camera takes over the preview and the encoding. */
	public void onSwitchCamera(View view) throws IOException {
		// Steps run in order: the old camera is stopped and released before the other one is
		// opened, then the size, encoder and display are set before the preview starts again.
		cameraManager.stopPreview();
		cameraManager.release();
		// Any id other than the front camera's switches to the front camera.
		cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK
				: Camera.CameraInfo.CAMERA_FACING_FRONT;
		cameraManager.openCamera(cameraId);
		cameraManager.setPreviewSize(previewWidth, previewHeight);
		cameraManager.setEncoder(encoder);
		cameraManager.setPreviewDisplay(encodingSurfaceView.getHolder());
		cameraManager.startPreview();
	}

	/** An encoder of the call's codec, started; null when the device cannot give one. */
	final MediaCodec createEncoder() {
		try {
			// codec_type holds the codec's index as text, '0' giving AVC and '1' VP8; a missing or
			// non-numeric value throws and ends in the null return.
			String type = VideoCallSupport.MIME_TYPES[Integer.parseInt(getIntent().getStringExtra("codec_type"))];
			MediaFormat format = MediaFormat.createVideoFormat(type, previewWidth, previewHeight);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
			// 256 kbit/s at 15 frames a second, with a key frame every second.
			format.setInteger(MediaFormat.KEY_BIT_RATE, 256000);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
			MediaCodec codec = MediaCodec.createByCodecName(VideoCallSupport.encoderName(type));
			// With no surface and no crypto, frames are fed through the codec's input buffers.
			codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			codec.start();
			return codec;
		} catch (IOException | RuntimeException e) {
			Log.e("VideoCallFrameActivity", "createEncoder", e);
			return null;
		}
	}

	/**
	 * Finishing the screen also sends the reject from onDestroy, so an encoder failure ends the
	 * call.
	 */
	static void handleEncoderError(VideoCallFrameActivity activity, String message) {
		Log.e("VideoCallFrameActivity", "Encoder error " + message);
		activity.finish();
	}
}

/*
 * Resets the video call screen's pad icon and button background to their closed look when the DTMF
 * pad closes.
 */
package com.elvalio.itelmobiledialer.video;

import com.elvalio.itelmobiledialer.customview.DtmfPadListener;
import com.elvalio.mobiledialer.future_technologies.future.R;

final class CallFrameDtmfPadListener implements DtmfPadListener {

	final VideoCallFrameActivity activity;

	CallFrameDtmfPadListener(VideoCallFrameActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onDtmfPadClosed() {
		// Both views are read straight off the activity passed in, so they must already exist when
		// the pad closes.
		activity.dtmfPadIcon.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
		activity.dtmfPadButton.setBackgroundResource(R.drawable.btn_rec_pressed);
	}

}

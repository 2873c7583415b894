/*
 * Click handler that passes the held activity and the tapped view to SendMessageActivity's static
 * toggleAttachmentPad.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class SoundButtonClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    SoundButtonClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SendMessageActivity.toggleAttachmentPad(activity, v);
    }
}

/*
 * Opens or closes the activity's attachment pad when the button is tapped, passing along the
 * tapped view.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class EmoticonButtonClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    EmoticonButtonClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SendMessageActivity.toggleAttachmentPad(activity, v);
    }
}

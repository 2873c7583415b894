/*
 * Click handler that forwards any tap to SendMessageActivity's static sendTextMessage for the held
 * activity, whatever view was tapped.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class SendButtonClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    SendButtonClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SendMessageActivity.sendTextMessage(activity);
    }
}

/*
 * Sends the "leavegroup" command for the open group through SendMessageActivity.sendDialerCommand,
 * taking the id from the static groupId.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class LeaveChatClickListener implements View.OnClickListener {
    final SendMessageActivity activity;

    LeaveChatClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        SendMessageActivity.sendDialerCommand(activity, "leavegroup", SendMessageActivity.groupId);
    }
}

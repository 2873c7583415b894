package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.future_technologies.future.R;

final class DeleteMessageListener implements View.OnClickListener {
    final MessageOptionsPopup popup;

    DeleteMessageListener(MessageOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        // The target message comes from SendMessageActivity's static fields, which must be set
        // before this click. selectedMessageTime is unboxed, so it must not be null.
        if (SendMessageActivity.isGroupChat) {
            this.popup.database.deleteGroupMessage(SendMessageActivity.groupId, SendMessageActivity.selectedMessageTime.longValue());
        } else {
            this.popup.database.deleteMessage(SendMessageActivity.selectedMessageText, SendMessageActivity.selectedMessageTime.longValue());
        }
        Toast.makeText(this.popup.context, R.string.deleted, Toast.LENGTH_SHORT).show();
        this.popup.dismiss();
    }
}

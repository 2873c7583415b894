/*
 * Forwarding works only through static fields of SendMessageActivity: the long-pressed message's
 * text becomes the draft, and a flag tells the popup's dismissal to go on to the contact picker.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/**
 * Keeps the chosen message's text as the draft and closes the popup; its dismissal opens the
 * contact picker, whose pick opens that chat with the draft.
 */
final class ForwardMessageListener implements View.OnClickListener {
    final MessageOptionsPopup popup;

    ForwardMessageListener(MessageOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        // selectedMessageText was set by MessageLongClickListener when the popup opened, so this
        // copies the text of the message that was pressed.
        SendMessageActivity.composeDraft = SendMessageActivity.selectedMessageText;
        // The flag is raised before dismiss because the popup's dismissal is what acts on it;
        // dismissing first would close the popup without opening the picker.
        SendMessageActivity.startContactPick = true;
        popup.dismiss();
    }
}

/*
 * Copies the chosen message to the clipboard and confirms with a toast.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * Copies the chosen message's text to the clipboard.
 */
final class CopyMessageListener implements View.OnClickListener {
    final MessageOptionsPopup popup;

    CopyMessageListener(MessageOptionsPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) popup.context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text comes from the static SendMessageActivity.selectedMessageText, so it must be
        // set before the popup opens. The clip is labelled "Copied Text".
        clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", SendMessageActivity.selectedMessageText));
        Toast.makeText(popup.context, R.string.text_copied_to_clipboard, Toast.LENGTH_SHORT).show();
        // The popup is closed after the copy.
        popup.dismiss();
    }
}

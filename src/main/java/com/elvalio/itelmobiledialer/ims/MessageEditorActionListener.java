/*
 * Sends the typed message when the keyboard's action key is pressed.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * The keyboard's action key sends the typed message.
 */
final class MessageEditorActionListener implements TextView.OnEditorActionListener {
    final SendMessageActivity activity;

    MessageEditorActionListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Every action id and key event sends, not only a send action.
        SendMessageActivity.sendTextMessage(activity);
        // Returning true consumes the action, so the keyboard's default behaviour does not follow.
        return true;
    }
}

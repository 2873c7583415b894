/*
 * Swaps the send and sound buttons after each edit of the message input, including text set by
 * code.
 */
package com.elvalio.itelmobiledialer.ims;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * With text typed the send button takes the sound button's place; with none it gives it back.
 */
final class MessageTextWatcher implements TextWatcher {
    final SendMessageActivity activity;

    MessageTextWatcher(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Only a length of zero counts as empty; a message of spaces still shows the send button.
        if (s.length() == 0) {
            activity.sendButton.setVisibility(View.GONE);
            activity.soundButton.setVisibility(View.VISIBLE);
        } else {
            activity.sendButton.setVisibility(View.VISIBLE);
            activity.soundButton.setVisibility(View.GONE);
        }
    }
}

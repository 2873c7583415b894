/*
 * Dialog OK handler that copies the input box's text into the fragment's statusText view and then
 * calls postStatus.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Takes the typed note as the status text and posts it.
 */
final class StatusOkListener implements DialogInterface.OnClickListener {
    final StatusChangeFragment fragment;
    final EditText input;

    StatusOkListener(StatusChangeFragment fragment, EditText input) {
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // toString snapshots the typed Editable; an untouched box gives an empty string.
        fragment.statusText.setText(input.getText().toString());
        fragment.postStatus();
    }
}

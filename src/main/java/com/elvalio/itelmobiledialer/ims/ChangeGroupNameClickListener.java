/*
 * Lets the user rename a group. One object serves both as the button's listener and as the
 * dialog's OK listener, and they share the nameInput field.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.elvalio.mobiledialer.future_technologies.future.R;

/**
 * Asks for the group's new name; OK renames the group.
 */
final class ChangeGroupNameClickListener implements View.OnClickListener, DialogInterface.OnClickListener {
    final SendMessageActivity activity;
    /**
     * Created anew on each button click and read in the dialog's OK handler. The button click must
     * therefore come first.
     */
    EditText nameInput;

    ChangeGroupNameClickListener(SendMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        nameInput = new EditText(activity);
        // Starts from the current group name so it can be edited.
        nameInput.setText(activity.groupName);
        new AlertDialog.Builder(activity).setTitle(R.string.change_group_name).setView(nameInput)
                .setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = nameInput.getText().toString().trim();
        // A name that is empty after trimming leaves the group unchanged.
        if (name.length() > 0) {
            SendMessageActivity.renameGroup(activity, name);
        }
    }
}

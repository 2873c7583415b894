/*
 * Opens the file at a stored path when the bound view is clicked, handing it to
 * AttachmentHandler.openFile together with the owning handler; a null path makes the click do
 * nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.future_technologies.future.R;

import java.io.File;

final class FileOpenClickListener implements View.OnClickListener {
    final AttachmentHandler owner;
    final String filePath;

    FileOpenClickListener(AttachmentHandler owner, String filePath) {
        this.owner = owner;
        this.filePath = filePath;
    }

    @Override
    public final void onClick(View v) {
        if (filePath != null) {
            File file = new File(filePath);
            // Existence is checked at click time, so a file removed after this listener was built
            // gets the file_does_not_exist toast instead of an open attempt.
            if (file.exists()) {
                AttachmentHandler.openFile(owner, file);
            } else {
                Toast
                        .makeText(owner.activity.getApplicationContext(), R.string.file_does_not_exist,
                                Toast.LENGTH_SHORT).show();
            }
        }
    }
}

/*
 * Click handler that turns a stored path into a File and passes it to AttachmentHandler.openFile
 * with its owner; a null path is ignored.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.future_technologies.future.R;

import java.io.File;

final class FilePathOpenClickListener implements View.OnClickListener {
    final AttachmentHandler owner;
    final String filePath;

    FilePathOpenClickListener(AttachmentHandler owner, String filePath) {
        this.owner = owner;
        this.filePath = filePath;
    }

    @Override
    public final void onClick(View v) {
        if (filePath != null) {
            File file = new File(filePath);
            // The check runs on every click; a missing file shows a short toast through the
            // application context of the owner's activity, read when the click happens.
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
